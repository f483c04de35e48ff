/*
 * Keeps the recently opened files, most recent first and capped at 50, plus a reading position per
 * file, and persists both as JSON strings through SpeechManager. Each changing method edits the
 * in-memory collections and then calls save, which rewrites both keys in full. openFile sends .txt
 * files to the built-in editor and records them in the history; other files go to a separate
 * notepad app.
 */
package com.elvator.editor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.elvator.common.CmdListItem;
import com.elvator.common.EffectUtil;
import com.elvator.common.SpeechManager;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 最近文件存储工具
 */
public class RecentFileStore {
    private final List<String> history;// 保存打开历史（所有打开过的文件记录）
    /**
     * Key is the absolute file path; the value is "start,end,cursor", e.g. "12,40,3".
     */
    private final Map<String, String> readRecords;

    /**
     * 初始化历史记录和阅读记录map，从SP中读取数据
     */
    public RecentFileStore() {
        // A missing or empty stored string gives a new empty list, so a first run starts with no
        // history.
        String historyJson = SpeechManager.getInstance().getString("supperedit_open_history", null);
        history = TextUtils.isEmpty(historyJson) ? new ArrayList<String>() :
                JSON.parseArray(historyJson, String.class);

        String readRecordJson = SpeechManager.getInstance().getString("supperedit_read_record", null);

        readRecords = TextUtils.isEmpty(readRecordJson) ? new HashMap<String, String>() :
                JSON.parseObject(readRecordJson, new TypeReference<HashMap<String, String>>() {
                });
    }

    private void save() {
        SpeechManager.getInstance().putString("supperedit_open_history", JSON.toJSONString(history));
        SpeechManager.getInstance().putString("supperedit_read_record", JSON.toJSONString(readRecords));
    }

    /**
     * 保存阅读位置（加入阅读记录）
     *
     * @param file         文件
     * @param start        指定起始段落索引
     * @param end          结束位置
     * @param cursor       指定的选中项位置
     */
    public void saveReadPosition(File file, int start, int end,
                                 int cursor) {
        String filePath = file.getAbsolutePath();
        // For example start 5, end 9, cursor 2 is stored as "5,9,2"; a later save for the same
        // absolute path replaces it.
        String data = start + "," + end + "," + cursor;
        readRecords.put(filePath, data);
        save();
    }

    /**
     * 添加已打开过的文件记录，仅保留最近50条
     *
     * @param path 文件的绝对路径
     */
    public void addToHistory(String path) {
        // Removing first keeps each path once: reopening the third entry moves it to index 0
        // instead of duplicating it.
        history.remove(path);
        history.add(0, path);
        // One call adds at most one path, so dropping a single oldest entry keeps the cap; that
        // file's reading position goes with it.
        if (history.size() > 50) {
            String oldest = history.remove(history.size() - 1);
            readRecords.remove(oldest);
        }

        save();
    }

    /**
     * 打开文件（txt内部自带的编辑器或者图形化界面的点明记事）
     *
     * @param activity 根据调用的不同场景传不同类型的Activity
     * @param pathName 文件路径名称
     */
    public boolean openFile(final Activity activity, String pathName) {
        // The test ignores case, so "Notes.TXT" also opens in the built-in editor.
        if (pathName.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
            File file = new File(pathName);
            SpeechManager.getInstance().putString("super_editor_last_folder", file.getParent());// 保存“最近文件夹”

            addToHistory(pathName);
            ContentDetailEditor.launch(activity, file);// 点明编辑器
        } else {// 不是txt文件，通过点明记事打开
            // At or below this version code the user hears a message and the method returns false
            // without starting anything.
            if (EffectUtil.getVersionCode(activity, "com.elvator.notepad") <= 4119) {
                Fusion.syncForceTTS("请安装新版点明记事后再试!");
                return false;
            }

            ComponentName compName = new ComponentName("com.elvator.notepad",
                    "com.elvator.notepad.Notepad");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.putExtra("BookPathName", pathName);
            i.setComponent(compName);
            activity.startActivity(i);
        }
        return true;
    }

    /**
     * 获取阅读位置
     *
     * @return 返回null则表示无阅读记录
     */
    public int[] getReadPosition(File file) {
        String filePath = file.getAbsolutePath();
        String data = readRecords.get(filePath);
        try {
            // A path with no record leaves data null and split throws; a malformed or short record
            // fails in valueOf or at the array index. Each case is caught and yields null.
            String[] vals = data.split(",");
            return new int[]{Integer.valueOf(vals[0]),
                    Integer.valueOf(vals[1]), Integer.valueOf(vals[2])};
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取最近编辑历史
     */
    public List<String> getHistory() {
        // Hands out the store's own list, so a caller's changes alter the history but are
        // persisted only by the next changing call.
        return history;
    }

    /**
     * The history as rows: the path in cmdStr, the file name as description.
     */
    public List<CmdListItem> getItems() {
        List<CmdListItem> items = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            items.add(new CmdListItem(i, history.get(i), new File(history.get(i)).getName()));
        }
        return items;
    }

    /**
     * 移除文件的历史记录、阅读记录及pdf缓存
     */
    public void removeFile(String pathName) {
        deletePdfCache(pathName); //删除pdf缓存文件

        history.remove(pathName);
        readRecords.remove(pathName);

        save();
    }

    public boolean isHistoryEmpty() {
        return history.isEmpty();
    }

    //删除pdf缓存文件
    private void deletePdfCache(String pathName) {
        if (pathName.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            // For "/books/a.pdf" the cache directory is "/books/a"; its direct entries go first
            // because File.delete cannot remove a non-empty directory.
            File cachePath = new File(pathName.substring(0, pathName.length() - 4));
            if (cachePath.isDirectory()) {
                File[] subFiles = cachePath.listFiles();
                if (subFiles != null) {
                    for (File pageFile : subFiles) {
                        pageFile.delete();
                    }
                }
                cachePath.delete();
            }
        }
    }

    public void clearAll() {
        // Caches are removed before clearing, since the history paths are needed to find them.
        for (String pathName : history) {
            deletePdfCache(pathName);//删除pdf缓存文件
        }

        history.clear();
        readRecords.clear();
        save();
    }
}
