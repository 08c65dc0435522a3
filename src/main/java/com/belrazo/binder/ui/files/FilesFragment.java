/*
 * Shows one binder's folders and files in a RecyclerView, as a list or a tile grid, with a select
 * mode, row menus and edit dialogs. onCreate builds a Binder2 and a FilesPresenter from the
 * "UserBinderVO" argument. onViewCreated wires the views and adapter, then attaches the presenter,
 * which pushes data back through FolderView callbacks such as showFolder, showContents and
 * onFilesAdded. User actions open AlertDialogFragment dialogs told apart by tag, and onPositive
 * turns their id-only arguments back into entities for presenter calls. While selectMode is true,
 * incremental updates are dropped until exitSelectMode reloads the folder.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.util.FileUtils;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.appmenu.FileImportFragment;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.conversation.ConversationCallbacks;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.filelist2.SelectFolderFragment;
import com.belrazo.binder.ui.download.ShareController;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.files.signature.SignStatusFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileEntityUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;
import com.bumptech.glide.Glide;
import icepick.Icepick;

public class FilesFragment extends BaseFragment2 implements PopupMenu.OnMenuItemClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        AlertDialogFragment.DismissListener, AlertDialogFragment.CustomViewProvider,
        FileListAdapter.FileActionListener, FolderView, PageAdapter.PageListener, DividerItemDecoration.DividerFilter {
    private static final String TAG = "files_fragment";

    private View emptyView;
    private View backButton;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager listLayoutManager;
    private ProgressBar progressBar;
    private ImageButton deleteButton;
    private Button cancelButton;
    private Button selectButton;
    private Button selectAllButton;
    private Button addFileButton;
    private Button addAFileButton;
    private ImageButton closePanelButton;
    private View addPageContainer;

    private ImageButton moveButton;
    private ImageButton shareButton;
    private TextView selectedNumText;
    private DividerItemDecoration dividerDecoration;
    /**
     * The item menu that showItemMenu is showing, or null. Its dismiss listener clears it, and
     * closeMenuForFiles uses it to close the menu from outside.
     */
    private AlertDialog outerDialog;
    /**
     * Child import fragment hosted in add_page_container. It is created on a fresh start and found
     * again in the child fragment manager after recreation. showFolder tells it which folder is
     * open.
     */
    private FileImportFragment addPageFragment;
    /**
     * Host callbacks used to request the storage permission and to switch binder after a copy.
     * Both uses check for null, so without a delegate those steps simply do nothing.
     */
    private ConversationCallbacks delegate;
    /**
     * Created in onCreate only when the arguments carry a "UserBinderVO". It is set to null in
     * onDestroy, so almost every use checks it for null first.
     */
    private FilesView presenter;
    private FileListAdapter adapter;
    /**
     * Registered on the adapter in onViewCreated and unregistered in onDestroy. It keeps the empty
     * view in step with inserts, removals and full changes.
     */
    private RecyclerView.AdapterDataObserver adapterObserver;
    private ViewFlipper flipper;
    private TextView folderNameText;
    /**
     * When true, shouldHandleFile and shouldHandleFolder reject every entity, so presenter pushes
     * do not reshuffle rows while the user is picking them.
     */
    private boolean selectMode;
    /**
     * Confirmation dialog for cancelling an upload. onFilesUpdated dismisses it on its own once
     * the file it names reports that it has uploaded.
     */
    private AlertDialogFragment uploadDialog;
    /**
     * Signature that the decline flow was started for in onHeaderClick. onActivityResult reads it
     * back when request code 125 returns, together with the decline reason.
     */
    private SignatureFile signFile;
    /**
     * Signature row whose item menu is open. It is set in showItemMenu and cleared by that menu's
     * dismiss listener.
     */
    private SignatureFile pendingSignFile;
    /**
     * Display name of the creator of the last signature opened or declined. showFileDeletedMessage
     * puts it into its message.
     */
    private String pendingFileName;
    /**
     * Read from the "file_view_mode" preference with a default of 1 on a fresh start.
     * toggleViewMode flips it, and applyViewModeFor reads it to pick the layout for ordinary
     * folders.
     */
    int viewMode;

    /**
     * Holds only the board id taken from the arguments. The presenter is bound to this object, and
     * navigation calls pass it on.
     */
    private Binder2 binder;

    /**
     * Parceled BinderFolderVO of the open folder, or null at the root. showFolder writes it, and
     * onViewCreated reopens that folder when it is non-null.
     */
    Parcelable folderState;

    public void setDelegate(ConversationCallbacks delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.delegate = delegate;
    }

    /**
     * Returns a fragment with no arguments. The caller has to set arguments holding "UserBinderVO"
     * before onCreate, otherwise binder and presenter stay null.
     */
    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the fields that onSaveInstanceState stored with Icepick before super.onCreate
        // runs. onViewCreated restores them again whenever it gets a saved state bundle.
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            UserBinderViewItem vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                Userboard userBinder = vo.toUserBinder();
                // A fresh Binder2 that carries only the object id. The presenter is bound to it
                // here, but the view is attached later, at the end of onViewCreated.
                binder = new Binder2();
                binder.setObjectId(userBinder.getBoardId());
                presenter = new FilesPresenter();
                presenter.bindModel(binder);
            }
        }
    }

    /**
     * Dividers are drawn only under plain file rows. Header and folder rows, and positions
     * with no item, get none.
     */
    @Override
    public boolean shouldDrawDivider(RecyclerView parent, int position, long id) {
        boolean drawable = false;
        if (adapter != null) {
            FileSection wrapper = adapter.getItem(position);
            if (wrapper != null && !wrapper.isFoldersHeader() && !wrapper.isFilesHeader() && !wrapper.isFolder()) {
                drawable = true;
            }
        }
        return drawable;
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        // The adapter only exists after onViewCreated, so clicks that arrive earlier are ignored.
        if (adapter == null) {
            return;
        }

        // The add panel is closed before any row action. The new folder row opens the create-folder
        // dialog instead of opening an item.
        FileSection wrapper = adapter.getItem(position);
        if (wrapper != null) {
            hideAddPanel();
            if (wrapper.isNewFolderItem()) {
                showCreateFolderDialog();
            } else if (wrapper.isFolder()) { //Folder item is clicked
                onFolderItemClick(wrapper);
            } else { //File item is clicked
                onFileItemClick(wrapper);
            }
        }
    }

    @Override
    public void onItemCheckChanged(View view, int position, long id, boolean isChecked) {
        updateSelectionUi();
    }

    @Override
    public void onItemMenuClick(View view, int position, long id) {
        // The row menu button acts only on BinderFile entities, and for them it offers to cancel
        // the upload. Other entity types do nothing.
        if (adapter != null) {
            FileSection wrapper = adapter.getItem(position);
            if (wrapper != null) {
                EntityBase file = wrapper.getEntity();
                if (file instanceof BinderFile) {
                    showCancelUploadDialog((BinderFile) file);
                }
            }
        }
    }

    @Override
    public void onItemDoubleTap(View view, int position, long id) {
        // Double tap switches between list and tile and saves the choice, because toggleViewMode
        // passes persist=true.
        toggleViewMode();
    }

    @Override
    public void onHeaderClick(int position) {
        // Needs the network. The entity at this header position is cast to SignatureFile, so this
        // header must hold a signature.
        if (UiUtils.checkNetworkOnline(getContext())) {
            if (adapter != null) {
                FileSection wrapper = adapter.getItem(position);
                if (wrapper != null) {
                    signFile = (SignatureFile) wrapper.getEntity();
                    pendingFileName = NameUtils.getMemberDisplayName(signFile.getCreator());

                    // The fragment's own arguments are copied into a new Bundle and KEY_SIGN_FILE
                    // is added to the copy. DeclineReasonFragment is started with request code
                    // 125, which onActivityResult waits for.
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putParcelable("KEY_SIGN_FILE", signFile);

                    UiUtils2.startActivityForResultFromFragment(getActivity(), this, 125,
                            Navigator.getActivityClass(8),
                            DeclineReasonFragment.class.getName(), bundle);
                }
            }
        }
    }

    @Override
    public void onHeaderLongClick(int position) {
        if (UiUtils.checkNetworkOnline(getContext())) {
            if (adapter != null) {
                FileSection wrapper = adapter.getItem(position);
                if (wrapper != null) {
                    signFile = (SignatureFile) wrapper.getEntity();
                    // A long press on a signature header opens the signing screen for that
                    // signature, but only while online.
                    Navigator.navigateToSignAtFile(getContext(), binder, signFile, false);
                }
            }
        }
    }

    /**
     * objectId and itemId go into the dialog's arguments so that onFilesUpdated can tell when this
     * exact upload has finished. uploadDialog keeps a reference for that check.
     */
    private void showCancelUploadDialog(BinderFile file) {
        if (file != null) {
            // The buttons report back to this fragment, so onPositive receives this dialog under
            // the tag "cancel_uploading_dlg".
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String title = BinderAppDelegate.getBrandedString(R.string.Msg_confirm_cancel_upload);
            builder.setMessage(title);
            builder.setPositiveButtonRes(R.string.Confirm, this);
            builder.setNegativeButtonRes(R.string.Cancel, this);
            Bundle arguments = new Bundle();
            arguments.putString("objectId", file.getObjectId());
            arguments.putString("itemId", file.getItemId());
            builder.addArguments(arguments);
            uploadDialog = builder.create();
            super.showDialog(uploadDialog, "cancel_uploading_dlg");
        }

    }

    @Override
    public void onItemLongClick(View view, int position, long id) {
        if (adapter != null) {
            FileSection wrapper = adapter.getItem(position);
            // showItemMenu returns at once for a null row or a row with no entity, so no check is
            // needed here.
            showItemMenu(wrapper);
        }
    }

    @Override
    public void onPageCheckChanged(Page2 preview, boolean checked) {
        // Checking a page refreshes the selection toolbar in the same way a file check does.
        updateSelectionUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_files, container, false);
        return rootView;
    }

    /**
     * updateSelectionUi runs first, so the toolbar is correct before it fades in. Child 0 is shown
     * outside select mode and child 1 inside it, as enterSelectMode and exitSelectMode show.
     */
    private void showFlipperChild(int id) {
        updateSelectionUi();
        if (flipper != null) {
            flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            flipper.setDisplayedChild(id);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes after super, so the fragment's field state is added on top of the base
        // state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These four animations are used by showFolder for the back button and the folder name
        // text.
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        emptyView  = view.findViewById(android.R.id.empty);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper02);
        // The flipper starts on child 0, the toolbar used outside select mode.
        showFlipperChild(0);

        addPageContainer = view.findViewById(R.id.add_page_container);
        // The add panel stays hidden until showAddPanel runs.
        addPageContainer.setVisibility(View.GONE);

        backButton = view.findViewById(R.id.btn_back_to_parent);
        backButton.setOnClickListener(this);
        folderNameText = (TextView)view.findViewById(R.id.btn_folder_name);
        folderNameText.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        // The filter is this fragment, so shouldDrawDivider decides each row. The decoration is
        // added only in list mode and removed in grid mode.
        dividerDecoration = new DividerItemDecoration(null);
        dividerDecoration.setVisibilityFilter(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // When a holder is recycled, pending Glide loads on its thumbnail and icon views are
        // cleared, so a reused view does not receive an image meant for its old row. Every holder
        // is cast to FileItemViewHolder.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileItemViewHolder viewHolder = (FileItemViewHolder) holder;
                if (viewHolder != null && viewHolder.thumbnailView != null) {
                    Glide.with(BinderAppDelegate.getAppContext()).clear(viewHolder.thumbnailView);
                }
                if (viewHolder != null && viewHolder.iconView != null) {
                    Glide.with(BinderAppDelegate.getAppContext()).clear(viewHolder.iconView);
                }

            }
        });

        // This fragment is passed for both listener parameters, together with the binder's
        // open-access flag. showContents later passes the same flag again to setCanWrite.
        adapter = new FileListAdapter(this, this, binder.isOpenAccess());

        // Only full changes, inserts and removals refresh the empty view. Range changes and moves
        // do not, because they leave the row count unchanged.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(adapter);

        if(savedInstanceState == null) {
            // On a fresh start the layout choice comes from the preference, and 1 is the default.
            // On recreation Icepick restores viewMode and the other fields.
            viewMode = PreferenceUtils.getInt("file_view_mode", 1);
        }else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // A fresh start creates the import fragment with REQUEST_FROM "FILES". The parent fragment
        // is cast to ImportActionListener, so the parent must implement it.
        if (savedInstanceState == null && addPageFragment == null) {
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "FILES");
            addPageFragment = FileImportFragment.newInstance((FileImportFragment.ImportActionListener)getParentFragment());
            FragmentUtils.addFragmentWithArgs(this.getChildFragmentManager(), addPageFragment, args, R.id.add_page_container);

        } else {
            // After recreation the child manager has already restored the import fragment, so it
            // is looked up by container id and the parent is set as its listener again.
            addPageFragment = (FileImportFragment) FragmentUtils
                    .findFragmentById(this.getChildFragmentManager(),
                            R.id.add_page_container);
            if(addPageFragment!= null) {
                addPageFragment.setListener((FileImportFragment.ImportActionListener)getParentFragment());
            }
        }

        addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        // The label is built in code so that it always starts with "+ ".
        addFileButton.setText("+ " + getString(R.string.ADD_FILE));
        addFileButton.setOnClickListener(this);
        addAFileButton = (Button)view.findViewById(R.id.btn_add_a_file);
        addAFileButton.setOnClickListener(this);

        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageButton)view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (ImageButton)view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);
        shareButton = (ImageButton)view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);
        selectedNumText = (TextView)view.findViewById(R.id.file_selected_num);
        // The share feature flag hides the button right away. updateSelectionUi applies the flag
        // again, together with write access, on every refresh.
        if(!FeatureFlags.getInstance().isShareVisible()) {
            shareButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            // The presenter is attached last, after every view and the adapter that its FolderView
            // callbacks update.
            presenter.attachView(this);
        }

        if (folderState != null) {
            // After recreation this reopens the folder that was open, from the VO that showFolder
            // saved. At the root folderState is null and nothing is reopened.
            openFolder(((BinderFolderVO) Parcels.unwrap(folderState)).toBinderFolder());
        }

    }

    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        View result = null;
        // Four tags get the shared dialog_with_edit layout, and onPositive and clearDialogInput
        // read its R.id.editText back. Any other tag returns null and gets no custom view.
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            result = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etFolderName = (EditText) result.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);
        } else if ("create_todo_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            result = inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            result = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) result.findViewById(R.id.editText);
            etName.setSingleLine();
            // Rename fills the field with the "defaultText" that confirmRename stored and selects
            // all of it, so typing replaces the old name.
            etName.setText(dialog.getArguments().getString("defaultText"));
            etName.selectAll();
        } else if ("merge_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            result = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) result.findViewById(R.id.editText);
            etName.setHint(R.string.Input_File_Name);
        }
        return result;
    }

    @Override
    public void onNegative(AlertDialogFragment dialog) {
        super.onNegative(dialog);
        // Cancel also hides the soft keyboard through clearDialogInput.
        clearDialogInput(dialog);
    }

    @Override
    public void onPositive(final AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText etFolderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String folderName = etFolderName.getText().toString();
            // An empty name creates nothing. The keyboard is hidden in both cases.
            if (!TextUtils.isEmpty(folderName) && presenter != null) {
                presenter.createFolder(folderName);
            }
            UiUtils2.hideSoftKeyboard(getActivity(), etFolderName);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText etTodoName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etTodoName.getText().toString();
            if (!TextUtils.isEmpty(name) && presenter != null) {
                presenter.createTodo(name, new AsyncCallbacks.Callback<Todo2>() {
                    @Override
                    public void onCompleted(Todo2 response) {
                        UiUtils2.showLongToastRes(getActivity(), com.belrazo.binder.R.string.New_To_Do_added);
                        if (presenter != null && response != null) {
                            Object o = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                            if (o instanceof BinderFileVO) {
                                List<EntityBase> list = new ArrayList<EntityBase>();
                                BinderFile file = new BinderFile();
                                file.setItemId(((EntityVO) o).getItemId());
                                file.setObjectId(((EntityVO) o).getObjectId());
                                list.add(file);
                                presenter.addTodoReferences(response, list);
                            } else if (o instanceof BinderPageVO) {
                                List<EntityBase> list = new ArrayList<EntityBase>();
                                Page2 page = new Page2();
                                page.setItemId(((BinderPageVO) o).getItemId());
                                page.setObjectId(((BinderPageVO) o).getObjectId());
                                list.add(page);
                                presenter.addTodoReferences(response, list);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            UiUtils2.hideSoftKeyboard(getActivity(), etTodoName);
        } else if ("delete_file_dlg".equals(tag)) {
            if (presenter != null) {
                // Three argument shapes are checked in this order: "entity" from confirmDelete for
                // one row, "files" from showDeleteConfirm for the selection, and "pages" for a
                // page selection.
                if (dialog.getArguments().containsKey("entity")) {
                    Object o = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                    if (o instanceof BinderFileVO) {
                        // confirmDelete sets the sign flag for signature rows, so the matching
                        // SignatureFile is built instead of a plain BinderFile.
                        if (((BinderFileVO) o).getSignFile()) {
                            // A signature file with status 30 is not deleted. The user only sees
                            // the error toast from showGenericError.
                            if (((BinderFileVO) o).toSignatureFile().getStatus() == 30) {
                                showGenericError();
                            } else {
                                presenter.deleteFiles(Arrays.asList(new BinderFile[]{((BinderFileVO) o).toSignatureFile()}));
                            }

                        } else {
                            presenter.deleteFiles(Arrays.asList(new BinderFile[]{((BinderFileVO) o).toBinderFile()}));
                        }
                    } else if (o instanceof BinderFolderVO) {
                        // The folder is rebuilt from its ids alone, which deleteFolder then
                        // receives.
                        Folder2 folder = new Folder2();
                        folder.setItemId(((BinderFolderVO) o).getItemId());
                        folder.setObjectId(((BinderFolderVO) o).getObjectId());
                        presenter.deleteFolder(folder);
                    }
                } else if (dialog.getArguments().containsKey("files")) {
                    Object o = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    if (o instanceof ArrayList) {
                        List<BinderFile> files = new ArrayList<BinderFile>();
                        // showDeleteConfirm never sets the sign flag on its VOs, so every file
                        // from a multi-select delete takes the toBinderFile branch.
                        for (BinderFileVO file : (ArrayList<BinderFileVO>) o) {
                            if (file.getSignFile()) {
                                files.add(file.toSignatureFile());
                            } else {
                                files.add(file.toBinderFile());
                            }
                        }
                        // After a multi-delete, exitSelectMode below leaves select mode and
                        // returns the flipper to its first child.
                        presenter.deleteFiles(files);
                    }
                    exitSelectMode();
                } else if (dialog.getArguments().containsKey("pages")) {
                    Object o = Parcels.unwrap(dialog.getArguments().getParcelable("pages"));
                    if (o instanceof ArrayList) {
                        List<Page2> pages = new ArrayList<Page2>();
                        for (BinderPageVO file : (ArrayList<BinderPageVO>) o) {
                            // Each page is rebuilt from its item and object ids before deletePages
                            // is called.
                            Page2 f = new Page2();
                            f.setItemId(file.getItemId());
                            f.setObjectId(file.getObjectId());
                            pages.add(f);
                        }
                        presenter.deletePages(pages);
                    }
                    exitSelectMode();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            // Unlike merge, rename does not trim the name, so a name of only spaces passes this
            // check.
            if (!TextUtils.isEmpty(name) && presenter != null) {
                Object o = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (o instanceof BinderFileVO) {
                    if (((BinderFileVO) o).getSignFile()) {
                        // A signature with status 30 is refused with the generic error toast. The
                        // early return ends the method here, so no rename is sent.
                        if (((BinderFileVO) o).toSignatureFile().getStatus() == 30) {
                            showGenericError();
                            return;
                        }
                        presenter.renameFile(((BinderFileVO) o).toSignatureFile(), name);

                    } else {
                        presenter.renameFile(((BinderFileVO) o).toBinderFile(), name);
                    }
                } else if (o instanceof BinderFolderVO) {
                    // Folders are rebuilt from their ids and renamed through renameFolder, not
                    // renameFile.
                    Folder2 folder = new Folder2();
                    folder.setItemId(((BinderFolderVO) o).getItemId());
                    folder.setObjectId(((BinderFolderVO) o).getObjectId());
                    presenter.renameFolder(folder, name);
                }
            }

            UiUtils2.hideSoftKeyboard(getActivity(), etName);
        } else if ("merge_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (name != null) {
                // Trimming lets a name of only spaces count as empty. For example "  Q3  " becomes
                // "Q3", and "   " becomes "", so no merge or rename is sent.
                name = name.trim();
            }

            if (!TextUtils.isEmpty(name)) {
                // A "files" argument merges the selected files under the new name. A "pages"
                // argument renames the selected pages instead.
                if (dialog.getArguments().containsKey("files")) {
                    ArrayList<BinderFileVO> files = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    if (files != null) {
                        List<BinderFile> tmp = new ArrayList<BinderFile>();
                        for (BinderFileVO file : files) {
                            BinderFile f = new BinderFile();
                            f.setItemId(file.getItemId());
                            f.setObjectId(file.getObjectId());
                            tmp.add(f);
                        }
                        presenter.mergeFiles(tmp, name);
                    }
                } else if (dialog.getArguments().containsKey("pages")) {
                    ArrayList<BinderPageVO> pages = Parcels.unwrap(dialog.getArguments().getParcelable("pages"));
                    if (pages != null) {
                        List<Page2> tmp = new ArrayList<Page2>();
                        for (BinderPageVO page : pages) {
                            Page2 f = new Page2();
                            f.setItemId(page.getItemId());
                            f.setObjectId(page.getObjectId());
                            tmp.add(f);
                        }
                        presenter.renamePages(tmp, name);
                    }
                }
            }
            // Select mode ends after any confirm on this dialog, even when the name was empty and
            // nothing was sent.
            exitSelectMode();
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (presenter != null) {
                // The file is rebuilt from the ids that showCancelUploadDialog stored. These are
                // the same ids onFilesUpdated compares.
                Bundle arguments = dialog.getArguments();
                String objectId = arguments.getString("objectId");
                String itemId = arguments.getString("itemId");
                BinderFile file = new BinderFile();
                file.setObjectId(objectId);
                file.setItemId(itemId);
                presenter.cancelUpload(file);
            }
        }
    }

    private void updateSelectionUi() {
        // Recounts the selection each time. For example, with 3 of 3 files picked the label reads
        // "3 SELECTED", move and share are enabled, delete turns red if writable, and the
        // select-all button shows DESELECT with the tag "deselect".
        boolean hasSelectedItems = false;
        boolean canWrite = presenter != null && presenter.isEditable();
        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();
            if (files != null) {
                if (files.size() > 0) {
                    // A non-empty selection tints the counter background with the branding colour.
                    // Zero uses a fixed LightingColorFilter built from Color.BLACK and mxCommon6.
                    selectedNumText.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    selectedNumText.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, BinderAppDelegate.getColor(R.color.mxCommon6)));
                }
                selectedNumText.setText(files.size() + " " + BinderAppDelegate.getBrandedString(R.string.SELECTED));
                hasSelectedItems = !files.isEmpty();
                boolean canGroup = canGroupFiles(files);
                if (!files.isEmpty() && canGroup) {
                }
            }
        }

        if (moveButton != null) {
            moveButton.setEnabled(hasSelectedItems);
        }

        if (shareButton != null) {
            shareButton.setEnabled(presenter != null && presenter.isEditable() && hasSelectedItems);
            // Share is shown only when the feature flag is on and the binder is writable. It is
            // enabled only when, in addition, something is selected.
            shareButton.setVisibility(FeatureFlags.getInstance().isShareVisible() && canWrite ? View.VISIBLE : View.GONE);
        }

        if (deleteButton != null) {
            if (presenter != null && presenter.isEditable() && hasSelectedItems) {
                deleteButton.setColorFilter(new LightingColorFilter(Color.BLACK, BinderAppDelegate.getColor(R.color.mxRed)));
            } else {
                deleteButton.setColorFilter(BrandingManager.getInstance().getDefaultColorFilter());
            }
            // Delete is hidden entirely without write access. Its tint only signals whether a
            // delete would act.
            deleteButton.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        }

        if (selectAllButton != null) {
            boolean allSelected = adapter != null && adapter.isAllSelected();
            selectAllButton.setText(allSelected ? R.string.DESELECT : R.string.Select_All);
            // The tag is the value onSelectAllClicked reads to decide between selectAll and
            // deselectAll.
            selectAllButton.setTag(allSelected ? "deselect" : "select_all");
        }
    }

    /**
     * Returns true only for a non-null, non-empty list in which no file has type 0. For example,
     * types [2, 3] give true, [2, 0] give false, and an empty list gives false. Null entries are
     * skipped.
     */
    private boolean canGroupFiles(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            for (BinderFile file : files) {
                if (file != null && file.getType() == 0) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showItemMenu(final FileSection wrapper) {
        // Builds the item menu as a SparseIntArray that maps action keys to string resources.
        // Which keys are added depends on the row kind, write access and feature flags.
        if (wrapper == null || wrapper.getEntity() == null) {
            return;
        }
        final BinderFile file = wrapper.getEntity() instanceof BinderFile ? (BinderFile) wrapper.getEntity() : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(wrapper.getDisplayName());
        SparseIntArray itemMap = new SparseIntArray();
        final boolean canWrite = presenter != null && presenter.isEditable();

        // pendingSignFile marks the signature row this menu was opened for. closeMenuForFiles
        // closes the menu when that file shows up in an update, and the dismiss listener below
        // clears both fields again.
        if (wrapper.isSignature()) {
            SignatureFile signatureFile = (SignatureFile) wrapper.getEntity();
            pendingSignFile = signatureFile;
            // Statuses 30, 40 and 0 add key 3, Sign_Activities, which onItemMenuAction sends to
            // openFileDetail.
            if (signatureFile.getStatus() == 30 ||
                    ((SignatureFile) wrapper.getEntity()).getStatus() == 40 || ((SignatureFile) wrapper.getEntity()).getStatus() == 0) {
                itemMap.put(3, R.string.Sign_Activities);
            }
        }

        // For plain files: move needs write access, copy is always offered, and copy address
        // appears only when the first page yields a non-empty location address.
        if (!wrapper.isFolder() && !wrapper.isSignature()) {
            if (canWrite) {
                itemMap.put(0, R.string.Move_to);
            }
            itemMap.put(1, R.string.Copy_to);
            if (file != null) {
                String addr = PageUtils.getLocationAddress(file.getFirstPage());
                if (!TextUtils.isEmpty(addr)) {
                    itemMap.put(2, R.string.copy_address);
                }
            }
        }

        if (canWrite) {
            if (FeatureFlags.getInstance().isShareVisible()) {
                // Share is offered for plain rows and for finished signatures, never for a
                // signature still in progress.
                if ((!wrapper.isSignature() || wrapper.isSignatureDone())) {
                    itemMap.put(4, R.string.Share);
                }
            }

            if (!wrapper.isFolder()) {
                if (FeatureFlags.getInstance().isTodoVisible() && !wrapper.isSignature()) {
                    itemMap.put(5, R.string.Add_a_To_Do);
                }
                // Rotate appears only for a plain file whose first page PageUtils.canRotate
                // accepts.
                if (file != null && PageUtils.canRotate(file.getFirstPage()) && !wrapper.isSignature()) {
                    itemMap.put(6, R.string.Rotate);
                }
            }

            if (!wrapper.isSignature()) {
                itemMap.put(7, wrapper.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                itemMap.put(8, wrapper.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
            }

            // A signature can be renamed or deleted only by its own creator, and only while it is
            // not done. Keys 7 and 8 are the same ones used for plain rows.
            if (wrapper.isSignature() && ((SignatureFile) wrapper.getEntity()).getCreator().isMyself() && !wrapper.isSignatureDone()) {
                itemMap.put(7, wrapper.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                itemMap.put(8, wrapper.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
            }
        }

        boolean allMedia = false;
        if (file != null) {
            // A file whose pages are all media can be downloaded even when it has no source
            // resource.
            allMedia = PageUtils.allMedia(file.getPages());
        }

        Resource res = wrapper.getSourceInfo();
        // A finished signature downloads its converted PDF, not the source resource.
        if (wrapper.isSignatureDone()) {
            res = ((SignatureFile) wrapper.getEntity()).getConvertedPdf();
        }
        // Download also needs mounted external storage, write access and
        // FeatureChecks.isFileCollectionAllowed. Unfinished signatures never get it.
        if ((res != null || allMedia) && UiUtils2.isExternalStorageMounted(getActivity()) && canWrite && FeatureChecks.isFileCollectionAllowed()) {
            if (!wrapper.isSignature() || wrapper.isSignatureDone()) {
                itemMap.put(9, R.string.Download);
            }
        }
        final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(getActivity(), itemMap);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // The adapter's item id is read back as the action key, so the keys put into
                // itemMap above must match the case labels in onItemMenuAction and
                // onFolderMenuAction. Folder rows go to onFolderMenuAction, which only handles 8, 7
                // and 4; any other key picked on a folder does nothing.
                int action = (int) arrayAdapter.getItemId(position);
                if (wrapper.isFolder()) {
                    onFolderMenuAction(wrapper, action);
                } else {
                    onItemMenuAction(wrapper, action);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dismiss listener is set after show. It clears outerDialog and pendingSignFile
        // however the menu closes, whether by a pick, by Cancel or by closeMenuForFiles.
        outerDialog = builder.show();
        outerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                outerDialog = null;
                pendingSignFile = null;
            }
        });
    }

    private void onItemMenuAction(final FileSection wrapper, int action) {
        final BinderFile file = wrapper.getEntity() instanceof BinderFile ? (BinderFile) wrapper.getEntity() : null;
        // Move and copy wrap the single file in a list so they reuse the multi-select flow.
        // Download first stores the file, so it can resume after a permission prompt.
        switch (action) {
            case 8:
                confirmDelete(wrapper);
                break;
            case 7:
                confirmRename(wrapper);
                break;
            case 0:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(file);
                    moveFiles(files);
                }
                break;
            case 1:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(file);
                    copyFiles(files);
                }
                break;
            case 5:
                addTodo(wrapper);
                break;
            case 6:
                rotateFile(wrapper);
                break;
            case 9:
                if (file != null) {
                    pendingDownloadFile = file;
                    downloadPendingFile();
                }
                break;
            case 4:
                shareItem(wrapper);
                break;
            case 10:
                openSharePanel(wrapper);
                break;
            case 3:
                openFileDetail(wrapper);
                break;
            default:
                break;
        }
    }

    /**
     * The file waiting to download. It survives the storage permission round trip and is cleared
     * once the download callback returns a resource or pages.
     */
    private BinderFile pendingDownloadFile = null;

    public void downloadPendingFile() {
        // Without the storage permission the request goes through the delegate with code 118.
        // onRequestPermissionsResult calls this method again when the permission is granted. With
        // no delegate, nothing happens.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (delegate != null) {
                delegate.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
            }
        } else {
            if (pendingDownloadFile != null) {
                // The presenter is cast to PageListSource, so the FilesView in use must also
                // implement it. DownloadUtils then calls back with either a single resource or a
                // list of pages.
                DownloadUtils.downloadDocument(getActivity(), (PageListSource) presenter, pendingDownloadFile, new DownloadUtils.DownloadCallback() {
                    @Override
                    public void onResource(String path, Resource resource) {
                        if (presenter != null) {
                            presenter.downloadResource(path, resource);
                        }
                        pendingDownloadFile = null;
                    }

                    @Override
                    public void onPages(String path, List<Page2> pages, boolean export) {
                        if (presenter != null) {
                            presenter.downloadPages(path, pages, export);
                        }
                        pendingDownloadFile = null;
                    }
                });
            }
        }
    }

    private void rotateFile(FileSection wrapper) {
        if (wrapper != null) {
            Object o = wrapper.getEntity();
            // Only BinderFile entities are rotated. Folders and other entities are ignored.
            if (o instanceof BinderFile) {
                if (presenter != null) {
                    presenter.rotateFile((BinderFile) o);
                }
            }
        }
    }

    private void addTodo(FileSection wrapper) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Add_a_To_Do_item);
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Done, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        builder.setDismissListener(this);
        Bundle arguments = new Bundle();
        EntityBase entity = wrapper.getEntity();
        // Only ids go into the VO. A BinderFile becomes a BinderFileVO and a Page2 becomes a
        // BinderPageVO. Other entities add no "entity" argument.
        if (entity instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(entity.getItemId());
            vo.setObjectId(entity.getObjectId());
            arguments.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof Page2) {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(entity.getItemId());
            vo.setObjectId(entity.getObjectId());
            arguments.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.addArguments(arguments);
        super.showDialog(builder.create(), "create_todo_dlg");
    }

    private void onFolderMenuAction(FileSection wrapper, int action) {
        // Folder menus handle only delete, rename and share. Any other key is ignored.
        switch (action) {
            case 8:
                confirmDelete(wrapper);
                break;
            case 7:
                confirmRename(wrapper);
                break;
            case 4:
                shareItem(wrapper);
                break;
            default:
                break;
        }
    }

    private void shareItem(FileSection wrapper) {
        if (wrapper == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
        } else {
            if (presenter != null) {
                EntityBase o = wrapper.getEntity();
                if (o instanceof Folder2) {
                    presenter.requestFolderLink((Folder2) o);
                } else if (o instanceof BinderFile) {
                    presenter.requestFileLink((BinderFile) o);
                }
            }
        }
    }

    private void openSharePanel(FileSection wrapper) {
        // The shared ShareController singleton is released before it is set up for this file. The
        // entity is cast to BinderFile, so only file rows can reach this method.
        ShareController.getInstance().release();
        ShareController.getInstance().setActivity(getActivity());
        ShareController.getInstance().setDataProvider((PageListSource) presenter);
        ShareController.getInstance().setSource((BinderFile) wrapper.getEntity());
        ShareController.getInstance().promptAnnotationChoice();
    }

    @Override
    public void onPageClick(Page2 preview) {
        if (preview != null) {
            // Page taps open the page viewer in this binder.
            Navigator.navigateToPageView(getActivity(), binder, preview);
        }
    }

    @Override
    public void onClick(View v) {
        // The folder-name text and the back button both go up one folder. Both add-file buttons
        // take the same route.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            exitSelectMode();
        } else if (id == R.id.btn_file_delete) {
            onDeleteClicked();
        } else if (id == R.id.btn_back_to_parent) {
            goBackToParent();
        } else if (id == R.id.btn_file_move) {
            showMoveMenu(v);
        } else if (id == R.id.btn_file_share) {
            shareSelectedFiles();
        } else if (id == R.id.btn_folder_name) {
            goBackToParent();
        } else if (id == R.id.btn_select) {
            enterSelectMode();
        } else if (id == R.id.btn_select_all) {
            onSelectAllClicked(v);
        } else if (id == R.id.btn_add_file) {
            onAddFileClicked();
        } else if (id == R.id.btn_add_a_file) {
            onAddFileClicked();
        } else if (id == R.id.btn_close_panel) {
            hideAddPanel();
        }
    }

    private void onSelectAllClicked(View v) {
        // The tag is the one updateSelectionUi last set on the button. This also forces the
        // adapter into selection mode, and the refresh at the end flips the button label.
        String tag = (String) v.getTag();
        selectMode = true;
        if (adapter != null) {
            adapter.setSelectionMode(true);
            if ("select_all".equals(tag)) {
                adapter.selectAll();
            } else if ("deselect".equals(tag)) {
                adapter.deselectAll();
            }
        }
        updateSelectionUi();
    }

    private void shareSelectedFiles() {
        // The link request covers the whole selection. showShareLink handles the result in its
        // List branch.
        List<BinderFile> files = getSelectedFiles();
        if (presenter != null) {
            presenter.requestFilesLink(files);
        }
    }

    private List<BinderFile> getSelectedFiles() {
        // Returns an empty list when there is no adapter, so callers never get null from this
        // method.
        return (adapter != null) ? adapter.getSelectedFiles() : new ArrayList<BinderFile>();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Ids 0 and 1 are the Move_to and Copy_to entries that showMoveMenu adds. Copy skips an
        // empty selection. Returning false does not mark the click as consumed.
        switch (id) {
            case 0: {
                if (adapter != null) {
                    List<BinderFile> files = adapter.getSelectedFiles();
                    moveFiles(files);
                }
            }
            break;
            case 1: {
                List<BinderFile> files = getSelectedFiles();
                if (files != null && !files.isEmpty()) {
                    copyFiles(files);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    private void showMoveMenu(View anchor) {
        // The popup uses a theme wrapper around the activity so it is styled with MXTheme. Move_to
        // is added only when the binder is writable.
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        PopupMenu menu = new PopupMenu(wrapper, anchor);
        menu.setOnMenuItemClickListener(this);
        if (presenter != null && presenter.isEditable()) {
            menu.getMenu().add(0, 0, 0, R.string.Move_to);
        }
        menu.getMenu().add(0, 1, 0, R.string.Copy_to);
        menu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 125 declines a signature. That code is the one
        // onHeaderClick starts with, and the decline applies to the signFile saved there.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                presenter.declineSignature(signFile, reason);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list item id selects the action. Ids 2 and 3 both enter select mode, and any other
        // id is ignored.
        switch ((int) id) {
            case 0:
                onAddFileClicked();
                break;
            case 1:
                showCreateFolderDialog();
                break;
            case 2:
            case 3:
                enterSelectMode();
                break;
            default:
                break;
        }
    }

    private void onAddFileClicked() {
        View.OnClickListener listener = MeetUiSettings.getAddFileBtnClickedListener();
        ChatSessionImpl session = ChatClientImpl.getInstance().getChatSession();
        // The built-in add panel opens only when there is neither a MeetUiSettings listener nor a
        // chat-session add-files listener. Otherwise the binder is set as the resource uploader
        // and every listener that exists is called, both of them if both are set.
        if (listener == null && (session == null || session.getAddFilesActionListener() == null)) {
            showAddPanel();
        } else {
            MeetUiSettings.setResourceUploader(binder, null);
            if (listener != null) {
                // The listener receives a new blank View rather than a view from this layout.
                listener.onClick(new View(getActivity()));
            }
            if (session != null && session.getAddFilesActionListener() != null) {
                session.getAddFilesActionListener().onAction(null, null);
            }
        }
    }

    private void enterSelectMode() {
        // Shows the counter, switches the adapter to checkable rows and flips to toolbar child 1.
        selectMode = true;
        selectedNumText.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }
        showFlipperChild(1);
    }

    @Override
    public void exitSelectMode() {
        selectMode = false;
        selectedNumText.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setSelectionMode(false);
        }
        if (presenter != null) {
            // While selectMode was true the incremental updates were dropped, so the folder is
            // reloaded to bring the list back in step with the model.
            presenter.reloadFolder();
        }
        showFlipperChild(0);
    }

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;


    // viewMode: 0 = list, 1 = tile
    private void toggleViewMode() {
        // The new mode is saved, because switchToGridView and switchToListView are called with
        // persist=true here.
        if(viewMode == 0) {
            viewMode = 1;
            switchToGridView(true);
        }else {
            viewMode = 0;
            switchToListView(true);
        }
    }

    private void showCreateFolderDialog() {
        // Folder creation is refused while rows are checkable.
        if (adapter != null && adapter.isInSelectionMode()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Folder_Name);
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Done, this);
        builder.setNegativeButtonRes(R.string.Cancel, this);
        builder.setDismissListener(this);
        // The dismiss listener lets clearDialogInput hide the keyboard when the dialog closes
        // without a confirm.
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    private void hideAddPanel() {
        // Shows the add-file button again only for writable binders. updateEmptyView restores the
        // select button, which showAddPanel hid.
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }
        if(addFileButton != null) {
            boolean canWrite = presenter != null && presenter.isEditable();
            addFileButton.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        }
        updateEmptyView();
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }
    }

    private void showAddPanel() {
        // While the panel is open, the add-file and select buttons are hidden and the close button
        // is shown.
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }
        if(addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }
        if(selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * persist=false changes the layout without touching the saved preference. applyViewModeFor
     * uses this so the forced list view for signature folders does not overwrite the user's
     * choice.
     */
    private void switchToListView(boolean persist) {
        if (persist) {
            PreferenceUtils.putInt("file_view_mode", 0);
        }
        // A new LinearLayoutManager is created on every switch. The divider decoration is added
        // back for list rows, and the adapter is told to sort for list mode.
        listLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(listLayoutManager);
        if (adapter != null) {
            adapter.setSortMode(FileListAdapter.SortMode.LIST);
        }
    }


    private void switchToGridView(boolean persist) {
        if (persist) {
            PreferenceUtils.putInt("file_view_mode", 1);
        }
        // The column count comes from a resource. Headers and folders span every column and each
        // file takes one cell. For example, with 3 columns a folder fills a whole row and files
        // sit three to a row.
        gridLayoutManager = new GridLayoutManager(getActivity(), BinderAppDelegate.getInteger(R.integer.pages_thumb_grid_columns));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                if (adapter != null && !adapter.isHeaderItem(position)) {
                    FileSection wrapper = adapter.getItem(position);
                    if (wrapper != null && wrapper.isFolder()) {
                        spanSize = gridLayoutManager.getSpanCount();
                    } else {
                        spanSize = 1;
                    }
                } else {
                    spanSize = gridLayoutManager.getSpanCount();
                }
                return spanSize;
            }
        });
        // Grid mode removes the divider, because dividers belong only to list rows.
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (adapter != null) {
            adapter.setSortMode(FileListAdapter.SortMode.TILE);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: unregister the observer, destroy the presenter and set it to null, then
        // release the shared ShareController and drop the upload dialog.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        ShareController.getInstance().release();
        uploadDialog = null;
        super.onDestroy();
    }

    @Override
    public  void onDestroyView() {
        if (presenter != null) {
            // Only the view is detached. The presenter lives on until onDestroy, so the next
            // onViewCreated can attach it again.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showFolder(Folder2 folder) {
        if (addPageFragment != null) {
            addPageFragment.setFolder(folder);
        }

        if (backButton != null) {
            // The back button slides in only when it changes from hidden to visible. At the root
            // it is hidden and slides out on every call.
            if (folder != null && backButton.getVisibility() != View.VISIBLE) {
                backButton.setVisibility(View.VISIBLE);
                backButton.startAnimation(slideInAnimation);
            } else if (folder == null) {
                backButton.setVisibility(View.GONE);
                backButton.startAnimation(slideOutAnimation);
            }
        }

        if(folderNameText != null) {
            folderNameText.setVisibility(folder == null ? View.GONE : View.VISIBLE);
            if(folderNameText.getVisibility() == View.VISIBLE) {
                folderNameText.startAnimation(fadeInAnimation);
            } else {
                folderNameText.startAnimation(fadeOutAnimation);
            }
            // The signature folder always shows the fixed Signature_Files label instead of its own
            // name. At the root the text is empty.
            if(folder !=null && folder.isSignFolder()) {
                folderNameText.setText(R.string.Signature_Files);
            }else {
                folderNameText.setText((folder==null) ? "" : folder.getName());
            }
        }
        // The open folder is saved as a parceled VO so onViewCreated can reopen it after
        // recreation.
        if(folder != null) {
            BinderFolderVO mBinderFolderVo = new BinderFolderVO();
            mBinderFolderVo.fromBinderFolder(folder);
            folderState = Parcels.wrap(mBinderFolderVo);
        } else {
            folderState = null;
        }
    }

    @Override
    public void showContents(List<Folder2> folders,
                             List<BinderFile> files, boolean hasSignFile, boolean signRequired, long lastSignModifiedTime) {
        if (adapter != null) {
            // Write access on the adapter is set from the binder's open-access flag before the
            // rows are rebuilt.
            adapter.setCanWrite(binder.isOpenAccess());

            adapter.populate(folders, files, hasSignFile, signRequired, lastSignModifiedTime);
        }
    }

    @Override
    public void addFolders(List<Folder2> folders) {
        if (folders != null && adapter != null) {
            // In select mode every folder is dropped. Otherwise each accepted folder is added and
            // the list is sorted again right away.
            for (Folder2 folder : folders) {
                if (shouldHandleFolder(folder)) {
                    adapter.addFolder(folder);
                    adapter.sortItems();
                }
            }
        }
    }

    @Override
    public void removeFolders(List<Folder2> folders) {
        if (folders != null && adapter != null) {
            for (Folder2 folder : folders) {
                if (shouldHandleFolder(folder)) {
                    adapter.removeFolder(folder);
                    adapter.sortItems();
                }
            }
        }
    }

    @Override
    public void updateFolders(List<Folder2> folders) {
        if (folders != null && adapter != null) {
            for (Folder2 folder : folders) {
                if (shouldHandleFolder(folder)) {
                    adapter.refresh(folder);
                    adapter.sortItems();
                }
            }
        }
    }

    @Override
    public void onFilesAdded(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                // findItemForFile skips files the adapter already shows, so a repeated push does
                // not add duplicate rows. Sorting runs once, after the loop.
                if (shouldHandleFile(file)) {
                    FileSection item = adapter.findItemForFile(file);
                    if (item == null) {
                        adapter.addFile(file);
                    }
                }
            }
            adapter.sortItems();
        }
    }

    @Override
    public void onFilesUpdated(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                if (shouldHandleFile(file)) {
                    adapter.updateFile(file);
                }
                // This upload-dialog check runs for every file, even in select mode. For example,
                // if the dialog holds ids ("o1", "i1") and a file with those ids reports
                // isUploaded, the dialog is dismissed and the field is cleared.
                if (uploadDialog != null && uploadDialog.isAdded()) {
                    Bundle arguments = uploadDialog.getArguments();
                    String objectId = arguments.getString("objectId");
                    String itemId = arguments.getString("itemId");
                    if (file.isUploaded() && file.getObjectId().equals(objectId) && file.getItemId().equals(itemId)) {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                    }
                }
            }
            adapter.sortItems();
        }
    }

    @Override
    public void showPages(List<Page2> pages) {
    }

    @Override
    public void resortItems() {
        if(adapter != null) {
            adapter.sortItems();
        }
    }

    @Override
    public void replaceFolder(Folder2 oldFolder, Folder2 newFolder) {
    }

    @Override
    public <T> void showShareLink(T object, String viewUrl, String pictureUrl, String downloadUrl) {
        // The share panel is only set up when delegateShareLink returns false. The ShareController
        // singleton is reset first, then given a source that matches the object's type.
        if (presenter != null && !presenter.delegateShareLink(viewUrl, pictureUrl, downloadUrl)) {
            ShareController.getInstance().release();
            ShareController.getInstance().setActivity(getActivity());
            ShareController.getInstance().setDataProvider((PageListSource) presenter);
            if (object instanceof Folder2) {
                ShareController.getInstance().setSource((Folder2) object);
                ShareController.getInstance().showPublicLinkOptions(viewUrl, 3);
            } else if (object instanceof BinderFile) {
                if (object instanceof SignatureFile) {
                    ShareController.getInstance().setSource(((SignatureFile) object).getConvertedPdf());
                    ShareController.getInstance().showShareOptions(true, false, viewUrl, 2);
                } else {
                    ShareController.getInstance().setSource((BinderFile) object);
                    ShareController.getInstance().showShareOptions(true,
                            FileEntityUtils.hasRenderablePages((PageListSource) presenter, (BinderFile) object),
                            viewUrl, 3);
                }
            } else if (object instanceof List) {
                ShareController.getInstance().setSource((List) object);
                ShareController.getInstance().showShareOptions(true, false, viewUrl, 3);
            }
        }
    }

    @Override
    public <T> void showLinkError(T object, int code, String message) {
        if (presenter != null && !presenter.delegateLinkError(code, message)) {
        }
    }

    @Override
    public void removeFiles(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                if (shouldHandleFile(file)) {
                    adapter.removeFile(file);
                    adapter.sortItems();
                }
            }
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the back press was used here. An open add panel closes first. Otherwise,
     * inside a folder, the view goes up one level. At the root with the panel closed it returns
     * false.
     */
    public boolean onBackPressed() {
        boolean hasPopup = false;
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPanel();
            hasPopup = true;
        } else if (presenter != null) {
            // The presenter is cast to FolderProvider, so the FilesView in use must implement it.
            // A null folder means the root.
            FolderProvider provider = ((FolderProvider) presenter);
            if (provider != null && provider.getFolder() != null) {
                goBackToParent();
                hasPopup = true;
            }
        }
        return hasPopup;
    }

    private void onDeleteClicked() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        // The confirm dialog opens only for a non-empty selection. The VOs carry only ids, so
        // onPositive deletes these as plain files.
        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();
            if (files != null && !files.isEmpty()) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitleRes(R.string.Confirm);
                builder.setMessageRes(R.string.Do_you_want_to_delete_the_selected_files);
                builder.setPositiveButtonRes(R.string.Remove, this);
                builder.setNegativeButtonRes(R.string.Cancel, this);
                Bundle arguments = new Bundle();
                List<BinderFileVO> entity = new ArrayList<>();
                for (BinderFile file : files) {
                    BinderFileVO vo = new BinderFileVO();
                    vo.setItemId(file.getItemId());
                    vo.setObjectId(file.getObjectId());
                    entity.add(vo);
                }
                arguments.putParcelable("files", Parcels.wrap(entity));
                builder.addArguments(arguments);
                super.showDialog(builder.create(), "delete_file_dlg");
            }
        }
    }

    private void onFileItemClick(FileSection wrapper) {
        // Only rows where isCompleted is true open. Signature rows also store the creator's name,
        // which showFileDeletedMessage uses in its message.
        if (wrapper != null && wrapper.isCompleted()) {
            EntityBase entity = wrapper.getEntity();
            if (wrapper.isSignature()) {
                pendingFileName = NameUtils.getMemberDisplayName(((SignatureFile) wrapper.getEntity()).getCreator());
                // Signatures open in the file viewer and plain files open in the page viewer. Both
                // use this binder.
                Navigator.navigateToViewFile(getActivity(), binder, (SignatureFile) wrapper.getEntity(), false);
            } else if (entity instanceof BinderFile) {
                BinderFile f = (BinderFile) entity;
                Navigator.navigateToPageView(getActivity(), binder, f);
            }
        }
    }

    private void onFolderItemClick(FileSection wrapper) {
        // Folders do not open while rows are checkable, so a tap cannot leave the selected folder
        // behind.
        if (adapter != null && adapter.isInSelectionMode()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }
        if (wrapper != null) {
            openFolder((Folder2) wrapper.getEntity());
        }
    }

    private void goBackToParent() {
        // Closes the add panel first, so it does not stay open over the parent folder.
        hideAddPanel();
        if (presenter != null) {
            presenter.openParentFolder();
        }
    }

    private void openFolder(Folder2 folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    private boolean shouldHandleFolder(Folder2 folder) {
        // Both filters reject null and reject everything while selectMode is true. The incremental
        // view callbacks call them for each entity they receive.
        return (folder != null && !selectMode);
    }

    private boolean shouldHandleFile(BinderFile file) {
        return (file != null && !selectMode);
    }

    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            // Emptiness comes from adapter.hasNoFiles. The select button hides when there is
            // nothing to pick, and the in-list add button depends only on write access.
            boolean empty = adapter.hasNoFiles();
            boolean canWrite = presenter != null && presenter.isEditable();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            if(selectButton != null) {
                selectButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
            addAFileButton.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        }
    }

    private void confirmDelete(FileSection wrapper) {
        if (wrapper != null) {
            // Finished signatures are never deleted. The user gets the generic error toast
            // instead.
            if (wrapper.isSignatureDone()) {
                showGenericError();
            } else {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitleRes(R.string.Confirm);
                if (wrapper.isFolder()) {
                    builder.setMessageRes(R.string.Do_you_want_to_delete_the_folder);
                } else {
                    builder.setMessageRes(R.string.Do_you_want_to_delete_the_file);
                }
                builder.setPositiveButtonRes(R.string.Remove, this);
                builder.setNegativeButtonRes(R.string.Cancel, this);
                Bundle arguments = new Bundle();
                EntityBase src = wrapper.getEntity();
                if (src instanceof Folder2) {
                    BinderFolderVO entity = new BinderFolderVO();
                    entity.setItemId(src.getItemId());
                    entity.setObjectId(src.getObjectId());
                    arguments.putParcelable("entity", Parcels.wrap(entity));
                } else if (src instanceof BinderFile) {
                    BinderFileVO entity = new BinderFileVO();
                    entity.setItemId(src.getItemId());
                    entity.setObjectId(src.getObjectId());
                    // Signature rows set the sign flag so onPositive builds a SignatureFile and
                    // applies its status check.
                    if (wrapper.isSignature()) {
                        entity.setSignFile(true);
                    }
                    arguments.putParcelable("entity", Parcels.wrap(entity));
                }
                builder.addArguments(arguments);
                super.showDialog(builder.create(), "delete_file_dlg");
            }
        }
    }

    private void confirmRename(FileSection wrapper) {
        if (wrapper != null) {
            // A finished signature is never renamed or deleted. The user gets the error toast from
            // showGenericError instead of a dialog.
            if (wrapper.isSignatureDone()) {
                showGenericError();
            } else {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                if (wrapper.isFolder()) {
                    builder.setTitleRes(R.string.Rename_Folder);
                } else {
                    builder.setTitleRes(R.string.Rename_File);
                }
                builder.setPositiveButtonRes(R.string.Rename, this);
                builder.setNegativeButtonRes(R.string.Cancel, this);
                builder.setDismissListener(this);
                builder.setCustomView(this);
                Bundle arguments = new Bundle();
                // The display name, passed through FileUtils.stripExtension, is stored as
                // "defaultText", which getCustomView puts into the edit box.
                arguments.putString("defaultText", FileUtils.stripExtension(wrapper.getDisplayName()));
                EntityBase src = wrapper.getEntity();
                if (src instanceof Folder2) {
                    BinderFolderVO entity = new BinderFolderVO();
                    entity.setItemId(src.getItemId());
                    entity.setObjectId(src.getObjectId());
                    arguments.putParcelable("entity", Parcels.wrap(entity));
                } else if (src instanceof BinderFile) {
                    BinderFileVO entity = new BinderFileVO();
                    entity.setItemId(src.getItemId());
                    entity.setObjectId(src.getObjectId());
                    if (wrapper.isSignature()) {
                        entity.setSignFile(true);
                    }
                    arguments.putParcelable("entity", Parcels.wrap(entity));
                }
                builder.addArguments(arguments);
                super.showDialog(builder.create(), "rename_file_dlg");
            }
        }
    }

    /**
     * setFilesToCopy runs before the picker opens. action_id 125 and only_show_folders are passed
     * in the arguments to the picker screen, not used as an activity request code. The binder
     * picker is used only when copying to another binder is allowed; otherwise the flow jumps
     * straight to the folder picker. getArguments must hold "UserBinderVO".
     */
    private void copyFiles(List<BinderFile> files) {
        if (presenter != null && files != null) {
            presenter.setFilesToCopy(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBoardId());
            args.putString("action_type", "action_copy");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 125);
            if (FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed()) {
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                        SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                        SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    private void moveFiles(List<BinderFile> files) {
        // Same flow as copyFiles, but with action type "action_move_files" and action_id 126, and
        // without the create-binder and current-binder flags.
        if (presenter != null && files != null) {
            presenter.setFilesToMove(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBoardId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_move_files");
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 126);

            if (FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed()) {
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                        SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8),
                        SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    private void openFileDetail(FileSection wrapper) {
        // The VO is built from the full signature file and marked as a sign file. It is added to a
        // copy of this fragment's arguments for SignStatusFragment.
        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.fromBinderFile((BinderFile) wrapper.getEntity());
        binderFileVO.setSignFile(true);
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        UiUtils2.startActivityWithFragmentClass(getContext(), Navigator.getActivityClass(8), SignStatusFragment.class, bundle);
    }

    private String getSourceBoardId() {
        String binderId;
        // Without arguments the id is null. Otherwise it is the board id taken from the
        // "UserBinderVO" argument.
        if (getArguments() == null) {
            binderId = null;
        } else {
            UserBinderViewItem mUserBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            binderId = mUserBinderVO.toUserBinder().getBoardId();
        }

        return binderId;
    }

    @Override
    public void onCopySucceeded(Userboard targetBinder) {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
        if (selectMode) {
            exitSelectMode();
        }
        // Only a copy into a different binder, with the jump feature enabled, moves the user on.
        // The chat session listener is used first, and delegate.setBinder only when that listener
        // is absent.
        boolean sameBinder = BinderUiUtils.isSameBinder(targetBinder, getCurrentBinder());
        if (!sameBinder && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
            ChatSessionImpl session = ChatClientImpl.getInstance().getChatSession();
            if (session != null && session.getCopyMoveFileEventListener() != null) {
                session.getCopyMoveFileEventListener().onFileCopyMoveDone(DataMapper.mapUserBinderToChat(targetBinder));
            } else if (delegate != null) {
                delegate.setBinder(targetBinder);
            }
        }
    }

    @Override
    public void onCopyFailed() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onMoveSucceeded() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Move_successfully);
        // A successful move also ends select mode, which reloads the folder.
        if (selectMode) {
            exitSelectMode();
        }
    }

    @Override
    public void onMoveFailed() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed_to_move);
    }

    private Userboard getCurrentBinder() {
        // Rebuilds the current Userboard from the arguments each time it is called. It returns
        // null without arguments or without a "UserBinderVO".
        if (super.getArguments() != null) {
            UserBinderViewItem vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                return vo.toUserBinder();
            }
        }
        return null;
    }

    @Override
    public void startDownload(String downloadUrl, String subPath) {
        // Passes the link and sub-path straight to DownloadUtils.
        DownloadUtils.downloadFile(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void showMessage(int errorCode, String message) {
    }

    @Override
    public void closeAddPanel() {
        hideAddPanel();
    }

    @Override
    public void setContentVisible(boolean show) {
        boolean canWrite = presenter != null && presenter.isEditable();
        // Showing or hiding the content switches the whole flipper. The add-file button follows
        // write access in either case.
        addFileButton.setVisibility(canWrite ?  View.VISIBLE : View.GONE);
        flipper.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyViewModeFor(Folder2 mFolder) {
        // The signature folder is always shown as a list without the files header. Other folders
        // use viewMode and show the header. Neither path changes the saved preference.
        if(mFolder != null && mFolder.isSignFolder()) {
            switchToListView(false);
            adapter.setFilesHeaderShown(false);
        }else {
            if(viewMode == 1) {
                switchToGridView(false);
            } else {
                switchToListView(false);
            }
            adapter.setFilesHeaderShown(true);
        }

    }

    /**
     * Only shows a long "something went wrong" toast. It does not leave the screen.
     */
    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again,Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileDeletedMessage() {
        // The message names pendingFileName, set the last time a signature was opened or sent to
        // the decline screen.
        MXAlertDialog.showMessageWithPositive(getContext(), getString(R.string.file_has_deleted, pendingFileName),
                R.string.OK, new MXAlertDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void closeMenuForFiles(List<SignatureFile> signatureFiles) {
        // Closes the item menu only when its signature is in the given list. The lookup uses the
        // list's contains, and so SignatureFile equality. Dismissing also fires the listener that
        // clears both fields.
        if(outerDialog != null && pendingSignFile != null && signatureFiles.contains(pendingSignFile)) {
            outerDialog.dismiss();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 118 is the one downloadPendingFile asks with. A grant retries the download of the
        // file that is still pending.
        switch (requestCode) {
            case 118: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPendingFile();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        // Dismissing a dialog hides the keyboard for the edit dialogs, the same cleanup that
        // Cancel performs.
        clearDialogInput(dialog);
    }

    private void clearDialogInput(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText etFolderName = (EditText)dialog.getDialog().findViewById(R.id.editText);
            UiUtils2.hideSoftKeyboard(getActivity(), etFolderName);
        } else if ("rename_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UiUtils2.hideSoftKeyboard(getActivity(), etName);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText etTodoName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UiUtils2.hideSoftKeyboard(getActivity(), etTodoName);
        }
    }
}
