/*
 * Lets the user walk storage volumes and their writable subfolders, then returns the picked
 * folder's absolute path to the activity that started it for a result. onCreate enters an
 * SDCardLevel of usable volumes. A volume click enters a FileExploreLevel at its root, and each
 * subfolder click enters another FileExploreLevel one level down. Each explore level lists its
 * children through the shared filter and list(), and its first item finishes the activity with
 * RESULT_OK and the path in the "FilePathName" extra.
 */
package com.elvator.notepad;

import app.device.StorageVolumes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectorySelector extends CommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnterString = "选择目录界面,右滑选择当前目录";
        // 加载存储卡路径列表
        final String[] sdcards = StorageVolumes.getVolumePaths(this, false);
        enter(new SDCardLevel(this, sdcards));
    }

    /**
     * Keeps only entries that are visible, are directories and are writable, so every folder
     * offered for browsing or selection has passed canWrite.
     */
    private final FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String s) {
            File file = new File(dir.getAbsolutePath() + File.separator + s);
            if (file.isHidden() || (!file.isDirectory()) || (!file.canWrite())) {
                return false;
            }
            return true;
        }
    };

    /**
     * 获取文件列表
     *
     * @param dir 父目录
     * @return 子文件列表
     */
    private List<File> list(File dir) {
        // listFiles gives null when dir is not a directory or cannot be read, and that null is
        // returned as is rather than as an empty list.
        if (dir.listFiles(filter) == null) {
            return null;
        }
        List<File> fileList = Arrays.asList(dir.listFiles(filter));
        // Puts directories before plain files, then orders by String.compareTo on the name, which
        // is case-sensitive code-unit order: "Music" sorts before "alarms" because 'M' (77) is
        // lower than 'a' (97).
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                } else if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                }

                return file1.getName().compareTo(file2.getName());
            }
        });

        return fileList;
    }

    /**
     * 存储设备目录项
     */
    public class SDCardLevel extends CommonListFragment {

        final String[] sdcards;

        public SDCardLevel(CommonListActivity activity, String[] sdcards) {
            super(activity);
            this.sdcards = sdcards;
        }

        public void fillListView(List<ListItem> listData) {
            // count advances only when a volume is actually listed, so labels stay consecutive:
            // with three paths where the second is skipped, the items read 存储卡1 and 存储卡2.
            int count = 1;
            for (final String sdcard : sdcards) {
                // 创建File实例
                final File file = new File(sdcard);
                // 如果文档不存在，或者为只读，则跳过
                if (!file.exists() || file.getTotalSpace() <= 0
                        || (Notepad.SOSevice == null && !file.canWrite())) {
                    // Reached when the volume is missing, reports zero total space, or is
                    // unwritable while Notepad.SOSevice is null; when the service is set, an
                    // unwritable volume is still listed.
                    continue;
                }
                listData.add(new CommandListItem("存储卡" + count++, new CommandListItem.OnClickedEvent() {

                    public void onClicked(CommandListItem listItem) {
                        // 进入存储卡根目录
                        DirectorySelector.this.enter(new FileExploreLevel(mActivity, file));
                    }
                }));
            }
        }

        public String getPromptText() {
            return "请选择扩展存储卡";
        }

    }

    /**
     * 文件列表浏览界面，单击进入子目录或选定当前目录
     */
    public class FileExploreLevel extends CommonListFragment {

        final File dir;

        public FileExploreLevel(CommonListActivity activity, File dir) {
            super(activity);
            this.dir = dir;
        }

        public void fillListView(List<ListItem> listData) {
            final List<File> fileList = list(dir);
            // The select item is added before any subfolder, so a folder with no listable
            // subfolders can still be picked.
            listData.add(new CommandListItem("选择此目录", new CommandListItem.OnClickedEvent() {

                public void onClicked(CommandListItem listItem) {

                    Intent intent = new Intent();
                    // The export screens read the path back with getStringExtra("FilePathName"),
                    // so this key must stay in step with them.
                    intent.putExtra("FilePathName", dir.getAbsolutePath());

                    DirectorySelector.this.setResult(Activity.RESULT_OK, intent);

                    DirectorySelector.this.finish();
                }
            }));
            if (!Fusion.isEmpty(fileList)) {
                for (int i = 0; i < fileList.size(); i++) {
                    final File file = fileList.get(i);
                    listData.add(new CommandListItem(file.getName(), new CommandListItem.OnClickedEvent() {
                        public void onClicked(CommandListItem listItem) {
                            // 进入子目录
                            DirectorySelector.this.enter(new FileExploreLevel(mActivity, file));
                        }
                    }));
                }
            }
        }

        public String getPromptText() {
            return "当前目录:" + dir.getName();
        }

    }

}
