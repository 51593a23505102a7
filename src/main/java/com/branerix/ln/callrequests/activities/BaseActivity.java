/*
 * Base activity that other screens extend, giving them shared UI and network helpers: a reusable
 * progress dialog that cannot be cancelled, alert dialogs, a debug snackbar shown while debug
 * logging is on, and emailing of the log file. Network work goes through NetworkAdapter. When a
 * video download reports an authorization failure, refreshAccessToken stores new tokens and the
 * load starts again; a failed refresh sends the user back to SplashActivity. Both storage
 * permission requests end in onRequestPermissionsResult: code 60 notifies the Listener saved by
 * downloadVideo, and code 111 sends the log email. The progress dialog and the snackbar are kept
 * in fields, so later calls reuse or dismiss the same instance.
 */
package com.branerix.ln.callrequests.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.Dependency;
import com.branerix.ln.callrequests.httphelper.NetworkAdapter;
import com.branerix.ln.callrequests.httphelper.OnImageLoadedResponse;
import com.branerix.ln.callrequests.httphelper.OnNetworkResponse;
import com.branerix.ln.callrequests.httphelper.ResponseData;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Request codes and extra keys for subclasses; this class itself handles only the two private
     * permission codes below.
     */
    public static final int REQUEST_CODE_SDK_CONFIGURATION = 1001;
    public static final int REQUEST_CODE_SETTINGS = 112;
    public static final String KEY_EXTRA_IS_PRIVATE_LOGIN = "is_private";
    public static final String ACTION_LONG_CLICK = "islongclick";
    /**
     * Storage permission request from downloadVideo; its result is routed to the saved Listener.
     */
    private static final int PERMISSION_CODE_STORAGE = 60;
    /**
     * Storage permission request made before emailing the log; a grant goes straight to sendEmail.
     */
    private static final int REQUEST_CODE_PERMISSION = 111;
    /**
     * Single progress dialog, built on first use by showProgress and reused afterwards, so
     * dismissProgress closes the same instance.
     */
    private Dialog dialog;
    /**
     * Set by downloadVideo and read when the storage permission result arrives.
     */
    private Listener listener;
    /**
     * Latest debug snackbar, kept so onResume can dismiss it once debugging is turned off.
     */
    private Snackbar snackbar;


    /**
     * Asks AuthenticationManager for new tokens using the saved refresh token. On success all
     * three tokens are saved before onTokenReceived runs. On failure or cancel the callback is
     * told and the user is sent to login, but only when a callback was given. Progress reports
     * from the manager show or hide the shared dialog.
     */
    public void refreshAccessToken(OnTokenRefresh onTokenRefresh) {
        AuthenticationManager.getInstance(this).requestForNewTokenFromRefreshToken(this, SharedValues.getInstance(this).getRefreshToken(), new AuthenticationListener() {
            @Override
            public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken) {
                Utils.trackLogThread("Authentication success");
                SharedValues.getInstance(context).saveToken(accessToken, refreshToken, idToken);
                if (onTokenRefresh != null) onTokenRefresh.onTokenReceived();
            }

            @Override
            public void onAuthenticationFailedWithError(Context context, String error) {
                Utils.trackLogThread("Authentication failed  with error " + error);
                if (onTokenRefresh != null) {
                    onTokenRefresh.onTokenReceiveFailed();
                    launchLogin();
                }
            }

            @Override
            public void onAuthenticationCancelled(Context context) {
                Utils.trackLogThread("Authentication cancelled ");
                if (onTokenRefresh != null) {
                    onTokenRefresh.onTokenReceiveFailed();
                    launchLogin();
                }
            }

            @Override
            public void onAuthenticationCancelled(Context context, String error) {
                Utils.trackLogThread("Authentication cancelled with error " + error);
                if (onTokenRefresh != null) {
                    onTokenRefresh.onTokenReceiveFailed();
                    launchLogin();
                }
            }

            @Override
            public void onProgress(boolean inProgress) {
                if (inProgress) {
                    showProgress();
                } else {
                    dismissProgress();
                }
            }
        });

    }

    /**
     * Builds the dialog on first use with a transparent theme and makes it non-cancellable, so
     * back presses do not close it. Later calls only show it again. Any exception is printed and
     * swallowed.
     */
    public void showProgress() {
        try {
            Utils.trackLogThread("progress started  ");
            if (dialog == null) {
                dialog = new Dialog(this, R.style.Theme_Transparent);
                dialog.setContentView(R.layout.progress_bar_layout);
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * finishAffinity closes every activity in this task before SplashActivity starts, so none of
     * the current screens remains on the back stack.
     */
    void launchLogin() {
        finishAffinity();
        startActivity(new Intent(BaseActivity.this, SplashActivity.class));
    }

    /**
     * The dismiss is posted to the UI thread because this is called from network and
     * authentication callbacks that may run elsewhere. It does nothing if the dialog was never
     * created.
     */
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.trackLogThread("progress dismissed  ");
                try {
                    if (dialog != null) dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Does nothing when no snackbar has been made yet; errors from dismiss are printed.
     */
    protected void dismissLogLayout() {
        try {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an indefinite snackbar on the rootLayout view. Its action notifies the caller's
     * listener or, when there is no listener, emails the log. Each call replaces the stored
     * snackbar with a new one.
     */
    protected void showLogLayout(final OnDebugStoppedListener onDebugStoppedListener) {
        Utils.trackLogThread("log layout started");
        snackbar = Snackbar.make(findViewById(R.id.rootLayout), "", Snackbar.LENGTH_INDEFINITE).setAction(R.string.stopDebug, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDebugStoppedListener != null) {
                    onDebugStoppedListener.onDebugStopped();
                } else {
                    sendEmail();
                }
            }
        }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                View view = findViewById(R.id.rootLayout);
                // The three branches differ only in the type check. Each casts the layout params
                // to FrameLayout.LayoutParams, so the root must sit in a FrameLayout parent. Root
                // views of any other type keep their margins.
                if (view instanceof RelativeLayout) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(layoutParams);
                } else if (view instanceof LinearLayout) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(layoutParams);
                } else if (view instanceof ScrollView) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onShown(Snackbar transientBottomBar) {
                super.onShown(transientBottomBar);
                View view = findViewById(R.id.rootLayout);
                if (view instanceof RelativeLayout) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // The snackbar's measured height becomes the root's bottom margin, so content
                    // is not hidden under the bar; a 144 px snackbar gives a 144 px margin, reset
                    // to 0 in onDismissed.
                    layoutParams.setMargins(0, 0, 0, transientBottomBar.getView().getHeight());
                    view.setLayoutParams(layoutParams);
                } else if (view instanceof LinearLayout) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, transientBottomBar.getView().getHeight());
                    view.setLayoutParams(layoutParams);
                } else if (view instanceof ScrollView) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, transientBottomBar.getView().getHeight());
                    view.setLayoutParams(layoutParams);
                }
            }
        });

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.color_snack_bar));
        snackbar.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        snackbar.show();
    }

    /**
     * Offers to email the log after the server could not be reached. The positive button sends the
     * email at once if storage permission is held; otherwise it requests permission with code 111,
     * and onRequestPermissionsResult sends it after a grant. Cancel does nothing.
     */
    public void showSendLogAlert() {
        Utils.trackLogThread("send log alert shown");
        showAlert(this, "", getString(R.string.serverNotFound), getString(R.string.sendLog), getString(R.string.cancel), new AlertDialogClickListener() {
            @Override
            public void onDialogButtonClick(boolean isPositiveButton) {
                if (isPositiveButton) {
                    if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    } else {
                        sendEmail();
                    }
                }
            }
        });
    }

    /**
     * The debug flag is checked each time the screen comes to the front, so the snackbar follows
     * changes made on other screens or by sendEmail, which clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharedValues.getInstance(this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            dismissLogLayout();
        }
    }

    /**
     * Only the first result is read, since each request here asks for one permission. Refusing
     * storage for code 60 closes the activity; refusing for code 111 skips the email without a
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Utils.trackLogThread("request permissionrequest code    " + requestCode);
        switch (requestCode) {
            case (PERMISSION_CODE_STORAGE):
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onPermissionGranted();
                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendEmail();
                }
                break;
        }

        // Runs for every request code after the local handling, so the superclass still receives
        // each result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for storage permission if needed, otherwise shows a frame
     * of the video in the given image view, downloading it first when
     * it is not stored locally.
     *
     * @param gifImageView
     * @param url
     * @param pdi
     * @param fileName
     * @param listener
     */

    public void downloadVideo(ImageView gifImageView, String url, String pdi, String fileName, Listener listener) {
        // Saved before the check so the permission callback can reach it later. A grant does not
        // call loadVideo from here; the Listener has to restart the load.
        this.listener = listener;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_STORAGE);
        } else {
            loadVideo(gifImageView, url, pdi, fileName);
        }
    }

    /**
     * Looks in Pictures/srvideos for a file whose name matches fileName, ignoring case, and shows
     * a frame taken by Utils.getFrameFromVideoLocal without using the network. Otherwise it
     * downloads through NetworkAdapter behind the progress dialog.
     */
    public void loadVideo(ImageView gifImageView, final String url, final String pdi, final String fileName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos");
        boolean fileAvailable = false;
        Bitmap bitmap = null;
        if (directory.exists()) {
            for (File file : directory.listFiles()) {
                if (file.getName().equalsIgnoreCase(fileName)) {
                    fileAvailable = true;
                    bitmap = Utils.getFrameFromVideoLocal(file.getAbsolutePath());
                    break;
                }
            }
        }
        if (fileAvailable) {
            gifImageView.setImageBitmap(bitmap);
        } else {
            showProgress();
            new NetworkAdapter(this).downloadVideo(url, pdi, fileName, new OnNetworkResponse() {
                @Override
                public void onResponseCallback(ResponseData data) {
                    dismissProgress();
                    // After the download the folder is listed again. If no name matches, the image
                    // view is left unchanged.
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos");
                    for (File file : directory.listFiles()) {
                        if (file.getName().equalsIgnoreCase(fileName)) {
                            gifImageView.setImageBitmap(Utils.getFrameFromVideoLocal(file.getAbsolutePath()));
                            break;
                        }
                    }
                }

                @Override
                public void onAuthorizationFailedCallback() {
                    // After an authorization failure the tokens are refreshed and loadVideo starts
                    // over, checking the local folder again before any new download.
                    refreshAccessToken(new OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            loadVideo(gifImageView, url, pdi, fileName);
                        }

                        @Override
                        public void onTokenReceiveFailed() {
                            dismissProgress();
                            Utils.trackLogThread("Token Refresh Falied");
                        }
                    });
                }

                @Override
                public void onErrorCallback() {
                    dismissProgress();
                }

                @Override
                public void onNullResponse() {
                    // A null response gets the server-not-found prompt that offers to email the
                    // log.
                    dismissProgress();
                    showSendLogAlert();
                }
            });

        }
    }

    /**
     * Writes the log through Utils.createLogFile and turns debug mode off, so the snackbar goes
     * away on the next resume. It then opens a chooser for an email with app identifiers in the
     * body and Documents/logcat.txt attached. The file is created empty if it is missing. Any
     * failure is printed, and then no chooser appears.
     */
    public void sendEmail() {
        try {
            Utils.createLogFile(BaseActivity.this);
            SharedValues.getInstance(this).setDebugEnabled(false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"helpdesk@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName) + " " + "Debug Log" + " - " + "Android");
            String body = "Version Name : 2024.04.03" + "\n" + "\n" +
                    "Version Code : 5966" + "\n" + "\n" +
                    "Application ID : com.branerix.LN.CallRequests";
            intent.putExtra(Intent.EXTRA_TEXT, body);
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            if (!root.exists()) {
                root.mkdir();
            }
            File logFile = new File(root.getAbsolutePath(), "logcat.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Shared through the app's FileProvider: a file:// Uri may not leave the app.
            Uri uri = FileProvider.getUriForFile(this, "com.branerix.LN.CallRequests.provider", logFile);
            // The attachment is a FileProvider content Uri, and the read grant flag lets the
            // chosen mail app open it.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title and message are set only when non-empty, and the negative button is added only
     * when its text is non-empty, so a null text gives a dialog with one button. The dialog is not
     * cancellable, so one of its buttons must be pressed. The listener may be null; the dialog is
     * dismissed after it runs.
     */
    public void showAlert(Context context, String title, String message, String positiveButtonText, String negativeButtonText, final AlertDialogClickListener alertDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (alertDialogListener != null) {
                    alertDialogListener.onDialogButtonClick(true);
                }
                dialogInterface.dismiss();
            }
        });

        if (!TextUtils.isEmpty(negativeButtonText)) {

            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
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
     * Picks the message from the HTTP status: 408 and 504 give the timeout text, 404 the
     * service-not-found text, and any other code, such as 500 or -1, the generic server-not-found
     * text. Each dialog has only an OK button.
     */
    public void showErrorAlert(int responseCode) {
        Utils.trackLogThread("error response code           " + responseCode);
        switch (responseCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                showAlert(this, "", getString(R.string.errorTimeout), getString(R.string.ok), null, null);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                showAlert(this, "", getString(R.string.serviceNotFound), getString(R.string.ok), null, null);
                break;
            default:
                showAlert(this, "", getString(R.string.serverNotFound), getString(R.string.ok), null, null);
                break;
        }
    }

    /**
     * Shows progress and asks NetworkAdapter for the image. A 202 response makes the method call
     * itself with the same arguments, showing the same dialog again. A 200 response closes the
     * dialog and sets the bitmap if there is one.
     */
    public void loadImage(final ImageView imageView, final String imagePath, final String imageId) {
        showProgress();
        new NetworkAdapter(this).loadImage(imagePath, imageId, new OnImageLoadedResponse() {
            @Override
            public void onImageLoaded(Bitmap bitmap, ResponseData responseData) {
                Utils.trackLogThread("image loaded successfully " + responseData.getResponseCode());
                if (responseData.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                    loadImage(imageView, imagePath, imageId);
                } else if (responseData.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    dismissProgress();
                    if (bitmap != null) imageView.setImageBitmap(bitmap);
                }

            }

            @Override
            public void onLoadFailed(ResponseData responseData) {
                dismissProgress();
                Utils.trackLogThread("image failed to load " + responseData.getResponseCode());
                showErrorAlert(responseData.getResponseCode());
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }
        });
    }

    /**
     * Reads assets/dependencies.txt one line at a time. Each trimmed line is split on '*' into
     * name, version and license URL, so "lib*1.0*url" gives libName "lib", libVersion "1.0" and
     * libLicenseUrl "url". Any exception, including a line with fewer than three fields, ends
     * parsing, and the entries read so far are returned. The stream is closed in finally.
     */
    public ArrayList<Dependency> getDependencies() {
        ArrayList<Dependency> dependencies = new ArrayList<Dependency>();
        InputStream istream = null;
        try {
            istream = getAssets().open("dependencies.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
            String line;
            while ((line = reader.readLine()) != null) {
                Dependency dep = new Dependency();
                String[] splitted = line.trim().split("\\*");
                dep.libName = splitted[0];
                dep.libVersion = splitted[1];
                dep.libLicenseUrl = splitted[2];
                dependencies.add(dep);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Utils.trackLogThread(" list of licenses - " + dependencies.size());
        return dependencies;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps only the night bits of uiMode. The activity is recreated when night mode is set to
        // on or off, so the matching theme applies; an undefined night state leaves it as it is.
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                recreate();
                break;
        }
    }


    /**
     * true for the positive button, false for the negative one.
     */
    public interface AlertDialogClickListener {
        void onDialogButtonClick(boolean isPositiveButton);
    }

    /**
     * Replaces the snackbar action's default log email.
     */
    public interface OnDebugStoppedListener {
        void onDebugStopped();
    }

    /**
     * Notified when the storage permission requested by downloadVideo is granted.
     */
    public interface Listener {
        void onPermissionGranted();
    }

    /**
     * Outcome of refreshAccessToken: tokens saved, or refresh failed just before the user is sent
     * to login.
     */
    public interface OnTokenRefresh {
        void onTokenReceived();

        void onTokenReceiveFailed();
    }
}
