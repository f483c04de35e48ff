// Stand-in for the Tencent Cloud OCR model GeneralBasicOCRResponse (repackaged as
// com.xinchen.tengxunocr, not served): the recognized lines of an image.
package com.xinchen.tengxunocr.ocr.v20181119.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.xinchen.tengxunocr.common.AbstractModel;

/**
 * Only TextDetections here; the SDK's response also has Language and RequestId.
 */
public class GeneralBasicOCRResponse extends AbstractModel {
	@JSONField(name = "TextDetections")
	private TextDetection[] textDetections;

	@JSONField(name = "TextDetections")
	public TextDetection[] getTextDetections() {
		return textDetections;
	}

	@JSONField(name = "TextDetections")
	public void setTextDetections(TextDetection[] textDetections) {
		this.textDetections = textDetections;
	}
}
