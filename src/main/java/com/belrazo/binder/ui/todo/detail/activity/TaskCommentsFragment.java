package com.belrazo.binder.ui.todo.detail.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.adapter.ParticipantFilterAdapter;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.todo.detail.BaseTodoDetailFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskCommentsFragment extends BaseTodoDetailFragment<CommentPresenter> implements
        View.OnClickListener, View.OnLongClickListener, ActionBarProvider, CommentView {
    private static final String TAG = TaskCommentsFragment.class.getSimpleName();

    private ListView commentList;
    private ActivityFeedAdapter adapter;

    private View sendLayout;
    private EmojiconAutoMentionedTextView commentInput;

    /**
     * Mention suggestions for the comment input, created empty in onCreate and refilled by
     * showMembers.
     */
    private ParticipantFilterAdapter mAutoMentionedAdapter;

    @Override
    public void onCreate(Bundle saveInstance) {
        Log.d(TAG, "onCreate");
        super.onCreate(saveInstance);
        mAutoMentionedAdapter = new ParticipantFilterAdapter<>(getActivity(),
                new ArrayList<>());

        presenter = new CommentPresenterImpl();
        presenter.bindModel(todo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean isKeyboardOpenRequested() {
        // True only when the arguments exist and carry openKeyboard set to true; missing arguments
        // count as false.
        return super.getArguments() != null && super.getArguments().getBoolean("openKeyboard", false);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        commentList = (ListView) view.findViewById(android.R.id.list);
        commentList.setDivider(null);

        boolean hasFeeds = false;
        List<Feed> feeds = null;
        if (!hasFeeds) {
            feeds = new ArrayList<>();
        }
        // The adapter starts with an empty list, and feeds arrive later through showFeeds once the
        // presenter's request completes.
        adapter = new ActivityFeedAdapter(feeds, getActivity(), this);
        commentList.setAdapter(adapter);

        final Button btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        commentInput = view.findViewById(R.id.edt_send_comment);
        commentInput.setAdapter(mAutoMentionedAdapter);
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMention(CharSequence prefix) {
                if (mAutoMentionedAdapter != null) {
                    mAutoMentionedAdapter.setFilterPrefix(prefix.toString());
                }
            }
        });
        // Shows the send button only while the input holds text, so an empty box cannot be sent by
        // tapping it; sendComment also ignores empty text.
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (btnSend != null) {
                    btnSend.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendLayout = view.findViewById(R.id.layout_send_comment);
        // canWrite comes from the base fragment, and without write access the whole input row is
        // hidden.
        sendLayout.setVisibility(canWrite ? View.VISIBLE : View.GONE);

        // Must come last, because attachView calls showMembers at once and showFeeds later, and
        // these use mAutoMentionedAdapter and adapter, both set up above.
        presenter.attachView(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so commentInput is already bound when focus is requested.
        if (isKeyboardOpenRequested()) {
            commentInput.requestFocus();
            UiUtils.setAdjustResizeInput(getActivity());
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Locked on resume and released on pause, so the lock holds only while the fragment is in
        // the foreground.
        UiUtils.lockOrientation(true, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.lockOrientation(false, getActivity());
    }

    @Override
    public ActionBarCallback provideActionBar(boolean hasDrawerToggle) {
        // Hides the left action and shows a Close text on the right; onClick finishes the activity
        // when the btn_right_text view is clicked.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Close);
                actionbar.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            UiUtils2.finishWithTransition((getActivity()));
        }
    }

    private void sendComment() {
        if (commentInput != null) {
            String comment = commentInput.getText().toString();
            if (!comment.isEmpty()) {
                if (todo != null) {
                    presenter.createComment(comment);
                    commentInput.setText("");
                    UiUtils2.hideSoftKeyboard(commentInput.getContext(), commentInput);
                }
            }
        }

    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        adapter.setFeeds(feeds);
    }

    @Override
    public void showMembers(List<BinderMember> members) {
        if (mAutoMentionedAdapter != null) {
            // Change notifications are paused during the rebuild and sent once by
            // notifyDataSetChanged at the end, instead of once per add.
            mAutoMentionedAdapter.setNotifyOnChange(false);
            mAutoMentionedAdapter.clear();
            if (members != null) {
                // Null entries are removed from the caller's own list through the iterator, not
                // just skipped.
                Iterator<BinderMember> iterator = members.iterator();
                while (iterator.hasNext()) {
                    BinderMember user = iterator.next();
                    if (user == null) {
                        iterator.remove();
                        continue;
                    }
                    // A team is added as one entry, then each of its non-null members other than
                    // the current user is added after it. A plain member is added only if it is
                    // not the current user. For example, [team T with members me and Bob, Carol,
                    // me] yields T, Bob, Carol.
                    if (user.isTeam()) {
                        mAutoMentionedAdapter.add(user);
                        UserGroup team = user.getGroup();
                        if (team != null) {
                            List<Team> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                Iterator<Team> iteratorTeam = teamMembers.iterator();
                                while (iteratorTeam.hasNext()) {
                                    Team t = iteratorTeam.next();
                                    if (t != null && !t.isMyself()) {
                                        mAutoMentionedAdapter.add(t);
                                    }
                                }
                            }
                        }
                    } else if (!user.isMyself()) {
                        mAutoMentionedAdapter.add(user);
                    }
                }
            }
            mAutoMentionedAdapter.notifyDataSetChanged();
        }

    }

    // Only the current user's own comments can be changed, and only within 30 minutes of creation.
    private boolean isEditableComment(ChatMessage comment) {
        if (comment != null) {
            // Ownership compares the actor's user id with the signed-in SDK user id. With the
            // 1800000 ms limit, a comment created 29 minutes ago (1740000 ms) is editable and one
            // from 31 minutes ago (1860000 ms) is not.
            boolean isMine = TextUtils.equals(comment.getActor().getUserId2(), SdkProvider.getInstance().getUserId());
            long currentTime = System.currentTimeMillis();
            if (isMine && (currentTime - comment.getCreatedTime()) <= 1800000L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        PopupMenu popupMenu = new PopupMenu(this.getContext(), view);
        // The long-pressed row carries its ChatMessage as the view tag. Edit and Delete are added
        // only when that comment is editable, so for other comments the menu shows no items.
        final ChatMessage binderComment = (ChatMessage) view.getTag();
        if (isEditableComment(binderComment)) {
            popupMenu.getMenu().add(0, Menu.FIRST, 0, R.string.Edit);
        }
        if (isEditableComment(binderComment)) {
            popupMenu.getMenu().add(0, Menu.FIRST + 1, 0, R.string.Delete);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Menu.FIRST is Edit and Menu.FIRST + 1 is Delete, matching the ids used when the
                // items were added.
                if (item.getItemId() == Menu.FIRST) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View layout = inflater.inflate(R.layout.dialog_with_edit, null);
                    final EditText etComment = (EditText) layout.findViewById(R.id.editText);
                    // The dialog opens with the current text. Done sends whatever text is in the
                    // box to updateComment, and Cancel only hides the keyboard.
                    etComment.setText(binderComment.getText());
                    builder.setView(layout);
                    // Add action button
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UiUtils2.hideSoftKeyboard(getActivity(), etComment);
                            String updatedTxet = etComment.getText().toString();
                            if (presenter != null) {
                                presenter.updateComment(binderComment, updatedTxet);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UiUtils2.hideSoftKeyboard(getActivity(), etComment);
                        }
                    });


                    Dialog dlg = builder.create();
                    Window window = dlg.getWindow();
                    // Asks for the soft keyboard to appear with the dialog so the text can be
                    // edited at once.
                    window.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dlg.show();
                } else if (item.getItemId() == Menu.FIRST + 1) {
                    if (presenter != null) {
                        // Deletion is sent at once, with no confirmation step.
                        presenter.deleteComment(binderComment);
                    }
                }
                return true;
            }
        });
        popupMenu.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

}
