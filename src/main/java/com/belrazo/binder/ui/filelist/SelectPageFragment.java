/*
 * Lets the user pick a page from a binder. It reads the binder id from its arguments, hands the
 * binder to a SelectPagePresenterImpl, and shows the folders and files that the presenter pushes
 * back through showFoldersAndFiles in a grid. Tapping a folder cell asks the presenter to open
 * that folder, and the Back text walks up to the parent folder. Tapping a preview finishes the
 * host activity with the page name as the result URI. The presenter is bound in onCreate, which
 * must come before onViewCreated attaches the view.
 */
package com.belrazo.binder.ui.filelist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.files.FileListAdapter;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.List;

public class SelectPageFragment extends PresenterFragment<SelectPagePresenter> implements View.OnClickListener, ActionBarProvider,
        FileGridAdapter.PreviewClickListener, SelectPageView, FileListAdapter.FileActionListener {
    private static final String TAG = SelectPageFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private FileGridAdapter adapter;
    private ActionBarView actionBar;
    /**
     * Stays null when no binder id argument was given, and openFolder then does nothing.
     */
    private Binder2 binder;
    /**
     * Folder currently shown. Null means the starting level, where Back leaves the fragment
     * instead of going up.
     */
    private Folder2 selectedFolder = null;
    private boolean openedAsRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments bundle was set. A missing binder_id key yields null and leaves
        // binder null.
        String binderId = getArguments().getString("binder_id", null);
        if (null != binderId) {
            binder = new Binder2();
            binder.setObjectId(binderId);
        }
        adapter = new FileGridAdapter(this, this);

        // The presenter is created and bound here, before onViewCreated calls attachView, because
        // attachView relies on the loader that bindModel creates.
        presenter = new SelectPagePresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public void onPreviewClick(FileSection preview) {
        Log.d(TAG, "onPreviewClick()");
        // Stays null for a null preview or for one without a page name, which makes the result
        // RESULT_CANCELED with an empty intent.
        String path = null;
        Intent intent = new Intent();
        if (null != preview) {
            path = preview.getPageName();
            if (!TextUtils.isEmpty(path)) {
                intent.setData(Uri.parse(path));
            }
        }

        // For example, a page name of "p1" gives RESULT_OK with the intent data set to that parsed
        // URI, while an empty name gives RESULT_CANCELED.
        UiUtils2.setResultAndFinish(getActivity(), TextUtils.isEmpty(path) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
    }

    @Override
    public void onFileCellClick(View view, int itemPos, long itemId) {
        Log.d(TAG, "onFileCellClick() begin");
        if (null == adapter) {
            return;
        }
        FileSection file = adapter.getItem(itemPos);
        // Only folder cells react, and tapping a file cell does nothing here. The cast relies on
        // folder sections wrapping a Folder2 entity.
        if (null != file && file.isFolder()) {
            openFolder((Folder2) file.getEntity());
        }
        Log.d(TAG, "onFileCellClick() end");
    }


    @Override
    public void onItemMenuClick(View view, int itemPos, long itemId) {

    }

    @Override
    public void onItemDoubleTap(View view, int itemPos, long itemId) {

    }

    @Override
    public void onItemLongClick(View view, int itemPos, long itemId) {
    }

    @Override
    public void onItemCheckChanged(View view, int itemPos, long itemId, boolean isChecked) {
    }

    @Override
    public void onHeaderClick(int itemPos) {

    }

    @Override
    public void onHeaderLongClick(int itemPos) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.rootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return super.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                super.getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Headers take a whole row and other cells take one column. With 3 columns, a header spans
        // 3 and each thumbnail spans 1. If the adapter is null, every position spans the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (null == adapter || adapter.isHeaderPosition(position)) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Attached last, so the presenter's first showFoldersAndFiles call reaches an adapter that
        // is already set on the RecyclerView.
        this.presenter.attachView(this);
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean rootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView view) {
                view.setTitle(R.string.Select_Page);
                // The root-view flag and the action bar are kept only once the host attaches the
                // bar.
                SelectPageFragment.this.openedAsRoot = rootView;
                SelectPageFragment.this.actionBar = view;
                view.setLeftBackText(R.string.Back);
                view.setRightText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            // Inside a folder, Back opens its parent and records it as the current folder. If that
            // parent is null, the next Back pops the fragment. At the top level, Back pops the
            // fragment.
            if (null != selectedFolder) {
                openFolder(selectedFolder.getParent());
            } else {
                UiUtils2.popFragment(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            // Cancel ends the whole host activity rather than only this fragment.
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    private void openFolder(Folder2 folder) {
        // Ignored without a binder, so selectedFolder and the presenter stay unchanged when no
        // binder id was passed.
        if (null == binder) {
            return;
        }
        selectedFolder = folder;
        presenter.openFolder(folder);
    }

    @Override
    public void showFoldersAndFiles(List<Folder2> folders, List<BinderFile> files) {
        // Rebuilds the adapter from scratch: it clears it, adds each folder and then each file,
        // with null lists counting as empty. sortItems then puts the rows in display order.
        if (null != adapter) {
            adapter.clear();
            if (null != folders) {
                for (Folder2 folder : folders) {
                    adapter.addFolder(folder);
                }
            }
            if (null != files) {
                for (BinderFile file : files) {
                    adapter.addFile(file);
                }
            }
            adapter.sortItems();
        }
    }
}
