/*
 * Hosts a single full-screen TaskListFragment with the stack activity's action bar hidden, and
 * offers each back press to that fragment before handling it itself.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {

    private TaskListFragment taskListFragment;

    @Override
    protected boolean isFullscreenForced() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setVisibility(View.GONE);
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        // On a fresh start the fragment is created and shown under a tag. After recreation it is
        // looked up by the same tag, so it is not added a second time.
        if (savedInstanceState == null) {
            taskListFragment = new TaskListFragment();
            super.showFragment(taskListFragment, "tag_task_list");
        } else {
            taskListFragment = (TaskListFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // The default back handling runs only when the fragment is absent or reports that it did
        // not use the press.
        if (taskListFragment != null) {
            handled = taskListFragment.handleBackPress();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

}
