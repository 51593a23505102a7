/*
 * Callbacks for API and download outcomes: error, auth failure, success, empty body.
 */
package com.branerix.ln.callrequests.httphelper;

public interface OnNetworkResponse {
	void onErrorCallback();

	void onAuthorizationFailedCallback();

	void onResponseCallback(ResponseData responseData);

	void onNullResponse();
}
