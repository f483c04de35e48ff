/*
 * Offers two ways to export one note as a .txt file: into the "示例便签" folder under the Logger
 * storage directory, or into a folder picked in DirectorySelector, which is started with request
 * code 2 and answered in onActivityResult. Both routes end in noteSaveAsTxt, which turns the title
 * into a file name, makes sure the folder exists and asks before overwriting. saveNote(String)
 * then writes the content, falling back to Notepad.SOSevice's openFile, write and close when the
 * plain write fails. Each outcome is spoken to the user.
 */
package com.elvator.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.common.SpeechManager;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class ExportFragment extends CommonListFragment {
    private final NoteBean note;

    public ExportFragment(CommonListActivity activity, NoteBean note) {
        super(activity);
        this.note = note;
    }

    public void fillListView(List<ListItem> listData) {
        listData.add(new CommandListItem("导出到默认目录：默认目录为根目录下的示例便签目录", new CommandListItem.OnClickedEvent() {
            public void onClicked(CommandListItem listItem) {
                // note save to txt
                File file = Logger.getStorageDirectory(mActivity);
                noteSaveAsTxt(file.getAbsolutePath() + "/示例便签");
            }
        }));
        listData.add(new CommandListItem("导出到自选目录", new CommandListItem.OnClickedEvent() {
            public void onClicked(CommandListItem listItem) {
                Intent intent = new Intent(mActivity, DirectorySelector.class);
                // Request code 2 is the value onActivityResult matches to pick up the
                // DirectorySelector reply.
                mActivity.startActivityForResult(intent, 2);
            }
        }));
    }

    public String getPromptText() {
        return "请选择导出方式";
    }

    /**
     * Returns false on any IO failure so the caller can try the service fallback.
     */
    private boolean saveNote(String fileName, String noteContent) {
        // FileWriter truncates an existing file and encodes with the platform default charset;
        // try-with-resources closes the writer even when write throws.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileName))) {
            bw.write(noteContent);
            bw.flush();
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult " + requestCode);
        switch (requestCode) {
            case 2:
                /*
                 * 选择完导出路径后返回
                 */
                if (resultCode == Activity.RESULT_OK) {
                    String filePath = data.getStringExtra("FilePathName");
                    Log.d("选择导出到" + filePath);
                    // A null path is ignored silently; a path that does not name a directory is
                    // reported by speech instead of being written to.
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.isDirectory()) {
                            noteSaveAsTxt(filePath);
                        } else {
                            Fusion.syncForceTTS("无法写入选择的目录");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void noteSaveAsTxt(final String filePath) {
        // note save to txt
        String title = note.getTitle().trim();
        // 去掉非法字符
        title = title.replaceAll("[\\ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
        // The regex strips spaces and \ / : * ? " < > |, so "a/b: c?" becomes "abc"; the cleaned
        // name must be 1 to 254 chars before ".txt" is appended.
        if (title.length() == 0 || title.length() >= 255) {
            SpeechManager.getInstance().speak("保存失败，标题不合法，编辑标题！");
            return;
        }
        File fileDir = new File(filePath);// 创建文件实例
        // mkdirs also returns false when the folder already exists, so exists() tells an existing
        // folder apart from a failed create.
        if (!fileDir.mkdirs() && !fileDir.exists()) {// 判断是否存在,创建文件
            Fusion.syncForceTTS("保存失败,无法创建保存目录");
            return;
        }
        // A regular file at that path passes the exists() check above, so it is rejected here.
        if (fileDir.isFile()) {
            Fusion.syncForceTTS("保存失败,无法创建保存目录");
            return;
        }

        final String fileName = filePath + File.separator + title + ".txt";
        // An existing file is overwritten only after the user confirms; declining leaves it
        // untouched and nothing is spoken.
        if (new File(fileName).exists()) {
            ConfirmDialog
                    .open(mActivity, title + ".txt 已经存在,请确认是否覆盖", new FullScreenDialog.onResultListener() {
                        public void onResult(boolean confirmed) {
                            if (confirmed) {
                                saveNote(fileName);
                            }
                        }
                    });
        } else {
            saveNote(fileName);
        }
    }

    @SuppressLint("NewApi")
    private void saveNote(final String fileName) {
        String tmpNote = note.getContent();
        // The plain write is tried first; Notepad.SOSevice is used only when it fails, and without
        // the service the failure is explained by speech.
        if (saveNote(fileName, tmpNote)) {
            // Matched by substring, so a chosen folder whose path contains "/示例便签" also gets the
            // longer default-folder message.
            if (fileName.contains("/示例便签")) {
                Fusion.syncForceTTS("保存成功, 文件被保存在根目录、示例便签目录下");
            } else {
                Fusion.syncForceTTS("保存成功");
            }
        } else {
            // 普通写入失败时通过SOSevice服务保存
            if (Notepad.SOSevice != null) {
                try {
                    File tmpFile = File.createTempFile("note", ".txt");
                    tmpFile.setReadable(true, false);
                    tmpFile.setWritable(true, false);
                    tmpFile.setExecutable(true, false);
                    tmpFile.deleteOnExit();
                    Log.d(" 临时文件" + tmpFile.getCanonicalPath());
                    // Only a descriptor above zero is written to, and a write count above zero
                    // counts as success; once opened, the finally closes the descriptor on every
                    // path, including the early return.
                    int fd = Notepad.SOSevice.openFile(fileName, false);
                    if (fd > 0) {
                        try {
                            if (Notepad.SOSevice.write(fd, tmpNote.getBytes(), 0,
                                    tmpNote.getBytes().length) > 0) {
                                if (fileName.contains("/示例便签")) {
                                    Fusion.syncForceTTS("保存成功, 文件被保存在根目录、示例便签目录下");
                                } else {
                                    Fusion.syncForceTTS("保存成功");
                                }
                                return;
                            }
                        } finally {
                            Notepad.SOSevice.close(fd);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Reached when the descriptor or write count is not positive or when any step
                // throws.
                SpeechManager.getInstance().speak("保存失败,无法保存到SD卡");
            } else {
                // Without the service, Android 4.4 (KITKAT) and later get the message about
                // non-default cards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SpeechManager.getInstance().speak("保存失败,安卓4.4以上的手机无法保存到非默认扩展卡");
                } else {
                    SpeechManager.getInstance().speak("保存失败,无法保存到SD卡");
                }
            }
        }
    }

}
