/*
 * Works out which server to sign in to, signs in, then hands over to MainActivity. A server
 * already stored in SharedValues is used at once. Otherwise the servers table is read through
 * CRDBOperations, and the result comes back on a main-thread Handler. A server can also be added
 * from a file the user picks: it is read, parsed, saved and stored. Every path stores the server
 * in preferences before signIn runs, because signIn reads it from there and copies it into the
 * SdkConfigurations singleton before calling AuthenticationManager.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.database.CRDBOperations;
import com.branerix.ln.callrequests.database.CRSqliteDatabase;
import com.branerix.ln.callrequests.database.TableQuery;
import com.branerix.ln.callrequests.multipleservers.Server;
import com.branerix.ln.callrequests.multipleservers.SettingsUtil;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.properties.SdkConfigurations;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Launcher. Finds the server (saved in SharedValues, else the selected or first one of the
 * servers table, else a payload file the user opens), signs in and opens MainActivity.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lets onActivityResult tell the payload picker's result apart from any other result this
     * activity receives.
     */
    private static final int REQUEST_CODE_SERVER_PAYLOAD = 301;
    private TextView m_message;
    private Button m_addServer;
    private Button m_signIn;
    /**
     * Handed to AuthenticationManager.authenticate unchanged; it is false when the extra is
     * absent.
     */
    private boolean isPrivateLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread("SplashActivity Created");
        setContentView(R.layout.activity_splash);
        m_message = (TextView) findViewById(R.id.splash_textView_message);
        m_addServer = (Button) findViewById(R.id.splash_button_addServer);
        m_signIn = (Button) findViewById(R.id.splash_button_signIn);
        m_addServer.setOnClickListener(this);
        m_signIn.setOnClickListener(this);
        // Set after sign-out, so the sign-in does not reuse the previous session.
        isPrivateLogin = getIntent().getBooleanExtra(KEY_EXTRA_IS_PRIVATE_LOGIN, false);
        // Runs after the views are found, because updateViews and signIn on every branch write to
        // m_message and the buttons.
        loadServer();
    }

    private void loadServer() {
        // With a server already stored, the table is not read at all and sign-in starts directly.
        if (SharedValues.getInstance(this).isSharedPreferencesSaved()) {
            onServerReady();
            return;
        }
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = CRSqliteDatabase.TABLE_NAME_SERVERS;
        // The Handler uses the main looper, so onServersLoaded, which changes views, runs on the
        // UI thread whichever thread sends the message. Messages with another what value are
        // consumed and ignored.
        tableQuery.optionalObject = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == CRDBOperations.RESULTS_SERVERS) {
                    onServersLoaded((List<?>) message.obj);
                }
                return true;
            }
        });
        // The servers list does not come back from this call; it arrives as message.obj through
        // the Handler in optionalObject.
        CRDBOperations.getInstance(this).getResults(tableQuery);
    }

    private void onServersLoaded(List<?> servers) {
        // The first server marked selected wins; otherwise the first in list order is used. For
        // [A, B(selected)] B is chosen, for [A, B] A is chosen, and an empty list chooses nothing.
        Server chosen = null;
        for (Object object : servers) {
            Server server = (Server) object;
            if (server.selected) {
                chosen = server;
                break;
            }
            // Only the first server seen is kept as the fallback, because later ones find chosen
            // already set.
            if (chosen == null) chosen = server;
        }
        // With an empty table nothing is stored, so the check below shows the no-server message
        // and the add button.
        if (chosen != null) {
            SettingsUtil.setServerDataInPreferences(this, chosen);
        }
        // The managed configuration may have stored a server while the table was read.
        if (SharedValues.getInstance(this).isSharedPreferencesSaved()) {
            onServerReady();
        } else {
            updateViews();
        }
    }

    /**
     * Adding a server is not offered while a managed server is stored and custom servers are not
     * allowed.
     */
    private void updateViews() {
        SharedValues sharedValues = SharedValues.getInstance(this);
        boolean hasServer = sharedValues.isSharedPreferencesSaved();
        // The message names the stored tenant id, or says that there is no server.
        m_message.setText(hasServer ? getString(R.string.splashServer, sharedValues.getTenantId()) : getString(R.string.splashNoServer));
        m_signIn.setVisibility(hasServer ? View.VISIBLE : View.GONE);
        // For example, a managed server that disallows custom lists hides the button, while any
        // non-managed setup shows it.
        boolean addAllowed = !sharedValues.isMDMServer() || sharedValues.isAllowCustomServerList();
        m_addServer.setVisibility(addAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are updated first, so the message shows the server while sign-in is in progress.
     */
    private void onServerReady() {
        updateViews();
        signIn();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.splash_button_addServer) {
            // Any openable file type is offered; whether the payload is valid is decided later by
            // parsing it, not by its type.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_SERVER_PAYLOAD);
        } else if (view.getId() == R.id.splash_button_signIn) {
            signIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a uri, leaves everything unchanged.
        if (requestCode == REQUEST_CODE_SERVER_PAYLOAD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addServer(readPayload(data.getData()));
        }
    }

    /**
     * Returns the whole file as UTF-8 text, or null if opening or reading throws; addServer treats
     * null the same as an invalid payload.
     */
    private String readPayload(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1, writing only the bytes read, since
            // the last chunk is usually partial.
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            return outputStream.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A payload that does not parse stores nothing. One that does is saved or updated in the
     * servers table, becomes the current server and is signed in to.
     */
    private void addServer(String payload) {
        Server server = payload == null ? null : SettingsUtil.parseJSONServerData(payload);
        if (server == null) {
            Toast.makeText(this, R.string.splashInvalidPayload, Toast.LENGTH_LONG).show();
            return;
        }
        CRDBOperations crdbOperations = CRDBOperations.getInstance(this);
        // Updates an existing server rather than inserting it again, so picking the same payload
        // twice does not add a second row.
        if (crdbOperations.isServerPresent(server)) {
            crdbOperations.updateServerDetails(server);
        } else {
            crdbOperations.saveServerDetails(server);
        }
        // Stored before onServerReady because signIn reads the server back from preferences, not
        // from this object.
        SettingsUtil.setServerDataInPreferences(this, server);
        onServerReady();
    }

    private void signIn() {
        // Needs a server already stored in preferences; every path that calls this stores one
        // first.
        Server server = SettingsUtil.getServerFromPreferences(this);
        // The singleton is filled from the server, and authenticate then gets its values read back
        // from it.
        SdkConfigurations configurations = SdkConfigurations.getInstance();
        configurations.setAuthorization(server.baseUrlAuthorization);
        configurations.setToken(server.tokenPath);
        configurations.setRevoke(server.revokePath);
        configurations.setHostName(server.baseUrlIonGateway);
        configurations.setClientId(server.clientID);
        configurations.setClientSecret(server.clientSecret);
        configurations.setCallbackUrl(server.callbackUrl);
        configurations.setTenant(server.tenantId);
        configurations.setScope(server.scopes);
        configurations.setConfigurationFlag(true);
        // The MT environment is on only when environmentVariable equals "MT" in any case, so "mt"
        // counts; any other value or null turns it off.
        ApplicationProperties.getInstance(this).setCloudSuiteMTEnv("MT".equalsIgnoreCase(server.environmentVariable));
        AuthenticationManager.getInstance(this).authenticate(this, configurations.getAuthorization(),
                configurations.getToken(), configurations.getRevoke(), configurations.getClientId(),
                configurations.getClientSecret(), isPrivateLogin, new AuthenticationListener() {
                    @Override
                    public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken) {
                        Utils.trackLogThread("Authentication success");
                        // Tokens are saved before MainActivity starts.
                        SharedValues.getInstance(context).saveToken(accessToken, refreshToken, idToken);
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        // finish takes the splash screen off the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailedWithError(Context context, String error) {
                        showSignInFailure(getString(R.string.splashSignInFailed, error));
                    }

                    @Override
                    public void onAuthenticationCancelled(Context context) {
                        showSignInFailure(getString(R.string.splashSignInCancelled));
                    }

                    @Override
                    public void onAuthenticationCancelled(Context context, String error) {
                        // An empty or null error falls back to the generic cancelled text that the
                        // other overload uses.
                        showSignInFailure(TextUtils.isEmpty(error) ? getString(R.string.splashSignInCancelled) : error);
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
     * The reason stays on the message line and "Sign in" stays offered for another try.
     */
    private void showSignInFailure(String reason) {
        Utils.trackLogThread("Authentication not completed " + reason);
        // Progress is dismissed here, so the spinner does not stay over the failure message.
        dismissProgress();
        m_message.setText(reason);
        m_signIn.setVisibility(View.VISIBLE);
        Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
    }
}
