// Stand-in for the sign-in SDK's SSODataListener: the user-details callbacks the app implements.
package com.branerix.authentication.listeners;

import android.content.Context;

public interface SSODataListener {
    void oSuccessfullyAddedUserDetails();

    void onSuccessfullyUpdatedUserDetails();

    void onPermissionError(Context context, String error);

    void onError(String error);
}
