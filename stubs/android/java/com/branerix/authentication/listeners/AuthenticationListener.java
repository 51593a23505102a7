// Stand-in for the sign-in SDK's AuthenticationListener: the callbacks of sign-in and token refresh.
package com.branerix.authentication.listeners;

import android.content.Context;

public interface AuthenticationListener {
    /** Tokens in the order the app saves them: access, refresh, id (or ""). */
    void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken);

    void onAuthenticationFailedWithError(Context context, String error);

    void onAuthenticationCancelled(Context context);

    void onAuthenticationCancelled(Context context, String error);

    /** True before the network work starts, false when it ends. */
    void onProgress(boolean inProgress);
}
