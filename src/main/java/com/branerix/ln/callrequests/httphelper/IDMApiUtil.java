package com.branerix.ln.callrequests.httphelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the document store client on "<ION gateway>/<tenant>/IDM/api/" of the stored server.
 */
public class IDMApiUtil {

	public static IDMApiService getIDMService(Context context) {
		SharedValues sharedValues = SharedValues.getInstance(context);
		String baseUrl = sharedValues.getBaseURLIONGateWay() + "/" + sharedValues.getTenantId() + "/IDM/api/";
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(Utils.getOkHttpClient())
				// Scalars first, so a String body goes as plain text and everything else as JSON.
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				// Callbacks run on the main thread, as the screens that enqueue these calls expect.
				.callbackExecutor(new Executor() {
					@Override
					public void execute(Runnable command) {
						mainHandler.post(command);
					}
				})
				.build();
		return retrofit.create(IDMApiService.class);
	}
}
