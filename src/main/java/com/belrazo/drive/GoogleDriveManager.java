package com.belrazo.drive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.google.a.a.d.v;
import com.google.a.a.g.l;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.filebrowser.DownloadApi;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.ActivityUtils;

import java.util.Arrays;

/**
 * Process-wide holder of the Drive credential and service. It is registered as a file source once
 * the fragment has an account.
 */
public class GoogleDriveManager implements FileSourceRegistry.FileSourceProvider {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile GoogleDriveManager instance = null;
    private static final String[] SCOPES = new String[]{"https://www.googleapis.com/auth/drive"};
    com.google.a.a.c.b.a.b.a.a_2 credential;
    private boolean loggedIn = false;
    private com.google.a.b.a.a_2 driveService = null;
    private v httpTransport = com.google.a.a.b.a.a.a_2.a();
    private com.google.a.a.e.c_2 jsonFactory = com.google.a.a.e.a.a_2.a();

    public com.google.a.a.c.b.a.b.a.a_2 getCredential() {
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

    /**
     * credential stays null until this runs, and the fragment dereferences getCredential()
     * directly.
     */
    public void initCredential() {
        this.credential = com.google.a.a.c.b.a.b.a.a_2.a(BinderAppDelegate.getAppContext(), Arrays.asList(SCOPES)).a(new l());
    }

    @Override
    public String getName() {
        return BinderAppDelegate.getString(R.string.Google_Drive);
    }

    @Override
    public int getSignOutLabelId() {
        return com.prisavik.apps.msc.R.string.Sign_Out;
    }

    /**
     * Clears the stored account name, then drops the credential and the service. getCredential
     * returns null until initCredential runs again.
     */
    @Override
    public void signOut(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("googleAccount", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accountName", null);
        editor.commit();
        // The name is reset on the credential before the field is nulled.
        this.credential.a((String)null);
        this.driveService = null;
        this.credential = null;
        ActivityUtils.closeActivity(activity);
    }

    @Override
    public DownloadApi createFileSource(FileListFragment fragment) {
        // The service passed here may still be null; the file source builds it on its first
        // listFiles when logged in.
        return new GoogleDriveFileSource(this.driveService);
    }

    public com.google.a.b.a.a_2 getDriveService() {
        return this.driveService;
    }

    @Override
    public void prepareSession(FragmentManager supportFragmentManager, Context context, String appDataFolder, String requestFrom) {
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean bLoggedIn) {
        this.loggedIn = bLoggedIn;
    }

    public void completeAuthorization(String code, com.google.a.a.c.a.a.a_2 flow, v httpTransport, com.google.a.a.e.c_2 jsonFactory) {
    }

    /**
     * Uses whatever credential is set at call time. It is called lazily from
     * GoogleDriveFileSource.listFiles.
     */
    public void buildDriveService() {
        com.google.a.b.a.a_2.a_3 builder = new com.google.a.b.a.a_2.a_3(httpTransport, jsonFactory, credential);
        builder.i("example-app");
        driveService = builder.a();
    }
}
