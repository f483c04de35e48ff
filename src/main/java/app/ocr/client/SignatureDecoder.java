/*
 * Decodes strings by XORing their Base64-decoded bytes with the app's signing certificate
 * signature and a one-byte key. decryptString loads that signature on first use through
 * loadSignature, using the application instance, and keeps it in a static field for later calls.
 */
package app.ocr.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.elvator.notepad.NPAppliction;
import com.elvator.support.Fusion;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureDecoder {

    /**
     * Cached signature bytes; null until loadSignature succeeds once.
     */
    public static byte[] signature = null;

    /**
     * Empty input returns null. Each decoded byte i must have a signature byte at index i, so the
     * signature must be at least as long as the decoded data.
     */
    public static String decryptString(final String src, final byte xord) {
        if (Fusion.isEmpty(src)) return null;
        if (null == signature) loadSignature(NPAppliction.getInstance());
        final byte[] encrypted = Base64Decoder.decode(src);
        final byte[] decrypted = new byte[encrypted.length];
        for (int i = 0; i < encrypted.length; i++) {
            // Worked example: an encoded byte 0x10, signature byte 0x03 and xord 37 (0x25) give
            // 0x10 ^ 0x03 ^ 0x25 = 0x36.
            decrypted[i] = (byte) (encrypted[i] ^ signature[i] ^ xord);
        }
        // Bytes are turned into text with the platform default charset.
        return new String(decrypted);
    }

    public static byte[] loadSignature(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            Signature[] signs = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            // With several signers, each pass overwrites the field, so the last certificate's
            // signature is kept.
            for (int i = 0; i < signs.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signs[i].toByteArray());
                X509Certificate cert = (X509Certificate) factory
                        .generateCertificate(stream);
                signature = cert.getSignature();
            }
        } catch (Exception e) {
            // signature stays as it was
        }
        // Any exception leaves the field unchanged, so this may return a previously loaded value
        // or null.
        return signature;
    }

}
