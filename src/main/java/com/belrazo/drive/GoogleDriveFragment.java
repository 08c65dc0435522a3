/*
 * Gets the user to a Drive account and then opens the file browser on it. Each resume runs
 * checkAccount: it checks Play Services first, then whether the shared credential has an account
 * selected, and once both pass it hands off through onAuthCodeReceived. pickAccount reuses a name
 * saved in the "googleAccount" preferences and only launches the account chooser when none is
 * saved. Results come back through onActivityResult under 1000 (chooser), 1001 (recoverable auth
 * error raised during listing) and 1002 (Play Services dialog), and each success re-enters
 * checkAccount. GoogleDriveManager.initCredential must have run before this screen resumes, since
 * every step dereferences getCredential().
 */
package com.belrazo.drive;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.contacts.OAuthFragment;

public class GoogleDriveFragment extends OAuthFragment {
    private static final String TAG = GoogleDriveFragment.class.getSimpleName();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on the first show and on every return, including after the permission prompt and
        // the chooser, and so drives the whole flow forward.
        this.checkAccount();
        super.onResume();
    }

    /**
     * Returns null when there are no arguments or the key is absent, and onAuthCodeReceived passes
     * that null on as is.
     */
    private String getDownloads() {
        String url = null;
        if (super.getArguments() != null && super.getArguments().containsKey("downloads")) {
            url = super.getArguments().getString("downloads");
        }

        return url;
    }

    private String getRequestFrom() {
        String requestFrom = null;
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            requestFrom = super.getArguments().getString("REQUEST_FROM");
        }

        return requestFrom;
    }

    /**
     * Defaults to false when the arguments or the key are missing.
     */
    private boolean isFlattened() {
        boolean flattened = false;
        if (super.getArguments() != null && super.getArguments().containsKey("flattened")) {
            flattened = super.getArguments().getBoolean("flattened");
        }

        return flattened;
    }

    @Override
    protected void setupActionBar(ActionBarView actionbar) {
        actionbar.setTitle(R.string.Google_Drive);
        super.setupActionBar(actionbar);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.prisavik.apps.msc.R.id.btn_right_text) {
            UiUtils2.closeActivity(this.getActivity());
        }

    }

    @Override
    protected void onAuthCodeReceived(String code) {
        // Setting loggedIn here is what lets GoogleDriveFileSource.listFiles build the Drive
        // service later, because the provider registered below still holds a null service.
        // completeAuthorization has an empty body in GoogleDriveManager.
        GoogleDriveManager.getInstance().setLoggedIn(true);
        GoogleDriveManager.getInstance().completeAuthorization(code, this.authFlow, this.transport, this.jsonFactory);
        Bundle args = new Bundle();
        args.putString("downloads", this.getDownloads());
        args.putString("REQUEST_FROM", this.getRequestFrom());
        args.putBoolean("flattened", this.isFlattened());
        FileSourceRegistry.getInstance().register(GoogleDriveManager.getInstance());
        // The new browser receives the three launch arguments copied above, and this screen then
        // closes itself.
        UiUtils2.startActivityWithFragmentName(this.getActivity(), MXFileBrowserActivity.class, FileListFragment.class.getName(), args);
        UiUtils2.closeActivity(super.getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // account picker
            case 1000:
                // A cancelled pick or an empty result closes the screen instead of reopening the
                // picker.
                if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
                    UiUtils2.closeActivity(this.getActivity());
                    break;
                }

                // The name is saved and set on the credential, so the second checkAccount call
                // takes the hand-off branch. A null name does nothing and leaves the screen open.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    SharedPreferences settings = this.getActivity().getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("accountName", accountName);
                    // commit writes synchronously, so a later pickAccount already sees the saved
                    // name.
                    editor.commit();
                    GoogleDriveManager.getInstance().getCredential().setSelectedAccountName(accountName);
                    this.checkAccount();
                }
                break;
            // user authorization after a recoverable auth error
            case 1001:
                // Any other result leaves the screen as it is, without retrying.
                if (resultCode == Activity.RESULT_OK) {
                    this.checkAccount();
                }
                break;
            // Google Play Services error dialog
            case 1002:
                // A declined Play Services fix is only logged, and the screen stays open.
                if (resultCode != Activity.RESULT_OK) {
                    Log.d(TAG, "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.");
                } else {
                    this.checkAccount();
                }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 128:
                // Neither outcome does anything here, and the flow only moves on through
                // checkAccount.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            default:
        }
    }

    /**
     * Each branch either finishes the flow or starts a prompt whose result later calls back here.
     * For example, a missing account leads to the chooser, then to onActivityResult 1000, then
     * back here and on to the hand-off.
     */
    private void checkAccount() {
        if (!this.isPlayServicesAvailable()) {
            this.showPlayServicesError();
        } else if (GoogleDriveManager.getInstance().getCredential().getSelectedAccountName() == null) {
            this.pickAccount();
        } else {
            this.onAuthCodeReceived("");
        }

    }

    private void pickAccount() {
        // Without GET_ACCOUNTS the permission is requested under 128; the next resume then calls
        // checkAccount again and comes back here.
        if (!UiUtils.lacksPermission(this.getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            SharedPreferences settings = this.getActivity().getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
            String accountName = settings.getString("accountName", null);
            // A saved account name skips the chooser, and the recursive checkAccount call then
            // goes straight to the hand-off.
            if (accountName != null) {
                GoogleDriveManager.getInstance().getCredential().setSelectedAccountName(accountName);
                this.checkAccount();
            } else {
                this.startActivityForResult(GoogleDriveManager.getInstance().getCredential().newChooseAccountIntent(), 1000);
            }
        } else {
            super.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 128);
        }

    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(BinderAppDelegate.getAppContext());
        // Only SUCCESS counts as available.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void showPlayServicesError() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The status is queried again rather than passed in from isPlayServicesAvailable.
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(BinderAppDelegate.getAppContext());
        // The dialog is shown only when isUserResolvableError(connectionStatusCode) is true;
        // otherwise nothing is shown and the screen stays open.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            this.showErrorDialog(connectionStatusCode);
        }

    }

    void showErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog reports its outcome to onActivityResult under 1002.
        Dialog dialog = apiAvailability.getErrorDialog(this.getActivity(), connectionStatusCode, 1002);
        dialog.show();
    }
}
