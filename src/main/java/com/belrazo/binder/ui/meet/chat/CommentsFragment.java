/*
 * Hosts the live chat screen, made of a comment list, a text box and a send button, and acts as
 * the CommentsView for a CommentsPresenterImpl. The presenter is created and subscribed to the
 * event bus in onCreate and torn down in onDestroy. It is attached in onViewCreated and detached
 * in onDestroyView, so one presenter can outlive several view instances. Messages pushed by the
 * presenter are added to or removed from a CommentAdapter, and typed text goes back out through
 * presenter.sendMessage.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.meetsdk.MeetParticipant2;

import java.util.List;

public class CommentsFragment extends BaseSupportFragment implements View.OnClickListener, View.OnLongClickListener, CommentsView {

    private Listener listener;

    private CommentsPresenter presenter;
    private EditText input;
    private CommentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindModel registers the presenter on the event bus, which destroy in onDestroy undoes.
        presenter = new CommentsPresenterImpl();
        presenter.bindModel(null);
    }

    @Override
    public void onDestroy() {
        UiUtils.hideKeyboard(getActivity(), getView());
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the inherited contentView field and returned as the fragment's root view.
        contentView = inflater.inflate(R.layout.fragment_live_chat, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No dividers between records.
        super.getListView().setDivider(null);

        // The adapter must exist before attachView below, because attachView immediately calls
        // showMessages, which uses adapter without a null check.
        adapter = new CommentAdapter(this.getContext());

        super.getListView().setAdapter(adapter);

        super.getListView().setOnCreateContextMenuListener(contextMenuListener);

        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        input = (EditText) view.findViewById(R.id.et_comments);
        // The send button is visible only while the box holds at least one character; clearing the
        // box after a send hides it again.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasContent = !TextUtils.isEmpty(s);
                if (btnSend != null) {
                    btnSend.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Attached last so that the list, adapter and input are ready when the presenter pushes
        // the current messages.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching clears the presenter's view reference, so bus events arriving before the next
        // onViewCreated are not forwarded to this fragment.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void showMessages(List<MeetParticipant2> messages) {
        // A null or empty list changes nothing. Change notification is turned off so that the
        // loop's adds are followed by one notifyDataSetChanged call. Each item is cast to Comment,
        // so the provider must deliver Comment instances.
        if (messages != null && !messages.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (MeetParticipant2 cmt : messages) {
                adapter.add((Comment) cmt);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addMessages(List<MeetParticipant2> messages) {
        // Adds each item with whatever notify-on-change setting the adapter currently has and
        // makes no notifyDataSetChanged call of its own.
        if (adapter != null && messages != null) {
            for (MeetParticipant2 cmt : messages) {
                adapter.add((Comment) cmt);
            }
        }
    }

    @Override
    public void refreshMessages(List<MeetParticipant2> messages) {
        // Redraws the rows from the adapter's current contents; the passed list is not read.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void prependMessages(List<MeetParticipant2> messages) {
        // Removes each listed comment from the adapter, so the list shrinks by the matching
        // entries.
        if (adapter != null && messages != null) {
            for (MeetParticipant2 cmt : messages) {
                adapter.remove((Comment) cmt);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.btn_send:
                send(view);
                break;
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Consumes every long click without any further action.
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the list position of the pressed row. A null item at that position
        // ends handling and returns false.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Comment talk = (Comment) super.getListView().getItemAtPosition(menuInfo.position);
        if (null == talk) {
            return false;
        }

        // The menu item's order, not its id, picks the action. Order 0 copies the comment's text
        // to the clipboard, and every other order only reaches the superclass.
        switch (item.getOrder()) {
            case 0:
                // copy text
                ClipboardUtils.copyToClipboard(getContext(), talk.getText());
                break;
        }

        return super.onContextItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Private Methods
    /////////////////////////////////////////////////////////////////////////////
    private void send(View view) {
        // The keyboard is hidden even when nothing is sent, and an empty box returns before the
        // presenter is called.
        UiUtils.hideKeyboard(view.getContext(), view);
        Editable editable = input.getText();
        if (editable == null || editable.length() == 0) {
            return;
        }
        if (presenter != null) {
            presenter.sendMessage(editable.toString());
        }

        // Clearing the box after handing off the text also fires the text watcher, which hides the
        // send button.
        input.setText("");
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Comment comment = (Comment) CommentsFragment.this.getListView().getItemAtPosition(info.position);
        }
    };

    public interface Listener {
    }
}
