// Stand-in for the Tencent Cloud OCR model BankCardOCRRequest (repackaged as com.xinchen.tengxunocr, not
// served): a request that the stand-in OcrClient does not serve.
package com.xinchen.tengxunocr.ocr.v20181119.models;

import com.xinchen.tengxunocr.common.AbstractModel;

/**
 * No fields here; the SDK's request carries the image as Base64 or URL.
 */
public class BankCardOCRRequest extends AbstractModel {
}
