// Stand-in for the Tencent Cloud SDK's TencentCloudSDKException (repackaged as
// com.xinchen.tengxunocr, not served): an error of the OCR service, its code in the message
// (for example "FailedOperation.ImageNoText").
package com.xinchen.tengxunocr.common.exception;

public class TencentCloudSDKException extends Exception {
	/**
	 * Only a message here; the SDK's exception also carries the error code and request id.
	 */
	public TencentCloudSDKException(String message) {
		super(message);
	}
}
