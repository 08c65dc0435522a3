package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TodoDetailDefaultFragment extends TodoDetailFragment {
    private ActionBarView actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_task_details_default,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.ToDo_Info);
        actionBar.hideLeft();
        actionBar.showRight();
        actionBar.setRightText(R.string.Close);
        // Clicks on the action bar come back to this fragment's onClick.
        actionBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the right text button, labelled Close, is handled here. Every other click goes to
        // the parent fragment.
        if (v.getId() == R.id.btn_right_text) {
            closeScreen();
        } else {
            super.onClick(v);
        }
    }
}
