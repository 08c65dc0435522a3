/*
 * Lists the meeting's dial-in entries so the user can pick a region, and returns the pick to the
 * caller. The current location and number come in through the fragment arguments and go to
 * PhoneNumberAdapter to mark the current row. A RegionPresenterImpl lives from onCreate to
 * onDestroy. It is attached in onViewCreated, after the adapter exists, and fills the adapter
 * through showNumbers. Tapping a row finishes the activity with RESULT_OK and the entry's values
 * under the keys DialInFragment reads.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MeetSdk;

import java.util.List;

public class RegionSelectFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, RegionView {

    private final static String TAG = RegionSelectFragment.class.getSimpleName();

    private String location;
    private String number;

    private ListView listView;
    private PhoneNumberAdapter adapter;

    private RegionPresenter presenter;

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {

        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.country_or_region);
                actionbar.hideLeft();
                actionbar.setRightText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; the keys match those DialInFragment puts, and an absent
        // key gives null.
        location = (String) getArguments().get("extra_key_location");
        number = (String) getArguments().get("extra_key_number");
        presenter = new RegionPresenterImpl();
        presenter.init(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        // Built before attachView so that showNumbers finds an adapter. Each view rebuild gets a
        // fresh adapter, so reattaching does not stack duplicate rows.
        adapter = new PhoneNumberAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showNumbers(List<MeetSdk.SessionInfo> numbers) {
        if (adapter != null) {
            // Appends to whatever the adapter already holds.
            adapter.addAll(numbers);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.btn_right_text: {
                close();
                break;
            }
        }
    }

    private void close() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MeetSdk.SessionInfo number = adapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // sessionUrl travels as the location and sessionName as the number, the same pairing
        // DialInPresenterImpl uses for the default entry.
        bundle.putString("extra_key_location", number.sessionUrl);
        bundle.putString("extra_key_number", number.sessionName);
        intent.putExtras(bundle);
        UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, intent);
    }
}
