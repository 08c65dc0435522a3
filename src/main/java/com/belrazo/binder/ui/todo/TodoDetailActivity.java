package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.ChatClientTodoEx;

/**
 * TodoDetailActivity
 * shows full todo information.
 */
public class TodoDetailActivity extends BaseActivity implements View.OnClickListener, ChatClientTodoEx.TodoDetailActionListener {

    public static final String TAG = TodoDetailActivity.class.getSimpleName();

    private ActionBarView actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);

        actionBar = (ActionBarView)findViewById(R.id.action_bar);
        actionBar.hideLeft();
        actionBar.showRight();
        actionBar.setRightText(R.string.Close);
        actionBar.setOnClickListener(this);

        TodoDetailFragment todoDetailFragment =
                (TodoDetailFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Null means a fresh start. The fragment is added only when the intent carries extras;
        // without them the frame and the title stay empty. After recreation the restored fragment
        // is reused, and only its title and listener are set again.
        if (todoDetailFragment == null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                actionBar.setTitle(R.string.ToDo_Info);

                todoDetailFragment = new TodoDetailFragment();
                todoDetailFragment.setActionListener(this);
                FragmentUtils.addFragmentWithArgs(
                        getSupportFragmentManager(), todoDetailFragment, arguments, R.id.content_frame);
            }
        } else {
            actionBar.setTitle(R.string.ToDo_Info);
            todoDetailFragment.setActionListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right text button reacts.
        if (v.getId() == R.id.btn_right_text) {
            finish();
        }
    }

    @Override
    public void onClose() {
        setResult(Activity.RESULT_OK);
        finish();
    }


}
