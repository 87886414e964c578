// Stand-in for the InMobi SDK: shows no ad and uses no network.
package com.inmobi.androidsdk;

public class IMAdRequest {
	/**
	 * No constants, unlike InMobi's ErrorCode.
	 */
	public enum ErrorCode {
	}

	public void setTestMode(boolean testMode) {
	}

	public void setUDIDHashingAllowed(boolean allowed) {
	}
}
