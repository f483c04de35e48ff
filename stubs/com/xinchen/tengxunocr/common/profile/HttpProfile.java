// Stand-in for the Tencent Cloud SDK's HttpProfile (repackaged as com.xinchen.tengxunocr, not
// served): connection settings of a client. The local recognizer sends nothing over the network.
package com.xinchen.tengxunocr.common.profile;

public class HttpProfile {
	private int connTimeout;
	private int readTimeout;
	private int writeTimeout;
	private String endpoint;

	/**
	 * None of these settings reach a connection here, unlike the SDK.
	 */
	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
}
