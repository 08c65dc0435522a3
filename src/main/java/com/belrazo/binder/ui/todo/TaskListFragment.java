package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.todo.adapter.TodoListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.ChatClientTodoEx;

public class TaskListFragment extends BaseFragment2 implements View.OnClickListener,
        BaseActivity.BackPressHandler, TodoDetailFragment.TodoLoadListener {


    private ActionBarView actionBar;

    private TodoListFragment todoListFragment;
    private TodoDetailFragment todoDetailFragment;
    private LinearLayout detailContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the inherited rootView field as well as returning it.
        rootView = inflater.inflate(R.layout.fragment_task_list, container, false);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's left text button reacts; it closes the activity with a transition.
        if (v.getId() == R.id.btn_left_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        actionBar.hideRight();
        actionBar.showLeft();
        actionBar.setTitle(R.string.My_To_Do);
        actionBar.setLeftBackText(R.string.Back);
        actionBar.setOnClickListener(this);

        setupChildFragments(savedInstanceState);

        detailContainer = (LinearLayout)view.findViewById(R.id.todo_details);
        // After the hide animation ends, the container is made invisible; showTodo makes it
        // visible again.
        todoDetailFragment.setHideAnimationCallback(new TodoDetailFragment.HideAnimationCallback() {
            @Override
            public void onEnterStart() {
            }

            @Override
            public void onExitEnd() {
                detailContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setupChildFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtils.addFragmentWithArgs(
                    getChildFragmentManager(), todoListFragment, null, R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(), R.id.todo_list_container);
        }
        // The listener is set in both branches, so showTodo is reached whether the list fragment
        // was just added or was found after recreation.
        todoListFragment.setOnOpenTodoListener(this);

        if (savedInstanceState == null) {
            todoDetailFragment = new TodoDetailFragment();
            Bundle args = new Bundle();
            args.putInt("arg_start_from_tag", 1);

            // Added hidden under a tag so that back handling, close and showTodo can find it
            // by tag.
            FragmentUtils.addHiddenFragment(
                    getChildFragmentManager(), todoDetailFragment, args, "todo_detail_fragment_tag", R.id.todo_details);
        } else {
            todoDetailFragment = (TodoDetailFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(), R.id.todo_details);
        }

        // Close from inside the detail pane hides it with the same slide-out animation as back,
        // but only while the pane is shown.
        todoDetailFragment.setActionListener(new ChatClientTodoEx.TodoDetailActionListener() {
            @Override
            public void onClose() {
                Fragment todoFragment = FragmentUtils.findFragmentByTag(getChildFragmentManager(),
                                                                  "todo_detail_fragment_tag");
                if (todoFragment != null && !todoFragment.isHidden()) {
                    FragmentUtils.hideFragmentWithAnimation(
                            getChildFragmentManager(), todoFragment, R.anim.push_bottom_out);
                }
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        // Returns true only when the detail pane was visible and has been hidden. With the pane
        // already hidden, a second back press falls through to the activity.
        boolean handled = false;
        Fragment todoFragment = FragmentUtils.findFragmentByTag(getChildFragmentManager(),
                                                                "todo_detail_fragment_tag");
        if (todoFragment != null && !todoFragment.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(
                    getChildFragmentManager(), todoFragment, R.anim.push_bottom_out);
            handled = true;
        }
        return handled;
    }

    @Override
    public void showTodo(Todo2 todo) {
        // The container is made visible first, because the exit callback left it invisible after
        // the last hide.
        detailContainer.setVisibility(View.VISIBLE);

        Fragment todoFragment = FragmentUtils.findFragmentByTag(getChildFragmentManager(),
                                                              "todo_detail_fragment_tag");
        // When no fragment is registered under the tag, the detail fragment is added with a
        // slide-in animation. Otherwise the existing hidden fragment is shown with the same
        // animation.
        if (todoFragment == null) {
            FragmentUtils.addFragmentById(
                    getChildFragmentManager(), todoDetailFragment, null, "todo_detail_fragment_tag",
                    R.id.todo_details, R.anim.push_bottom_in);
        } else {
            FragmentUtils.showFragmentWithAnimation(
                    getChildFragmentManager(), todoDetailFragment, R.anim.push_bottom_in);
        }
    }
}
