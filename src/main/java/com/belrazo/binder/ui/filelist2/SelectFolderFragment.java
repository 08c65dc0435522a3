/*
 * Shows the folders and files of one binder as a list and lets the user walk into folders, step
 * back to parents, create a folder, or confirm the current folder for the action named in the
 * arguments. In onCreate the fragment builds a SelectFolderPresenterImpl from the binder item in
 * its arguments, and it attaches itself as the view only after its widgets exist. Folder taps,
 * back presses and dialog input go to the presenter, which answers through the SelectFolderView
 * callbacks that refill the one adapter. The selectedFolder field and the presenter's current
 * folder move together, because onFolderSelected sets both.
 */
package com.belrazo.binder.ui.filelist2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

import org.parceler.Parcels;
import com.belrazo.binder.ui.filelist.adapter.FileListAdapter;

/**
 * Lets the user browse the folders of a binder and pick one as the target of a copy, move or save
 * action.
 */
public class SelectFolderFragment extends PresenterFragment<SelectFolderPresenter>
        implements
            View.OnClickListener,
            ActionBarProvider,
            AlertDialogFragment.CustomViewProvider,
            SelectFolderView,
            com.belrazo.binder.ui.files.FileListAdapter.FileActionListener,
            DividerItemDecoration.DividerFilter {

    public static final String TAG = SelectFolderFragment.class.getName();

    private RecyclerView recyclerView;
    private FileListAdapter folderAdapter;
    private Button createFolderButton;
    private Button actionButton;
    private TextView emptyView;

    /**
     * Folder the user is currently inside, or null at the top level. The back button walks from
     * here to the folder's parent.
     */
    private Folder2 selectedFolder = null;

    private Handler handler = new Handler();
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {}
    };

    /**
     * True when the screen was opened directly rather than pushed onto a stack. In that case back
     * at the top level finishes the activity instead of popping, and the action bar's left button
     * is hidden except inside a subfolder.
     */
    private boolean jumpToSelectFolder = false;

    public SelectFolderFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (super.getArguments() != null) {

            // A missing flag means the fragment was pushed onto an existing stack.
            jumpToSelectFolder =
                    super.getArguments().getBoolean("arg_jump_to_select_folder_fragment", false);

            UserBinderViewItem vo =
                    Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));

            // Without the binder item no presenter is made. Every presenter call below is
            // therefore guarded, and the list stays empty because only the presenter fills it.
            if (vo != null) {
                Userboard userboard = vo.toUserBinder();
                // Only the board id is set on the new Binder2 before it is handed to the
                // presenter.
                Binder2 binder = new Binder2();
                binder.setObjectId(userboard.getBoardId());

                // Create the presenter associated with this Fragment.
                presenter = new SelectFolderPresenterImpl();
                presenter.initialize(binder);
            }
        }

        // The adapter is created once per fragment instance, before any view exists, so presenter
        // callbacks find it set from the end of onCreate on.
        folderAdapter = new FileListAdapter(this);
        folderAdapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        if (folderAdapter != null) {
            folderAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFileCellClick(View v, int position, long id) {
        // Only folder rows react to a tap, by selecting that folder; file rows are ignored.
        if (folderAdapter != null) {
            FileSection fileSection = folderAdapter.getItem(position);
            if (fileSection != null && fileSection.isFolder()) {
                openFileSection(fileSection);
            }
        }
    }

    @Override
    public void onItemCheckChanged(View v, int position, long id, boolean checked) {}

    @Override
    public void onItemLongClick(View v, int position, long id) {}

    @Override
    public void onItemMenuClick(View menuView, int position, long id) {}

    @Override
    public void onItemDoubleTap(View itemView, int position, long id) {}

    @Override
    public void onHeaderClick(int position) {}

    @Override
    public void onHeaderLongClick(int position) {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {

            // Back steps up one level while inside a folder. Example: inside B whose parent is A,
            // back selects A; once a parent is null, selectedFolder becomes null and the next back
            // leaves the screen.
            if (selectedFolder != null) {

                onFolderSelected(selectedFolder.getParent());

            } else {
                // At the top level a pushed fragment pops itself, while a directly opened one
                // finishes its activity.
                if (!jumpToSelectFolder) {
                    UiUtils2.popFragment(getActivity());
                } else {
                    UiUtils2.finishWithTransition(getActivity());
                }
            }

        } else if (id == R.id.btn_action) {
            // The presenter posts the chosen folder and the action on the event bus before the
            // screen closes. Without a presenter the screen just closes.
            if (presenter != null) {
                presenter.performAction(getUserBinder(), super.getArguments());
            }
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            // Cancel finishes the activity with RESULT_CANCELED and no data.
            UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    private void showCreateFolderDialog() {
        // The dialog calls back into this fragment for its body (getCustomView) and for both
        // buttons. Those callbacks match on the create_folder_dlg tag.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Folder_Name);
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Done, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {

                actionbar.setTitle(R.string.Select_Folder);
                actionbar.setLeftBackText(R.string.Back);
                // A directly opened screen has nothing to go back to at the top level.
                // onFolderSelected shows the button again inside a subfolder.
                if (jumpToSelectFolder) {
                    actionbar.hideLeft();
                }

                actionbar.setRightTextBold(R.string.Cancel);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        createFolderButton
                .setTextColor(BrandingManager.getInstance().getBrandingColor());
        createFolderButton.setOnClickListener(this);

        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
        actionButton.setOnClickListener(this);
        // The action type from the arguments sets the button's tag and label. Example:
        // action_move_pages gives the tag action_move_pages and the Move here label; a null or
        // unknown type hides the button, leaving only back and cancel.
        String actionType = getActionType();
        if ("action_copy".equals(actionType)
                || "action_copy_pages".equals(actionType)
                || "action_copy_feed_resource".equals(actionType)) {

            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);

        } else if ("action_move_files".equals(actionType)) {
            actionButton.setTag("action_move_files");
            actionButton.setText(R.string.Move_here);

        } else if ("action_move_pages".equals(actionType)) {
            actionButton.setTag("action_move_pages");
            actionButton.setText(R.string.Move_here);

        } else if ("action_save".equals(actionType)
                || "action_snap_screen".equals(actionType)
                || "action_snap_page".equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save_here);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // Specify a custom LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Specify the divider item decoration
        DividerItemDecoration decor = new DividerItemDecoration(getActivity(), null);
        // This fragment acts as the filter, and shouldDrawDivider returns false for every row, so
        // the decoration is added but draws no dividers.
        decor.setVisibilityFilter(this);
        recyclerView.addItemDecoration(decor);

        recyclerView.setLayoutManager(layoutManager);

        folderAdapter.setSelectionMode(true);

        recyclerView.setAdapter(folderAdapter);

        // The presenter is attached last because attachView shows progress on this view and starts
        // the binder load whose results fill the adapter set just above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public boolean shouldDrawDivider(RecyclerView parent, int position, long id) {
        return false;
    }

    /**
     * Returns null when the fragment has no arguments; onViewCreated then hides the action button.
     */
    private String getActionType() {
        return super.getArguments() == null ? null
                : super.getArguments().getString("action_type");
    }

    @Override
    public void onFolderLoaded(Folder2 folder) {}

    /**
     * Replaces the whole list by clearing it, adding folders and then files, and sorting once. A
     * null list adds nothing.
     */
    @Override
    public void onFoldersAndFilesLoaded(List<Folder2> folders, List<BinderFile> files) {
        if (folderAdapter == null) {
            return;
        }

        folderAdapter.clearItems();

        if (folders != null) {
            for (Folder2 folder : folders) {
                folderAdapter.addFolder(folder);
            }
        }

        if (files != null) {
            for (BinderFile file : files) {
                folderAdapter.addFile(file);
            }
        }

        folderAdapter.sortItems();
    }

    @Override
    public void onFolderChanged(Folder2 oldFolder, Folder2 newFolder) {}

    /**
     * Only folder sections reach this method from onFileCellClick, so the cast of the entity to
     * Folder2 holds.
     */
    private void openFileSection(FileSection fileSection) {
        if (fileSection == null) {
            return;
        }

        onFolderSelected((Folder2) fileSection.getEntity());
    }

    @Override
    public void onFolderSelected(Folder2 folder) {
        // selectedFolder changes only when a presenter exists, which keeps it in step with the
        // presenter's current folder.
        if (presenter != null) {

            selectedFolder = folder;
            presenter.selectFolder(folder);
        }

        if (jumpToSelectFolder) {
            // the left button is only shown inside a sub folder
            if (folder != null) {
                setStackCloseVisible(true);
            } else {
                setStackCloseVisible(false);
            }
        }
    }

    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        // Returns null for any dialog other than the create-folder one. onPositive reads back the
        // EditText inflated here.
        View view = null;
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etFolderName = (EditText) view.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);
        }
        return view;
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText etFolderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String folderName = etFolderName.getText().toString();
            // An empty name creates nothing, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(folderName) && presenter != null) {
                presenter.createFolder(folderName);
            }
            UiUtils2.hideSoftKeyboard(getActivity(), etFolderName);
        }
    }

    @Override
    public void onFoldersLoaded(List<Folder2> folders) {
        // Adds folders on top of the current items without clearing them, and sorts after each
        // add; null entries are skipped. The presenter sends here the folders added to the current
        // folder.
        if (folders != null && folderAdapter != null) {

            for (Folder2 folder : folders) {
                if (folder != null) {
                    folderAdapter.addFolder(folder);
                    folderAdapter.sortItems();
                }
            }
        }
    }

    /**
     * Reads the same binder item as onCreate. It expects arguments to be set, whereas
     * getActionType checks for null.
     */
    private Userboard getUserBinder() {
        UserBinderViewItem vo =
                Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));

        if (vo != null) {
            return vo.toUserBinder();
        } else {
            return null;
        }
    }

    /**
     * Shows or hides the stack activity's left action bar button. In any other activity it does
     * nothing.
     */
    private void setStackCloseVisible(boolean visible) {
        Activity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if (!visible) {
                ((MXStackActivity) activity).getActionBarView().hideLeft();
            } else {
                ((MXStackActivity) activity).getActionBarView().showLeft();
            }
        }
    }

}
