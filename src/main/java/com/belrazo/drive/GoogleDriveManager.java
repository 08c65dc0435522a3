/*
 * Process-wide singleton that holds the Google account credential, a logged-in flag and the Drive
 * client, and that registers Google Drive as a file source. initCredential has to run before
 * anything calls getCredential, and buildDriveService builds the client from whatever credential
 * is current. createFileProvider hands the current client, possibly null, to each new
 * GoogleDriveFileSource, which builds the client itself once loggedIn is true. signOut clears the
 * saved account, the client and the credential but leaves loggedIn unchanged, so initCredential
 * has to run again before the next login.
 */
package com.belrazo.drive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.UiUtils2;

import java.util.Arrays;

public class GoogleDriveManager implements FileSourceRegistry.FileSourceProvider {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile GoogleDriveManager instance = null;
    private static final String[] SCOPES = new String[]{"https://www.googleapis.com/auth/drive"};
    /**
     * Null until initCredential runs and again after signOut; the fragment and the Drive client
     * both read it.
     */
    GoogleAccountCredential credential;
    private boolean loggedIn = false;
    private Drive driveService = null;
    /**
     * The transport and the JSON factory are created once per instance and reused by every
     * buildDriveService call.
     */
    private HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    private JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    public GoogleAccountCredential getCredential() {
        return this.credential;
    }

    public static GoogleDriveManager getInstance() {
        if(instance == null) {
            synchronized(GoogleDriveManager.class) {
                if(instance == null) {
                    instance = new GoogleDriveManager();
                }
            }
        }

        return instance;
    }

    public void initCredential() {
        // Requests the full Drive scope for the chosen account and gives the credential
        // exponential backoff for its token requests.
        this.credential = GoogleAccountCredential.usingOAuth2(BinderAppDelegate.getAppContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
    }

    @Override
    public String getTitle() {
        return BinderAppDelegate.getString(R.string.Google_Drive);
    }

    @Override
    public int getSignOutTextRes() {
        return com.prisavik.apps.msc.R.string.Sign_Out;
    }

    @Override
    public void signOut(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Writing null removes the key, so pickAccount later finds no saved name and opens the
        // chooser.
        editor.putString("accountName", null);
        editor.commit();
        this.credential.setSelectedAccountName(null);
        this.driveService = null;
        this.credential = null;
        UiUtils2.closeActivity(activity);
    }

    @Override
    public DownloadApi createFileProvider(FileListFragment fragment) {
        // Passes the client as it is now, which is null until buildDriveService has run.
        return new GoogleDriveFileSource(this.driveService);
    }

    public Drive getDriveService() {
        return this.driveService;
    }

    @Override
    public void startSession(FragmentManager supportFragmentManager, Context context, String appDataFolder, String requestFrom) {
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean bLoggedIn) {
        this.loggedIn = bLoggedIn;
    }

    /**
     * Empty body, so calling it does nothing beyond what setLoggedIn already did.
     */
    public void completeAuthorization(String code, GoogleAuthorizationCodeFlow flow, HttpTransport httpTransport, JsonFactory jsonFactory) {
    }

    public void buildDriveService() {
        // The credential becomes the request initializer, so every request from this client
        // carries the selected account's token.
        Drive.Builder builder = new Drive.Builder(httpTransport, jsonFactory, credential);
        builder.setApplicationName("example-app");
        driveService = builder.build();
    }
}
