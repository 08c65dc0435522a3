package com.belrazo.binder.ui.todo.detail.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.todo.detail.BaseTodoDetailFragment;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TaskCommentEditFragment extends BaseTodoDetailFragment<CommentEditPresenter> implements
        View.OnClickListener, ActionBarProvider, CommentEditView {

    private EditText noteEdit;
    private TextView noteText;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.presenter = new CommentEditPresenterImpl();
        this.presenter.bindModel(todo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noteEdit = (EditText) view.findViewById(R.id.et_comment);
        noteText = (TextView) view.findViewById(R.id.tv_comment);
        if (canWrite && !todo.isCompleted()) {
            if (noteEdit != null) {
                String note = todo.getNote();
                if (TextUtils.isEmpty(note)) {
                    noteEdit.requestFocus();
                } else {
                    noteEdit.setText(note);
                    // Places the cursor after the prefilled note.
                    noteEdit.setSelection(note.length());
                    // move focus to the root first, then back to the edit field
                    rootView.requestFocus();
                    noteEdit.requestFocus();
                }
            }
            ((ViewSwitcher) view).setDisplayedChild(1);
        } else {
            noteText.setText(todo.getNote());
            ((ViewSwitcher) view).setDisplayedChild(0);
        }
        // Attached only after the views are set up.
        presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Add_description);
                actionbar.setLeftText(R.string.Close);
                actionbar.setRightTextBold(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (canWrite && !todo.isCompleted()) {
                String newNote = noteEdit.getText().toString().trim();
                String todoNote = todo.getNote();

                // if note changed, commit the change , otherwise just quit
                if(!TextUtils.equals(newNote, todoNote)) {
                    // The screen closes only from the presenter's success callback; on error it
                    // stays open and shows the message.
                    presenter.updateNote(newNote);
                } else {
                    close();
                }
            } else {
                close();
            }
        } else if (id == R.id.btn_left_text) {
            close();
        }
    }

    @Override
    public void close() {
        // Finishes the hosting activity rather than popping this fragment.
        UiUtils2.finishWithTransition(getActivity());
    }
}
