/*
 * Dialog with an update button and a later button that reports the user's choice to its host. The
 * host activity receives the choice only if it implements ForceUpgradingListener, which is
 * captured in onAttach and dropped in onDetach. The upgrade type and version travel in the
 * fragment arguments set by newInstance, so they survive re-creation; the type decides whether
 * update means the store or an APK download.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.R;

public class ForceUpgradingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The default of 2 is replaced in onCreateView by the upgrade_type argument.
     */
    private int upgradeType = 2;
    private ForceUpgradingListener listener;

    public interface ForceUpgradingListener {
        void onStoreRequested();

        void onApkDownloadRequested(String version);

        void onLaterRequested();
    };

    public static ForceUpgradingDialog newInstance(int upgradeType, String version) {
        ForceUpgradingDialog dialog = new ForceUpgradingDialog();
        Bundle args = new Bundle();
        args.putInt("upgrade_type", upgradeType);
        args.putString("apk_name", version);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        upgradeType = getArguments().getInt("upgrade_type");
        View view = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button btn = (Button) view.findViewById(R.id.btn_update);
        btn.setOnClickListener(this);
        btn = (Button) view.findViewById(R.id.btn_later);
        btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof ForceUpgradingListener) {
            listener = (ForceUpgradingListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_update) {
            // The dialog is dismissed before the listener is called, in both button branches.
            super.dismiss();
            // With no listener attached, or an upgrade type other than 1 or 2, the update button
            // only dismisses the dialog.
            if (listener != null) {
                // 1: upgrade from the store, 2: download the apk
                if (upgradeType == 1) {
                    listener.onStoreRequested();
                } else if (upgradeType == 2) {
                    // The version passed to newInstance is read back here from the apk_name
                    // argument.
                    listener.onApkDownloadRequested(getArguments().getString("apk_name"));
                }
            }
        } else if (id == R.id.btn_later) {
            super.dismiss();
            if (listener != null) {
                listener.onLaterRequested();
            }
        }
    }
}
