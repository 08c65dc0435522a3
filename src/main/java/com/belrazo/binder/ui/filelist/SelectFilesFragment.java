/*
 * Screen for choosing files inside one binder, browsing its folders in a vertical list in select
 * mode. onCreate builds a Binder2 from the "binder_id" argument and binds the presenter.
 * onViewCreated sets up the list and attaches the presenter, which then pushes each folder level's
 * contents into showFoldersAndFiles. Folder taps, Back and the action bar move currentFolder up
 * and down through openFolder, which asks the presenter to reload. Once something is checked the
 * right action bar button appears; pressing it hands the checked rows and the fragment arguments
 * to the presenter and closes the screen.
 */
package com.belrazo.binder.ui.filelist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.files.FileItemViewHolder;
import com.belrazo.binder.ui.files.FileListAdapter;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

public class SelectFilesFragment extends PresenterFragment<SelectFilesPresenter>
        implements View.OnClickListener, BaseActivity.BackPressHandler, ActionBarProvider, SelectFilesView,
        FileListAdapter.FileActionListener, DividerItemDecoration.DividerFilter {

    private ActionBarView actionBar;
    private RecyclerView recyclerView;
    /**
     * Adapter from the file-picker package, not the FileListAdapter imported for its listener
     * interface.
     */
    private com.belrazo.binder.ui.filepicker.filelist.FileListAdapter adapter;
    /**
     * Glide request built once in onViewCreated and given to the adapter for its thumbnails.
     */
    private RequestBuilder<Drawable> imageRequest;

    private Binder2 binder;
    private Folder2 currentFolder = null;
    /**
     * Whether the action bar was attached as the root view; only then does openFolder swap the
     * left button between Cancel and Back.
     */
    private boolean openedAsRoot;

    /**
     * getArguments() must not be null here. Without a "binder_id" argument, binder stays null, the
     * presenter is bound to null, and openFolder never navigates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binder = new Binder2();
            binder.setObjectId(binderId);
        }
        presenter = new SelectFilesPresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRequestFrom();
    }

    /**
     * Only folder rows react to a tap here; other rows do nothing.
     */
    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter != null) {
            FileSection file = adapter.getItem(position);
            if (file != null && file.isFolder()) {
                openFolder((Folder2) file.getEntity());
            }
        }
    }

    /**
     * updateSelection returns the selection after this change. The bold "Select" button shows
     * while it is non-empty and hides once it empties.
     */
    @Override
    public void onItemCheckChanged(View view, int position, long id, boolean checked) {
        boolean hasSelected = false;
        if (adapter != null) {
            if (!adapter.updateSelection(position, checked).isEmpty()) {
                hasSelected = true;
            }
        }
        if (actionBar != null) {
            if (hasSelected) {
                actionBar.setRightTextBold(R.string.Select);
            } else {
                actionBar.hideRight();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, long id) {
    }

    @Override
    public void onItemMenuClick(View view, int position, long id) {
    }

    @Override
    public void onItemDoubleTap(View view, int position, long id) {
    }

    @Override
    public void onHeaderClick(int position) {
    }

    @Override
    public void onHeaderLongClick(int position) {
    }

    /**
     * The left button's tag, set in provideActionBar or openFolder, decides its meaning. "back"
     * goes to the parent folder, or pops this fragment at the top level. "cancel" ends the
     * activity with RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            String action = (String) v.getTag();
            if ("back".equals(action)) {
                if (currentFolder != null) {
                    openFolder(currentFolder.getParent());
                } else {
                    UiUtils2.popFragment(getActivity());
                }
            } else if ("cancel".equals(action)) {
                UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
            }
        } else if (id == R.id.btn_right_text) {
            submitSelection();
        }
    }


    /**
     * The presenter posts the selection before the screen closes. Nothing is sent while the
     * adapter has not been created.
     */
    private void submitSelection() {
        if (adapter != null) {
            List<FileSection> results = adapter.getSelectedItems();
            presenter.submitActions(results, getArguments());
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    @Override
    public ActionBarCallback provideActionBar(final boolean isRootView) {
        // A root view offers Cancel and a pushed view offers Back. The right button starts hidden
        // and appears only after a check in onItemCheckChanged.
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                openedAsRoot = isRootView;
                actionBar = actionbar;
                actionBar.setTitle(R.string.Select_Files);
                if (isRootView) {
                    actionBar.setLeftTextWithTag(R.string.Cancel, "cancel");
                } else {
                    actionBar.setLeftBackButton("back", R.string.Back);
                }
                actionBar.hideRight();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // No disk cache, center-cropped, with the unknown-file drawable until the image arrives,
        // then a cross-fade.
        imageRequest = Glide.with(BinderAppDelegate.getAppContext()).asDrawable().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .centerCrop()
                .placeholder(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());
        // Clearing Glide targets on recycled rows cancels their loads, so a late image cannot land
        // in a reused row.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileItemViewHolder itemHolder = (FileItemViewHolder) holder;
                if (itemHolder != null) {
                    if (itemHolder.thumbnailView != null) {
                        Glide.with(BinderAppDelegate.getAppContext()).clear(itemHolder.thumbnailView);
                    }
                    if (itemHolder.iconView != null) {
                        Glide.with(BinderAppDelegate.getAppContext()).clear(itemHolder.iconView);
                    }
                }
            }
        });
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        DividerItemDecoration decor = new DividerItemDecoration(BinderAppDelegate.getAppContext(), null);
        decor.setVisibilityFilter(this);
        recyclerView.addItemDecoration(decor);
        recyclerView.setLayoutManager(layout);
        adapter = new com.belrazo.binder.ui.filepicker.filelist.FileListAdapter(this, imageRequest);
        adapter.setSelectMode(true);
        recyclerView.setAdapter(adapter);

        View container = view.findViewById(R.id.bottom_container);
        container.setVisibility(View.GONE);

        // Attached last, after the adapter exists, because showFoldersAndFiles ignores calls while
        // the adapter is null.
        presenter.attachView(this);
    }

    /**
     * Dividers are drawn only for file rows; headers and folders get none.
     */
    @Override
    public boolean shouldDrawDivider(RecyclerView parent, int position, long id) {
        if (adapter != null) {
            FileSection file = adapter.getItem(position);
            if (file != null) {
                if (!file.isFoldersHeader()
                        && !file.isFilesHeader()
                        && !file.isFolder())
                    return true;
            }
        }
        return false;
    }

    /**
     * Consumes Back only inside a folder, moving to its parent. At the top level it returns false,
     * so the activity handles Back.
     */
    @Override
    public boolean handleBackPress() {
        boolean consumed = false;
        if (currentFolder != null) {
            consumed = true;
            openFolder(currentFolder.getParent());
        }
        return consumed;
    }

    /**
     * Does nothing when no binder id was given. A null folder means the top level. If the fragment
     * is not the root view, the left button stays Back as set in provideActionBar.
     */
    private void openFolder(Folder2 folder) {
        if (binder != null) {
            currentFolder = folder;
            if (openedAsRoot && actionBar != null) {
                if (folder != null) {
                    actionBar.setLeftBackButton("back", R.string.Back);
                } else {
                    actionBar.setLeftTextWithTag(R.string.Cancel, "cancel");
                }
            }
            presenter.setCurrentFolder(folder);
        }
    }

    private String getRequestFrom() {
        return super.getArguments() == null ? null : super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Rebuilds the whole list: clears it, keeps select mode on, adds folders then files, and skips
     * a null list. It sorts once at the end.
     */
    @Override
    public void showFoldersAndFiles(List<Folder2> sortedFolders, List<BinderFile> sortedFiles) {
        if (null != adapter) {
            adapter.clearItems();
            adapter.setSelectMode(true);
            if (sortedFolders != null) {
                for (Folder2 folder : sortedFolders) {
                    adapter.addFolder(folder);
                }
            }
            if (sortedFiles != null) {
                for (BinderFile file : sortedFiles) {
                    adapter.addFile(file);
                }
            }
            adapter.sortItems();
        }
    }
}
