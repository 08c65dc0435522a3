/*
 * Lists a binder's files awaiting signature, newest first, each row carrying Sign and Decline
 * buttons. A presenter bound from the arguments supplies the files and the navigation callbacks.
 * The row buttons branch on the file's status to sign, continue preparing, decline or discard.
 * Declining a status 20 file opens the decline-reason screen for a result and remembers the file
 * in pendingFile, which survives recreation through saved state. The returned reason is then
 * forwarded to the presenter.
 */
package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class SignFileListFragment extends PresenterSupportFragment<SignFileListPresenter> implements
        View.OnClickListener, ActionBarProvider, SignatureFilesView {

    private SignFileAdapter adapter;
    /**
     * File whose decline is waiting on the reason screen; it is saved and restored with instance
     * state, so onActivityResult still knows it after the fragment is recreated.
     */
    private SignatureFile pendingFile;
    /**
     * Creator display name of the most recently tapped file, used by the message in
     * showFileNotFound.
     */
    private String fileName;

    private Comparator<SignatureFile> newestFirst = new Comparator<SignatureFile>() {

        @Override
        public int compare(SignatureFile lhs, SignatureFile rhs) {
            final long lTime = lhs.getUpdatedTime();
            final long rTime = rhs.getUpdatedTime();
            // Compares instead of subtracting, so large time gaps cannot overflow. With lhs 200
            // and rhs 100 it returns -1, putting the newer file first, and equal times give 0.
            return (lTime < rTime) ? 1 : (lTime > rTime) ? -1 : 0;
        }
    };

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(final ActionBarView actionbar) {
                actionbar.setTitle(R.string.Documents_to_Sign);
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            pendingFile = savedInstanceState.getParcelable("KEY_PENDING_SIGN_FILE");
        }

        // The presenter is created before the arguments are read, and it is bound only when a
        // binder item was passed.
        presenter = new SignatureFilesPresenter();

        UserBinderViewItem vo = null;
        if (super.getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }

        if (vo != null) {
            presenter.bindModel(vo);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_PENDING_SIGN_FILE", pendingFile);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SignFileAdapter(getContext());
        setListAdapter(adapter);

        // Attached after the adapter is set, because showSignatureFiles skips updates while the
        // adapter is null.
        presenter.attachView(this);
    }

    @Override
    public void showSignatureFiles(final List<SignatureFile> files) {
        // Replaces the whole list and re-sorts it; a null list, or a call before the view exists,
        // leaves the rows as they are.
        if (files != null && adapter != null) {
            adapter.clear();
            adapter.addAll(files);
            adapter.sort(newestFirst);
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position,
            final long id) {
        final SignatureFile file = adapter.getItem(position);
        if (file != null) {
            fileName = NameUtils.getMemberDisplayName(file.getCreator());
            // Tapping the row body opens the file for viewing; signing goes through the row's
            // buttons.
            Navigator.navigateToViewFile(getContext(), presenter.getBinder(), file, false);
        }
    }

    @Override
    public void openSignatureFile(Binder2 binder, SignatureFile file) {
        // Presenter callbacks that open the signing or continue-preparing screen for the given
        // binder and file.
        Navigator.navigateToSignAtFile(getContext(), binder, file, false);
    }

    @Override
    public void continuePreparingFile(Binder2 binder, SignatureFile file) {
        Navigator.navigateToContinuePrepareSignAtFile(getContext(), binder, file, false);
    }

    @Override
    public void showDeclineFailed() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileNotFound() {
        MXAlertDialog.showMessageWithPositive(getContext(),
                getString(R.string.file_has_deleted, fileName), R.string.OK,
                new MXAlertDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void onSignClick(final SignatureFile file) {
        if (presenter == null) {
            return;
        }

        // Status 20 signs and status 10 continues preparing; any other status does nothing.
        if (file.getStatus() == 20) {
            presenter.sign(file);
        } else if (file.getStatus() == 10) {
            presenter.continuePreparing(file);
        }
    }

    private void onDeclineClick(final SignatureFile file) {

        if (file.getStatus() == 20) {
            pendingFile = file;
            // The new bundle copies this fragment's arguments, so the reason screen also receives
            // UserBinderVO. It adds the file under KEY_SIGN_FILE, the key DeclineReasonFragment
            // reads.
            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelable("KEY_SIGN_FILE", file);
            // Request code 125 is what onActivityResult matches to forward the reason.
            UiUtils2.startActivityForResultFromFragment(getActivity(), this,
                    125, Navigator.getActivityClass(8),
                    DeclineReasonFragment.class.getName(), bundle);
        } else if (file.getStatus() == 10) {
            if (presenter != null) {
                // Status 10 files are discarded directly, without asking for a reason.
                presenter.discardFile(file);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored; pendingFile is the file remembered when the
        // reason screen was opened.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                presenter.decline(pendingFile, reason);
            }
        }
    }

    private class SignFileAdapter extends ObjectListAdapter<SignatureFile> {

        public SignFileAdapter(final Context context) {
            super(context);
        }

        @Override
        protected void bindView(final View convertView, final Context context, final int position) {
            final SignatureFile file = getItem(position);

            // newView stored the row's holder as the view tag, so binding only updates it.
            final SignFileViewHolder holder = (SignFileViewHolder) convertView.getTag();
            holder.bind(file);
        }

        @Override
        protected View newView(final Context context, final int position, final ViewGroup parent,
                final int layout) {
            final SignFileViewHolder holder = new SignFileViewHolder();
            // Inflated without a parent, so the item's root layout params are not applied from the
            // list.
            final View v = LayoutInflater.from(context)
                    .inflate(R.layout.layout_sign_file_list_item, null);
            holder.declineButton = (Button) v.findViewById(R.id.btn_decline);
            holder.signButton = (Button) v.findViewById(R.id.btn_sign);
            holder.fileNameView = (TextView) v.findViewById(R.id.tv_file_name);
            v.setTag(holder);
            return v;
        }

        private class SignFileViewHolder implements View.OnClickListener {
            Button declineButton;
            Button signButton;
            TextView fileNameView;

            @Override
            public void onClick(final View v) {
                // Offline clicks are dropped before the file is read.
                if (!UiUtils.checkNetworkOnline(v.getContext())) {
                    return;
                }
                final int id = v.getId();
                if (id == R.id.btn_sign) {
                    // Each button carries its row's file as its tag, set in bind, so the click
                    // acts on the file currently shown even after the row is recycled.
                    final SignatureFile file = (SignatureFile) signButton.getTag();
                    fileName = NameUtils.getMemberDisplayName(file.getCreator());
                    onSignClick(file);
                } else if (id == R.id.btn_decline) {
                    final SignatureFile file = (SignatureFile) declineButton.getTag();
                    fileName = NameUtils.getMemberDisplayName(file.getCreator());
                    onDeclineClick(file);
                }
            }

            void bind(final SignatureFile file) {
                fileNameView.setText(file.getName());

                signButton.setTag(file);
                declineButton.setTag(file);
                declineButton.setOnClickListener(this);
                signButton.setOnClickListener(this);
                signButton.setText(R.string.SIGN);
                declineButton.setText(R.string.Decline);
                // Both buttons are enabled only when the binder is open access; the decline text
                // turns to the danger color when enabled and to a muted color otherwise.
                declineButton.setEnabled(presenter.getBinder().isOpenAccess());
                signButton.setEnabled(presenter.getBinder().isOpenAccess());
                declineButton.setTextColor(ContextCompat.getColor(getContext(),
                        signButton.isEnabled() ? R.color.mxColorDanger : R.color.mxCommon5));
            }
        }
    }
}
