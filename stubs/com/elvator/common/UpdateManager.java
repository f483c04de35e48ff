// Stand-in for the update client com.elvator.common.UpdateManager and its update server:
// the server knows no newer version, so a check finds nothing to offer and stays silent.
package com.elvator.common;

import android.app.Activity;

public class UpdateManager {
	public UpdateManager(String appName, String appKey, Activity activity) {
	}

	/** Checks for a newer version: there is none. */
	public void start() {
	}
}
