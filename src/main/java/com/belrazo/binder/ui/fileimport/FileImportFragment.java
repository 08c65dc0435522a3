/*
 * Lets the user pick local files in a chooser and sends their paths to a binder folder.
 * onViewCreated takes the action bar from the host activity, and onActivityCreated registers this
 * fragment for selection changes. Each change switches the right-hand button between Cancel and
 * Import, and tags it with an ImportAction. onClick reads that tag and either closes the screen or
 * posts a TaggedRequest on the event bus before closing. Back presses move up a directory while
 * the list is shown.
 */
package com.belrazo.binder.ui.fileimport;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import net.a.a.FileChooserFragment;
import net.a.a.FileItem;
import net.a.a.StorageState;

import org.parceler.Parcels;

public class FileImportFragment extends FileChooserFragment
        implements View.OnClickListener, BaseActivity.BackPressHandler, ActionBarProvider, FileChooserFragment.OnSelectionChangedListener {
    /**
     * Request code that goes into every TaggedRequest this fragment posts.
     */
    private static final int REQUEST_CODE_FOLDER = 123;

    /**
     * updateActionButton stores these values as the right button's tag, and onClick reads them
     * back to choose what the button does.
     */
    private enum ImportAction {

        /*
         * Close without importing
         */
        CANCEL,

        /*
         * Import the selected files
         */
        UPLOAD
    }

    /**
     * Null until onViewCreated runs. While it is null, updateActionButton changes nothing.
     */
    private ActionBarView actionBar;

    /**
     * Returns the REQUEST_FROM argument, or null if it is not set.
     */
    private String getRequestFrom() {
        String requestFrom = null;
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            requestFrom = super.getArguments().getString("REQUEST_FROM");
        }

        return requestFrom;
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be an MXStackActivity; any other activity throws
        // ClassCastException here.
        actionBar = ((MXStackActivity) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the button from the current selection right away, so it is correct before any later
        // list callback arrives.
        super.setOnSelectionChangedListener(this);

        if (super.controller != null) {
            updateActionButton(super.controller.getSelectedFiles());
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returning false lets the default back handling run. Back is delegated only when the list
        // is shown, StorageState.isReadable() is true and super.controller exists.
        if (!super.listHidden && StorageState.isReadable() && super.controller != null) {
            return super.controller.goUp();
        }

        return false;
    }

    @Override
    public void onSelectionChanged(ArrayList<FileItem> files) {
        updateActionButton(files);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_right_text) {
            // The tag is whatever updateActionButton last set. If it is null, neither branch runs
            // and the click is ignored.
            ImportAction action = (ImportAction) view.getTag();
            if (action == ImportAction.CANCEL) {
                UiUtils2.finishWithTransition(getActivity());
            } else if (action == ImportAction.UPLOAD) {
                sendFilesToFolder();
            }
        }
    }

    private Folder2 getBinderFolder() {
        // Unlike getRequestFrom, this assumes the arguments Bundle exists. Parcels.unwrap turns
        // the stored parcelable back into a BinderFolderVO.
        Parcelable parcelable = super.getArguments().getParcelable("BinderFolderVO");
        BinderFolderVO folderVO = Parcels.unwrap(parcelable);
        if (folderVO != null) {
            return folderVO.toBinderFolder();
        }
        return null;
    }

    private void sendFilesToFolder() {
        if (super.controller != null) {
            // The folder can be null when no BinderFolderVO argument was supplied.
            TaggedRequest request = new TaggedRequest(getBinderFolder(), REQUEST_CODE_FOLDER);

            Bundle args = new Bundle();
            // The caller's REQUEST_FROM value is passed on unchanged, even when it is null.
            args.putString("REQUEST_FROM", getRequestFrom());
            request.setArguments(args);

            List<FileItem> files = super.controller.getSelectedFiles();
            List<String> strFiles = new ArrayList<>();
            if (files != null) {
                for (FileItem file : files) {
                    // Only each entry's path is sent, as the request tag.
                    strFiles.add(file.path);
                }
            }
            request.setTag(strFiles);
            BusProvider.getBus().post(request);
        }
        // The activity finishes even when super.controller is null and nothing was posted.
        UiUtils2.finishWithTransition(getActivity());
    }

    private void updateActionButton(List<FileItem> selectedItems) {
        if (actionBar != null) {
            // A null or empty list (for example, after the last file is unselected) shows Cancel
            // tagged CANCEL. A list with one or more files shows Import tagged UPLOAD.
            if (selectedItems == null || selectedItems.isEmpty()) {
                actionBar.setRightTextRegular(R.string.Cancel, ImportAction.CANCEL);
            } else {
                actionBar.setRightTextRegular(R.string.Import, ImportAction.UPLOAD);
            }
        }
    }
}
