// Stand-in for the Tencent Cloud SDK's ClientProfile (repackaged as com.xinchen.tengxunocr, not
// served): a client's settings.
package com.xinchen.tengxunocr.common.profile;

public class ClientProfile {
	private HttpProfile httpProfile;

	/**
	 * The profile is kept but never read, while the SDK's client takes its connection settings
	 * from it.
	 */
	public void setHttpProfile(HttpProfile httpProfile) {
		this.httpProfile = httpProfile;
	}
}
