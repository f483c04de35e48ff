package com.elvator.support.auth;

/**
 * The JSON answer of the cloud services: its code (200 when done).
 */
public class ApiResponse {
	/**
	 * 0 until set. Only 200 means the call was done.
	 */
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
