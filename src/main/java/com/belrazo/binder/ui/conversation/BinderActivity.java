/*
 * Shows one binder conversation fragment in R.id.binder_container. It reuses the fragment that the
 * fragment manager already holds, unless the intent's "UserBinderVO" extra differs from that
 * fragment's binder. A new intent is stored and the activity is recreated, so onCreate runs that
 * comparison again. Back presses go to the fragment first.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

import org.parceler.Parcels;

public class BinderActivity extends BaseActivity {

    private BinderConversationFragment binderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_conversation);

        // After recreation the fragment manager may already hold the fragment, so it is looked up
        // before anything new is made.
        binderFragment = (BinderConversationFragment)
                FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.binder_container);

        boolean isNewBinder = false;

        Intent i = getIntent();
        if (i != null) {
            UserBinderViewItem oldBinderVO = null;
            if (binderFragment != null) {
                oldBinderVO = binderFragment.getUserBinderVO();
            }
            UserBinderViewItem newBinderVO = Parcels.unwrap(i.getParcelableExtra("UserBinderVO"));
            // The fragment is kept when none existed or it shows the same binder. For example, old
            // binder A with new binder B leads to a replace.
            if (oldBinderVO == null || oldBinderVO.equals(newBinderVO)) {
                // need not recreate binder fragment
                isNewBinder = false;
            } else {
                isNewBinder = true;
            }
        }

        if (binderFragment == null || isNewBinder) {

            // The cast requires BinderFragment to be a BinderConversationFragment.
            binderFragment =
                    (BinderConversationFragment) Fragment.instantiate(this, BinderFragment.class.getName());

            Bundle args = new Bundle();
            // All intent extras, including UserBinderVO, become the fragment's arguments.
            if (i != null && i.getExtras() != null) {
                args.putAll(i.getExtras());
            }

            // Replace swaps out the fragment of the other binder, while add is used when the
            // container was empty.
            if (isNewBinder) {
                FragmentUtils.replaceFragmentById(getSupportFragmentManager(),
                        binderFragment,
                        args,
                        "binder_fragment",
                        R.id.binder_container);
            } else {
                FragmentUtils.addFragmentToContainer(getSupportFragmentManager(),
                        binderFragment,
                        args,
                        "binder_fragment",
                        R.id.binder_container);
            }

        }
    }

    public static Intent createIntent(Context context) {
        // The target activity class comes from Navigator rather than being fixed here.
        Intent intent = new Intent(context, Navigator.getActivityClass(0));
        if (context instanceof Application) {
            // In order to start an Activity from outside of an Activity, we need a new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the intent makes getIntent in the recreated onCreate see the new extras.
        super.setIntent(intent);

        super.recreate();
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the press when handleBackPress returns true; otherwise the default
        // back handling runs.
        if (binderFragment == null || !binderFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
