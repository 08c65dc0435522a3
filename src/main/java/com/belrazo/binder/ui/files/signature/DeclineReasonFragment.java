/*
 * Screen where the user types a reason for declining one signature file. It reads the file and the
 * binder item from its arguments and hands them to a presenter that watches for the file's
 * deletion. On Decline it returns the typed reason to the launching screen as an OK result;
 * Cancel, or the deleted-file dialog, simply closes it.
 */
package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

public class DeclineReasonFragment extends PresenterFragment<SignFilePresenter> implements
        View.OnClickListener, ActionBarProvider, DeclineReasonView {

    private EditText reasonInput;
    private String fileName;
    private SignatureFile signFile;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new DeclineReasonPresenter();

        // The creator's display name is kept for the deleted-file message in showFileDeleted.
        signFile = getArguments().getParcelable("KEY_SIGN_FILE");
        if (signFile != null) {
            fileName = NameUtils.getMemberDisplayName(signFile.getCreator());
        }

        UserBinderViewItem vo = null;
        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }

        // The presenter is bound, and given the file, only when a binder item was passed;
        // attachView later relies on that binding having run.
        if (vo != null) {
            presenter.bindModel(vo);
            presenter.setSignFile(signFile);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reasonInput = (EditText) view.findViewById(R.id.et_reason);
        TextView maxCharactersText = (TextView) view.findViewById(R.id.tv_max_characters);
        // Shows the limit of 100 characters through a formatted string, wrapped in parentheses.
        maxCharactersText.setText(
                "(" + getString(R.string.Max_number_characters, 100) + ")");

        // Attaching starts the presenter's subscription to signature files, whose deletion
        // callback calls back into this view.
        presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(final ActionBarView actionbar) {
                // Title is the file's name, with Cancel on the left and Decline on the right;
                // onClick tells the two apart by view id.
                actionbar.setTitle(signFile.getName());
                actionbar.setLeftText(R.string.Cancel);
                actionbar.setRightText(R.string.Decline);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_left_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (i == R.id.btn_right_text) {
            // When offline the screen stays open and nothing is returned.
            if (!UiUtils.checkNetworkOnline(getContext())) {
                return;
            }
            Intent intent = new Intent();
            // The reason travels back under KEY_DECLINE_REASON with RESULT_OK; the list screen
            // reads it for its request code 125 and passes it to the presenter's decline.
            intent.putExtra("KEY_DECLINE_REASON", reasonInput.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, intent);
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void showFileDeleted() {
        MXAlertDialog.showMessageWithPositive(getContext(),
                getString(R.string.file_has_deleted, fileName), R.string.OK,
                new MXAlertDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        UiUtils2.finishWithTransition(getActivity());
                    }
                });
    }
}
