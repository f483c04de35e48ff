/*
 * Sends a bitmap to a cloud OCR service and returns the recognized result. recognize compresses
 * the bitmap to JPEG, and requestOcr Base64-encodes the bytes, checks a small cache, builds a
 * client from decoded credentials, and calls the endpoint chosen by OcrType. Each response is
 * serialized to a JSON string and cached. recognizeText parses that JSON back and joins the
 * detected lines.
 */
package app.ocr.client;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.elvator.support.Md5;
import com.xinchen.tengxunocr.common.AbstractModel;
import com.xinchen.tengxunocr.common.Credential;
import com.xinchen.tengxunocr.common.exception.TencentCloudSDKException;
import com.xinchen.tengxunocr.common.profile.ClientProfile;
import com.xinchen.tengxunocr.common.profile.HttpProfile;
import com.xinchen.tengxunocr.ocr.v20181119.OcrClient;
import com.xinchen.tengxunocr.ocr.v20181119.models.BankCardOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.BusinessCardOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.GeneralBasicOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.GeneralBasicOCRResponse;
import com.xinchen.tengxunocr.ocr.v20181119.models.IDCardOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.TextDetection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lib.json.parser.JsonUtil;

@SuppressLint("NewApi")
public class OcrRecognizer {
    /**
     * Holds at most 10 JSON results, evicting the least recently used, so a repeated image and
     * type skips the network call.
     */
    private static final LruCache<String,String> resultCache = new LruCache<>(10);

    private static String recognize(OcrType type, Bitmap bitmap)
            throws TencentCloudSDKException, IOException {
        byte[] bytes = compressBitmap(bitmap, Bitmap.CompressFormat.JPEG);
        return requestOcr(type, bytes);
    }

    /**
     * The cache key combines the type name with the MD5 of the Base64 text, so the same image sent
     * as two types gives two entries, such as one for GeneralBasicOCR and one for IDCardOCR.
     */
    private static String requestOcr(final OcrType type, final byte[] imageBytes)
            throws TencentCloudSDKException {
        final String imageBase64 = Base64Encoder.encode(imageBytes);
        final String imageMd5 = Md5.md5(imageBase64);
        final String cacheKey = type.name() + ":" + imageMd5;
        if (resultCache.get(cacheKey) != null) {
            return resultCache.get(cacheKey);
        }

        // Both credential values come from SignatureDecoder at call time, so they depend on the
        // app's signing certificate being loaded.
        final Credential credential = new Credential(
                SignatureDecoder.decryptString("dqGeK4GBICljevzwzArctrSoO0T9TI9bA7mZ0Bfhm2GNv4t/", (byte) 37),
                SignatureDecoder.decryptString("bpigH6euFFE0ZavSxjnitIOdXEDREb0jL4j3sUmyt0w=", (byte) 37));

        // A new profile and client are built on every request that misses the cache; nothing is
        // reused between calls.
        final HttpProfile httpProfile = new HttpProfile();
        httpProfile.setConnTimeout(2000);
        httpProfile.setReadTimeout(5000);
        httpProfile.setWriteTimeout(5000);
        httpProfile.setEndpoint("ocr.tencentcloudapi.com");

        final ClientProfile clientProfile = new ClientProfile();
        clientProfile.setHttpProfile(httpProfile);

        final OcrClient client = new OcrClient(credential, "ap-beijing", clientProfile);
        // The Base64 text is placed between quotes without escaping, so this relies on the encoder
        // output holding no quote or backslash.
        final String req = "{\"ImageBase64\":\"" + imageBase64 + "\"}";

        String result = null;
        // Each branch parses the same request JSON into its endpoint's request type, calls that
        // endpoint and turns the response back into JSON, so the cache only ever holds JSON text.
        switch (type) {
            case GeneralBasicOCR: {
                final GeneralBasicOCRRequest ocrRequest =
                        AbstractModel.fromJsonString(req, GeneralBasicOCRRequest.class);
                final GeneralBasicOCRResponse ocrResponse =
                        client.GeneralBasicOCR(ocrRequest);
                result = AbstractModel.toJsonString(ocrResponse);
            }
            break;
            case BankCardOCR: {
                final BankCardOCRRequest ocrRequest =
                        AbstractModel.fromJsonString(req, BankCardOCRRequest.class);
                final AbstractModel ocrResponse =
                        client.BankCardOCR(ocrRequest);
                result = AbstractModel.toJsonString(ocrResponse);
            }
            break;
            case BusinessCardOCR: {
                final BusinessCardOCRRequest ocrRequest =
                        AbstractModel.fromJsonString(req, BusinessCardOCRRequest.class);
                final AbstractModel ocrResponse =
                        client.BusinessCardOCR(ocrRequest);
                result = AbstractModel.toJsonString(ocrResponse);
            }
            break;
            case IDCardOCR: {
                final IDCardOCRRequest ocrRequest =
                        AbstractModel.fromJsonString(req, IDCardOCRRequest.class);
                final AbstractModel ocrResponse =
                        client.IDCardOCR(ocrRequest);
                result = AbstractModel.toJsonString(ocrResponse);
            }
            break;
        }

        // Stored only after a successful call; an exception thrown above skips caching, so a
        // failed image is retried next time.
        resultCache.put(cacheKey, result);

        return result;
    }

    /**
     * Always uses the general text endpoint; for example, two detections with texts "A" and "B"
     * give "A\nB\n".
     */
    public static String recognizeText(Bitmap bitmap)
            throws TencentCloudSDKException, IOException {
        final String json = recognize(OcrType.GeneralBasicOCR, bitmap);
        // The cached or fresh JSON is parsed back into the response type to reach its text
        // detections.
        final GeneralBasicOCRResponse ocrResponse = JsonUtil.fromJson(json, GeneralBasicOCRResponse.class);

        final StringBuffer stringBuffer = new StringBuffer();
        TextDetection[] textDetections = ocrResponse.getTextDetections();
        for (TextDetection detection: textDetections) {
            stringBuffer.append(detection.getDetectedText()).append("\n");
        }
        return stringBuffer.toString();
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        byte[] dstImgBytes = null;
        ByteArrayOutputStream bytesArrayOutputStream = null;

        if (bitmap != null) {
            try {
                bytesArrayOutputStream = new ByteArrayOutputStream();
                // JPEG or another format at quality 80; a null bitmap skips this and the method
                // returns null.
                bitmap.compress(format, 80, bytesArrayOutputStream);
                bytesArrayOutputStream.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // it and the second close in finally is harmless.
                bytesArrayOutputStream.close();
                dstImgBytes = bytesArrayOutputStream.toByteArray();
            } finally {
                if (bytesArrayOutputStream != null) {
                    bytesArrayOutputStream.flush();
                    bytesArrayOutputStream.close();
                }
            }
        }
        return dstImgBytes;
    }

    private enum OcrType {
        GeneralBasicOCR, BankCardOCR, BusinessCardOCR, IDCardOCR
    }
}
