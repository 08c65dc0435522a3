/*
 * Tells the user that a confirmation email was sent and lets them resend it, skip, or, in the
 * changed-email mode, enter a new address. An extra_email_verify_from argument of 102 selects that
 * mode; 101, the default, shows the organization-invite wording filled with a name taken from the
 * arguments. The presenter is bound in onCreate and attached in onViewCreated, and it drives the
 * screen through showEmail, showEmailSent and exitVerification. Dialog callbacks come back to this
 * fragment and are matched by the dialog tag.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmailVerificationFragment extends PresenterFragment<EmailVerificationPresenter> implements View.OnClickListener, ActionBarProvider,
        EmailVerificationView {
    public static String fragmentTag = EmailVerificationFragment.class.getSimpleName();
    private TextView emailText;
    private BrandingButton changeEmailButton;
    /**
     * Defaults to 101 when the argument is absent; only the value 102 changes behaviour anywhere
     * in this class.
     */
    private int verifyFrom = 101;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EmailVerificationPresenterImpl();
        presenter.bindModel(null);
        if (getArguments().containsKey("extra_email_verify_from") == true) {
            verifyFrom = getArguments().getInt("extra_email_verify_from", 101);
        }

        // 102: opened after the email address was changed
        if (verifyFrom != 102)
            email = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tvSentEmailInfo_1 = (TextView) view.findViewById(R.id.tv_sent_email_info_1);
        android.view.View btnResend = view.findViewById(R.id.resend_btn);
        btnResend.setOnClickListener(this);
        emailText = (TextView) view.findViewById(R.id.tv_sent_email_info_2);
        emailText.getPaint().setFakeBoldText(true);

        final TextView tvSentEmailInfo_3 = (TextView) view.findViewById(R.id.tv_sent_email_info_3);
        // The second and third info lines and the change-email button are made visible only in
        // this mode, and the button is looked up only here, so changeEmailButton stays null
        // otherwise.
        if (verifyFrom == 102) {
            tvSentEmailInfo_1.setText(getString(R.string.the_account_confirmation_email_has_been_sent_to));
            emailText.setVisibility(android.view.View.VISIBLE);
            tvSentEmailInfo_3.setVisibility(android.view.View.VISIBLE);
            changeEmailButton = (BrandingButton) view.findViewById(R.id.change_email_btn);
            changeEmailButton.setOnClickListener(this);
            changeEmailButton.setVisibility(android.view.View.VISIBLE);
        } else {
            tvSentEmailInfo_1.setText(Html.fromHtml(getString(R.string.you_must_verify_your_account_before_joining_the_x_organization_the_account_confirmation_email_has_be, email)));
        }

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(android.view.View view) {
        final int vId = view.getId();
        if (vId == R.id.resend_btn) {
            resendEmail();
        } else if (vId == R.id.btn_right_text) {
            skip();
        } else if (vId == R.id.change_email_btn) {
            showChangeEmailDialog();
        }
    }

    public void skip() {
        exitVerification();
    }

    public void resendEmail() {
        if (presenter != null) {
            // true asks the presenter to show progress and a result message, unlike the silent
            // send it makes when the view attaches.
            presenter.sendVerificationEmail(true);
        }
    }

    @Override
    public void showEmailSent() {
        Toast.makeText(getActivity(), getString(R.string.Send_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmailError() {

    }

    @Override
    public void exitVerification() {
        // After a changed email, the flow opens the add-avatar screen before this one finishes;
        // otherwise the screen simply finishes.
        if (verifyFrom == 102) {
            UiUtils2.startActivityWithFragmentClass(getActivity(), Navigator.getActivityClass(8), AddAvatarFragment.class, null);
        }
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void showEmail(String email) {
        // Skipped when the view has not been created yet.
        if (emailText != null) {
            emailText.setText(email);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean root) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView bar) {
                bar.setTitle(R.string.Check_Your_Email);
                bar.hideLeft();
                bar.setRightText(R.string.Skip);
            }
        };
    }

    /**
     * The same tag is used to show the dialog and to recognise it in getCustomView and onPositive.
     */
    private static final String DLG_CREATE_CHNAGE_EMAIL = "create_change_eamil_dlg";

    private void showChangeEmailDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // This fragment supplies the custom view and handles both buttons; the dialog passes
        // itself back, so the tag can be checked.
        builder.setTitleRes(R.string.change_email_address).setCustomView(this).setPositiveButtonRes(R.string.confirm, this)
                .setNegativeButtonRes(R.string.Cancel, this).setCancelable(true);
        super.showDialog(builder.create(), DLG_CREATE_CHNAGE_EMAIL);
    }

    @Override
    public android.view.View getCustomView(AlertDialogFragment dialog) {
        android.view.View v = null;
        String tag = dialog.getTag();
        if (DLG_CREATE_CHNAGE_EMAIL.equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The edit layout is inflated with no parent, and its editText is found again through
            // the dialog in onPositive.
            v = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etEmailName = (EditText) v.findViewById(R.id.editText);
            etEmailName.setHint(R.string.new_email);
        }
        return v;
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        if (DLG_CREATE_CHNAGE_EMAIL.equals(tag)) {
            EditText etEmailName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String newEmail = etEmailName.getText().toString();
            // An empty entry is ignored without feedback, but the soft keyboard is hidden either
            // way.
            if (TextUtils.isEmpty(newEmail) == false) {
                if (presenter != null) {
                    presenter.changeEmail(newEmail);
                }
            }
            UiUtils2.hideSoftKeyboard(getActivity(), etEmailName);
        }
    }
}
