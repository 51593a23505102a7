/*
 * Callbacks for image loads: offline, failed load, or bitmap (null on 202).
 */
package com.branerix.ln.callrequests.httphelper;

import android.graphics.Bitmap;

public interface OnImageLoadedResponse {

	void onErrorCallback();

	void onLoadFailed(ResponseData responseData);

	void onImageLoaded(Bitmap bitmap, ResponseData responseData);
}
