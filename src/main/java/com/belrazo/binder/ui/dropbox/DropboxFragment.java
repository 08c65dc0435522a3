/*
 * Connects the app to Dropbox each time the screen resumes. It uses a saved access token, or saves
 * one taken from a finished OAuth flow, or starts that flow once. With a token it builds a
 * DbxClientV2 and hands it to the DropboxManager singleton. It then registers that manager as a
 * file source and replaces this screen with the file browser, passing on selected arguments. If
 * the user returns from authentication without a token, the screen just closes.
 */
package com.belrazo.binder.ui.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.prisavik.apps.msc.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.FileListFragment;
import com.belrazo.binder.ui.filebrowser.FileSourceRegistry;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.dropbox.core.http.OkHttp3Requestor;

public class DropboxFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    private DbxClientV2 dropboxClient;
    /**
     * Lets authentication start only once per fragment instance. The resume after a failed or
     * cancelled sign-in then closes the screen instead of starting the flow again.
     */
    private boolean authRequested = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Use the stored token, else the one from a finished authentication, else start authentication once.
        SharedPreferences prefs = getActivity().getSharedPreferences("dropbox", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                openBrowser(accessToken);
            } else if (authRequested) {
                // Starting the flow leaves this activity. onResume runs again when the user comes
                // back, and Auth.getOAuth2Token then gives the new token or null.
                Auth.startOAuth2Authentication(getActivity(), "YOUR_DROPBOX_APP_KEY");
                authRequested = false;
            } else {
                UiUtils2.finishWithTransition(super.getActivity());
            }
        } else {
            openBrowser(accessToken);
        }
    }

    private void openBrowser(String accessToken) {
        try {
            // The client sends its requests through OkHttp3, using the library's default OkHttp
            // client.
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("example-client")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            dropboxClient = new DbxClientV2(requestConfig, accessToken);

            DropboxManager.getInstance().setLoggedIn(true);
            DropboxManager.getInstance().setClient(dropboxClient);
        } catch (IllegalStateException error) {
            UiUtils2.showToast(getActivity(), "keep token error");
        }

        // Only these three values and the optional BinderFolderVO parcel pass to the browser.
        // downloads and REQUEST_FROM may be null, and flattened defaults to false.
        Bundle args = new Bundle();
        args.putString("downloads", getDownloadsArg());
        args.putString("REQUEST_FROM", getRequestFromArg());
        args.putBoolean("flattened", getFlattenedArg());
        if (super.getArguments() != null && super.getArguments().containsKey("BinderFolderVO")) {
            args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        }
        // Registers DropboxManager, whose createFileProvider builds a DropboxFileProvider on the
        // client stored above.
        FileSourceRegistry.getInstance().register(DropboxManager.getInstance());
        UiUtils2.startActivityWithFragmentName(getActivity(), MXFileBrowserActivity.class, FileListFragment.class.getName(), args);
        // This screen finishes as soon as the browser starts, so it is removed from the back
        // stack.
        UiUtils2.finishWithTransition(super.getActivity());
    }

    private String getDownloadsArg() {
        String downloads = null;
        if (super.getArguments() != null && super.getArguments().containsKey("downloads")) {
            downloads = super.getArguments().getString("downloads");
        }
        return downloads;
    }

    private String getRequestFromArg() {
        String requestFrom = null;
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            requestFrom = super.getArguments().getString("REQUEST_FROM");
        }
        return requestFrom;
    }

    private boolean getFlattenedArg() {
        boolean flattened = false;
        if (super.getArguments() != null && super.getArguments().containsKey("flattened")) {
            flattened = super.getArguments().getBoolean("flattened");
        }
        return flattened;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the title, hides the left button and labels the right one Cancel. onClick closes the
     * screen when that right text button is tapped.
     */
    @Override
    public ActionBarCallback provideActionBar(boolean forHome) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Dropbox);
                actionbar.hideLeft();
                actionbar.setRightText(android.R.string.cancel);
            }

        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }
}
