package com.belrazo.binder.ui.pageview.sign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the signees in signing order. Tapping a signee moves it one place up; Done hands the new
 * order to the listener.
 */
public class SigneeReorderDialog extends DialogFragment {

    public interface SigneeReorderListener {
        void onSigneesReordered(List<Signee> signees);
    }

    private final List<Signee> signees = new ArrayList<Signee>();
    private SigneeReorderListener listener;
    private ArrayAdapter<String> adapter;

    public void setSignees(List<Signee> signees) {
        this.signees.clear();
        this.signees.addAll(signees);
    }

    public void setOnSigneeReorderListener(SigneeReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        refreshNames();

        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    signees.add(position - 1, signees.remove(position));
                    refreshNames();
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(listView)
                .setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSigneesReordered(new ArrayList<Signee>(signees));
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    private void refreshNames() {
        adapter.clear();
        for (Signee signee : signees) {
            adapter.add(NameUtils.getDisplayName(signee.getActor()));
        }
        adapter.notifyDataSetChanged();
    }
}
