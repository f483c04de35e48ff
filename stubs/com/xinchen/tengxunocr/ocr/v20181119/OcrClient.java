// Stand-in for the Tencent Cloud OCR client OcrClient (repackaged as com.xinchen.tengxunocr, not
// served): GeneralBasicOCR recognizes the image locally with Debian's tesseract (chi_sim+eng) and
// answers as the cloud does: the lines found, or FailedOperation.ImageNoText. The credentials are
// neither read nor checked. The card recognizers have no local counterpart.
package com.xinchen.tengxunocr.ocr.v20181119;

import com.xinchen.tengxunocr.common.AbstractModel;
import com.xinchen.tengxunocr.common.Credential;
import com.xinchen.tengxunocr.common.exception.TencentCloudSDKException;
import com.xinchen.tengxunocr.common.profile.ClientProfile;
import com.xinchen.tengxunocr.ocr.v20181119.models.BankCardOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.BusinessCardOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.GeneralBasicOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.GeneralBasicOCRResponse;
import com.xinchen.tengxunocr.ocr.v20181119.models.IDCardOCRRequest;
import com.xinchen.tengxunocr.ocr.v20181119.models.TextDetection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Unlike the SDK's OcrClient, which signs each request with the credential and sends it to the
 * cloud service, this one keeps none of its constructor arguments and runs tesseract locally for
 * every GeneralBasicOCR call. Each output line that is still non-empty once its Chinese characters
 * are joined becomes a TextDetection holding only its text, without the polygon and confidence the
 * service returns.
 */
public class OcrClient {
	public OcrClient(Credential credential, String region, ClientProfile profile) {
	}

	public GeneralBasicOCRResponse GeneralBasicOCR(GeneralBasicOCRRequest request)
			throws TencentCloudSDKException {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(request.getImageBase64());
		} catch (RuntimeException e) {
			throw new TencentCloudSDKException("InvalidParameter.ImageDecodeFailed: " + e.getMessage());
		}
		List<TextDetection> detections = new ArrayList<>();
		for (String line : tesseract(image).split("\n")) {
			// tesseract spaces out Chinese characters; the cloud keeps them together
			line = line.replaceAll("(?<=[\\p{IsHan}\\p{InCJKSymbolsAndPunctuation}\\p{InHalfwidthAndFullwidthForms}])\\s+(?=[\\p{IsHan}\\p{InCJKSymbolsAndPunctuation}\\p{InHalfwidthAndFullwidthForms}])", "")
					.trim();
			if (!line.isEmpty()) {
				TextDetection detection = new TextDetection();
				detection.setDetectedText(line);
				detections.add(detection);
			}
		}
		if (detections.isEmpty()) {
			throw new TencentCloudSDKException("FailedOperation.ImageNoText: 图片中未检测到文本");
		}
		GeneralBasicOCRResponse response = new GeneralBasicOCRResponse();
		response.setTextDetections(detections.toArray(new TextDetection[0]));
		return response;
	}

	public AbstractModel BankCardOCR(BankCardOCRRequest request) throws TencentCloudSDKException {
		throw new TencentCloudSDKException("UnsupportedOperation: BankCardOCR has no local recognizer");
	}

	public AbstractModel BusinessCardOCR(BusinessCardOCRRequest request) throws TencentCloudSDKException {
		throw new TencentCloudSDKException("UnsupportedOperation: BusinessCardOCR has no local recognizer");
	}

	public AbstractModel IDCardOCR(IDCardOCRRequest request) throws TencentCloudSDKException {
		throw new TencentCloudSDKException("UnsupportedOperation: IDCardOCR has no local recognizer");
	}

	/** The text tesseract reads in the image (any format it reads: JPEG, PNG, ...). */
	private static String tesseract(byte[] image) throws TencentCloudSDKException {
		File input = null;
		try {
			input = File.createTempFile("ocr", ".img");
			Files.write(input.toPath(), image);
			ProcessBuilder pb = new ProcessBuilder("tesseract", input.getAbsolutePath(), "stdout",
					"-l", "chi_sim+eng");
			pb.environment().put("OMP_THREAD_LIMIT", "1");
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			Process process = pb.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			int code = process.waitFor();
			if (code != 0) {
				throw new TencentCloudSDKException("FailedOperation.OcrFailed: tesseract exit " + code);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new TencentCloudSDKException("InternalError: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TencentCloudSDKException("InternalError: interrupted");
		} finally {
			if (input != null) {
				input.delete();
			}
		}
	}
}
