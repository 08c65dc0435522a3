/*
 * Shows an invitation to join a business organization and lets the user join, decline or skip. The
 * organization id and name come from the fragment arguments: the name fills the invitation text
 * and the id goes to the presenter. The presenter closes the screen after either server call. When
 * the user joins with an unverified address, it asks for email verification first.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class JoinBusinessOrgFragment extends PresenterFragment<JoinBusinessOrgPresenter> implements View.OnClickListener, ActionBarProvider,
        JoinBusinessOrgView {
    public static String fragmentTag = JoinBusinessOrgFragment.class.getSimpleName();
    private String orgId;
    private String orgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new JoinBusinessOrgPresenterImpl();
        presenter.bindModel(null);
        // The arguments must be present; both values are read as strings and may be null, which
        // the presenter treats as an empty id.
        orgId = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_ID);
        orgName = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_business_org, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView tvSentEmail = (TextView) view.findViewById(R.id.tv_sent_email);
        tvSentEmail.setText(Html.fromHtml(getString(R.string.the_administrator_of_x_org_has_invited_you_to_join_the_business_edition, orgName)));
        android.view.View btnDecline = view.findViewById(R.id.decline_btn);
        btnDecline.setOnClickListener(this);
        android.view.View btnJoin = view.findViewById(R.id.join_now_btn);
        btnJoin.setOnClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(android.view.View view) {
        final int vId = view.getId();
        if (vId == R.id.decline_btn) {
            declineOrganization();
        } else if (vId == R.id.join_now_btn) {
            joinOrganization();
        } else if (vId == R.id.btn_right_text) {
            // The right-text button id maps to skip, which closes the screen without answering the
            // invitation.
            skip();
        }
    }

    public void skip() {
        UiUtils2.finishWithTransition(getActivity());
    }

    public void joinOrganization() {
        if (presenter != null) {
            presenter.joinOrganization(orgId);
        }
    }

    public void declineOrganization() {
        if (presenter != null) {
            presenter.declineOrganization(orgId);
        }
    }

    @Override
    public void showEmailVerification() {
        // The fragment's own arguments, still holding the organization name, are reused so the
        // verification screen can show that name, with 101 selecting its invitation wording.
        getArguments().putInt("extra_email_verify_from", 101);
        EmailVerificationActivity.start(getActivity(), getArguments());
    }

    @Override
    public void close() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public ActionBarCallback provideActionBar(boolean root) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView bar) {
                bar.setTitle(R.string.join_business_org);
                // The left action-bar button is hidden, leaving Skip on the right.
                bar.hideLeft();
                bar.setRightText(R.string.Skip);
            }
        };
    }
}
