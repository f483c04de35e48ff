// Stand-in for the Tencent Cloud OCR model IDCardOCRRequest (repackaged as com.xinchen.tengxunocr, not
// served): the image to recognize, Base64 encoded.
package com.xinchen.tengxunocr.ocr.v20181119.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.xinchen.tengxunocr.common.AbstractModel;

public class IDCardOCRRequest extends AbstractModel {
	@JSONField(name = "ImageBase64")
	private String imageBase64;

	@JSONField(name = "ImageBase64")
	public String getImageBase64() {
		return imageBase64;
	}

	@JSONField(name = "ImageBase64")
	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}
}
