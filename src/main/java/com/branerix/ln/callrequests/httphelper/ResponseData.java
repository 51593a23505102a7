package com.branerix.ln.callrequests.httphelper;

/**
 * Outcome of one request: whether it succeeded, the HTTP status code and the reply body as text.
 */
public class ResponseData {

	private boolean success;
	private int responseCode;
	private String responseData;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
