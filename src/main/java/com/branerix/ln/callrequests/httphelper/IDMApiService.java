package com.branerix.ln.callrequests.httphelper;

import com.branerix.ln.callrequests.datamodels.IDMCreate;
import com.branerix.ln.callrequests.datamodels.IdmMainDoc;
import com.branerix.ln.callrequests.utilities.Utils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Document store calls, relative to the base URL IDMApiUtil sets.
 */
public interface IDMApiService {

	/**
	 * Searches documents; the body is the search expression as plain text.
	 */
	@POST(Utils.attachmentsDownLoadURL)
	Call<IdmMainDoc> getDocs(@Header("Authorization") String auth,
							 @Header("Content-Type") String contentType,
							 @Header("Accept") String accept,
							 @Body String query);

	/**
	 * Creates one document; the body is the IDMCreate as JSON.
	 */
	@POST(Utils.attachmentsUploadURL)
	Call<IdmMainDoc> uploadDocs(@Header("Authorization") String auth,
								@Header("Accept") String accept,
								@Header("Content-Type") String contentType,
								@Body IDMCreate idmCreate);
}
