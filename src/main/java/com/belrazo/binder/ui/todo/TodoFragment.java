package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.todo.adapter.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoFragment extends BaseFragment2 {
    private static final String TAG = TodoFragment.class.getSimpleName();
    private TodoListFragment todoListFragment;
    private AddTodoFragment todoCreationFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments and the parcel must be non-null. Parcels.unwrap turns the parcel back into
        // the view item before it is converted to a binder.
        Userboard userBinder =
                ((UserBinderViewItem) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).
                        toUserBinder();

        Log.i(TAG,"onViewCreated==" + todoListFragment);
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            Log.i(TAG,"onViewCreated,savedInstanceState is null,mTodoListFragment=" + todoListFragment);
            FragmentUtils.addFragmentWithArgs(getChildFragmentManager(), todoListFragment,
                    getArguments(), R.id.todo_list_container);

            // Access is checked only on a fresh start. After recreation, whether the form exists
            // depends on what the fragment manager restored.
            if (userBinder.hasFullAccess()) {
                todoCreationFragment = new AddTodoFragment();
                FragmentUtils.addFragmentWithArgs(getChildFragmentManager(), todoCreationFragment,
                        getArguments(), R.id.todo_creation_container);
            }
        } else {
            Log.i(TAG,"onViewCreated,savedInstanceState is not null, mTodoListFragment=" + todoListFragment);

            todoListFragment = (TodoListFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            todoCreationFragment = (AddTodoFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }

        // Null when the user lacked full access on creation, in which case the sort link is
        // skipped.
        if (todoCreationFragment != null) {
            todoCreationFragment.setSortClickListener(todoListFragment);
        }
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public TodoListFragment getTodoListFragment() {
        Log.i(TAG,"getTodoListFragment==" + todoListFragment);
        return todoListFragment;
    }
}
