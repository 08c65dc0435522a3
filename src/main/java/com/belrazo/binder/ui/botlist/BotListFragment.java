/*
 * Shows a list of bots for the user to pick from, in one of two modes read from the fragment
 * arguments. In chat-with-bot mode, a tap on a bot goes straight to the presenter, which opens a
 * private chat with that bot. Otherwise, taps toggle check marks and the presenter tracks the
 * selection, showing the Add button while anything is checked; Add hands the chosen user ids back
 * to the calling activity as its result. The fragment is the view half of a presenter pair: it
 * creates and binds the presenter in onCreate and attaches itself once the list view exists.
 */
package com.belrazo.binder.ui.botlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.adapter.BizGroupMemberAdapter;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

public class BotListFragment extends BaseSupportFragment implements View.OnClickListener, ActionBarProvider, BotListView {
    /**
     * Captured in attachActionBar; setAddButtonVisible relies on it being set before any selection
     * is made.
     */
    protected ActionBarView actionBar;
    private BizGroupMemberAdapter adapter;
    private BotListPresenter presenter;
    /**
     * True when the arguments ask for chat-with-bot mode; it decides what a list tap does and is
     * also handed to the adapter.
     */
    private boolean chatWithBot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatWithBot = getArguments().getBoolean("key_chat_with_bot", false);
        }

        presenter = new BotListPresenterImpl();
        // bindModel must run before attachView, because the presenter only starts fetching bots
        // once its model is bound.
        presenter.bindModel(null);

        adapter = new BizGroupMemberAdapter(getActivity());
        adapter.setChatWithBot(chatWithBot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bot_list, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set before the presenter is attached, since attaching starts the bot
        // fetch whose result is pushed into this adapter through showMembers.
        getListView().setAdapter(adapter);
        presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionBar = actionbar;
                // The right-hand button starts hidden and is only shown through
                // setAddButtonVisible once at least one bot is checked.
                actionbar.setLeftBackText(R.string.Cancel);
                actionBar.setTitle(R.string.select_bot);
                actionbar.hideRight();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button leaves the picker: inside a StackFragment it pops back one level,
        // otherwise the hosting activity is finished.
        if (id == R.id.btn_left_text) {
            Fragment parent = getParentFragment();
            if (parent instanceof StackFragment) {
                ((StackFragment)parent).popFragment();
            } else {
                UiUtils2.finishWithTransition(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            if (presenter != null) {
                // The presenter does nothing here when no bot is checked.
                presenter.inviteSelected();
            }
        }
    }

    @Override
    public void showMembers(List<CheckableMember> members) {
        // Each load replaces the whole list rather than merging into it.
        adapter.clear();
        adapter.addAll(members);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);
        Object data = listView.getAdapter().getItem(position);
        if (data instanceof CheckableMember) {
            // In chat-with-bot mode a single tap picks the bot, and no check state is kept.
            if (chatWithBot) {
                if (presenter != null) {
                    presenter.inviteMember((CheckableMember) data);
                }
            } else {
                CheckableMember item = (CheckableMember) data;
                toggleMemberSelection(item);
            }
        }
    }

    private void toggleMemberSelection(CheckableMember item) {
        // The state is flipped first and read afterwards, so the presenter is told the new state:
        // tapping an unchecked bot makes it checked and calls selectMember.
        toggleCheckedState(item);
        if (presenter != null) {
            boolean checked = item.isChecked();
            if (checked) {
                presenter.selectMember(item);
            } else {
                presenter.deselectMember(item);
            }
        }
    }


    private void toggleCheckedState(CheckableMember child) {
        if (adapter == null || child == null) {
            return;
        }

        boolean checked = child.isChecked();
        child.setChecked(!checked);
        // Redraws the rows so the check mark follows the flipped state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setAddButtonVisible(boolean visible) {
        if (visible) {
            actionBar.setRightText(R.string.Add);
        } else {
            actionBar.hideRight();
        }
    }

    @Override
    public void returnInvitees(InviteesVO invitees) {
        Intent data = new Intent();
        data.putExtra(InviteesVO.TAG, invitees);
        // Returns RESULT_OK with the invitees stored under InviteesVO.TAG, for the activity that
        // started this picker.
        UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void showInvitees(InviteesVO invitees) {
        // Used in chat-with-bot mode to open a private chat with the single chosen bot.
        Navigator.navigateToNewPrivateChatDirectly(getActivity(), invitees, true);
    }
}
