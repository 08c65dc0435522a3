// Stand-in for an unidentified local file-chooser library (named net.a.a in the code): a fragment that browses shared storage and picks several files.
package net.a.a;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FileChooserFragment extends Fragment {

    /** Told each time the selection changes. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<FileItem> files);
    }

    /** The browsed folder and the selection; null until the fragment is created. */
    protected FileListController controller;
    /** True while the list view is not shown, so back presses are not taken as folder moves. */
    protected boolean listHidden = true;

    private OnSelectionChangedListener listener;
    private ListView listView;
    private ArrayAdapter<FileItem> adapter;
    private final List<FileItem> entries = new ArrayList<>();

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new FileListController(this, Environment.getExternalStorageDirectory());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = entries.get(position);
                if (item.directory) {
                    controller.open(item);
                } else {
                    controller.toggle(item);
                    listView.setItemChecked(position, controller.isSelected(item));
                }
            }
        });
        listHidden = false;
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        listHidden = true;
        listView = null;
        super.onDestroyView();
    }

    void refresh() {
        entries.clear();
        entries.addAll(controller.entries());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            for (int i = 0; i < entries.size(); i++) {
                listView.setItemChecked(i, controller.isSelected(entries.get(i)));
            }
        }
    }

    void selectionChanged(ArrayList<FileItem> files) {
        if (listener != null) {
            listener.onSelectionChanged(files);
        }
    }
}
