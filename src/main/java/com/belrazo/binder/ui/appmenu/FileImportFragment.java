/*
 * Shows the file import choices as a horizontal list and turns a tap into an import action. The
 * list is either embedded or shown as a bottom-anchored dialog, as chosen by the show_as_dialog
 * argument. A presenter is built in onCreate from the REQUEST_FROM argument and attached once the
 * list and adapter exist; it delivers entries through showItems. The presenter is detached in
 * onDestroyView and destroyed in onDestroy. On a tap, onItemClick copies the current folder into
 * the arguments, opens a photo or camera submenu for status 0 or 1, posts a close request tagged
 * 120 on the bus, and calls the ImportActionListener with an action tag and the arguments bundle.
 */
package com.belrazo.binder.ui.appmenu;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportAdapter.ItemClickListener, AddItemView {

    private RecyclerView recyclerView;
    private FileImportAdapter adapter;
    private ImportActionListener listener;
    /**
     * Set by setFolder; when non-null it is wrapped into the arguments on every tap.
     */
    private Folder2 folder = null;
    private FileImportPresenter presenter;


    /**
     * Same as the two-argument factory with showAsDialog false, so the fragment is used embedded
     * rather than as a dialog.
     */
    public static FileImportFragment newInstance(final ImportActionListener listener) {
        return newInstance(listener, false);
    }

    /**
     * The listener lives in a field rather than in the arguments bundle, so show_as_dialog is the
     * only value this factory puts in the arguments.
     */
    public static FileImportFragment newInstance(final ImportActionListener listener, boolean showAsDialog) {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", showAsDialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style has to be set here, before the dialog is created, for it to take
        // effect.
        if (isShownAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE,
                    android.R.style.Theme_Holo_Light_Dialog);
        }

        // getString returns null when the caller did not add REQUEST_FROM, since newInstance only
        // sets show_as_dialog.
        String from = super.getArguments().getString("REQUEST_FROM");
        presenter = new AddItemPresenter(BinderAppDelegate.getAppContext());
        presenter.bindModel(from);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here, once the dialog exists: 0.6 dim behind, full width,
        // height fitted to content and a transparent background.
        if (isShownAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.6f;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }

        if (recyclerView != null) {
            // Scrolls back to the first cell 600 ms after every start, so a row left scrolled
            // shows the lowest status ids again.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_import, container, false);
        // Only gravity is set at this point (bottom, horizontally centered); size and dim are
        // applied in onStart.
        if (isShownAsDialog()) {
            configureDialogWindow();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays the choices out as one scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileImportAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // The view is attached only after the adapter exists, because showItems drops entries
        // while the adapter is null.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showItems(List<StatusItem> entries) {
        // Sorts the presenter's list in place, lowest status id first, and the adapter then keeps
        // that same list object.
        Collections.sort(entries, entryComparator);
        if (adapter != null) {
            adapter.setEntries(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with attachView in onViewCreated; the presenter object itself is kept until
        // onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
            // Cleared so that a later onViewCreated or onDestroyView skips the presenter.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onItemClick(View v, int pos) {
        // Add BinderFolderVO, parse from component data object.
        Bundle args = getArguments();
        // Removing first keeps a folder from an earlier tap out of the bundle when folder is now
        // null. The listener receives this same arguments bundle, so it carries the folder of this
        // tap only.
        if (args.containsKey("BinderFolderVO")) {
            args.remove("BinderFolderVO");
        }
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.fromBinderFolder(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }

        StatusItem entry = null;
        if (adapter != null) {
            // getEntry returns null for a stale position, and the tap is then ignored.
            entry = adapter.getEntry(pos);
        }
        if (null != entry) {
            int status = entry.getStatusId();
            if (status == 0) {// photo,video wrap pop menu
                // The submenu is anchored to the tapped cell, and the close request and callback
                // wait for a menu choice rather than the tap.
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // 1.Post Close File Dialog Message
                        TaggedRequest closeRequest = new TaggedRequest(120);
                        closeRequest.setArguments(getArguments());
                        BusProvider.getBus().post(closeRequest);

                        // 2.CallBack Action
                        if (listener != null) {
                            int process = 0;
                            if (item.getItemId() == R.id.photo) {
                                // Photo maps to action 14 and video to 15; any other menu id
                                // leaves 0.
                                process = 14;
                            } else if (item.getItemId() == R.id.video) {
                                process = 15;
                            }
                            listener.onImportAction(process, v, getArguments());
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_gallery);
                popupMenu.show();
            } else if (status == 1) {//camera,video wrap pop menu
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // 1.Post Close File Dialog Message
                        TaggedRequest closeRequest = new TaggedRequest(120);
                        closeRequest.setArguments(getArguments());
                        BusProvider.getBus().post(closeRequest);

                        // 2.CallBack Action
                        if (listener != null) {
                            int process = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                // Here the choices map to 16 and 17, again with 0 for any other
                                // item.
                                process = 16;
                            } else if (item.getItemId() == R.id.take_video) {
                                process = 17;
                            }
                            listener.onImportAction(process, v, getArguments());
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_camera);
                popupMenu.show();
            } else {
                // Post Close File Dialog Message
                if (status != 18) {
                    // Status 18 is the only status that reaches the listener without a close
                    // request being posted.
                    TaggedRequest closeRequest = new TaggedRequest(120);
                    closeRequest.setArguments(getArguments());
                    BusProvider.getBus().post(closeRequest);
                }

                // CallBack Action
                if (listener != null) {
                    // Any other status is passed on unchanged as the action tag; for example, 11
                    // reaches the listener as 11.
                    listener.onImportAction(status, v, getArguments());
                }
            }
        }
    }

    public void setFolder(Folder2 folder) {
        this.folder = folder;
    }

    public void setListener(ImportActionListener listener) {
        this.listener = listener;
    }

    private boolean isShownAsDialog() {
        // Missing arguments count as not shown as a dialog.
        return super.getArguments() == null ? false : super.getArguments().getBoolean("show_as_dialog");
    }

    private void configureDialogWindow() {

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The attributes are written back as read, leaving size and dim to onStart.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    /**
     * Scrolls at once, unlike the 600 ms delayed scroll in onStart, and does nothing before the
     * view is created.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Comparator.
     */
    private Comparator<StatusItem> entryComparator = new Comparator<StatusItem>() {

        @Override
        public int compare(StatusItem dir1, StatusItem dir2) {
            // Null entries sort first, then status ids ascend. Equal ids compare as 0, so the
            // stable Collections.sort keeps their relative order.
            if (dir1 == null) return -1;
            else if (dir2 == null) return 1;
            else if (dir1.getStatusId() > dir2.getStatusId()) return 1;
            else if (dir1.getStatusId() < dir2.getStatusId()) return -1;
            else if (dir1.getStatusId() == dir2.getStatusId()) return 0;
            else return 0;
        }
    };

    public interface ImportActionListener {
        /**
         * actionTag is either a status id or, after a submenu choice, one of 14 to 17 or 0. bundle
         * is the fragment's own arguments, including BinderFolderVO when a folder was set.
         */
        void onImportAction(int actionTag, View v, Bundle bundle);
    }
}
