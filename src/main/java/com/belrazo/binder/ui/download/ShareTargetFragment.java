package com.belrazo.binder.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the user's binders for what was shared; the one tapped goes back to the caller as
 * "extra_open_in_binder", which opens it and posts the pending URIs there.
 */
public class ShareTargetFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = ShareTargetFragment.class.getSimpleName();

    private final List<Userboard> binders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private UserBinderManager binderManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binderManager = new UserBinderManager();
        binderManager.subscribeBinders(false, new AsyncCallbacks.Callback<Collection<Userboard>>() {
            @Override
            public void onCompleted(Collection<Userboard> result) {
                binders.clear();
                adapter.clear();
                if (result != null) {
                    for (Userboard binder : result) {
                        binders.add(binder);
                        adapter.add(BinderUiUtils.getUserBinderTitle(binder));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (binderManager != null) {
            binderManager.refresh();
            binderManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(binders.get(position));
        Intent data = new Intent();
        data.putExtra("extra_open_in_binder", Parcels.wrap(vo));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
