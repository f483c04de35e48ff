/*
 * Acts on a list of selected notes: it exports each as a .txt file to the default "示例便签" folder or
 * to a DirectorySelector choice, marks them deleted, or moves them to another category. Export
 * follows the single-note screen's path of title cleanup, folder check, overwrite prompt and plain
 * write with Notepad.SOSevice fallback, repeated for each note. Delete and move arrive as
 * CmdListItem clicks routed by string id to onCmdItemClicked. Both pass every note with the
 * content resolver to ND.saveNote, hand the list to the refresh handler and then step back.
 */
package com.elvator.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.common.SpeechManager;
import com.elvator.notepad.provider.ND;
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

public class MultiSelectOpFragment extends CommonListFragment {
    /**
     * The selected notes; the export, delete and move paths below all walk this one list, and the
     * same list goes to the refresh handler.
     */
    private List<NoteBean> datas = null;

    public MultiSelectOpFragment(CommonListActivity activity, List<NoteBean> selectedDatas,
                                 RefreshRequestHandler handler) {
        super(activity, handler);
        datas = selectedDatas;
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
                mActivity.startActivityForResult(intent, 2);
            }
        }));
        // CmdListItem entries carry their string id, and onCmdItemClicked switches on it; its two
        // cases match these two ids.
        listData.add(new CmdListItem(R.string.note_del, mActivity.getString(R.string.note_del), "可批量删除选中笔记"));
        listData.add(new CmdListItem(R.string.note_cate_update, mActivity
                .getString(R.string.note_cate_update), "可批量移动笔记到其它分类组"));
    }

    public String getPromptText() {
        return "笔记操作界面";
    }

    /**
     * Same plain write as the single-note export: it truncates any existing file, uses the default
     * charset and returns false on IOException.
     */
    private boolean saveNote(String fileName, String noteContent) {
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
        switch (requestCode) {
            case 2:
                /*
                 * 选择完导出路径后返回
                 */
                if (resultCode == Activity.RESULT_OK) {
                    String filePath = data.getStringExtra("FilePathName");
                    Log.d("选择导出到" + filePath);
                    // A null path is ignored; one that is not a directory is reported by speech.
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

    /**
     * Exports the notes one by one in list order, each under its own cleaned title inside
     * filePath.
     */
    private void noteSaveAsTxt(final String filePath) {
        NoteBean temp = null;
        for (int i = 0; i < datas.size(); i++) {
            temp = datas.get(i);
            // note save to txt
            String title = temp.getTitle();
            // 去掉非法字符
            title = title.replaceAll("[\\ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
            // The title is not trimmed here, but the regex removes ASCII spaces anyway; an empty
            // or 255+ char result ends the loop, so notes after it are not exported.
            if (title.length() == 0 || title.length() >= 255) {
                SpeechManager.getInstance().speak("保存失败，标题不合法，编辑标题！");
                break;
            }
            File fileDir = new File(filePath);// 创建文件实例
            // mkdirs is false when the folder already exists, so exists() separates that case from
            // a failed create.
            if (!fileDir.mkdirs() && !fileDir.exists()) {// 判断是否存在,创建文件
                Fusion.syncForceTTS("保存失败,无法创建保存目录");
            }
            if (fileDir.isFile()) {
                Fusion.syncForceTTS("保存失败,无法创建保存目录");
            }

            // Two notes whose cleaned titles match map to one file name: "a b" and "ab" both give
            // ab.txt.
            final String fileName = filePath + File.separator + title + ".txt";
            // The dialog callback runs later and temp is reassigned on the next pass, so the
            // current note is copied into a final local that the callback can capture.
            final NoteBean temp_final = temp;
            if (new File(fileName).exists()) {
                ConfirmDialog.open(mActivity, title + ".txt 已经存在,请确认是否覆盖",
                        new FullScreenDialog.onResultListener() {
                            public void onResult(boolean confirmed) {
                                if (confirmed) {
                                    saveNote(fileName, temp_final);
                                }
                            }
                        });
            } else {
                saveNote(fileName, temp);
            }
        }
    }

    @SuppressLint("NewApi")
    private void saveNote(final String fileName, NoteBean temp) {
        // Writes one note's content, falling back to Notepad.SOSevice when the plain write fails;
        // each note reports its own result by speech.
        String tmpNote = temp.getContent();
        if (saveNote(fileName, tmpNote)) {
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
                    // Descriptor and write count must both be above zero for success; once opened,
                    // the finally closes the descriptor on every path, including the early return.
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

    /**
     * Dispatches the two CmdListItem commands added in fillListView, matched by their string id.
     */
    public void onCmdItemClicked(CmdListItem listItem) {
        switch (listItem.cmdStrId) {
            case R.string.note_del:
                // delete the note
                ConfirmDialog.open(mActivity, "确定要删除所有选中笔记吗?",
                        new FullScreenDialog.onResultListener() {
                            public void onResult(boolean confirmed) {
                                if (confirmed) {
                                    // 标记为删除
                                    ContentResolver contentResolver = mActivity.getContentResolver();
                                    // Each note gets setDelete(1) and is passed with the resolver
                                    // to ND.saveNote; only after the whole list does the refresh,
                                    // speech and back() run.
                                    for (NoteBean note : datas) {
                                        note.setDelete(1);
                                        ND.saveNote(contentResolver, note, false);
                                    }
                                    // 删除之后重新刷新界面
                                    handler.onRefreshRequest(datas);
                                    Fusion.syncForceTTS("已删除");
                                    mActivity.back();
                                }
                            }
                        });
                break;

            case R.string.note_cate_update:
                // The tag picker is entered with null as its second argument and a handler that
                // applies the chosen category to the selected notes.
                Fusion.syncTTS("请选择移动到的分组。");
                //新建一个选择分组的界面
                mActivity.enter(new TagSelectFragment(mActivity, null, new ITagSelectHandler() {
                    @Override
                    public void onSelect(String category) {
                        // TextUtils.isEmpty is true for both null and "", so either leaves the
                        // notes unchanged and this screen open.
                        if (!TextUtils.isEmpty(category)) {
                            ContentResolver contentResolver = mActivity.getContentResolver();
                            NoteBean temp = null;
                            // Every selected note gets the new category and is passed with the
                            // resolver to ND.saveNote before the refresh and back() run.
                            for (int i = 0; i < datas.size(); i++) {
                                temp = datas.get(i);
                                temp.setCategory(category);
                                ND.saveNote(contentResolver, temp, false);
                            }
                            // 切换分组之后重新刷新分组界面
                            handler.onRefreshRequest(datas);
                            Fusion.syncForceTTS("移动成功");
                            mActivity.back();
                        }
                    }
                }));
                break;
        }
    }
}
