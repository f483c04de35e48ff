/*
 * Static helpers for the editor that share no state: copying the content behind a Uri into a fixed
 * folder on external storage, putting text on the clipboard with a spoken confirmation, checking
 * through the SpeechManager's remote API whether a paid feature may be used, and counting lines
 * around a cursor. Each method reads what it needs from the given context or the SpeechManager
 * singleton.
 */
package com.elvator.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.elvator.common.EffectUtil;
import com.elvator.common.SpeechManager;
import com.elvator.support.Fusion;

import remote.service.api.CommercialApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorUtils {
    public static File copyUriToFile(Context context, Uri uri, String fileName) {
        File result;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File tmpFilePath = new File(Environment.getExternalStorageDirectory(), "青禾记事" + "/超级编辑器");
            if (!tmpFilePath.exists()) {
                tmpFilePath.mkdirs();
            }
            File outputFile = new File(tmpFilePath, fileName);
            String basePath = tmpFilePath.getCanonicalPath() + File.separator;
            // The canonical path must stay inside the folder, so a name such as ../x, which
            // resolves outside it, is rejected before the Uri is opened.
            if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            in = context.getContentResolver().openInputStream(uri);
            // An existing copy of the same size is reused.
            if (outputFile.exists() && in.available() == outputFile.length()) {
                result = outputFile;
            } else {
                out = new FileOutputStream(outputFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                result = outputFile;
            }
        } catch (Exception e1) {
            // Any failure, including the path check above, ends in a null result rather than a
            // thrown exception.
            e1.printStackTrace();
            result = null;
        } finally {
            // Both streams are closed here whether or not the copy succeeded, the output first.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }
    public static void copyTextToClipboard(Context context, final CharSequence text, boolean append) {
        String textStr = text.toString();
        if (append) {
            EffectUtil.copyAndAppend(textStr, context);
        } else {
            EffectUtil.copyToClipboard(textStr, context);
        }
        // The confirmation is shown first; its callback then speaks the copied text followed by
        // its character count.
        SpeechManager.getInstance().showMessage(append ? "已追加复制" : "已复制", new Runnable() {
            @Override
            public void run() {
                Fusion.syncTTS(text + " 共" + text.length() + "个字符");
            }
        });
    }
    /**
     * Returns true when the feature is unavailable: a missing API, a failed remote call or a
     * non-commercial answer all leave it restricted and trigger the spoken notice.
     */
    public static boolean checkCommercialFeature() {
        boolean restricted = true;
        CommercialApi api = SpeechManager.getInstance().getCommercialApi();
        if (api != null) {
            try {
                if (api.isCommercial()) {
                    restricted = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (restricted) {
            Fusion.syncTTS("此功能需商业版青禾软件支持，请联系[n1]400-123-45、6、7，购买青禾安卓商业版，即可享受更多精彩功能！");
        }

        return restricted;
    }
    /**
     * Returns {total lines, 1-based cursor line}. Each newline whose end is at or before the
     * cursor moves the cursor line down; for "ab\ncd" with cursor 4 the single newline ends at 3,
     * giving {2, 2}. A trailing newline adds no extra line, so "ab\n" counts one line.
     */
    public static int[] getLineInfo(CharSequence text, int cursor) {
        if (TextUtils.isEmpty(text)) {
            return new int[]{0, 0};
        }
        int lineNumber = 0;
        int lineEnd;
        int total = 0;

        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(text);
        while (m.find()) {
            total++;
            lineEnd = m.end();
            if (cursor >= lineEnd) {
                lineNumber++;
            }
        }
        if (text.charAt(text.length() - 1) != '\n') {
            total++;
        }
        lineNumber++;

        return new int[]{total, lineNumber};
    }
}
