// Stand-in for the Tencent Cloud SDK's Credential (repackaged as com.xinchen.tengxunocr, not
// served): the key pair as the caller decodes it. The local recognizer neither reads nor checks it.
package com.xinchen.tengxunocr.common;

public class Credential {
	/**
	 * Both keys are dropped here, while the SDK's Credential keeps them to sign requests.
	 */
	public Credential(String secretId, String secretKey) {
	}
}
