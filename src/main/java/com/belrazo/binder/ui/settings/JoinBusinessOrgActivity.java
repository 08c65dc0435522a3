/*
 * Hosts JoinBusinessOrgFragment in a stack activity for one organization given by id and name.
 * start() puts both into the intent under ARG_ORG_ID and ARG_ORG_NAME. On first creation those
 * extras become the fragment's arguments and the fragment is shown under its tag. After recreation
 * the existing fragment is found by the same tag rather than created again.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class JoinBusinessOrgActivity  extends MXStackActivity{
    private static final String TAG = JoinBusinessOrgActivity.class.getSimpleName();

    private JoinBusinessOrgFragment orgFragment;
    /**
     * Extras keys. Because the whole extras Bundle becomes the fragment arguments, the fragment
     * sees the values under these same keys.
     */
    public static String ARG_ORG_NAME = "arg_org_name";
    public static String ARG_ORG_ID = "arg_org_id";
    public static void start(Context context, String orgId, String orgName){
        Intent i = new Intent(context, JoinBusinessOrgActivity.class);
        i.putExtra(ARG_ORG_NAME,orgName);
        i.putExtra(ARG_ORG_ID,orgId);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initPrimaryFragment(Bundle savedInstanceState) {
        // A new fragment is built only on first creation, and a restored activity reuses the one
        // already added.
        if (savedInstanceState == null) {
            orgFragment = (JoinBusinessOrgFragment) Fragment.instantiate(this, JoinBusinessOrgFragment.class.getName(), getIntent().getExtras());
            super.showFragment(orgFragment, JoinBusinessOrgFragment.fragmentTag);
        } else {
            orgFragment = (JoinBusinessOrgFragment) super.findFragmentByTag(JoinBusinessOrgFragment.fragmentTag);
        }
    }
}
