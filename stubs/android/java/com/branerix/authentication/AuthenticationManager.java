// Stand-in for the sign-in SDK's AuthenticationManager: plain OAuth2 (password grant from a
// user-name/password dialog, refresh_token grant, token revocation) over HttpURLConnection. The
// server values given to authenticate are kept in its own SharedPreferences, so refresh and
// logout work after a restart. Every callback comes on the main thread.
package com.branerix.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AuthenticationManager {
    private static final String PREFS = "authentication_standin";
    private static final String KEY_URL = "authorizationUrl";
    private static final String KEY_TOKEN_PATH = "tokenPath";
    private static final String KEY_REVOKE_PATH = "revokePath";
    private static final String KEY_CLIENT_ID = "clientId";
    private static final String KEY_CLIENT_SECRET = "clientSecret";
    private static final String KEY_PRIVATE = "privateMode";

    private static AuthenticationManager instance;

    private AuthenticationManager() {
    }

    /** The instance keeps no state; the stored values are read from the context passed to each call. */
    public static synchronized AuthenticationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    /**
     * Remembers the server values, then asks for user name and password and posts a password
     * grant to authorizationUrl + tokenPath.
     */
    public void authenticate(final Activity activity, String authorizationUrl, String tokenPath, String revokePath,
                             String clientId, String clientSecret, boolean privateMode,
                             final AuthenticationListener listener) {
        prefs(activity).edit().putString(KEY_URL, authorizationUrl).putString(KEY_TOKEN_PATH, tokenPath)
                .putString(KEY_REVOKE_PATH, revokePath).putString(KEY_CLIENT_ID, clientId)
                .putString(KEY_CLIENT_SECRET, clientSecret).putBoolean(KEY_PRIVATE, privateMode).apply();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final EditText userName = new EditText(activity);
        userName.setHint("User name");
        userName.setSingleLine(true);
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(userName);
        layout.addView(password);

        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestToken(activity,
                        "grant_type=password&username=" + encode(userName.getText().toString())
                                + "&password=" + encode(password.getText().toString()), "", listener))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> onMainThread(() -> listener.onAuthenticationCancelled(activity)))
                .show();
    }

    /** Posts a refresh_token grant; a reply without a new refresh token keeps the one sent. */
    public void requestForNewTokenFromRefreshToken(Context context, String refreshToken, AuthenticationListener listener) {
        requestToken(context, "grant_type=refresh_token&refresh_token=" + encode(refreshToken),
                refreshToken == null ? "" : refreshToken, listener);
    }

    /** Posts token=refreshToken to authorizationUrl + revokePath; listener may be null. */
    public void logoutFromCurrentSession(final Context context, final String refreshToken,
                                         final AuthenticationLogoutListener listener) {
        final SharedPreferences prefs = prefs(context);
        new Thread(() -> {
            String error;
            try {
                String[] reply = post(prefs.getString(KEY_URL, "") + prefs.getString(KEY_REVOKE_PATH, ""),
                        "token=" + encode(refreshToken) + clientPart(prefs));
                error = reply[0].startsWith("2") ? null : reason(reply);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final String failure = error;
            if (listener != null) {
                onMainThread(() -> {
                    if (failure == null) {
                        listener.onLogoutSuccessfully(context);
                    } else {
                        listener.onLogoutFailedWithError(context, failure);
                    }
                });
            }
        }).start();
    }

    public boolean isPrivateModeAuthentication(Context context) {
        return prefs(context).getBoolean(KEY_PRIVATE, false);
    }

    /**
     * Forgets the private-mode state. The server values stay, since a logoutFromCurrentSession
     * called after this still revokes through them.
     */
    public void clearAll(Context context) {
        prefs(context).edit().remove(KEY_PRIVATE).apply();
    }

    private void requestToken(final Context context, final String grant, final String oldRefreshToken,
                              final AuthenticationListener listener) {
        final SharedPreferences prefs = prefs(context);
        onMainThread(() -> listener.onProgress(true));
        new Thread(() -> {
            Runnable result;
            try {
                String[] reply = post(prefs.getString(KEY_URL, "") + prefs.getString(KEY_TOKEN_PATH, ""),
                        grant + clientPart(prefs));
                if (reply[0].startsWith("2")) {
                    JSONObject json = new JSONObject(reply[1]);
                    final String access = json.getString("access_token");
                    final String refresh = json.optString("refresh_token", oldRefreshToken);
                    final String id = json.optString("id_token", "");
                    result = () -> listener.onAuthenticationCompletedSuccessfully(context, access, refresh, id);
                } else {
                    final String error = reason(reply);
                    result = () -> listener.onAuthenticationFailedWithError(context, error);
                }
            } catch (Exception e) {
                final String error = String.valueOf(e.getMessage());
                result = () -> listener.onAuthenticationFailedWithError(context, error);
            }
            final Runnable deliver = result;
            onMainThread(() -> {
                listener.onProgress(false);
                deliver.run();
            });
        }).start();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String clientPart(SharedPreferences prefs) {
        return "&client_id=" + encode(prefs.getString(KEY_CLIENT_ID, ""))
                + "&client_secret=" + encode(prefs.getString(KEY_CLIENT_SECRET, ""));
    }

    /** The server's error_description, else its error, else the HTTP status. */
    private static String reason(String[] reply) {
        try {
            JSONObject json = new JSONObject(reply[1]);
            String text = json.optString("error_description", "");
            return text.isEmpty() ? json.optString("error", "HTTP " + reply[0]) : text;
        } catch (Exception e) {
            return "HTTP " + reply[0];
        }
    }

    /** Posts a form and returns {status code, body}. */
    private static String[] post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new String[]{String.valueOf(code), body.toString("UTF-8")};
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
