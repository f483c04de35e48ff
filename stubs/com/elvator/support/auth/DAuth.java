// Stand-in for the maker's sign-in service client com.elvator.support.auth.DAuth: holds the
// token of the local sign-in (NewDAuth.loginCloud) for this process.
package com.elvator.support.auth;

public class DAuth {
	private static final DAuth instance = new DAuth();

	private volatile String authToken;

	public static DAuth getInstance() {
		return instance;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
