/*
 * Runs the app's network work on AsyncTask's shared thread pool and returns each result to a
 * caller-supplied listener on the UI thread. It handles three kinds of work: API calls, video
 * downloads into a public folder, and image loads. Each public entry point first checks
 * connectivity; when offline it starts no task, calls the listener's error callback and shows a
 * no-connection dialog. Requests carry a bearer token from SharedValues and take their addresses
 * from ApplicationProperties. Failed API replies are sorted into separate listener callbacks, and
 * some also raise dialogs through showErrorAlert and showAlert. Several paths cast the stored
 * Context to Activity or BaseActivity, so it must be one.
 */
package com.branerix.ln.callrequests.httphelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.activities.BaseActivity;
import com.branerix.ln.callrequests.activities.CreateManagedFailedLogActivity;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class NetworkAdapter {

	/**
	 * Used for connectivity checks, string resources, the settings singletons and dialog building,
	 * and is shared by all three task types.
	 */
	private Context context;

	public NetworkAdapter(Context context) {
		this.context = context;
	}

	/**
	 * To Download video from server
	 * @param callReqId
	 * @param url
	 * @param fileName
	 * @param onNetworkResponse
	 */
	public void downloadVideo(String callReqId, String url, String fileName, OnNetworkResponse onNetworkResponse) {

		if (Utils.isNetworkAvailable(context)) {
			DownloadVideoTask downloadVideoTask = new DownloadVideoTask(callReqId, url, fileName, onNetworkResponse);
			// The shared thread pool lets several downloads and API calls run at the same time
			// instead of queuing on AsyncTask's serial executor.
			downloadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// When offline, the listener is told before the dialog appears, and a null listener
			// only gets the dialog.
			if (onNetworkResponse != null) {
				Utils.trackLogThread(" video response failed  ");
				onNetworkResponse.onErrorCallback();
			}
			showAlert(context, "", context.getString(R.string.networkConnectionError), context.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
				@Override
				public void onDialogButtonClick(boolean isPositive) {
				}
			});
		}
	}

	/*DownloadVideoTask Async class for video downloading */
	private class DownloadVideoTask extends AsyncTask<Void, Void, Void> {
		private String url, fileName;
		private OnNetworkResponse onNetworkResponse;
		/**
		 * onPostExecute reports success only if doInBackground set this true, which happens only
		 * after the whole file is written.
		 */
		ResponseData responseData;

		private DownloadVideoTask(String callReqId, String url, String fileName, OnNetworkResponse onNetworkResponse) {
			this.url = url;
			this.fileName = fileName;
			this.onNetworkResponse = onNetworkResponse;
			responseData = new ResponseData();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpsURLConnection connection = null;
				Utils.sslSocketFactory();
				URL videoUrl;
				// The stored path is turned into a full address by
				// ApplicationProperties.loadAssetURL.
				videoUrl = new URL(ApplicationProperties.getInstance(context).loadAssetURL(this.url));
				// The cast needs an https address; any other kind throws, the generic catch below
				// takes it, and the task reports failure.
				connection = (HttpsURLConnection) videoUrl.openConnection();
				connection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
				connection.setRequestMethod("GET");
				connection.addRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
				// Both timeouts are 60,000 ms, and a timeout throws into the catch below, so it
				// ends as failure.
				connection.setConnectTimeout(60 * 1000);
				connection.setReadTimeout(60 * 1000);

				// Only 200 counts as success here; any other status, including other 2xx codes, is
				// failure.
				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					//Saving video file in directory
					int BUFFER_SIZE = 5120;
					// The file goes into a srvideos folder inside the shared Pictures directory,
					// and mkdir creates only that last folder level.
					File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos");
					if (!myDirectory.exists()) {
						myDirectory.mkdir();
					}
					// FileOutputStream overwrites any existing file of the same name.
					File child = new File(myDirectory, fileName);
					try (InputStream inputStream = connection.getInputStream();
						 BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
						 FileOutputStream outputStream = new FileOutputStream(child)) {
						// The copy uses 5120-byte chunks, and read returns -1 at end of stream.
						// The last chunk may be shorter than the buffer, so only len bytes are
						// written each time.
						byte[] data = new byte[BUFFER_SIZE];
						int len = 0;
						while ((len = bufferedInputStream.read(data)) != -1) {
							outputStream.write(data, 0, len);
						}
						outputStream.flush();
					} catch (IOException e) {
						// A partial file would later be taken for the cached video.
						child.delete();
						// The rethrow makes the outer catch skip setSuccess(true), so the listener
						// sees an error.
						throw e;
					}
					// Success only once the whole video is saved.
					responseData.setSuccess(true);

				} else {
					responseData.setSuccess(false);
				}
			} catch (Exception e) {
				// The exception is only printed, and the failure reaches the listener through
				// responseData in onPostExecute.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// This runs on the UI thread. Success passes null because the saved file is the
			// result.
			if (onNetworkResponse != null) {
				if (responseData.isSuccess()) {
					onNetworkResponse.onResponseCallback(null);
				} else {
					Utils.trackLogThread("video file  failed response    ");
					onNetworkResponse.onErrorCallback();
				}
			}
		}
	}

	/**
	 * To make Api calls
	 * @param type
	 * @param dataJson
	 * @param onNetworkResponse
	 */
	public void apiRequest(String type, String dataJson, OnNetworkResponse onNetworkResponse) {
		if (Utils.isNetworkAvailable(context)) {
			ApiRequest apiRequest = new ApiRequest(type, dataJson, onNetworkResponse);
			apiRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (onNetworkResponse != null) {
				Utils.trackLogThread("response failed  ");
				onNetworkResponse.onErrorCallback();
			}
			showAlert(context, "", context.getString(R.string.networkConnectionError), context.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
				@Override
				public void onDialogButtonClick(boolean isPositive) {
				}
			});
		}
	}

	// ApiRequest Async class for making Api calls
	private class ApiRequest extends AsyncTask<Void, Void, Void> {
		/**
		 * For test_connection_request, requestBody holds the address to probe instead of a body.
		 */
		private String type, requestBody;
		private OnNetworkResponse onNetworkResponse;
		/**
		 * Each request has its own outcome, so requests of one adapter that overlap or follow
		 * each other never report another's reply or TLS failure.
		 */
		private final ResponseData response = new ResponseData();
		/**
		 * Only an SSLHandshakeException sets this, and onPostExecute checks it before any status
		 * code.
		 */
		private boolean isSSLError = false;

		private ApiRequest(String type, String dataJson, OnNetworkResponse onNetworkResponse) {
			this.type = type;
			this.requestBody = dataJson;
			this.onNetworkResponse = onNetworkResponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Utils.sslSocketFactory();
				HttpsURLConnection connection = null;
				URL url = null;
				// The type is matched ignoring case. Each branch chooses the endpoint and method,
				// and the POST branches enable output so a body can be written.
				if (type.equalsIgnoreCase("itemsearch")) {
					url = new URL(ApplicationProperties.getInstance(context).getITEM_SEARCH_URL());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);

				} else if (type.equalsIgnoreCase("serialsearch")) {
					url = new URL(ApplicationProperties.getInstance(context).getSERIAL_SEARCH_URL());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);

				} else if (type.equalsIgnoreCase("newget")) {
					url = new URL(ApplicationProperties.getInstance(context).getURL());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);

				} else if (type.equalsIgnoreCase("getuserinfor")) {
					url = new URL(ApplicationProperties.getInstance(context).getUserInfoUrl());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.addRequestProperty("Content-Type", "application/json");
					connection.addRequestProperty("Accept", "application/json");

				} else if (type.equalsIgnoreCase("diagnostics")) {
					url = new URL(ApplicationProperties.getInstance(context).getDIAGNOSTIC_URL());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);

				} else if (type.equalsIgnoreCase("test_connection_request")) {
					// Because this branch uses GET, the string is never sent as a body.
					url = new URL(requestBody);
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
				} else if (type.equalsIgnoreCase("companyList")) {
					url = new URL(ApplicationProperties.getInstance(context).getCOMPANY_URL());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.addRequestProperty("Content-Type", "text/xml");
					connection.setDoOutput(true);

				} else if (type.equalsIgnoreCase("soldToBPList")) {
					url = new URL(ApplicationProperties.getInstance(context).getSOLDTOBP_URL());
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.addRequestProperty("Content-Type", "text/xml");
					connection.setDoOutput(true);
				}

				// These headers apply to every type. addRequestProperty appends instead of
				// replacing, so a Content-Type added in a branch is kept alongside text/xml.
				connection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
				// The device locale gives a tag of language and country, for example en and US
				// give en-US.
				connection.addRequestProperty("inforCurrentLanguage", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
				connection.addRequestProperty("Content-Type", "text/xml");
				connection.setDoInput(true);

				// To print request properties, without the access token
				Map<String, List<String>> loggedProperties = new HashMap<>(connection.getRequestProperties());
				loggedProperties.remove("Authorization");
				Utils.trackLogThread("Request properties - " + loggedProperties.toString());
				Utils.trackLogThread("Requested Url - " + url);
				Utils.trackLogThread("Request method - " + type);

				//assigning request body
				if (requestBody != null && !connection.getRequestMethod().equalsIgnoreCase("GET")) {
					DataOutputStream request = new DataOutputStream(connection.getOutputStream());
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					request.write(requestBody.getBytes());
					request.flush();
					request.close();
					Utils.trackLogThread("request body -    " + requestBody);
				}

				// getResponseCode sends the request if it has not been sent yet. Any 2xx is
				// success, and error bodies are read from getErrorStream instead of
				// getInputStream.
				int responseCode = connection.getResponseCode();
				if (responseCode >= 200 && responseCode < 300) {    //success responses
					response.setSuccess(true);
					response.setResponseCode(connection.getResponseCode());
					response.setResponseData(Utils.getStringFromStream(connection.getInputStream()));
				} else {//error responses
					response.setSuccess(false);
					response.setResponseCode(connection.getResponseCode());
					response.setResponseData(Utils.getStringFromStream(connection.getErrorStream()));
				}
			} catch (SSLHandshakeException ssl) {
				// A handshake failure is flagged apart from other exceptions so that onPostExecute
				// shows the certificate dialog instead of choosing by status code.
				ssl.printStackTrace();
				isSSLError = true;
			} catch (Exception e) {
				// On this path success is never set true, so onPostExecute treats the request as
				// failed.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Order matters: an SSL failure is checked first, then a 401, then an empty body, so
			// an expired token is refreshed even when its reply has no body, while an
			// empty-bodied 400 reaches onNullResponse.
			if (onNetworkResponse != null) {
				if (response.isSuccess()) {
					onNetworkResponse.onResponseCallback(response);
					Utils.trackLogThread("success response   " + response.getResponseCode());
				} else {
					// The log holds the status code and body, never the token.
					Utils.trackLogThread("error onPostExecute: Code&Resp " + (response.getResponseCode()) + " " + response.getResponseData());

					//Certificate error alert
					if (isSSLError) {
						onNetworkResponse.onErrorCallback();
						Utils.trackLogThread("ssl Error ");
						//Alert if certificate error happens
						showAlert(context, context.getString(R.string.warning), context.getString(R.string.certificateIssue), context.getString(R.string.ok), "", new BaseActivity.AlertDialogClickListener() {
							@Override
							public void onDialogButtonClick(boolean isPositive) {
								// OK finishes this activity and every activity below it in the
								// task with the same affinity.
								if (isPositive) {
									((Activity) context).finishAffinity();
								}
							}
						});
					} else {
						//Auth failed response.
						if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
							// A 401 is checked before the body, so it goes to
							// onAuthorizationFailedCallback even when the reply is empty.
							onNetworkResponse.onAuthorizationFailedCallback();
						} else if (TextUtils.isEmpty(response.getResponseData())) {
							onNetworkResponse.onNullResponse();
						} else if (response.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
							// A 400 with no stored access token goes to the same callback as a
							// 401, and no dialog is shown.
							if (TextUtils.isEmpty(SharedValues.getInstance(context).getAccessToken())) {
								onNetworkResponse.onAuthorizationFailedCallback();
							} else {
								// The dialog is built before the error callback runs, so the
								// callback runs while it is showing.
								showErrorAlert(response);
								onNetworkResponse.onErrorCallback();
							}
						} else {
							//other error responses.
							showErrorAlert(response);
							onNetworkResponse.onErrorCallback();
						}
					}
				}
			}
		}
	}

	/**
	 * To validate and show error alerts for error response.
	 * @param response
	 */
	private void showErrorAlert(ResponseData response) {
		// The dialog is chosen by status code. 403 shows the forbidden message with the code
		// appended, for example "… Status : 403".
		int responseCode = response.getResponseCode();
		switch (responseCode) {
			case HttpURLConnection.HTTP_FORBIDDEN:
				// Forbidden access alert.
				String message = context.getString(R.string.forbiddenAccess);
				message = message + " " + context.getString(R.string.status) + " : " + response.getResponseCode();
				showAlert(context, "", message, context.getString(R.string.ok), null, null);
				break;
			// 408 falls through and shows the same timeout message as 504.
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				/*http timeout error*/
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				//time out error
				showAlert(context, "", context.getString(R.string.errorTimeout), context.getString(R.string.ok), null, null);
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				//service not found
				showAlert(context, "", context.getString(R.string.serviceNotFound), context.getString(R.string.ok), null, null);
				break;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				// The 500 body is parsed as XML for a server message. One specific message opens
				// CreateManagedFailedLogActivity instead of a dialog.
				String errorsString = XMLParser.getInstance(context).getErrorMessage(response.getResponseData());
				if (TextUtils.isEmpty(errorsString)) {
					showAlert(context, "", context.getString(R.string.internalServer), context.getString(R.string.ok), null, null);
				} else {
					if (errorsString.equalsIgnoreCase("createManagedConnection failed")) {
						context.startActivity(new Intent(context, CreateManagedFailedLogActivity.class));
					} else {
						showAlert(context, "", errorsString, context.getString(R.string.ok), null, null);
					}
				}
				break;
			default:
				// Other codes also use the parsed message. With none, the send-log prompt is
				// called on the context, which must therefore be a BaseActivity.
				errorsString = XMLParser.getInstance(context).getErrorMessage(response.getResponseData());
				if (TextUtils.isEmpty(errorsString)) {
					((BaseActivity) context).showSendLogAlert();
				} else {
					showAlert(context, "", errorsString, context.getString(R.string.ok), null, null);
				}
				break;
		}
	}

	/**
	 * To show the alert
	 * @param context
	 * @param title
	 * @param message
	 * @param positiveButton
	 * @param negativeButton
	 * @param alertDialogListener
	 */
	private void showAlert(Context context, String title, String message, String positiveButton, String negativeButton, final BaseActivity.AlertDialogClickListener alertDialogListener) {

		// The dialog is built on the context passed in, and title and message are set only when
		// they are non-empty.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		if (!TextUtils.isEmpty(message))
			builder.setMessage(message);

		// A dialog that cannot be cancelled ignores back presses and outside taps, so a button
		// must be pressed to close it.
		builder.setCancelable(false);
		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The listener is optional, and either button dismisses the dialog after calling
				// it.
				if (alertDialogListener != null) {
					alertDialogListener.onDialogButtonClick(true);
				}
				dialogInterface.dismiss();
			}
		});
		// A null or empty label leaves the dialog with only the positive button.
		if (!TextUtils.isEmpty(negativeButton)) {
			builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (alertDialogListener != null) {
						alertDialogListener.onDialogButtonClick(false);
					}
					dialogInterface.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * Load image from URL
	 * @param action
	 * @param url
	 * @param listener
	 */
	public void loadImage(String action, String url, OnImageLoadedResponse listener) {

		// This follows the same offline handling as downloadVideo: no task, an immediate error
		// callback, then the dialog.
		if (Utils.isNetworkAvailable(context)) {
			LoadImageTask loadImageTask = new LoadImageTask(action, url, listener);
			loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (listener != null) {
				Utils.trackLogThread("image response failed  ");
				listener.onErrorCallback();
			}
			showAlert(context, "", context.getString(R.string.networkConnectionError), context.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
				@Override
				public void onDialogButtonClick(boolean isPositive) {
				}
			});
		}
	}

	/*async task for Loading image from url*/
	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		private String urlString;
		private OnImageLoadedResponse onImageLoadedResponse;
		/**
		 * The timeout path needs connection to read the status, so it is declared outside the try.
		 */
		private ResponseData responseData;

		private LoadImageTask(String action, String urlString, OnImageLoadedResponse onImageLoadedResponse) {
			this.urlString = urlString;
			this.onImageLoadedResponse = onImageLoadedResponse;
			responseData = new ResponseData();
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {

			HttpURLConnection connection = null;
			try {
				Utils.sslSocketFactory();
				URL url;
				url = new URL(ApplicationProperties.getInstance(context).loadAssetURL(urlString));

				// Casting to HttpURLConnection accepts both http and https addresses.
				connection = (HttpURLConnection) url.openConnection();
				connection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
				connection.setRequestMethod("GET");
				connection.addRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
				connection.setConnectTimeout(60 * 1000);
				connection.setReadTimeout(60 * 1000);

				int code = connection.getResponseCode();
				// A 202 is success with a null bitmap. The listener can tell it apart from 200 by
				// the stored response code.
				if (code == HttpURLConnection.HTTP_ACCEPTED) {
					//Accepted but no image yet: success without a bitmap
					responseData.setResponseCode(connection.getResponseCode());
					responseData.setSuccess(true);
				} else if (code == HttpURLConnection.HTTP_OK) {
					responseData.setResponseCode(connection.getResponseCode());
					responseData.setSuccess(true);
					// decodeStream returns null for data it cannot decode, and that still reports
					// success with a null bitmap.
					return BitmapFactory.decodeStream(connection.getInputStream());
				} else {
					// For any other status, success is never set true, so the listener gets
					// onLoadFailed.
					return null;
				}
			} catch (SocketTimeoutException exception) {
				exception.printStackTrace();
				responseData.setSuccess(false);
				try {
					// After a timeout the status may still be unknown. If asking for it throws,
					// the task returns null with success already false.
					responseData.setResponseCode(connection.getResponseCode());
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				exception.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
				// The failure reaches onLoadFailed through responseData, not through the
				// exception.
				responseData.setSuccess(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Any status code stored during the load is sent along with both outcomes.
			if (onImageLoadedResponse != null) {
				if (responseData.isSuccess()) {
					onImageLoadedResponse.onImageLoaded(bitmap, responseData);
				} else {
					Utils.trackLogThread("image file response  ");
					onImageLoadedResponse.onLoadFailed(responseData);
				}
			}
		}
	}
}
