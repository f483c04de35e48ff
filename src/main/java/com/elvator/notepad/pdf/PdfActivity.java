/*
 * Opens a document from a file or content URI with the fitz library, lists its pages in a spoken,
 * gesture-driven list, and lets the user read, recognize, edit and save page text. onCreate reads
 * the intent, binds a file-operation service and calls openDocument, which may ask for a password
 * before loadDocument lays the document out and enterPdfFragment builds one PageListItem per page.
 * A right fling, or a short press of the delete key, opens an operation menu for the focused page
 * or for the pages picked in multi-select mode. Single-page OCR runs inside an AsyncTaskDialog,
 * while batch OCR runs in pagesOcrTask and shares ocrIds, ocrResults, the fail and blank lists and
 * pagesOcrStatus with the page descriptions and with onBackPressed. Recognized or edited text goes
 * into both the page item and editRecords; saveEditRecords writes those records per page through
 * PageListItem.saveText, and savePages writes the joined text as a single .txt file.
 */
package com.elvator.notepad.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.artifex.mupdf.fitz.Document;
import app.ipc.FileOperation;
import app.ocr.client.OcrRecognizer;
import com.elvator.common.CmdListItem;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.Logger;
import com.elvator.common.SpeechManager;
import com.elvator.common.TtsSupport;
import com.elvator.common.WeakRefHandler;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTracker;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.editor.RecentFileStore;
import com.elvator.notepad.DirectorySelector;
import com.elvator.notepad.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;
import com.xinchen.tengxunocr.common.exception.TencentCloudSDKException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class PdfActivity extends CommonListActivity {

    /**
     * Log tag used by checkPassword, openDocument and onCreate.
     */
    private final String APP = "Util_";
    /**
     * Static, so every instance shares one Intent object; onCreate sets its package each time
     * before binding to the service.
     */
    private static final Intent FILE_OPERATE_SERVICE_INTENT = new Intent("com.elvator.SystemOptionService.fordownload");
    /**
     * Set by openDocument and used to render page bitmaps for OCR; loadDocument sets it back to
     * null when reading fails, and onDestroy destroys it when it is non-null.
     */
    protected Document doc;
    /**
     * MIME type taken from the intent; it is needed only when the document is opened from
     * in-memory bytes.
     */
    protected String mimetype;
    /**
     * Filesystem path, set only for file URIs; it is null for content URIs, so every use that
     * builds a File first checks it and falls back to the title.
     */
    protected String path;
    /**
     * Document title: the last URI segment, or the whole URI text for content URIs, replaced by
     * the metadata title when loadDocument finds one.
     */
    protected String title;
    /**
     * Starts as the URI text; for content URIs it becomes the lowercase hex MD5 digest of the
     * bytes that were read.
     */
    protected String key;
    /**
     * Whole content of a content URI, read in onCreate; it stays null when reading fails, and
     * openDocument then finishes the activity.
     */
    protected byte[] buffer;
    /**
     * Screen width and height in pixels and an em size of 8; loadDocument uses them only when the
     * document is reflowable.
     */
    protected float layoutW;
    protected float layoutH;
    protected float layoutEm;
    protected boolean isReflowable;
    /**
     * Set by loadDocument; it sets how many page items exist, the valid jump-to-page range and the
     * bound of the save-all loop in saveEditRecords.
     */
    protected int pageCount;

    /**
     * Page last sent to the editor; onActivityResult with request code 4 compares the returned
     * text against this item and writes the accepted text back into it.
     */
    private PageListItem editPageListItem;
    /**
     * Created in enterPdfFragment, so enterOpenHistoryManager and removeOpenhistory may only run
     * after the page list has been entered.
     */
    private RecentFileStore historyManager;

    //可变更数据
    private List<PageListItem> pageListItems = new ArrayList<>();

    //文件操作服务
    private FileOperation iFileOperation;

    //批量OCR部分
    private AsyncTask<Void, Integer, Boolean> pagesOcrTask;

    /**
     * Id of the page the batch task is recognizing, or -1 when none is in progress; page
     * descriptions show a busy label for this id.
     */
    private int currentOcrPage = -1;

    /**
     * Number of pages the current batch has started, counted in onProgressUpdate; it feeds the
     * summary and the remaining-page count shown by onBackPressed.
     */
    private int ocrPageCount = 0;

    //当前OCR状态,1停止，2停止后不存储状态
    private volatile int pagesOcrStatus = 0;

    /**
     * Batch results keyed by page id; they are copied into the page items and editRecords only in
     * onPostExecute, and never when the batch was cancelled with status 2.
     */
    private SparseArray<String> ocrResults = new SparseArray<>();

    /**
     * Page ids queued for the current batch; a queued page with no result yet is described as
     * waiting.
     */
    private HashSet<Integer> ocrIds = new HashSet<>();

    /**
     * Ids of pages whose bitmap was null or whose recognition gave no text; they are counted as
     * failures in the batch summary.
     */
    private List<Integer> ocrFailIds = new ArrayList<>();

    /**
     * Ids of pages the OCR service reported as having no text; these pages also hold the
     * blank-page text in ocrResults.
     */
    private List<Integer> ocrBlankIds = new ArrayList<>();

    /**
     * Unsaved page text keyed by page id, filled by OCR and by accepted edits; saveEditRecords
     * removes an entry once it has been written, and a non-empty map triggers the save prompts
     * shown on back and before the file history.
     */
    private final SparseArray<String> editRecords = new SparseArray<>();

    //绑定服务
    private final ServiceConnection fileOperationConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the proxy cleared, saveToFile falls back to writing through a plain FileWriter.
            iFileOperation = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy; from then on saveToFile writes through the
            // service.
            iFileOperation = FileOperation.Stub.asInterface(service);
        }
    };

    /**
     * Messages are ignored; the handler is used only for the postDelayed runnables in
     * enterPdfFragment and saveToFile.
     */
    @SuppressLint("HandlerLeak")
    private WeakRefHandler<PdfActivity> mHandler = new WeakRefHandler<PdfActivity>(this) {
        @Override
        protected void handleMessage(Message message, PdfActivity activity) {
        }
    };

    /**
     * Builds a file URI from the path and starts this activity with the PDF MIME type, so onCreate
     * takes the file-scheme branch and opens the document by path.
     */
    public static void start(Activity activity, String originalFilePath) {
        File file = new File(originalFilePath);
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(activity, PdfActivity.class);
        intent.setDataAndType(uri, "application/pdf");
        activity.startActivity(intent);

    }

    /**
     * Any non-zero status makes isPagesOcring return false and stops the batch loop after the page
     * in progress; 1 keeps the results found so far, while 2 makes onPostExecute discard them and
     * skip the summary.
     */
    private void cancelPagesOcr(boolean showSpeech) {
        pagesOcrStatus = showSpeech ? 1 : 2;
        Fusion.syncForceTTS(showSpeech ? "已结束识别！" : "已取消识别！");
    }

    /**
     * A page flagged blank is only announced. A page with text opens in the editor at once. A page
     * without text first offers OCR, and only a confirmed, successful recognition opens the editor
     * on the result. editPageListItem is set before either editor launch, so the returned edit is
     * matched to this page.
     */
    private void checkPageContent(final PageListItem listItem) {
        //若为空白页，直接朗读提示
        if (listItem.isBlank()) {
            Fusion.syncTTS("该页空白页没有内容！");
            return;
        }
        //不为空白页
        editPageListItem = listItem;
        String text = listItem.getText();
        if (!TextUtils.isEmpty(text)) {
            // Request code 4 brings the edited text back to onActivityResult.
            ContentDetailEditor.launchForResult(this, text, 4, "分页内容界面");
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "该页可能是扫描页，是否尝试识别？") {

                @Override
                protected String onOkText() {
                    return "识别";
                }

                @Override
                public String optOkText() {
                    return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                }
            };
            confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        // The callback receives the recognized text from onSuccess and opens the
                        // editor on it under the same request code, so the edit flows back exactly
                        // as for a page that already had text.
                        pageOcr(listItem, text -> ContentDetailEditor.launchForResult(PdfActivity.this, (String) text, 4, "分页内容界面"));
                    }
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Joins the text of every page that is non-empty and not flagged blank, putting two empty
     * lines between pages, and opens the result in the editor; when no page qualifies it only
     * speaks a prompt.
     */
    private void checkPagesContent(List<PageListItem> listItems) {
        if (!hasText(listItems)) {
            Fusion.syncForceTTS("没有内容可查看");
            return;
        }
        // At 50 or more pages the joined text goes through a temp file in the storage folder, and
        // the editor is handed that file instead of one large string.
        if (listItems.size() >= 50) {
            FileWriter fw = null;
            File tempFolder = new File(Logger.getStorageDirectory(this), "星光记事");
            tempFolder.mkdir();
            File newFile = new File(tempFolder, "contentdetail.temp");
            // The separator is written only between pages that were actually written, so skipped
            // pages leave no extra gaps: pages "A", empty, "B" become "A\n\n\nB".
            boolean isFirst = true;
            try {
                fw = new FileWriter(newFile);
                for (int i = 0; i < listItems.size(); i++) {
                    PageListItem listItem = listItems.get(i);
                    String text = listItem.getText();
                    if (!TextUtils.isEmpty(text) && !listItem.isBlank()) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            fw.append("\n\n\n");
                        }
                        fw.append(text);
                    }
                }
                fw.flush();
                fw.close();
                ContentDetailEditor.launch(this, newFile, "分页内容界面");
            } catch (Exception e) {
                // Any failure while creating or writing the temp file leads to this single spoken
                // message.
                Fusion.syncTTS("内存卡没有空间，无法查看！");
            } finally {
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Below 50 pages the same joining rule builds the text in memory.
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (int i = 0; i < listItems.size(); i++) {
                PageListItem listItem = listItems.get(i);
                String text = listItem.getText();
                if (!TextUtils.isEmpty(text) && !listItem.isBlank()) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append("\n\n\n");
                    }
                    sb.append(text);
                }
            }
            ContentDetailEditor.launch(this, sb.toString(), "分页内容界面");
        }
    }

    /**
     * Menu for a single page. Command ids do not follow display order: id 9 is listed third.
     * Saving the current page is offered only when the page has text, and saving the edit history
     * only when editRecords holds something.
     */
    private void enterOpFragment(final PageListItem listItem) {
        enter(new CommonListFragment(this) {

            @Override
            public void fillListView(List<ListItem> listData) {
                listData.add(new CmdListItem(0, "识别当前页"));
                listData.add(new CmdListItem(1, "识别全部页"));
                listData.add(new CmdListItem(9, "仅识别扫描页"));
                listData.add(new CmdListItem(2, "查看当前页"));
                listData.add(new CmdListItem(3, "查看全部页"));
                if (listItem.hasText()) {
                    listData.add(new CmdListItem(4, "保存当前页"));
                }
                listData.add(new CmdListItem(5, "保存全部页"));
                if (editRecords.size() > 0) {
                    listData.add(new CmdListItem(6, "保存编辑历史"));
                }
                listData.add(new CmdListItem(8, "跳转到页"));
                listData.add(new CmdListItem(7, "文件历史"));
            }

            @Override
            public String getPromptText() {
                return "分页操作界面";
            }

            @Override
            public void onCmdItemClicked(CmdListItem cmdItem) {
                switch (cmdItem.cmdStrId) {
                    case 0:
                        // The evaluation check runs before leaving the menu, so a refused request
                        // leaves the user where they were.
                        if (pageOcrDenied(listItem)) {
                            return;
                        }
                        // Leaves the menu first so the OCR dialog and its result appear over the
                        // page list.
                        mActivity.back();
                        pageOcr(listItem, null);
                        break;
                    case 1:
                        // Null marks a batch request, which evaluation builds refuse outright.
                        if(pageOcrDenied(null)) {
                            return;
                        }
                        {
                            // The whole document is queued, including pages that already have
                            // text.
                            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, "当前文档共有" + pageCount + "页，是否全部进行识别。当文档页数过多时，识别时间可能较长。") {

                                @Override
                                protected String onOkText() {
                                    return "识别";
                                }

                                @Override
                                public String optOkText() {
                                    return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                                }
                            };
                            confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                                @Override
                                public void onResult(boolean confirm) {
                                    if (confirm) {
                                        mActivity.back();
                                        pagesOcr(pageListItems);
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                        break;
                    case 9:
                        // Scan pages are those without text; when none exist, nothing is queued
                        // and the evaluation check is skipped.
                        final List<PageListItem> scanPages = getNoTextPages();
                        if (scanPages.isEmpty()) {
                            Fusion.syncTTS("没有扫描页");
                            return;
                        }
                        if(pageOcrDenied(null)) {
                            return;
                        }
                        {
                            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, "当前文档共有" + scanPages.size() + "页可能是扫描页，是否全部进行识别。当页数过多时，识别时间可能较长。") {

                                @Override
                                protected String onOkText() {
                                    return "识别";
                                }

                                @Override
                                public String optOkText() {
                                    return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                                }
                            };
                            confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                                @Override
                                public void onResult(boolean confirm) {
                                    if (confirm) {
                                        mActivity.back();
                                        pagesOcr(scanPages);
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                        break;
                    case 2: //查看当前页
                        // Only a page that would need OCR goes through the evaluation check; a
                        // page that already has text always opens.
                        if (!listItem.hasText()) { //若没有文本
                            if (pageOcrDenied(listItem)) {
                                return;
                            }
                        }
                        mActivity.back();
                        checkPageContent(listItem);
                        break;
                    case 3: //查看全部页
                        // When some pages lack text, the user may recognize them first; the joined
                        // view then opens once the batch summary is confirmed. Declining opens the
                        // view with the pages as they are.
                        final List<PageListItem> noTextPages = getNoTextPages();
                        if (!noTextPages.isEmpty()) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, "检测到列表中包含" + noTextPages.size() + "页可能是扫描页，是否尝试进行识别。") {

                                @Override
                                protected String onOkText() {
                                    return "识别";
                                }

                                @Override
                                public String optOkText() {
                                    return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                                }
                            };
                            confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                                @Override
                                public void onResult(boolean confirm) {
                                    if (confirm) {
                                        if (pageOcrDenied(null)) {
                                            return;
                                        }
                                        mActivity.back();
                                        // The summary's OK button shows this action text, and
                                        // confirming it calls the handler, which opens the joined
                                        // view of every page.
                                        pagesOcr(noTextPages, new RefreshRequestHandler() {
                                            @Override
                                            public void onRefreshRequest(Object result) {
                                                checkPagesContent(pageListItems);
                                            }
                                        }, "查看");
                                    } else {
                                        mActivity.back();
                                        checkPagesContent(pageListItems);
                                    }
                                }
                            });
                            confirmDialog.show();
                        } else {
                            checkPagesContent(pageListItems);
                        }
                        break;
                    case 4: //保存当前页
                    case 5: //保存全部页
                        // Collects the pages to save: only the given page for command 4, or every
                        // page for command 5.
                        List<PageListItem> pagesToSave = new ArrayList<>();
                        if (cmdItem.cmdStrId == 4) { //保存当前页
                            pagesToSave.add(listItem);
                        } else { //保存全部页,需检查是否为空白页
                            pagesToSave.addAll(pageListItems);
                            // For save-all, pages without text trigger an offer to recognize them
                            // first; the cancel choice saves the pages as they are.
                            List<PageListItem> unreadPages = getNoTextPages();
                            if (!unreadPages.isEmpty()) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, "检测到列表中包含" + unreadPages.size() + "页可能是扫描页，是否识别后再保存。") {

                                    @Override
                                    protected String onOkText() {
                                        return "识别";
                                    }

                                    @Override
                                    public String optCancelText() {
                                        return TtsSupport.isSimpleMode() ? "直接保存" : "左划直接保存";
                                    }

                                    @Override
                                    public String optOkText() {
                                        return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                                    }
                                };
                                confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                                    @Override
                                    public void onResult(boolean confirm) {
                                        if (confirm) {
                                            if (pageOcrDenied(null)) {
                                                return;
                                            }
                                            mActivity.back();
                                            pagesOcr(unreadPages, new RefreshRequestHandler() {
                                                @Override
                                                public void onRefreshRequest(Object result) {
                                                    savePages(pagesToSave);
                                                }
                                            }, "保存");
                                        } else {
                                            savePages(pagesToSave);
                                        }
                                    }
                                });
                                confirmDialog.show();
                                // Returns so that savePages below does not run before the dialog
                                // has been answered.
                                return;
                            }
                        }
                        savePages(pagesToSave);
                        break;
                    case 6: //保存编辑记录
                        mActivity.back();
                        // Null saves every page that has an edit record.
                        saveEditRecords(null, false);
                        break;
                    case 7: //文件历史
                        // Pending edits are offered for saving before the history opens; the
                        // history is entered after a successful save, or at once when the user
                        // declines.
                        if (editRecords.size() > 0) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, "在打开新的文件之前，您是否要保存现有文档的编辑历史。"){

                                @Override
                                protected String onOkText() {
                                    return "保存";
                                }

                                @Override
                                public String optCancelText() {
                                    return TtsSupport.isSimpleMode() ? "放弃" : "左划放弃";
                                }

                                @Override
                                public String optOkText() {
                                    return TtsSupport.isSimpleMode() ? "保存" : "右划保存";
                                }
                            };
                            confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
                                @Override
                                public void onResult(boolean confirm) {
                                    if (confirm) {
                                        saveEditRecords(null, false, new RefreshRequestHandler() {
                                            @Override
                                            public void onRefreshRequest(final Object result) {
                                                enterOpenHistoryManager();
                                            }
                                        });
                                    } else {
                                        enterOpenHistoryManager();
                                    }
                                }
                            });
                            confirmDialog.show();
                        } else {
                            enterOpenHistoryManager();
                        }
                        break;
                    case 8: //跳转到页
                        // The validator accepts whole numbers from 1 to pageCount: with 12 pages,
                        // "0" and "13" are out of range, "abc" fails to parse, and "5" is
                        // accepted.
                        InputDialog.openInput(mActivity, "请输入跳转到的页数", null, null, InputType.TYPE_CLASS_PHONE, new Validator() {

                            @Override
                            public boolean isMultiLine() {
                                return false;
                            }

                            @Override
                            public String getLimitString() {
                                return "输入范围1到" + pageCount;
                            }

                            @Override
                            public int getMaxLength() {
                                return 0;
                            }

                            @Override
                            public String isValid(String content) {
                                if (TextUtils.isEmpty(content)) {
                                    return "内容不能为空";
                                }
                                try {
                                    int pageNo = Integer.valueOf(content);
                                    if (pageNo < 1 || pageNo > pageCount) {
                                        return "页数超过范围";
                                    }
                                } catch (Exception ex) {
                                    return "输入不合法";
                                }
                                return null;
                            }
                        }, new InputDialog.IInputHandler() {
                            @Override
                            public void onInput(String input) {
                                mActivity.back();
                                // Converts the 1-based page number to a 0-based list position, so
                                // input "5" focuses item 4.
                                PdfActivity.this.mListView.focusItem(Integer.valueOf(input) - 1);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 识别/保存/查看，多选操作未处理页面
     *
     * @param listItems 多选选中项
     */
    private void enterOpFragment(final List<PageListItem> listItems) {
        // Menu for the pages picked in multi-select mode; each command works on the selected pages
        // only.
        enter(new CommonListFragment(this) {

            @Override
            public void fillListView(List<ListItem> listData) {
                listData.add(new CmdListItem(0, "查看选中页"));
                listData.add(new CmdListItem(1, "识别选中页"));
                listData.add(new CmdListItem(2, "保存选中页"));
            }

            @Override
            public String getPromptText() {
                return "分页操作界面";
            }

            @Override
            public void onCmdItemClicked(CmdListItem cmdItem) {
                switch (cmdItem.cmdStrId) {
                    case 0: //查看选中页
                        // Selected pages with no text; when there are none, the joined view opens
                        // at once.
                        List<PageListItem> emptyPages = getNoTextPages(listItems);
                        if (emptyPages.isEmpty()) {//没有空页
                            checkPagesContent(listItems);
                            return;
                        }
                        // Viewing with unread pages needs batch OCR, so evaluation builds stop
                        // here; declining the dialog does nothing further in this branch.
                        if (pageOcrDenied(null)) {
                            return;
                        }
                    {
                        ConfirmDialog confirm = new ConfirmDialog(mActivity, "检测到" + emptyPages.size() + "页可能是扫描页，是否尝试进行识别。") {
                            @Override
                            protected String onOkText() {
                                return "识别";
                            }

                            @Override
                            public String optOkText() {
                                return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                            }
                        };
                        confirm.setOnResultListener(new FullScreenDialog.onResultListener() {
                            @Override
                            public void onResult(boolean confirm) {
                                if (confirm) {
                                    mActivity.back();
                                    pagesOcr(emptyPages, new RefreshRequestHandler() {
                                        @Override
                                        public void onRefreshRequest(Object result) {
                                            checkPagesContent(listItems);
                                        }
                                    }, "查看");
                                }
                            }
                        });
                        confirm.show();
                    }
                    break;
                    case 1: //识别选中页
                        if (pageOcrDenied(null)) {
                            return;
                        }
                        mActivity.back();
                        pagesOcr(listItems);
                        break;
                    case 2: //保存选中页
                        // Saving the selection writes through saveEditRecords, page by page via
                        // PageListItem.saveText, rather than producing a joined .txt file as the
                        // single-page menu does.
                        List<PageListItem> noTextPages = getNoTextPages(listItems);
                        if (noTextPages.isEmpty()) { //没有空页
                            mActivity.back();
                            saveEditRecords(listItems, false);
                            return;
                        }
                        if (pageOcrDenied(null)) {
                            return;
                        }
                    {
                        ConfirmDialog confirm = new ConfirmDialog(mActivity, "检测到" + noTextPages.size() + "页可能是扫描页，是否尝试进行识别。") {
                            @Override
                            protected String onOkText() {
                                return "识别";
                            }

                            @Override
                            public String optOkText() {
                                return TtsSupport.isSimpleMode() ? "识别" : "右划识别";
                            }
                        };
                        confirm.setOnResultListener(new FullScreenDialog.onResultListener() {
                            @Override
                            public void onResult(boolean confirm) {
                                // Leaves the menu whether or not the user confirms.
                                mActivity.back();
                                if (confirm) {
                                    pagesOcr(noTextPages, new RefreshRequestHandler() {
                                        @Override
                                        public void onRefreshRequest(Object result) {
                                            saveEditRecords(listItems, false);
                                        }
                                    }, "保存");
                                }
                            }
                        });
                        confirm.show();
                    }
                    break;
                }
            }
        });
    }

    /**
     * 文件打开历史管理：打开、进入所在文件夹、删除或清空历史
     */
    private void enterOpenHistoryManager() {
        // An empty history is only announced, so an empty list is never entered.
        if (historyManager.isHistoryEmpty()) {
            Fusion.syncTTS("没有打开历史记录");
            return;
        }
        enter(new CommonListFragment(this) {

            // Index of the chosen history entry; the nested menu uses it to index the history list
            // again at the moment a command is clicked.
            private int curIndex;
            @Override
            public void fillListView(List<ListItem> listData) {
                List<String> history = historyManager.getHistory();
                for (int i = 0; i < history.size(); i++) {
                    String path = history.get(i);
                    File file = new File(path);
                    // The command id is the history index, which onCmdItemClicked stores in
                    // curIndex.
                    listData.add(new CmdListItem(i, file.getName(), path));
                }
            }

            @Override
            public String getPromptText() {
                return "打开历史管理界面";
            }

            @Override
            public void onCmdItemClicked(final CmdListItem cmdItem) {
                curIndex = cmdItem.cmdStrId;
                enter(new CommonListFragment(mActivity) {

                    @Override
                    public void fillListView(List<ListItem> listData) {
                        listData.add(new CmdListItem(1, "打开"));
                        listData.add(new CmdListItem(2, "进入文件夹"));
                        listData.add(new CmdListItem(3, "删除"));
                        listData.add(new CmdListItem(4, "全部清空"));
                    }

                    @Override
                    public String getPromptText() {
                        return "历史操作界面";
                    }


                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Request code 5 comes from the FileExplorer started by the folder
                        // command. A .txt file opens in the editor and remembers its folder; any
                        // other file is handed to an external viewer with ACTION_VIEW.
                        if (resultCode == RESULT_OK && requestCode == 5) {
                            String filePathName = data.getStringExtra("FilePathName");
                            File file = new File(filePathName);
                            if (filePathName.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
                                SpeechManager.getInstance().putString("super_editor_last_folder", file.getParent());
                                ContentDetailEditor.launch(mActivity, file);
                                finish();
                            } else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setPackage("com.elvator.phoneapp");
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判断版本是否在7.0以上
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                        uri = Uri.parse("content://com.elvator.notepad.fileprovider/" + file.getAbsolutePath());
                                    } else {
                                        uri = Uri.fromFile(file);
                                    }
                                    // The MIME type is PDF for .pdf names and Word for every other
                                    // name.
                                    intent.setDataAndType(uri, filePathName.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ? "application/pdf" : "application/msword");
                                    intent.putExtra("url", file.getAbsolutePath());
                                    intent.putExtra("title", file.getName());
                                    intent.putExtra("isLocal", true);
                                    startActivity(intent);
                                    // Finishes only after the viewer has started; when the start
                                    // throws, the exception is caught and this activity stays
                                    // open.
                                    finish();
                                } catch (Exception e) {
                                    SpeechManager.getInstance().prompt("请安装新版星光安卓后再试！");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCmdItemClicked(CmdListItem cmdItem) {
                        // The path is read again from the store at click time, using the index
                        // saved when the entry was chosen.
                        String filePath = historyManager.getHistory().get(curIndex);
                        File historyFile = new File(filePath);
                        switch (cmdItem.cmdStrId) {
                            case 1: //打开
                                if (historyFile.exists()) {
                                    // Finishes only when openFile reports success, so a failed
                                    // open leaves this screen in place.
                                    if (historyManager.openFile(mActivity, filePath)) { //打开成功后关闭当前界面
                                        finish();
                                    }
                                } else {
                                    Fusion.syncForceTTS("文件已被删除!");
                                }
                                break;
                            case 2: //进入文件夹
                                File folder = historyFile.getParentFile();
                                if (folder.exists()) {
                                    Intent intent = new Intent(getApplication(), FileExplorer.class);
                                    intent.putExtra("TargetPath", folder.getAbsolutePath());
                                    intent.putExtra("InvokeType", 2);
                                    // Request code 5 leads to the nested menu's onActivityResult
                                    // above.
                                    startActivityForResult(intent, 5);
                                } else {
                                    Fusion.syncForceTTS("文件夹已被删除!");
                                }
                                break;
                            case 3: //删除该条历史
                                removeOpenhistory(historyManager, filePath);
                                break;
                            case 4: //全部清空
                                removeOpenhistory(historyManager, null);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }


    /**
     * Builds the page items, records a file path in the history, enters the page list and, after
     * 200 ms, speaks the page count together with the number of pages that have no text.
     */
    private void enterPdfFragment() {
        historyManager = new RecentFileStore();
        if (path != null) { // a content URI has no path to reopen
            historyManager.addToHistory(path);
        }
        // Each item is an anonymous subclass so its description can follow batch state: busy for
        // the current page, then the result text or a waiting label for queued pages, and
        // otherwise the item's own description.
        for (int i = 0; i < pageCount; i++) { //添加分页项
            pageListItems.add(
                    new PageListItem(i, doc, path) {

                        @Override
                        protected String getDescription() {
                            int id = getId();
                            //正在识别时显示"正在识别"
                            if (id == currentOcrPage) {
                                return "正在识别";
                            }
                            if (ocrIds.contains(id)) {
                                String value = ocrResults.get(id);
                                return value == null ? "等待识别" : value;
                            }

                            return super.getDescription();
                        }
                    });
        }

        // For a content URI the title holds the URI text, so the name is its last path segment.
        final String fileName = new File(path != null ? path : title).getName();
        enter(new MultipleSelectFragment(PdfActivity.this) {

            @Override
            public void fillListView(List<ListItem> listData) {
                // Each fill starts in single-select mode with every page deselected and not
                // selectable.
                multipleSelectEnable = false;
                for (PageListItem listItem : pageListItems) {
                    listItem.setSelected(false);
                    listItem.setSelectable(false);
                    listData.add(listItem);
                }
            }


            @Override
            public String getPromptText() {
                return fileName + " 分页列表界面";
            }

            @Override
            public void onDataItemClicked(ListItem dataItem) {
                // While a batch is running, taps are refused and the spoken hint names the
                // gestures that end or cancel it.
                if (isPagesOcring()) {
                    Fusion.syncTTS("正在识别，右滑结束识别，左滑取消识别。");
                    return;
                }

                PageListItem listItem = (PageListItem) dataItem;
                // In multi-select mode a tap toggles the page. Deselecting puts the select-all
                // item back at position 0, because the whole list is no longer selected.
                if (multipleSelectEnable) {
                    boolean isSelected = listItem.isSelected();
                    listItem.setSelected(!isSelected);
                    if (isSelected) {
                        getListModel().set(0, selectAllItem); //设为"选择全部"选项
                    }
                    Fusion.syncTTS(isSelected ? "取消选中" : "已选中");
                    refreshModel();
                } else {
                    // A page with text opens directly; a page without text first passes the
                    // evaluation check, since opening it may lead to OCR.
                    if (listItem.hasText()) {
                        checkPageContent(listItem);
                    } else { //无文本时检测是否可以识别
                        if (pageOcrDenied(listItem)) {
                            return;
                        }
                        checkPageContent(listItem);
                    }
                }
            }

            @Override
            public void onRightFling() {
                // During a batch a right fling ends recognition and keeps the results. Otherwise
                // it opens the multi-page menu for the selected pages, or the single-page menu for
                // the focused page.
                if (isPagesOcring()) {
                    cancelPagesOcr(true);
                } else {
                    if (multipleSelectEnable) {
                        List<PageListItem> listItems = new ArrayList<>();
                        List<ListItem> list = getListModel();
                        // Starts at 1 because position 0 holds the select-all or quit-select-all
                        // item in multi-select mode.
                        for (int i = 1; i < list.size(); i++) {
                            ListItem item = list.get(i);
                            if (item.isSelected() && item instanceof PageListItem) {
                                listItems.add((PageListItem) item);
                            }
                        }
                        if (listItems.size() > 0) {
                            enterOpFragment(listItems);
                        } else {
                            Fusion.syncTTS("没有选中项！");
                        }
                    } else {
                        ListItem currentItem = mActivity.getListView().getSelectedListItem();
                        if (currentItem instanceof PageListItem) {
                            enterOpFragment((PageListItem) currentItem);
                        }
                    }
                }
            }

        });

        // Runs on the UI thread once 200 ms have passed, counting every page without text.
        mHandler.postDelayed(() -> {
            int emptyPageCount = 0;
            for (int i = 0; i < pageListItems.size(); i++) {
                PageListItem listItem = pageListItems.get(i);
                //若没有文本
                if (!listItem.hasText()) {
                    emptyPageCount++;
                }
            }
            SpeechManager.getInstance().speak("共" + pageCount + "页," + emptyPageCount + "页可能是扫描页");
        }, 200);
    }

    /**
     * 获取文件名称（去掉拓展名）
     *
     * @return 文件名称
     */
    private String getFileName() {
        // Strips only the last extension: "report.pdf" gives "report" and "a.b.pdf" gives "a.b".
        File file = new File(path != null ? path : title);
        String fileName = file.getName();
        // A name with no dot is used whole.
        return fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * 获取无文本页面列表
     *
     * @return 无文本页面列表
     */
    private List<PageListItem> getNoTextPages() {
        return getNoTextPages(pageListItems);
    }

    /**
     * 获取无文本页面列表
     *
     * @param listItems 分页列表
     * @return 无文本页面列表
     */
    private List<PageListItem> getNoTextPages(List<PageListItem> listItems) {
        // Keeps the order of the input list; a page is included whenever hasText is false for it.
        List<PageListItem> list = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            PageListItem listItem = listItems.get(i);
            if (!listItem.hasText()) {
                list.add(listItem);
            }
        }
        return list;
    }


    /**
     * 是否有非空白页的文本内容
     */
    private boolean hasText(List<PageListItem> listItems) {
        // A page counts only when its text is non-empty and it is not flagged blank, so a list of
        // only blank-flagged pages has no text to show or save.
        for (PageListItem listItem : listItems) {
            if (!TextUtils.isEmpty(listItem.getText()) && !listItem.isBlank()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the bound service; with no service, or when the remote call throws, it returns true, so
     * the evaluation limits apply.
     */
    private boolean isEvaluationVer() {
        if (mService != null) {
            try {
                return mService.isEvaluationVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * True only while the task has not finished and no end or cancel was requested; after
     * cancelPagesOcr this returns false even while the last page is still being processed.
     */
    private boolean isPagesOcring() {
        return pagesOcrTask != null && pagesOcrTask.getStatus() != AsyncTask.Status.FINISHED && pagesOcrStatus == 0;
    }

    /**
     * Renders the page bitmap and recognizes it in the background. Success (200) means non-empty
     * text, which includes the blank-page text set when the service reports an image with no text.
     * Empty or null text returns -1, and onFail speaks a failure.
     */
    private void pageOcr(final PageListItem pageListItem, final CommonListFragment.RefreshRequestHandler handler) {
        AsyncTaskDialog.open(this, null, "识别", new IAsyncTask() {

            String ocrResult;

            @Override
            public void onCanceled() {

            }

            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                Bitmap bitmap = pageListItem.getBitmap(doc);
                if (bitmap != null) {
                    // Only generic exceptions are retried, at most three attempts in all; the SDK
                    // exception ends the loop at once. Two failures followed by a success keep the
                    // third result, while three failures leave the result null.
                    int tryCount = 3;
                    while (tryCount > 0) {
                        try {
                            ocrResult = OcrRecognizer.recognizeText(bitmap);
                            break;
                        } catch (TencentCloudSDKException e) {
                            e.printStackTrace();
                            String msg = e.getMessage();
                            if (!TextUtils.isEmpty(msg) && msg.contains("ImageNoText")) {
                                ocrResult = "空白页";
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            tryCount--;
                        }
                    }
                    // Recycled after every attempt, whatever the outcome.
                    bitmap.recycle();
                }
                return TextUtils.isEmpty(ocrResult) ? -1 : 200; //识别结果为空时返回-1
            }

            @Override
            public boolean onFail(int responseCode) {
                Fusion.syncForceTTS("识别失败！");
                return true;
            }

            @Override
            public boolean onSuccess() {
                // Stores the text in the item and as an unsaved edit, then redraws the list so the
                // page's description updates.
                pageListItem.setText(ocrResult);
                editRecords.put(pageListItem.getId(), ocrResult);
                mListAdapter.notifyDataSetChanged();
                if (handler != null) {
                    handler.onRefreshRequest(ocrResult);
                    // Returning true tells the dialog that the handler took over the result, so it
                    // says no "...成功" itself; without a handler, false is returned.
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Non-evaluation builds are never refused. Evaluation builds refuse every batch request (null)
     * and allow single pages with ids 0 to 4 only: id 4, the fifth page, passes, while id 5 is
     * refused with a spoken message.
     */
    private boolean pageOcrDenied(PageListItem listItem) {
        if (isEvaluationVer()) {
            String msg;
            if (listItem == null) {
                msg = "公益版不支持批量识别，请拨打400-000-0000 购买正式版。";
            } else {
                if (listItem.getId() < 5) {
                    return false;
                }
                msg = "公益版仅支持识别前五页，请拨打400-000-0000 购买正式版!";
            }
            Fusion.syncTTS(msg);
            return true;
        }
        return false;
    }

    /**
     * 分页批量识别OCR
     */
    private void pagesOcr(final List<PageListItem> listItems) {
        // Runs a batch with no follow-up action, so the summary dialog uses its default button
        // text.
        pagesOcr(listItems, null, null);
    }

    /**
     * Two streams on the music channel; onCreate loads both sounds and onDestroy releases the
     * pool. The effect ids stay -1 until loading returns.
     */
    private SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private int effectOcrProcess = -1, effectOcrComplete = -1;

    /**
     * 分页批量识别OCR
     *
     * @param listItems     待识别的列表
     * @param handler       识别完成并确认后调用
     * @param actionText    识别完成对话框中确认按钮的文字
     */
    private void pagesOcr(final List<PageListItem> listItems, final CommonListFragment.RefreshRequestHandler handler, final String actionText) {
        // An ended or cancelled batch still finishes its page and shares the status and results.
        if (pagesOcrTask != null && pagesOcrTask.getStatus() != AsyncTask.Status.FINISHED) {
            // The check uses the task status alone, so a batch that was ended but is still
            // finishing its page blocks a new batch.
            Fusion.syncTTS("上次识别尚未结束，请稍候");
            return;
        }
        Fusion.syncForceTTS("正在识别，右滑结束识别，左滑取消识别");
        // Resetting the status to 0 is what makes isPagesOcring true again for this batch.
        pagesOcrStatus = 0;
        ocrPageCount = 0;
        pagesOcrTask = new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Marks every page as queued on the UI thread before the loop starts, so the list
                // shows waiting labels at once.
                for (PageListItem listItem : listItems) {
                    int id = listItem.getId();
                    ocrIds.add(id);
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Pages are processed in list order, and each id is published before rendering so
                // the list marks it as busy.
                for (PageListItem listItem : listItems) {
                    publishProgress(listItem.getId());
                    Bitmap bitmap = listItem.getBitmap(doc);
                    if (bitmap != null) {
                        int tryCount = 3;
                        String ocrResult = null;
                        // Same retry rule as pageOcr; a page reported as having no text is
                        // recorded in both ocrBlankIds and ocrResults.
                        while (tryCount > 0) {
                            try {
                                ocrResult = OcrRecognizer.recognizeText(bitmap);
                                break;
                            } catch (TencentCloudSDKException e) {
                                e.printStackTrace();
                                String msg = e.getMessage();
                                if (!TextUtils.isEmpty(msg) && msg.contains("ImageNoText")) {
                                    ocrBlankIds.add(listItem.getId());
                                    ocrResult = "空白页";
                                }
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                tryCount--;
                            }
                        }

                        // An empty result counts as a failure; a null bitmap also counts as a
                        // failure without any attempt being made.
                        if (!TextUtils.isEmpty(ocrResult)) {
                            ocrResults.put(listItem.getId(), ocrResult);
                        } else {
                            ocrFailIds.add(listItem.getId());
                        }
                        bitmap.recycle();
                    } else {
                        ocrFailIds.add(listItem.getId());
                    }
                    // The status is checked only after a page completes, so ending or cancelling
                    // takes effect after the page in progress; that page's result is kept when the
                    // status is 1.
                    if (pagesOcrStatus != 0) {
                        break;
                    }
                    // The progress sound plays after each completed page, except the page after
                    // which the loop stops.
                    playEffect(false);
                }
                return true;
            }

            private void playEffect(boolean isComplete) {
                try {
                    // Plays at full volume on both channels, once, at normal rate; any exception
                    // from play is caught.
                    mSoundPool.play(isComplete ? effectOcrComplete : effectOcrProcess, 1, 1, 0, 0, 1);
                } catch (Exception e) {
                    //吞掉声音播放异常
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Count of started pages, including the one in progress.
                currentOcrPage = values[0];
                ocrPageCount++;
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Clears the busy mark, so no page keeps the busy label after the batch.
                currentOcrPage = -1;
                // Status 2 skips copying the results and the summary; statuses 0 and 1 copy every
                // result into its page and editRecords.
                if (pagesOcrStatus != 2) {
                    for (PageListItem listItem : listItems) {
                        //选中的列表项值不为空时更新数据并缓存
                        String value = ocrResults.get(listItem.getId());
                        if (value != null) {
                            listItem.setText(value);
                            editRecords.put(listItem.getId(), value);
                        }
                    }

                    playEffect(true);
                    StringBuilder sb = new StringBuilder("识别完成，共识别");
                    // Success is derived as started minus failed minus blank. For example, 10
                    // pages started with 2 failures and 1 blank page reports 7 successes. A page
                    // whose bitmap was null counts as failed.
                    sb.append(ocrPageCount).append("页。成功").append((ocrPageCount - ocrFailIds.size() - ocrBlankIds.size())).append("页，失败").append(ocrFailIds.size()).append("页").append("，空白").append(ocrBlankIds.size()).append("页。");
                    // Ids are shown 1-based, so failed ids 0 and 4 are listed as pages 1 and 5.
                    if (!ocrFailIds.isEmpty()) {
                        sb.append("\n失败页分别为:");
                        for (Integer i : ocrFailIds) {
                            sb.append(i + 1).append("页、");
                        }
                    }
                    if (!ocrBlankIds.isEmpty()) {
                        sb.append("\n空白页分别为:");
                        for (Integer i : ocrBlankIds) {
                            sb.append(i + 1).append("页、");
                        }
                    }
                    sb.append("\n");
                    // Confirming calls the handler with the original list; without a handler,
                    // confirming only closes the summary.
                    ConfirmDialog confirmDialog = new ConfirmDialog(PdfActivity.this, sb.toString()) {

                        @Override
                        protected String onOkText() {
                            return actionText != null ? actionText : super.onOkText();
                        }

                        @Override
                        public String optCancelText() {
                            return TtsSupport.isSimpleMode() ? "返回" : "左划返回";
                        }

                        @Override
                        public String optOkText() {
                            return actionText != null ? (TtsSupport.isSimpleMode() ? actionText : "右划" + actionText) : super.optOkText();
                        }
                    };
                    confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {

                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                if (handler != null) {
                                    handler.onRefreshRequest(listItems);
                                }
                            }
                        }
                    });
                    confirmDialog.show();
                }
                // The shared collections are cleared in every case, so the next batch starts
                // empty.
                ocrResults.clear();
                ocrIds.clear();
                ocrBlankIds.clear();
                ocrFailIds.clear();
                mListAdapter.notifyDataSetChanged();
            }
        };

        // Runs on a new cached thread pool from API 14 on; below that, execute is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            pagesOcrTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            pagesOcrTask.execute();
        }
    }

    /**
     * 删除历史记录，filePath为null时清空全部
     */
    private void removeOpenhistory(final RecentFileStore fileManager, final String filePath) {
        // Null clears the whole history. After removal, one back leaves the entry menu, and a
        // second back leaves the history list when no entries remain.
        ConfirmDialog.open(this, filePath != null ? "确定要删除该条历史记录吗？" : "确定要清空所有文件历史吗？", confirm -> {
            if (confirm) {
                if (filePath != null) { //删除指定历史
                    fileManager.removeFile(filePath);
                } else {    //全部清空
                    fileManager.clearAll();
                }
                back();
                if (fileManager.isHistoryEmpty()) {
                    back();
                }
                Fusion.syncForceTTS(filePath != null ? "已删除" : "已清空");
            }
        });
    }

    private void saveEditRecords(final List<PageListItem> listItems, final boolean isExit) {
        // Saves without a completion handler.
        saveEditRecords(listItems, isExit, null);
    }

    /**
     * 保存编辑历史
     *
     * @param listItems 修改的列表项，一般是多选选中列表项，保存全部的话此项为null
     * @param isExit    是否退出当前界面
     * @param handler   保存完毕后调用
     */
    private void saveEditRecords(final List<PageListItem> listItems, final boolean isExit, final CommonListFragment.RefreshRequestHandler handler) {
        // With a list, each page writes its edit record if it has one and then drops it, or else
        // writes its current text when non-empty. With null, every page id below pageCount that
        // has a record is written. The first failed write stops the loop and returns -1.
        AsyncTaskDialog.open(this, null, "保存", new IAsyncTask() {

            @Override
            public void onCanceled() {

            }

            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                boolean success = true;
                if (listItems != null) { //保存选中项或当前项
                    for (PageListItem listItem : listItems) {
                        int pageId = listItem.getId();
                        String value = editRecords.get(pageId);
                        if (value != null) { //保存编辑记录
                            // The record is removed only after its write succeeds, so a failed
                            // page keeps its pending edit.
                            success = PageListItem.saveText(pageId, path, value);
                            if (!success) { //保存失败退出
                                break;
                            }
                            editRecords.remove(pageId);
                        } else { //选中的为列表项值
                            String text = listItem.getText();
                            // A selected page with no record still has its text written: selecting
                            // pages 2 and 5 where only 5 has a record writes and drops 5's record
                            // and writes 2's current text.
                            if (!TextUtils.isEmpty(text)) { //先取保存
                                success = PageListItem.saveText(pageId, path, text);
                            }
                            if (!success) { //保存失败退出
                                break;
                            }
                        }
                    }
                } else { //保存全部
                    for (int i = 0; i < pageCount; i++) {
                        String value = editRecords.get(i);
                        if (value != null) { //保存成功后才清空编辑记录
                            success = PageListItem.saveText(i, path, value);
                            if (success) {
                                editRecords.remove(i);
                            } else { //保存失败退出
                                break;
                            }
                        }
                    }
                }
                return success ? 200 : -1;
            }

            @Override
            public boolean onFail(int responseCode) {
                // Returns false, as in onSuccess.
                return false;
            }

            @Override
            public boolean onSuccess() {
                // The handler runs before any finish, so follow-up actions such as opening the
                // history happen first.
                if (handler != null) {
                    handler.onRefreshRequest(listItems);
                }
                if (isExit) {
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * 保存(修改后的)分页内容
     *
     * @param listItems 分页项列表
     */
    private void savePages(final List<PageListItem> listItems) {
        // Asks for a file name, then for a location, then writes the joined page text as a single
        // .txt file; pages that are empty or flagged blank are left out.
        if (!hasText(listItems)) {
            Fusion.syncForceTTS("没有内容可保存");
            return;
        }
        // Only a single page gets the page number added to the default name.
        boolean isSinglePage = listItems.size() == 1;
        InputDialog inputDialog = new InputDialog(this, isSinglePage ?
                "请输入保存文件名，如不输入，则使用当前文档加页码作为文件名。" : "请输入文件名，如不输入则以源文件命名。") {
            @Override
            public void onBackPressed() {
                Fusion.syncForceTTS("返回");
                dismiss();
            }
        };
        // No cancel button text is set, and the input starts empty.
        inputDialog.setCancelText(null);
        inputDialog.setInput("");
        inputDialog.setValidator(new Validator() {

            @Override
            public String getLimitString() {
                return null;
            }

            @Override
            public int getMaxLength() {
                return 0;
            }

            @Override
            public boolean isMultiLine() {
                return false;
            }

            // Every input is accepted here; the name is cleaned and checked in onResult instead.
            @Override
            public String isValid(String content) {
                return null;
            }
        });
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        inputDialog.setOnResultListener(new FullScreenDialog.onResultListener() {

            @Override
            public void onResult(boolean confirm) {
                if (!confirm) {
                    return;
                }
                String text = inputDialog.getInput();
                String fileName;
                if (TextUtils.isEmpty(text)) { //未输入作使用默认文件名
                    fileName = getFileName();
                    if (isSinglePage) {
                        // The 1-based page number is padded to three digits: "report.pdf" with
                        // page id 6 gives "report007", while page id 1233 gives "report1234".
                        fileName += String.format("%03d", listItems.get(0).getId() + 1);
                    }
                } else {
                    // Removes spaces and the characters \ / : * ? " < > |, so "my file?" becomes
                    // "myfile".
                    fileName = text.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
                }
                // A name left empty after cleaning, or of 255 characters or more before ".txt" is
                // added, is refused.
                if (TextUtils.isEmpty(fileName) || fileName.length() >= 255) {
                    SpeechManager.getInstance().alert("保存失败，文件名不合法！");
                    return;
                }
                final String saveAsFileName = fileName + ".txt";

                enter(new CommonListFragment(PdfActivity.this) {

                    // The default form asks before overwriting an existing file.
                    private void saveToFile(File newFile) {
                        saveToFile(newFile, true);
                    }

                    @SuppressLint("NewApi")
                    private void saveToFile(File newFile, boolean isOverwriteOpted) {
                        // An existing file triggers a prompt: overwriting retries with the check
                        // skipped, while declining asks for a new name in the same folder, and
                        // that new file is checked again.
                        if (isOverwriteOpted && newFile.exists()) {
                            ConfirmDialog.open(mActivity, newFile.getName() + "已经存在,请确认是否覆盖", isOverwrite -> {
                                if (isOverwrite) {
                                    saveToFile(newFile, false); //选择覆盖后，跳过存在性检测直接保存
                                } else {
                                    InputDialog.openInput(mActivity, "请输入文件名", null, null, InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator, newFileName -> saveToFile(new File(newFile.getParentFile(), newFileName + ".txt"), true));
                                }
                            });
                            return;
                        }

                        try {
                            File parent = newFile.getParentFile();
                            // Free space is measured on the parent, or on its parent when the
                            // target folder does not exist yet, against the page texts to write.
                            File diskFile = parent.isDirectory() ? parent : parent.getParentFile();
                            // Sums the default-charset byte length of every listed page's text,
                            // including pages that are skipped when writing; the separators are
                            // not counted.
                            long size = 0;
                            for (PageListItem listItem : listItems) {
                                size += listItem.getText() == null ? 0 : listItem.getText().getBytes().length;
                            }
                            if (diskFile.getUsableSpace() < size) {
                                Fusion.syncForceTTS("保存失败,存储空间不足");
                                return;
                            }

                            // Without the service bound, the folder is created if needed and the
                            // text written with a FileWriter; otherwise the service creates the
                            // file and receives the same content as byte chunks through its
                            // handle.
                            if (iFileOperation == null) {
                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }
                                boolean wroteAny = false;
                                // Try-with-resources closes the writer even when a write throws,
                                // so the outer catch still reports the failure.
                                try (FileWriter fileWriter = new FileWriter(newFile)) {
                                    for (int i = 0; i < listItems.size(); i++) {
                                        PageListItem listItem = listItems.get(i);
                                        String text = listItem.getText();
                                        if (!TextUtils.isEmpty(text) && !listItem.isBlank()) {
                                            if (wroteAny) {
                                                fileWriter.append("\n\n\n");
                                            }
                                            wroteAny = true;
                                            fileWriter.append(text);
                                        }
                                    }
                                    fileWriter.flush();
                                }
                            } else {
                                int fileHandle = iFileOperation.createFile(newFile.getAbsolutePath(), false);
                                boolean wroteAny = false;
                                for (int i = 0; i < listItems.size(); i++) {
                                    PageListItem listItem = listItems.get(i);
                                    String text = listItem.getText();
                                    if (!TextUtils.isEmpty(text) && !listItem.isBlank()) {
                                        // Separators go only between written pages, following the
                                        // same rule as checkPagesContent.
                                        if (wroteAny) {
                                            byte[] bytes = "\n\n\n".getBytes();
                                            iFileOperation.writeFile(fileHandle, bytes, 0, bytes.length);
                                        }
                                        wroteAny = true;
                                        byte[] bytes = text.getBytes();
                                        iFileOperation.writeFile(fileHandle, bytes, 0, bytes.length);
                                    }
                                }
                                iFileOperation.getFileState(fileHandle);
                            }
                            // The longer message, naming the root-level folder, is spoken when the
                            // target path contains the default folder name.
                            Fusion.syncForceTTS(parent.getAbsolutePath().contains("/星光记事") ? "保存成功, 文件被保存在根目录、星光记事目录下" : "保存成功");
                        } catch (Exception e) {
                            // Any exception in sizing, creating or writing, including a remote
                            // one, ends in this spoken failure.
                            Fusion.syncForceTTS("保存失败");
                        }
                    }


                    @Override
                    public void fillListView(List<ListItem> listData) {
                        listData.add(new CmdListItem(0, "保存到默认目录：默认目录为根目录下的星光记事目录"));
                        listData.add(new CmdListItem(1, "选择目录保存"));
                    }

                    @Override
                    public String getPromptText() {
                        return "保存位置选择界面";
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Request code 3 comes from DirectorySelector; only a path that is an
                        // existing directory is used as the target folder.
                        if (requestCode == 3 && resultCode == RESULT_OK) {
                            String filePathName = data.getStringExtra("FilePathName");
                            if (filePathName == null) {
                                return;
                            }
                            File newFile = new File(filePathName);
                            if (newFile.isDirectory()) {
                                // Waits 50 ms, then leaves the location menu and saves into the
                                // chosen folder.
                                mHandler.postDelayed(() -> {
                                    mActivity.back();
                                    saveToFile(new File(newFile, saveAsFileName));
                                }, 50);
                            } else {
                                Fusion.syncForceTTS("无法写入选择的目录");
                            }
                        }
                    }


                    @Override
                    public void onCmdItemClicked(CmdListItem cmdItem) {
                        switch (cmdItem.cmdStrId) {
                            case 0: //保存到默认目录：默认目录为根目录下的星光记事目录
                                mActivity.back();
                                // The default target is a fixed folder under the storage
                                // directory; the direct write path creates it when it is missing.
                                File sdcard = Logger.getStorageDirectory(mActivity);
                                saveToFile(new File(sdcard, "星光记事/" + saveAsFileName));
                                break;
                            case 1: //选择目录保存
                                Intent intent = new Intent(mActivity, DirectorySelector.class);
                                startActivityForResult(intent, 3);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        inputDialog.show();
    }

    /**
     * Refused during a batch; only a MultipleSelectFragment page can switch modes, so other
     * screens ignore the long press.
     */
    private void swicthSelectMode() {
        if (isPagesOcring()) {
            return;
        }
        CommonListLevel level = getCurrentLevel();
        if (level != null) {
            CommonListFragment currentPage = level.getCurrentPage();
            if (currentPage instanceof MultipleSelectFragment) {
                ((MultipleSelectFragment) currentPage).toggleMultipleSelectEnable();
            }
        }
    }

    /**
     * Two lowercase hex digits per byte: bytes 0x0f and 0xa0 give "0fa0".
     */
    private String toHex(byte[] buffer) {
        StringBuilder hex = new StringBuilder(buffer.length * 2);
        for (byte b : buffer)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Cancelling the dialog finishes the activity; confirming checks the input, and a wrong
     * password brings the dialog back.
     */
    protected void askPassword() {
        final InputDialog inputDialog = new InputDialog(this, "请输入文档密码");
        inputDialog.setCancelText(null);
        inputDialog.setInput("");
        inputDialog.setValidator(InputDialog.DefaultValidator);
        inputDialog.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputDialog.setInputNumberFirst(true);
        inputDialog.setOnResultListener(new FullScreenDialog.onResultListener() {

            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    checkPassword(inputDialog.getInput());
                } else {
                    finish();
                }
            }

        });
        inputDialog.show();
    }

    protected void checkPassword(String pw) {
        Log.i(APP, "check password");
        // A correct password loads the document, while a wrong one speaks a prompt and asks again,
        // repeating until it is right or the user cancels.
        if (doc.authenticatePassword(pw))
            loadDocument();
        else {
            Fusion.syncForceTTS("密码错误，请重新输入密码");
            askPassword();
        }
    }

    protected void loadDocument() {
        try {
            // A null metadata title leaves the title taken from the URI.
            String metatitle = doc.getMetaData(Document.META_INFO_TITLE);
            if (metatitle != null)
                title = metatitle;
            isReflowable = doc.isReflowable();
            // Layout is applied before countPages, because a reflowable document's page count
            // depends on its layout.
            if (isReflowable)
                doc.layout(layoutW, layoutH, layoutEm);
            pageCount = doc.countPages();
        } catch (Throwable x) {
            // Any Throwable while reading ends the activity with a spoken message.
            doc = null;
            pageCount = 1;
            Fusion.syncForceTTS("文档打开失败！");
            finish();
            return;
        }
        // A document with zero pages is announced as empty and the activity finishes.
        if (pageCount > 0) {
            enterPdfFragment();
        } else {
            Fusion.syncForceTTS("文档为空！");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 comes from ContentDetailEditor, which returns the text in the
        // ContentDetail extra.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            final String newContent = data.getStringExtra("ContentDetail");
            // TextUtils.equals treats two nulls as equal, so an unchanged or still-missing text
            // asks nothing.
            if (!TextUtils.equals(newContent, editPageListItem.getText())) { //保存已编辑的内容
                SpeechManager.getInstance().speakAndRun("[p500]", () -> {
                    ConfirmDialog confirmDialog = new ConfirmDialog(PdfActivity.this, "您是否保留该页的编辑？") {
                        @Override
                        protected String onOkText() {
                            return "保留";
                        }

                        @Override
                        public String optOkText() {
                            return TtsSupport.isSimpleMode() ? "保留" : "右划保留";
                        }
                    };
                    confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {

                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                // A kept edit updates both the visible page and the pending
                                // records, so it can be saved later.
                                editPageListItem.setText(newContent);
                                editRecords.put(editPageListItem.getId(), newContent);
                                Fusion.syncForceTTS("已保存");
                            }
                        }
                    });
                    confirmDialog.show();
                });

            }
        }
    }

    /**
     * During a batch, back offers to cancel it and discard its results. At level 1 with pending
     * edits, it offers to save them before leaving. Otherwise back goes up one level as usual.
     */
    @Override
    public void onBackPressed() {
        FullScreenDialog.onResultListener listener;
        ConfirmDialog confirmDialog;
        if (isPagesOcring()) {
            // Remaining is queued minus started: 20 queued and 7 started reads as 7 done and 13
            // remaining, where the 7 include the page in progress.
            confirmDialog = new ConfirmDialog(this, "当前已经识别了" + (ocrPageCount) + "页，剩余" + (ocrIds.size() - ocrPageCount) + "页未识别，如果取消识别，将放弃全部识别结果，是否仍要放弃。") {
                @Override
                protected String onOkText() {
                    return "放弃识别";
                }

                @Override
                public String optCancelText() {
                    return TtsSupport.isSimpleMode() ? "继续识别" : "左划继续识别";
                }

                @Override
                public String optOkText() {
                    return TtsSupport.isSimpleMode() ? "放弃识别" : "右划放弃识别";
                }
            };
            listener = new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        // Passing false sets status 2, so onPostExecute discards the results.
                        cancelPagesOcr(false);
                    }
                }
            };
        } else if (mCurrentLevel == 1 && editRecords.size() > 0) {
            confirmDialog = new ConfirmDialog(this, "您已经对分页数据做出修改，是否将修改结果存为编辑历史。") {
                @Override
                protected String onOkText() {
                    return "保存";
                }

                @Override
                public String optOkText() {
                    return TtsSupport.isSimpleMode() ? "保存" : "右划保存";
                }
            };
            listener = new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        // Saving with isExit finishes only after a successful save; declining
                        // finishes without saving.
                        saveEditRecords(null, true);
                    } else {
                        finish();
                    }
                }
            };
        } else {
            super.onBackPressed();
            return;
        }
        confirmDialog.setOnResultListener(listener);
        confirmDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown, including during long batches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Uri uri = getIntent().getData();
        mimetype = getIntent().getType();

        key = uri.toString();
        // File URIs are opened by path; any other scheme is read fully into memory, 16 KB at a
        // time.
        if (uri.getScheme().equals("file")) {
            title = uri.getLastPathSegment();
            path = uri.getPath();
        } else {
            title = uri.toString();
            try (InputStream stream = getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buf = new byte[16384];
                int n;
                while ((n = stream.read(buf)) != -1)
                    output.write(buf, 0, n);
                output.flush();
                buffer = output.toByteArray();
                key = toHex(MessageDigest.getInstance("MD5").digest(buffer));
            } catch (IOException | NoSuchAlgorithmException x) {
                Log.e(APP, x.toString());
                Toast.makeText(this, x.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // An explicit package is required to bind a service from an implicit intent on Android 5.0
        // and later.
        FILE_OPERATE_SERVICE_INTENT.setPackage("com.elvator.dmoption");
        bindService(FILE_OPERATE_SERVICE_INTENT, fileOperationConnection, BIND_AUTO_CREATE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutH = metrics.heightPixels;
        layoutW = metrics.widthPixels;
        layoutEm = 8;
        // Clears the entry text so no prompt is spoken when the activity is entered.
        mEnterString = null; //不朗读进入提示
        mListView.setGestureEnabled(true, 1300);
        // A long press toggles multi-select mode through swicthSelectMode.
        mListView.setTouchAction(GestureActions.LONG_PRESS, new GestureActions.OnTouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureTracker.Actor actor) {
                swicthSelectMode();
            }
        });
        // Opens the document before the sounds are loaded; the sound ids are needed only once a
        // batch runs.
        openDocument();
        // Each load returns the id that playEffect passes to play.
        effectOcrComplete = mSoundPool.load(this, R.raw.ocr_complete, 1);
        effectOcrProcess = mSoundPool.load(this, R.raw.se_page_turning, 1);
    }

    @Override
    protected void onDestroy() {
        // Unbinds and releases the sound pool before destroying the native document.
        unbindService(fileOperationConnection);
        mSoundPool.release();
        if (doc != null) {
            doc.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A short press of the delete key, under 1000 ms, acts like a right fling on the current
        // page; the event is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getEventTime() - event.getDownTime() < 1000) {//短按删除键等同于右滑
            CommonListLevel level = getCurrentLevel();
            if (level != null) {
                CommonListFragment currentPage = level.getCurrentPage();
                if (currentPage != null) {
                    currentPage.onRightFling();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void openDocument() {
        Log.i(APP, "open document");

        // The path is preferred; bytes are used only for content URIs, with the intent's MIME type
        // guiding the format.
        if (path != null)
            doc = Document.openDocument(path);
        else if (buffer != null)
            doc = Document.openDocument(buffer, mimetype);
        else { // the content could not be read, as the toast told
            finish();
            return;
        }

        // Password-protected documents must authenticate before loadDocument touches their
        // content.
        if (doc.needsPassword())
            askPassword();
        else
            loadDocument();
    }

    /**
     * Page list with a multi-select mode. While the mode is on, position 0 holds either the
     * select-all or the quit-select-all item, and every method that walks the selection skips that
     * position.
     */
    private abstract class MultipleSelectFragment extends CommonListFragment {

        /**
         * Off by default, and set back to off on every fill of the list.
         */
        protected boolean multipleSelectEnable = false;

        public MultipleSelectFragment(CommonListActivity activity) {
            super(activity);
        }


        /**
         * Uses the string resource id as its command id; onCmdItemClicked compares items by
         * identity, not by id.
         */
        protected final CmdListItem selectAllItem = new CmdListItem(R.string.select_all, mActivity.getString(R.string.select_all)) {

            @Override
            public boolean isInMultiMode() {
                return true; //多选模式列表项
            }

            @Override
            public boolean isMultiSelectable() {
                return true; //多选模式可选的列表项
            }

            @Override
            public boolean isLongClickable() {
                return true;
            }
        };

        /**
         * Shown at position 0 after select-all is used, and swapped back by quit or by deselecting
         * a page.
         */
        protected final CmdListItem quitSelectAllItem = new CmdListItem(R.string.quit_select_all, mActivity.getString(R.string.quit_select_all)) {

            @Override
            public boolean isInMultiMode() {
                return true; //多选模式列表项
            }

            @Override
            public boolean isMultiSelectable() {
                return true; //多选模式可选的列表项
            }

            @Override
            public boolean isLongClickable() {
                return true;
            }
        };

        /**
         * Starts at 1 to leave the header item at position 0 untouched.
         */
        protected void selectAll(boolean select) {
            List<ListItem> list = getListModel();
            for (int i = 1; i < list.size(); i++) {
                ListItem item = list.get(i);
                item.setSelected(select);
            }
        }

        @Override
        public void onCmdItemClicked(CmdListItem cmdItem) {
            // Select-all selects every page and swaps in the quit item; quit does the opposite.
            // Every click refreshes the list.
            if (cmdItem == selectAllItem) { //选择全部
                selectAll(true);
                getListModel().set(0, quitSelectAllItem);
            } else if (cmdItem == quitSelectAllItem) {
                selectAll(false);
                getListModel().set(0, selectAllItem);
            }
            refreshModel();
        }

        /**
         * Clears selection on every item and makes the items selectable only while the mode is on;
         * the header item is inserted at 0 on entering the mode and removed from 0 on leaving it.
         */
        public void toggleMultipleSelectEnable() {
            multipleSelectEnable = !multipleSelectEnable;
            List<ListItem> list = getListModel();
            for (ListItem item : list) {
                item.setSelected(false);
                item.setSelectable(multipleSelectEnable);
            }
            if (multipleSelectEnable) {
                list.add(0, selectAllItem);
            } else {
                list.remove(0); //删除第一项选择全部选项
            }

            Fusion.syncTTS(multipleSelectEnable ? "切换为多选模式" : "退出多选模式");
            refreshModel();
        }
    }

}
