// Stand-in for the Tencent Cloud OCR model TextDetection (repackaged as com.xinchen.tengxunocr,
// not served): one recognized line.
package com.xinchen.tengxunocr.ocr.v20181119.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.xinchen.tengxunocr.common.AbstractModel;

/**
 * Only DetectedText here; the SDK's detection also has Confidence and Polygon.
 */
public class TextDetection extends AbstractModel {
	@JSONField(name = "DetectedText")
	private String detectedText;

	@JSONField(name = "DetectedText")
	public String getDetectedText() {
		return detectedText;
	}

	@JSONField(name = "DetectedText")
	public void setDetectedText(String detectedText) {
		this.detectedText = detectedText;
	}
}
