package app.ocr.client;

import android.util.Base64;

/** The bytes of Base64 text. */
public class Base64Decoder {
    /**
     * Android's Base64.DEFAULT accepts text with line breaks, and text that is not Base64 throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String src) {
        return Base64.decode(src, Base64.DEFAULT);
    }
}
