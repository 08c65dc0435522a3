/*
 * Hosts UCCallFragment for an ongoing call and passes the launching intent's extras, including
 * "call_item", to it as arguments. CallManager is marked active from onCreate until onDestroy, and
 * the back key is ignored.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.sdk.meet.model.Call;

public class UCCallActivity extends BaseActivity {
    public static Intent newIntent(Context context, Call call) {
        // FLAG_ACTIVITY_NEW_TASK allows starting this from a context that is not an activity;
        // without a call no extra is added.
        Intent intent = new Intent(context, Navigator.getActivityClass(16));
        if (call != null) {
            intent.putExtra("call_item", call);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_uc_call);
        Fragment fragment = FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.call_fragment);
        // A fragment is added only when none exists yet, so after recreation the restored fragment
        // is kept instead of a second one.
        if (fragment == null) {
            Bundle args = null;
            Intent data = super.getIntent();
            if (data != null) {
                args = data.getExtras();
            }

            fragment = UCCallFragment.newInstance();
            FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), fragment, args, R.id.call_fragment);
        }

        CallManager.getInstance().setActive(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the active flag set in onCreate.
        CallManager.getInstance().setActive(false);
    }

    @Override
    public void onBackPressed() {
        //ignore it
    }
}
