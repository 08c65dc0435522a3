/*
 * Shows a confirmation screen asking whether to start a private chat with one user, then navigates
 * into a new private chat. onCreate unwraps the EntityVO passed under the "vo" argument, keeps a
 * Contact for the action-bar title, and binds a fresh StartChatPresenterImpl to the same value.
 * onViewCreated attaches this fragment, which makes the presenter call showUser at once. Tapping
 * the start button calls startChat, which hands the invitee list back through showInvitees for
 * navigation.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class StartChatFragment extends PresenterFragment<StartChatPresenter> implements View.OnClickListener, ActionBarProvider, StartChatView {
    private MXAvatarImageView mAvatar;
    private TextView mInfoView;
    private Contact mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "vo" argument is expected, since the presenter builds its Contact from the value's
        // ids in bindModel.
        EntityVO VO = null;
        if (super.getArguments() != null) {
            VO = Parcels.unwrap(super.getArguments().getParcelable("vo"));
        }
        if (VO != null) {
            // This Contact is used only for the action-bar title; the presenter builds its own
            // from the same ids.
            mUser = new Contact(VO.getObjectId(), VO.getItemId());
        }
        presenter = new StartChatPresenterImpl();
        presenter.bindModel(VO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAvatar = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        mInfoView = (TextView) view.findViewById(R.id.info_tv);
        view.findViewById(R.id.start_chat_btn).setOnClickListener(this);
        // Attaching happens here, after the views are found, because the presenter calls showUser
        // immediately, and that writes to mAvatar and mInfoView.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootFragment) {
        // Without a user the bar keeps its existing title; the right button reads Cancel and the
        // left Back.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                if (mUser != null) {
                    actionbar.setTitle(NameUtils.getUserName(mUser));
                }
                actionbar.setRightText(R.string.Cancel);
                actionbar.setLeftBackText(R.string.Back);
            }
        };
    }

    @Override
    public void showInvitees(InviteesVO info, Contact contact) {
        Navigator.navigateToNewPrivateChat(getActivity(), info);
    }

    @Override
    public void showUser(Contact info) {
        // A null contact clears the avatar but leaves the info text untouched.
        if (info == null) {
            mAvatar.setAvatarOrInitial(null, null);
        } else {
            String picture = info.getPicture4x();
            // With no picture URL only initials are passed; otherwise the picture is passed along
            // with the initials.
            if (TextUtils.isEmpty(picture)) {
                mAvatar.setAvatarOrInitial(null, NameUtils.getNameInitials(info));
            } else {
                mAvatar.setAvatarOrInitial(picture, NameUtils.getNameInitials(info));
            }
            String name = NameUtils.getUserName(info);
            mInfoView.setText(getString(R.string.do_you_want_to_start_chatting_with_x_now, name));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_chat_btn) {
            if (presenter != null) {
                presenter.startChat();
            }
        } else if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        }
    }
}
