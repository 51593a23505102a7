// Stand-in for the sign-in SDK's AuthenticationLogoutListener: the result of revoking the session.
package com.branerix.authentication.listeners;

import android.content.Context;

public interface AuthenticationLogoutListener {
    void onLogoutSuccessfully(Context context);

    void onLogoutFailedWithError(Context context, String error);
}
