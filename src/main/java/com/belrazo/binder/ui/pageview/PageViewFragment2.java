/*
 * Hosts the page pager for one binder and drives everything layered on top of it: a page-detail
 * action panel, a child comments fragment, screen clip recording, web note editing, the copy,
 * rename, delete, share and download menus, and a multi-step signing flow. A PageViewPresenter2
 * created in onCreate does the data work. As its PageViewView, this fragment receives results such
 * as share URLs, reloaded page lists and signature state, and as the panel's listener it turns
 * button taps into presenter calls. Signing progress lives in the shared AnnotationSettings sign
 * stage, which onCreate, onMotionEvent, the page indicator and the menus all read, and which
 * resetAnnotationMode puts back to 0 on close and on destroy. Several steps that act on the
 * current page after the pager changes are posted to a Handler so they run once the new page
 * fragment is current, and dialogs carry only item and object ids in Parceler-wrapped arguments,
 * which onPositive rebuilds into entities.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.util.NameFormatter;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.files.signature.SignStatusFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.PageAdapter;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolsFragment;
import com.belrazo.binder.ui.pageview.clip.ClipPreviewSaveFragment;
import com.belrazo.binder.ui.pageview.comment.PageCommentFragment;
import com.belrazo.binder.ui.pageview.chooser.FieldChooserDialog;
import com.belrazo.binder.ui.pageview.sign.SigneeReorderDialog;
import com.belrazo.binder.ui.pageview.chooser.SignerListFragment;
import com.belrazo.binder.ui.recording.FFmpegVideoRecorder;
import com.belrazo.binder.ui.recording.MediaRecorderVideoRecorder;
import com.belrazo.binder.ui.recording.VideoRecorder;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.filelist2.SelectFolderFragment;
import com.belrazo.binder.ui.download.ShareController;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.BitmapDecoder;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileEntityUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressCountdownTimer;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

import org.apache.commons.lang3.time.DateFormatUtils;
import com.baoyz.actionsheet.ActionSheet;
/**
 * Fragment that shows the pages of a binder entity together with the page
 * detail action panel, the comments, clip recording and signing.
 */
public class PageViewFragment2 extends PageViewFragment implements
        AlertDialogFragment.CustomViewProvider,
        VideoRecorder.RecorderListener,
        PageCommentFragment.FeedsListener,
        AnnotationModeListener,
        FieldChooserDialog.FieldChooserListener,
        PageViewControls,
        PageViewView,
        AdapterView.OnItemClickListener {

    /**
     * Created in onCreate and set to null in onDestroy; many callbacks check it for null because
     * asynchronous results can arrive after destruction. It is also cast to PageListSource for
     * sharing and downloading, so the presenter object is expected to implement that interface.
     */
    private PageViewPresenter presenter;

    /**
     * Container of the comments fragment; its visibility is what isCommentsVisible reports and
     * what onMotionEvent checks before hiding the comments.
     */
    private View commentsLayout;

    /**
     * Inflated from a ViewStub in onViewCreated and cleared in onDestroy; many panel and presenter
     * callbacks use it directly, so they need the view to exist when they run.
     */
    private PageDetailActionPanel actionPanel;
    private PageCommentFragment commentsFragment;
    /**
     * A new recorder is built on each recording start in setRecording(true) and kept until
     * onDestroy; the pause, resume and state checks all read this one instance.
     */
    private VideoRecorder recorder;

    /**
     * Set once in onCreate; it decides which VideoRecorder implementation setRecording builds.
     */
    private boolean isLollipopOrLater = false;

    /**
     * Creator name of the signature file in use, read by showSignatureFileDeleted.
     */
    private String signFileName;


    /**
     * Created lazily on the first tap in onMotionEvent that needs it, then reused, so repeated
     * taps do not create several dialogs.
     */
    private FieldChooserDialog choosePageFieldDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    /**
     * Creates and binds the presenter before any view exists, because onViewCreated attaches this
     * fragment to it; binderEntity and currentEntity are superclass fields read after
     * super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 21 or higher leads setRecording to use MediaRecorderVideoRecorder; lower levels use
        // FFmpegVideoRecorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLollipopOrLater = true;
        } else {
            isLollipopOrLater = false;
        }

        presenter = new PageViewPresenter2();
        presenter.bindModel(binderEntity);

        // Restore the signing UI when the fragment is recreated during a sign stage
        if (savedInstanceState != null
                && currentEntity != null
                && AnnotationSettings.getInstance().getSignStage() != 0) {
            // Posted so the restore runs after the current call chain; run directly inside
            // onCreate, actionPanel would still be null because onViewCreated has not run yet.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // currentEntity is cast to Page2, so this restore path needs the saved current
                    // entity to be a page rather than a file.
                    SignatureFile file = ((Page2) currentEntity).getSignatureFile();
                    // The pager is reloaded with the signature file's pages first, then scrolled
                    // back to the saved page within that new list.
                    presenter.reloadPages(file);
                    pager.scrollToPage(currentEntity);
                    actionPanel.showSignPanel(true);

                    updatePageIndicator();
                    actionPanel.showMainLayout();
                    actionPanel.setActionBarVisible(false);

                    // Stage 3 shows the action bar only when the file has status 20 and the user
                    // is the pending signee, then sets the sign button and the file title; any
                    // other nonzero stage shows the bar once every required element is done, asked
                    // with a null element id.
                    if (AnnotationSettings.getInstance().getSignStage() == 3) {
                        if (file.getStatus() == 20 && file.getPendingSignee() != null && file.getPendingSignee().getActor().isMyself())
                            actionPanel.setActionBarVisible(true);
                        updateSignButtonVisibility(file);
                        actionPanel.setTitle(file.getName());
                    } else if (areRequiredElementsDone(null)) {
                        actionPanel.setActionBarVisible(true);
                    }
                }
            });
        }

    }

    /**
     * Sets up the comments child fragment and the action panel, attaches the presenter and hooks
     * pager changes; this must run before any panel or presenter callback that touches
     * actionPanel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsLayout = view.findViewById(R.id.layout_comments_layout);
        // On a fresh start the comments fragment is added with the binder id; on recreation the
        // child fragment manager has already restored it, so it is looked up by its container id
        // instead of adding a second copy.
        if (savedInstanceState == null) {
            commentsFragment = new PageCommentFragment();
            Bundle args = new Bundle();
            if (binderEntity != null) {
                args.putString("binderId", binderEntity.getObjectId());
            }
            FragmentUtils.addFragmentWithArgs(super.getChildFragmentManager(), commentsFragment, args, R.id.layout_comments_holder);
        } else {
            commentsFragment = (PageCommentFragment) FragmentUtils.
                    findFragmentById(super.getChildFragmentManager(), R.id.layout_comments_holder);
        }
        // The listener is an object reference that is not part of saved state, so it is set on
        // both paths.
        commentsFragment.setFeedsListener(this);

        // The panel layout is chosen at runtime and inflated here; a ViewStub inflates only once,
        // so this runs once per view.
        ViewStub vs = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        vs.setLayoutResource(R.layout.page_detail_action_panel);
        View panel = vs.inflate();
        PageDetailActionPanel actionPanel = (PageDetailActionPanel) panel.findViewById(R.id.MX_PageDetail_ActionPanel);
        // A read-only binder hides the annotation, record and comments buttons; an editable one
        // shows the record button unless MeetUiSettings forces clips invisible.
        if (!isBinderEditable()) {
            actionPanel.updateAnnotationButtons(false, false);
            actionPanel.setRecordButtonVisible(false);
            actionPanel.setCommentsButtonVisible(false);
        } else {
            actionPanel.setRecordButtonVisible(!MeetUiSettings.isClipForceInvisible());
        }
        this.actionPanel = actionPanel;

        this.actionPanel.setOnActionPanelEventListener(this);
        this.actionPanel.setCallback(this);

        // Default tools: pen width 4 with preset colour index 3, highlighter width 9 and arrow
        // width 9, both with preset colour index 6.
        this.actionPanel.setDefaultPenSize(4);
        this.actionPanel.setDefaultPenColor(AnnotationSettings.PRESET_COLORS[3]);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(AnnotationSettings.PRESET_COLORS[6]);
        this.actionPanel.setDefaultArrowSize(9);
        this.actionPanel.setDefaultArrowColor(AnnotationSettings.PRESET_COLORS[6]);

        if (super.getCurrentPosition() != -1) {
        }


        // The matching detachView call is in onDestroyView.
        if (presenter != null) {
            presenter.attachView(this);
        }

        // Every action sheet built in this class uses the tag "action_sheet"; one still held by
        // the fragment manager when the view is rebuilt is dismissed rather than left over the new
        // view.
        Fragment actionSheetFragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheetFragment instanceof ActionSheet) {
            ((ActionSheet) actionSheetFragment).dismiss();
        }

        // Each change of the primary pager item refreshes the page indicator and re-applies the
        // sign stage to the new page; the listener is removed again in onDestroyView.
        pagerAdapter.setOnPrimaryItemChangedListener(new PageAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePageIndicator();
                updateAccordingToSignStatus();
            }
        });
    }

    /**
     * Detaches the presenter before the views go away so it stops calling into them, and drops the
     * pager listener that points back at this fragment.
     */
    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }

        pagerAdapter.setOnPrimaryItemChangedListener(null);
        super.onDestroyView();
    }

    /**
     * Destroys and nulls the presenter so late callbacks see null, clears the shared sign stage,
     * and releases the shared ShareController that this fragment configures for each share.
     */
    @Override
    public void onDestroy() {
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter = null;
        }

        resetAnnotationMode();
        ShareController.getInstance().release();

        recorder = null;
        actionPanel = null;
        super.onDestroy();
    }

    /**
     * Code 104 comes from setRecording and 119 from downloadEntity; when the first permission is
     * granted the original action is retried. An empty result array, as Android returns when the
     * request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRecording(true);
                }
                break;
            case 119:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadEntity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 102 comes from openWebNoteEditor. The presenter is told to update even
            // when no page came back, in which case the page is null.
            case 102:
                if (presenter != null) {
                    Page2 page = null;
                    if (data != null) {
                        Parcelable parcelable = data.getParcelableExtra("entity");
                        Object entityObject = Parcels.unwrap(parcelable);
                        if (entityObject instanceof BinderPageVO) {
                            page = new Page2();
                            page.setItemId(((BinderPageVO) entityObject).getItemId());
                            page.setObjectId(((BinderPageVO) entityObject).getObjectId());
                        }
                    }
                    // lockWebEditor gets empty content and false here, where onVectorDownloaded
                    // passed the downloaded content and true; this call happens whatever the
                    // result code.
                    presenter.lockWebEditor(page, "", false);

                    // Only an OK result whose action is UPDATE_WEB_NOTE and that carries a data
                    // URI updates the note, using the path of that URI.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String action = data.getAction();
                        if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                presenter.updateWebNote(page, uri.getPath());
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A Page2 shows its own comment count and a BinderFile shows 0; a null entity leaves the count
     * as it was.
     */
    @Override
    public void onFeedsLoaded() {
        EntityBase page = getCurrentEntity();
        if (page instanceof Page2) {
            updateCommentsCount(((Page2) page).getCommentsCount());
        } else if (page instanceof BinderFile) {
            updateCommentsCount(0);
        }
    }

    /**
     * Going through onCloseClicked also clears the sign stage before the activity finishes.
     */
    @Override
    public void onPagerEmpty() {
        onCloseClicked(null);
    }

    /**
     * The presenter gets the share URLs first; only when it does not handle them is the shared
     * ShareController reset and pointed at this presenter, activity and page.
     * can_auto_rearrangement is true when the presenter lists at least one page for this page.
     */
    @Override
    public void showPageDialog(Page2 page, String title, String original, String thumbnail) {
        if (presenter != null && !presenter.handleShareUrls(title, original, thumbnail)) {
            // ShareController is one shared instance, so release clears whatever an earlier share
            // left in it.
            ShareController.getInstance().release();
            ShareController.getInstance().setDataProvider((PageListSource) presenter);
            ShareController.getInstance().setActivity(getActivity());
            ShareController.getInstance().setSource(page);
            boolean can_auto_rearrangement = ((PageListSource) presenter).getPages(page).size() > 0;
            ShareController.getInstance().showShareOptions(true, can_auto_rearrangement, title, 1);
        }
    }

    /**
     * Asks before rotating. The page travels in the dialog arguments as a BinderPageVO holding
     * only its item and object ids, and onPositive rebuilds a Page2 from those ids under the tag
     * "rotate_page_dlg".
     */
    @Override
    public void confirmRotatePage(Page2 page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageRes(R.string.Rotate_Page_Warning);
        builder.setPositiveButtonRes(android.R.string.ok, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);

        Bundle args = new Bundle();
        BinderPageVO binderPageVO = new BinderPageVO();
        binderPageVO.setItemId(page.getItemId());
        binderPageVO.setObjectId(page.getObjectId());
        args.putParcelable("entity", Parcels.wrap(binderPageVO));
        builder.addArguments(args);
        super.showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void refreshPageTitle() {
        EntityBase entity = getCurrentEntity();
        updatePageTitle(entity);
    }

    @Override
    public void onTodoCreated() {
        UiUtils2.showLongToastRes(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onTodoCreateFailed(int errCode, String errMsg) {
    }

    @Override
    public void onPageCopied() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onPageCopyFailed(final int errCode, final String errMsg) {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onFileCopied() {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onFileCopyFailed(int errCode, String errMsg) {
        UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Failed_to_copy);
    }

    /**
     * The presenter gets first chance at share errors; any it does not handle show a generic
     * not-ready toast.
     */
    @Override
    public void showWarning(int errorCode, String content) {
        if (presenter != null && !presenter.handleShareError(errorCode, content)) {
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Next step of the chain started by editWebNote: the presenter has downloaded the vector page
     * and now receives its content together with true.
     */
    @Override
    public void onVectorDownloaded(Page2 page, String content) {
        if (presenter != null) {
            presenter.lockWebEditor(page, content, true);
        }
    }

    /**
     * Works like showPageDialog, but a SignatureFile always passes false as the second option, and
     * other files pass true only when they have renderable pages.
     */
    @Override
    public void showBinderFileDialog(BinderFile file, String title, String original, String thumbnail) {
        if (presenter != null && !presenter.handleShareUrls(title, original, thumbnail)) {
            ShareController.getInstance().release();
            ShareController.getInstance().setDataProvider((PageListSource) presenter);
            ShareController.getInstance().setActivity(getActivity());
            ShareController.getInstance().setSource(file);
            if (file instanceof SignatureFile) {
                ShareController.getInstance().showShareOptions(true, false, title, 2);
            } else {
                ShareController.getInstance().showShareOptions(true, FileEntityUtils.hasRenderablePages((PageListSource) presenter, file), title, 3);
            }
        }
    }

    @Override
    public void showMessage(int errorCode, String content) {
        if (presenter != null && !presenter.handleShareError(errorCode, content)) {
        }
    }

    /**
     * Dispatches on the dialog tag. Each branch unwraps the Parceler VO from the arguments,
     * rebuilds a bare entity holding only item and object ids, and passes it to the presenter;
     * nothing happens once the presenter is gone.
     */
    @Override
    public void onPositive(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle bundle = dlg.getArguments();
            if (bundle != null) {
                Parcelable parcelable = bundle.getParcelable("entity");
                Object entityObject = Parcels.unwrap(parcelable);
                if (entityObject instanceof BinderPageVO) {
                    Page2 page = new Page2();
                    page.setItemId(((BinderPageVO) entityObject).getItemId());
                    page.setObjectId(((BinderPageVO) entityObject).getObjectId());
                    if (presenter != null) {
                        presenter.rotatePage(page);
                    }
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            // The EditText comes from the view built in getCustomView; the keyboard is hidden
            // before the text is read.
            EditText editText = (EditText) dlg.getDialog().findViewById(R.id.editText);
            UiUtils2.hideSoftKeyboard(getActivity(), editText);
            String value = editText.getText().toString();
            // An empty name leaves the entity unchanged.
            if (!TextUtils.isEmpty(value)) {
                Bundle bundle = dlg.getArguments();
                if (bundle != null) {
                    Parcelable parcelable = bundle.getParcelable("entity");
                    Object entityObject = Parcels.unwrap(parcelable);
                    if (entityObject instanceof BinderPageVO) {
                        Page2 page = new Page2();
                        page.setItemId(((BinderPageVO) entityObject).getItemId());
                        page.setObjectId(((BinderPageVO) entityObject).getObjectId());
                        if (presenter != null) {
                            presenter.renamePage(page, value);
                        }
                    } else if (entityObject instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setItemId(((BinderFileVO) entityObject).getItemId());
                        file.setObjectId(((BinderFileVO) entityObject).getObjectId());
                        // renameEntity stored the sign-file flag in the VO, so a signature file is
                        // turned back into its own type before the rename.
                        if (((BinderFileVO) entityObject).getSignFile()) {
                            file = file.toSignatureFile();
                        }
                        if (presenter != null) {
                            presenter.renameBinderFile(file, value);
                        }
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            Bundle bundle = dlg.getArguments();
            if (bundle != null) {
                Parcelable parcelable = bundle.getParcelable("entity");
                Object entityObject = Parcels.unwrap(parcelable);
                if (entityObject instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setItemId(((BinderFileVO) entityObject).getItemId());
                    file.setObjectId(((BinderFileVO) entityObject).getObjectId());
                    if (((BinderFileVO) entityObject).getSignFile()) {
                        file = file.toSignatureFile();
                    }
                    if (presenter != null) {
                        presenter.deleteBinderFile(file);
                    }
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            // Same text flow as rename; a BinderFileVO yields a file to-do and a BinderPageVO a
            // page to-do.
            EditText editText = (EditText) dlg.getDialog().findViewById(R.id.editText);
            UiUtils2.hideSoftKeyboard(getActivity(), editText);
            String value = editText.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                Bundle bundle = dlg.getArguments();
                if (bundle != null) {
                    Parcelable parcelable = bundle.getParcelable("entity");
                    Object entityObject = Parcels.unwrap(parcelable);
                    if (entityObject instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setItemId(((BinderFileVO) entityObject).getItemId());
                        file.setObjectId(((BinderFileVO) entityObject).getObjectId());
                        if (presenter != null) {
                            presenter.createFileTodo(value, file);
                        }
                    } else if (entityObject instanceof BinderPageVO) {
                        Page2 page = new Page2();
                        page.setItemId(((BinderPageVO) entityObject).getItemId());
                        page.setObjectId(((BinderPageVO) entityObject).getObjectId());
                        if (presenter != null) {
                            presenter.createPageTodo(value, page);
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the edit-text layout for the rename and to-do dialogs, prefilled with "defaultText"
     * from the arguments; every other tag gets null.
     */
    @Override
    public View getCustomView(AlertDialogFragment dlg) {
        View view = null;
        String tag = dlg.getTag();
        if ("rename_dlg".equals(tag) || "add_to_do_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            // Only rename forces a single line; the to-do field keeps whatever the layout sets.
            if ("rename_dlg".equals(tag)) {
                editText.setSingleLine();
            }
            Bundle args = dlg.getArguments();
            if (args != null) {
                String defaultText = args.getString("defaultText", "");
                editText.setText(defaultText);
            }
        }
        return view;
    }

    /**
     * Moves the pager to the tapped item's position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                            int position,
                            long id) {
        super.setCurrentPosition(position);
    }

    /**
     * Keeps comments, title, action panel, thumbnail list, sign button and pagination in step with
     * the newly selected pager position.
     */
    @Override
    public void onPageSelected(int position) {
        Log.i("PageView", "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        hideSelectContextMenu();
        EntityBase page = null;
        if (pagerAdapter != null) {
            page = pagerAdapter.getPage(position);
            // Comments exist only for pages, so they close for a file or an empty slot.
            if (page == null || page instanceof BinderFile) {
                closeComments();
            }

            // Loads the new page's comments ahead of time, so the comments panel matches the page
            // shown.
            if (page instanceof Page2 && commentsFragment != null) {
                commentsFragment.loadPage((Page2) page);
            }
            updatePageTitle(page);

            updateActionPanel(page);
        }

        if (actionPanel != null) {
            HListView listView = actionPanel.getPageThumbListView();
            // The thumbnail list is checked and scrolled only once it has an adapter.
            if (listView != null && listView.getAdapter() != null) {
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }
            // The sign button follows whether the presenter lets the user edit the current entity.
            actionPanel.setSignButtonVisible(presenter.canEdit(getCurrentEntity()));
            // Outside sign mode the counter is the page's place within its file; in sign mode
            // updatePageIndicator computes it instead.
            if (!actionPanel.isInSignMode()) {
                int page_number = 1;
                int total_count = 1;

                if (page instanceof Page2) {
                    // Page type 1 hides pagination; other pages show their number within the file,
                    // and a page without a file falls back to 1 of 1.
                    if (((Page2) page).getPageType() == 1) {
                        actionPanel.setPaginationVisible(false);
                    } else {
                        BinderFile file = ((Page2) page).getFile();
                        if (file != null) {
                            total_count = file.getPageCount();
                            page_number = pagerAdapter.getPageNumber(page);
                        }
                        actionPanel.setPaginationVisible(true);
                    }
                } else {
                    actionPanel.setPaginationVisible(false);
                }
                // For example page_number 3 and total_count 7 format the string with 3 and 7 and
                // pass true; a one-page file passes false.
                String pager = getString(R.string.page_index_of_page_number, page_number, total_count);
                actionPanel.setPaginationText(pager, total_count != 1);
            } else {
                updatePageIndicator();
            }
        }
    }


    @Override
    public void onAnnotationModeChanged(boolean bShown) {

    }

    @Override
    public void onAnnotationToolbarShown(boolean isShow) {

    }

    /**
     * Loads the current page's comments before showing the layout; for a file the previously
     * loaded comments stay as they were.
     */
    @Override
    public void onCommentsClicked(View v) {
        if (commentsFragment != null) {
            EntityBase page = getCurrentEntity();
            if (page instanceof Page2) {
                commentsFragment.loadPage((Page2) page);
            }
        }

        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the shared sign stage before finishing so it does not carry over into the next
     * viewer; getActivity must be non-null here.
     */
    @Override
    public void onCloseClicked(View v) {
        resetAnnotationMode();
        getActivity().finish();
    }

    @Override
    public void onDoneClicked(View v) {

    }

    /**
     * Refuses in a read-only binder, with a toast naming the binder, and while a meeting shares
     * audio; otherwise locks orientation and starts recording when the countdown finishes.
     * Orientation is unlocked again in onRecordingFinished or onRecordingFailed.
     */
    @Override
    public void onRecordClicked(View v) {
        if (!isBinderEditable()) {
            UiUtils2.showLongToast(getActivity(), BinderAppDelegate.getFormattedString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, new Object[]{getBinderTitle()}));
        } else if (MeetManager.isMeetInProgress() && MeetManager.getInstance().isAudioSharing()) {
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Concurrent_Audio_Device), null);
        } else {
            UiUtils.lockOrientation(true, getActivity());
            // Start recording after the countdown
            new ProgressCountdownTimer(getActivity(), 2000L, 500L) {

                @Override
                public void onFinish() {
                    startRecording();
                    super.onFinish();
                }
            }.start();
        }
    }

    /**
     * Title of the user binder held by binderEntity, used in the read-only toast.
     */
    public String getBinderTitle() {
        return BinderUiUtils.getUserBinderTitle(binderEntity.getUserBoard());
    }

    @Override
    public void onSelectedToolClicked(View v) {

    }

    /**
     * Commits pending edits on the current page before switching its tool; toolByViewId maps the
     * toolbar view id to its AnnotationTool. A current page must exist here.
     */
    @Override
    public void onAnnotationStarted(int secondaryToolbar_actionId) {
        PageFragment imageDetailFragment = getCurrentPage();
        imageDetailFragment.commitChanges();
        AnnotationTool toolAttr = actionPanel.toolByViewId.get(secondaryToolbar_actionId);
        imageDetailFragment.setAnnotationTool(toolAttr);
    }

    /**
     * Same lookup as onAnnotationStarted but without a commit, and skipped when no page fragment
     * is current.
     */
    @Override
    public void onAnnotationToolSelected(int itemId) {
        if (getCurrentPage() != null) {
            getCurrentPage().setAnnotationTool(actionPanel.toolByViewId.get(itemId));
        }
    }

    /**
     * Ends annotating on the current page with true, as onSignatureConfirmed also does.
     */
    @Override
    public void onAnnotationStopped() {
        PageFragment imageDetailFragment = getCurrentPage();
        imageDetailFragment.finishAnnotating(true);
    }

    /**
     * The width goes to the current page whichever tool view reported it.
     */
    @Override
    public void onStrokeSizeChanged(int toolViewId, int strokeSize) {
        getCurrentPage().setStrokeWidth(strokeSize);
    }

    @Override
    public void onDeletePageClicked(View v) {

    }

    @Override
    public void onColorSelectButtonClicked(View v) {

    }

    @Override
    public void onColorSelected(int color) {
        getCurrentPage().setColor(color);
    }

    /**
     * For a page that belongs to a file, renameEntity renames the file rather than the page.
     */
    @Override
    public void onTitleClicked(View v) {
        EntityBase current = getCurrentEntity();
        renameEntity(current);
    }

    /**
     * Menu used in stage 3 for the signature file. Its items depend on the file's status, and
     * rename and delete also need a writable binder and the user as creator.
     */
    private void showSignFileMenu(View v) {
        SignatureFile file = presenter.getSignature();
        final ArrayList<ActionItem> items = new ArrayList<>();
        boolean isWriteable = isBinderEditable();
        boolean isShareEnabled = FeatureFlags.getInstance().isShareVisible();
        // Status 0 and 40 always offer sign activities; status 20 offers them only when someone
        // other than the user is the pending signee; status 30 adds Share and Download when
        // sharing is enabled and the binder is writable. Any other status yields an empty menu.
        switch (file.getStatus()) {
            case 0:
            case 40:
                items.add(new ActionItem(12, R.string.Sign_Activities));
                if (isWriteable && file.getCreator().isMyself()) {
                    items.add(new ActionItem(5, R.string.Rename_File));
                    items.add(new ActionItem(4, R.string.Delete_File));
                }
                break;
            case 20:
                if (file.getPendingSignee() != null
                        && !file.getPendingSignee().getActor().isMyself()) {
                    items.add(new ActionItem(12, R.string.Sign_Activities));
                }
                if (isWriteable && file.getCreator().isMyself()) {
                    items.add(new ActionItem(5, R.string.Rename_File));
                    items.add(new ActionItem(4, R.string.Delete_File));
                }
                break;
            case 30:
                items.add(new ActionItem(12, R.string.Sign_Activities));
                if (isShareEnabled && isWriteable) {
                    items.add(new ActionItem(0, R.string.Share));
                    items.add(new ActionItem(11, R.string.Download));
                }
                break;
            default:
                break;
        }

        // Menu item ids are the ActionItem ids, so onPopupMenuItem receives the same numbers.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        for (int i = 0; i < items.size(); ++i) {
            ActionItem item = items.get(i);
            popup.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
        }
        // The action has already run when false is returned; false only leaves the click
        // unconsumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onPopupMenuItem(item.getItemId());
                return false;
            }
        });
        popup.show();
    }

    /**
     * In stage 3 the signature-file menu replaces this one. Otherwise the panel is disabled while
     * the menu is open, and the dismiss listeners enable it again.
     */
    @Override
    public void onMoreMenuClicked(View v) {
        if (AnnotationSettings.getInstance().getSignStage() == 3) {
            showSignFileMenu(v);
            return;
        }
        setActionPanelEnabled(false);
        EntityBase page = getCurrentEntity();
        // With no current entity no menu is shown and the panel stays disabled.
        if (page == null) {
            // Empty Page
            return;
        }
        final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        boolean isWriteable = isBinderEditable();
        boolean isShareEnabled = FeatureFlags.getInstance().isShareVisible();
        // Example: writable binder, sharing on, to-dos visible, a media page of a type other than
        // 60 with an original image, file collection allowed, not rotatable and no address gives
        // Share, Copy to, Download, View original, Add a to-do, Rename and Delete, in that order.
        if (isWriteable && isShareEnabled && page instanceof Page2 && ((Page2) page).getPageType() != 60) {
            items.add(new ActionItem(0, R.string.Share));
        }

        if (page instanceof Page2 && hasAddress((Page2) page)) {
            items.add(new ActionItem(10, R.string.copy_address));
        }
        // Copy to is offered for every entity, even in a read-only binder.
        items.add(new ActionItem(1, R.string.Copy_to));

        boolean is_file = page instanceof BinderFile;
        // Files get Download and, with sharing on, a second Share; pages get Download only as
        // media when file collection is allowed, and Rotate only when PageUtils.canRotate agrees.
        if (isWriteable) {
            if (!is_file) {
                // page
                if (page instanceof Page2 && PageUtils.isMedia((Page2) page)
                        && FeatureChecks.isFileCollectionAllowed()) {
                    items.add(new ActionItem(11, R.string.Download));
                }
                if (page instanceof Page2 && PageUtils.canRotate((Page2) page)) {
                    items.add(new ActionItem(2, R.string.Rotate_Page));
                }
            } else {
                // file
                items.add(new ActionItem(11, R.string.Download));
                if (isShareEnabled) {
                    items.add(new ActionItem(0, R.string.Share));
                }
            }

            if (page instanceof Page2 && ((Page2) page).hasOriginalImage()) {
                items.add(new ActionItem(8, R.string.View_Original_Image));
            }

            if (FeatureFlags.getInstance().isTodoVisible()) {
                items.add(new ActionItem(9, R.string.Add_a_To_Do));
            }
            items.add(new ActionItem(5, R.string.Rename_File));
            items.add(new ActionItem(4, R.string.Delete_File));
        } else if (page instanceof Page2 && ((Page2) page).hasOriginalImage()) {
            // In a read-only binder this is the only item besides Copy to and, for pages with an
            // address, copy address.
            items.add(new ActionItem(8, R.string.View_Original_Image));
        }

        // Phones with the action-sheet flag get a bottom ActionSheet; tablets, or the flag off,
        // get a PopupMenu anchored to the tapped view. Both end in onActionSheetItem and enable
        // the panel again on dismiss.
        if (!UiUtils.isTablet(BinderAppDelegate.getAppContext())
                && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);

            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    setActionPanelEnabled(true);
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                    onActionSheetItem(id);
                }
            });
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();

        } else {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            for (int i = 0; i < items.size(); ++i) {
                ActionItem item = items.get(i);
                popup.getMenu().add(0, item.getActionId(), 0, item.getTitleResId());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onActionSheetItem(item.getItemId());
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    setActionPanelEnabled(true);
                }
            });
            popup.show();
        }
    }

    /**
     * Refuses while any meeting is in progress, after showing an alert.
     */
    @Override
    public boolean canResumeRecording() {
        if (MeetManager.isMeetInProgress()) {
            MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Concurrent_Audio_Device), null);
            return false;
        }
        return true;
    }

    /**
     * A pending start request in the arguments is honoured first; then, when the recorder reports
     * paused and no meeting runs, the panel's clip UI is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        startRecordingIfRequested();
        if (actionPanel != null) {
            if (isRecordingNow() && !MeetManager.isMeetInProgress())
                actionPanel.resumeClip();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The panel's clip UI is paused when the recorder reports recording and not paused.
        if (isRecordingPaused() && !isRecordingNow()) {
            if (actionPanel != null)
                actionPanel.pauseClip();
        }
    }

    /**
     * The key is removed once honoured, so later onResume calls do not start another recording; a
     * false value stays in place and is ignored.
     */
    private void startRecordingIfRequested() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("startRecording")) {
            boolean recordRequested = args.getBoolean("startRecording");
            if (recordRequested) {
                args.remove("startRecording");
                onRecordClicked(null);
            }
        }
    }

    /**
     * Refreshes the panel for the current entity, then stops; stopping shows progress until the
     * recorder reports back.
     */
    @Override
    public void onRecordDoneClicked(View view) {
        updateActionPanel(getCurrentEntity());
        setRecording(false);
    }

    /**
     * Both title panel handlers call the recorder directly, so they need a recording started by
     * this fragment.
     */
    @Override
    public void onTitlePanelUnlocked() {
        recorder.resume();
        updateActionPanel(getCurrentEntity());
    }

    @Override
    public void onTitlePanelLocked() {
        recorder.pause();
    }

    /**
     * Undo and redo act on the shared UndoRedoManager, not on a page fragment.
     */
    @Override
    public void onUndoClicked(View v) {
        UndoRedoManager.getInstance().undo();
    }


    @Override
    public void onRedoClicked(View v) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void layoutOverlay(View v) {
    }

    @Override
    public void selectView(View v) {
    }

    @Override
    public void onStrokeSizeWindowClosed() {
    }

    @Override
    public void lockScreen() {
    }

    /**
     * Checking starts annotating with the laser view's id. Unchecking stops annotating only if the
     * laser pointer is the current page's tool, so another tool in use is not ended.
     */
    @Override
    public void onLaserPointerClicked(View v, boolean isChecked) {
        if (isChecked) {
            onAnnotationStarted(v.getId());
            return;
        }
        PageFragment fragment = getCurrentPage();
        if (fragment != null && fragment.getAnnotationTool() == AnnotationTool.LaserPointer) {
            onAnnotationStopped();
        }
    }

    /**
     * Only a Page2 starts the edit chain: the presenter downloads the vector page,
     * onVectorDownloaded follows, and openWebNoteEditor launches the editor with request code 102,
     * whose result comes back to onActivityResult.
     */
    @Override
    public void editWebNote() {
        if (presenter != null) {
            EntityBase entity = getCurrentEntity();
            if (entity instanceof Page2) {
                presenter.downloadVectorPage((Page2) entity);
            }
        }
    }

    /**
     * Same as editWebNote() for a given page; a null page is ignored.
     */
    public void editWebNote(Page2 page2) {
        if (presenter != null && page2 != null) {
            presenter.downloadVectorPage(page2);
        }
    }

    /**
     * Orientation stays locked and the title panel hidden for the length of the recording.
     */
    @Override
    public void onRecordingStarted() {
        UiUtils.lockOrientation(true, getActivity());
        if (actionPanel != null)
            actionPanel.hideTitlePanel();
    }

    /**
     * Reads duration and size from the finished file and opens ClipPreviewSaveFragment with them.
     * If the file cannot be opened or read, a toast is shown and no preview opens.
     */
    @Override
    public void onRecordingFinished(String path, long lStartTime) {
        UiUtils.lockOrientation(false, getActivity());
        // An empty path means nothing was produced; only the progress shown by setRecording(false)
        // is cleared.
        if (TextUtils.isEmpty(path)) {
            hideProgress();
            return;
        }

        long duration = 0;
        FileInputStream inputStream = null;
        MediaMetadataRetriever meta = new MediaMetadataRetriever();
        int videoWidth = 0;
        int videoHeight = 0;
        try {
            inputStream = new FileInputStream(path);
            meta.setDataSource(inputStream.getFD());
            String strDuration = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String strWidth = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String strHeight = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A missing or non-numeric value stops the remaining parses. For example a null
            // duration leaves duration, width and height all at 0, and the clip is still offered
            // for saving.
            try {
                duration = Long.parseLong(strDuration);
                videoWidth = Integer.parseInt(strWidth);
                videoHeight = Integer.parseInt(strHeight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Throwable tr) {
            Log.e("PageView", "onRecordStopped() - ", tr);
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Recording_Belrazo_Clip_failed);
            return;
        } finally {
            // The stream and the retriever are released on every path, including the early return
            // from the outer catch.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                meta.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // save the recording as a clip
        Bundle data = new Bundle();
        data.putLong("startTime", lStartTime);
        data.putLong("duration", duration);
        // The clip name is the Clip string formatted with the current date as month-day-year.
        String recordName = BinderAppDelegate.getFormattedString(R.string.Clip,
                new Object[]{DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy")});
        data.putString("recordName", recordName);
        data.putString("path", path);
        data.putInt("video_width", videoWidth);
        data.putInt("video_height", videoHeight);

        // Only the binder's object id travels as the entity.
        EntityVO vo = new EntityVO();
        vo.setObjectId(binderEntity.getObjectId());
        data.putParcelable("entity", Parcels.wrap(vo));

        // The recorder may report after the activity is gone; the application context then starts
        // the preview activity.
        Context context = getActivity();
        if (context == null) {
            context = BinderAppDelegate.getAppContext();
            Log.d("PageView", "onRecordStopped activity is destroyed!");
        }
        UiUtils2.startActivityWithFragmentClass(context, Navigator.getActivityClass(8),
                ClipPreviewSaveFragment.class, data);
        hideProgress();
    }

    @Override
    public void onRecordingPaused() {

    }

    @Override
    public void onRecordingResumed() {

    }


    @Override
    public void onRecordingFailed() {
        // Unlocks orientation as onRecordingFinished does, so a failed recording does not leave
        // the screen locked.
        UiUtils.lockOrientation(false, getActivity());
        // A failure ends the progress that setRecording(false) showed, if any.
        hideProgress();
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a bitmap that will be displayed on top of a recorded video
     *
     * @return bitmap of a watermark for video
     */
    @Override
    public Bitmap createWatermark(Bitmap videoBitmap) {
        Bitmap watermark = null;
        Bitmap result = null;
        // Returns null, meaning no watermark, when branding is disabled by the feature flag or
        // note watermarks are hidden.
        if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            return result;
        }
        try {
            if (!FeatureFlags.getInstance().isNoteWatermarkVisible()) {
                return result;
            }
            // Without a custom image the built-in logo drawable is decoded; with one, the
            // configured file is decoded downsampled for 320 by 520 bounds.
            if (!FeatureFlags.getInstance().isNoteWatermarkImageSet()) {
                watermark = BitmapFactory.decodeResource(
                        BinderAppDelegate.getAppContext().getResources(),
                        R.drawable.recording_videobackground_logo);
            } else {
                String path = FeatureFlags.getInstance().getWatermarkPath();
                if (!TextUtils.isEmpty(path)) {
                    watermark = BitmapDecoder.decodeSampledBitmapFromFile(path,
                            320, 520);
                }
            }

        } catch (OutOfMemoryError oom) {
            // An OutOfMemoryError while decoding leaves watermark null, and addWatermark is still
            // called with it.
            Log.e("PageView", "onCreateVideoWatermark()", oom);
        }

        // Composition has its own catch, so running out of memory there returns null instead of
        // throwing.
        try {
            result = ImageUtils.addWatermark(videoBitmap, watermark);
        } catch (OutOfMemoryError oom) {
            Log.e("PageView", "onCreateVideoWatermark()", oom);
        }

        // Only the decoded watermark is recycled; videoBitmap and the returned result are not.
        ViewRecycler.recycleBitmap(watermark);
        return result;
    }

    /**
     * True only when the current entity is a Page2 of page type 20.
     */
    @Override
    public boolean isWebNotePage() {
        boolean ret = false;
        EntityBase page = getCurrentEntity();
        if (page instanceof Page2 && ((Page2) page).getPageType() == 20) {
            ret = true;
        }
        return ret;
    }

    /**
     * Opens AnnotationToolsFragment in its own activity, with no arguments.
     */
    @Override
    public void onAnnotationMoreClicked(View v) {
        String fragmentName = AnnotationToolsFragment.class.getName();
        UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8), fragmentName, null);
    }

    /**
     * In stages 1 and 4, a tap while no element is selected asks which field to add; in every
     * other stage the tap closes comments and toggles the action panel.
     */
    @Override
    public void onMotionEvent(MotionEvent ev) {
        super.onMotionEvent(ev);
        if (AnnotationSettings.getInstance().getSignStage() == 1
                || AnnotationSettings.getInstance().getSignStage() == 4) {
            // Ask for the field to add when no element is selected
            if (getCurrentPage().getCurrentElementId() == null) {
                FragmentManager fm = getChildFragmentManager();
                if (choosePageFieldDialog == null) {
                    choosePageFieldDialog = new FieldChooserDialog();
                    choosePageFieldDialog.setChooseFieldListener(PageViewFragment2.this);
                }
                // The dialog is shown only when it is not already showing, so a burst of taps
                // opens it once; the choice comes back through onFieldChosen.
                if (choosePageFieldDialog == null || choosePageFieldDialog.getDialog() == null
                        || !choosePageFieldDialog.getDialog().isShowing()) {
                    choosePageFieldDialog.show(fm, "choose_field_dialog");
                }

            }
        } else {

            // Comments are hidden by any tap outside stages 1 and 4.
            if (commentsLayout.getVisibility() == View.VISIBLE) {
                // hide comments
                closeComments();
            }

            if (getCurrentEntity() instanceof Page2) {
                Page2 page = (Page2) getCurrentEntity();
                // On page types 20, 60 and 90, a tap toggles the panel only to close an open
                // annotation toolbar or laser pointer; otherwise the panel stays as it is.
                if (page.getPageType() == 20 || page.getPageType() == 60 || page.getPageType() == 90) {
                    if (actionPanel.isAnnotationToolbarVisible() || actionPanel.isLaserPointing()) {
                        actionPanel.toggleLayout(false);
                    }
                    return;
                }
            }

            // toggle the action bar
            if (actionPanel != null) {
                actionPanel.toggleLayout(false);
            }
        }
    }

    /**
     * toggleLayout(true) runs even when the comments layout is missing; hiding the keyboard and
     * clearing the comment selection happen only when the layout exists.
     */
    @Override
    public void closeComments() {
        actionPanel.toggleLayout(true);
        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.GONE);

            // hide soft keyboard as well
            UiUtils.hideKeyboard(getActivity(), commentsLayout);

            if (commentsFragment != null) {
                commentsFragment.clearSelection();
            }
        }
    }

    public boolean isCommentsVisible() {
        return commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hands a non-empty URL and name to UiUtils2.openFileWithName; an empty URL does nothing, and
     * onPlayAudio follows the same rule for paths.
     */
    public void onPlayVideo(String url, String name) {
        Log.i("PageView", "onPlayVideo(), url={}, fileName={}", url, name);
        if (!TextUtils.isEmpty(url)) {
            UiUtils2.openFileWithName(BinderAppDelegate.getAppContext(), url, name);
        }
    }

    public void onPlayAudio(String audioPath) {
        Log.i("PageView", "onPlayAudio(), url={}", audioPath);
        if (!TextUtils.isEmpty(audioPath)) {
            UiUtils2.openAudio(BinderAppDelegate.getAppContext(), audioPath);
        }
    }

    @Override
    protected void onDataChanged() {

    }

    /**
     * The flag given to startSignWithAnnotation is whether the current entity already has
     * elements.
     */
    @Override
    public void onSignRightActionClicked() {
        if (!presenter.hasElements(getCurrentEntity())) {
            presenter.startSignWithAnnotation(getCurrentEntity(), false);
        } else {
            presenter.startSignWithAnnotation(getCurrentEntity(), true);
        }

    }

    /**
     * Leave deletes the signature file being prepared, closes the viewer and ends editing; Cancel
     * keeps everything as it is.
     */
    @Override
    public void confirmDiscardSignatureFile() {
        MXAlertDialog.showConfirmWithNegative(BinderAppDelegate.getAppContext(),
                null,
                getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel,
                new MXAlertDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        presenter.deleteSignatureFile();
                        onCloseClicked(null);
                        setEditing(false);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
    }

    /**
     * A null signee list does nothing; zero or one signee leaves no order to set, so the
     * confirmation follows directly; with more, the reorder dialog passes the new order to the
     * presenter.
     */
    private void showSigneeReorder() {
        List<Signee> tags = presenter.getSignees();
        if (tags != null) {
            if (tags.size() <= 1) {
                confirmSignature();
            } else {
                final FragmentManager fm = getChildFragmentManager();
                SigneeReorderDialog signeeReorderDialog = new SigneeReorderDialog();
                signeeReorderDialog.setSignees(tags);
                signeeReorderDialog.setOnSigneeReorderListener(new SigneeReorderDialog.SigneeReorderListener() {
                    @Override
                    public void onSigneesReordered(List<Signee> list) {
                        if (presenter != null) {
                            presenter.reorderSignees(list);
                        }
                    }
                });
                signeeReorderDialog.show(fm, "signee_reorder_dialog");
            }
        }
    }

    /**
     * Without network only the alert appears. With an element selected, its annotations are saved
     * first and the reorder step follows only on success; a failed save shows the generic error
     * toast.
     */
    @Override
    public void onRightActionClicked() {
        if (UiUtils.checkNetworkAndAlert(getContext())) {
            if (getCurrentPage().getCurrentElementId() != null) {
                showProgress();
                getCurrentPage().saveAnnotations(new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        showSigneeReorder();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideProgress();
                        onSomethingWentWrong();
                    }
                });
            } else {
                showSigneeReorder();
            }
        }
    }

    /**
     * onCloseClicked resets the sign stage and finishes the activity; then the current page leaves
     * annotation mode and editing is turned off.
     */
    @Override
    public void onLeftActionClicked() {
        onCloseClicked(null);
        getCurrentPage().cancelAnnotationMode();
        setEditing(false);
    }

    /**
     * Sets the presenter's own signature as current again, enters sign mode for it and turns
     * editing on.
     */
    @Override
    public void startSignEditing() {
        if (UiUtils.checkNetworkAndAlert(getContext())) {
            presenter.setSignature(presenter.getSignature());
            enterSignMode(presenter.getSignature());
            setEditing(true);
        }
    }

    /**
     * Leave resets the elements signed in this session before closing.
     */
    @Override
    public void onReviewLeftActionClicked() {
        MXAlertDialog.showConfirmWithNegative(BinderAppDelegate.getAppContext(),
                null,
                getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel,
                new MXAlertDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        presenter.resetSignedElements();
                        onCloseClicked(null);
                        setEditing(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Review counterpart of onRightActionClicked: a selected element is saved first, then the user
     * is asked to submit.
     */
    @Override
    public void onReviewRightActionClicked() {
        if (UiUtils.checkNetworkAndAlert(getContext())) {
            if (getCurrentPage().getCurrentElementId() != null) {
                showProgress();
                getCurrentPage().saveAnnotations(new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        confirmSubmit();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e("PageView", "doneSelectedElement - onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        hideProgress();
                        onSomethingWentWrong();
                    }
                });
            } else {
                confirmSubmit();
            }
        }
    }

    /**
     * Pending annotations on the current page are written before editing is turned off.
     */
    @Override
    public void finishEditing() {
        getCurrentPage().flushAnnotations();
        setEditing(false);
    }

    /**
     * On confirm, submits the signature file of the current page, or the file itself when a file
     * is current.
     */
    private void confirmSubmit() {
        MXAlertDialog.showConfirmWithNegative(BinderAppDelegate.getAppContext(),
                null,
                getString(R.string.Do_you_want_to_save_and_submit),
                R.string.Submit, R.string.Cancel,
                new MXAlertDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // Connectivity may drop while the dialog is open; the check is repeated in
                        // a posted Runnable after this click has been handled, and nothing is
                        // submitted.
                        if (!UiUtils.checkNetworkAndAlert(BinderAppDelegate.getAppContext())) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.checkNetworkAndAlert(BinderAppDelegate.getAppContext());
                                }
                            });
                        } else {
                            if (presenter != null) {
                                EntityBase page = getCurrentPage().getEntity();
                                if (page instanceof Page2) {
                                    presenter.confirmSign(((Page2) page).getFile());
                                } else if (page instanceof BinderFile) {
                                    presenter.confirmSign((BinderFile) page);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Pending annotations are flushed before the page changes; at the first or last page the tap
     * is only logged.
     */
    @Override
    public void onPrevPageClicked() {
        if (pager.getCurrentItem() > 0) {
            getCurrentPage().flushAnnotations();
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            Log.w("PageView", "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onNextPageClicked() {
        if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            getCurrentPage().flushAnnotations();
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            Log.e("PageView", "onNextPage: No next page available");
        }
    }

    /**
     * Flushes the current page before selecting. When the element is on another page, the pager
     * scrolls there first and the selection is posted, because that page's fragment becomes
     * current only after the scroll has been handled.
     */
    private void openElement(final SignatureElement element) {
        final Page2 page = presenter.findPage(element);
        if (!page.equals(getCurrentEntity())) {
            getCurrentPage().flushAnnotations();
            pager.scrollToPage(page);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getCurrentPage().activatePage();
                    getCurrentPage().selectElement(element.getItemId());
                }
            });
        } else {
            getCurrentPage().flushAnnotations();
            getCurrentPage().selectElement(element.getItemId());
        }
    }

    /**
     * The presenter picks the element before the selected one; a null result does nothing.
     */
    @Override
    public void onPrevSignClicked() {
        PageFragment imageFragment = getCurrentPage();
        if (imageFragment != null) {
            String startId = imageFragment.getCurrentElementId();
            SignatureElement element = presenter.getPreviousElement(startId);
            if (element != null) {
                openElement(element);
            }
        }
    }

    @Override
    public void onNextSignClicked() {
        // The button reads Finish only after updateUIForSign(true). In that state this handler submits
        // instead of stepping back to an earlier element.
        if (getString(R.string.Finish).equals(actionPanel.getNextSignButtonText())) {
            onReviewRightActionClicked();
        } else {
            PageFragment imageDetailFragment = getCurrentPage();
            if (imageDetailFragment != null) {
                String startId = imageDetailFragment.getCurrentElementId();
                // The presenter picks the element after the selected id; a null result leaves the
                // selection unchanged.
                SignatureElement element = presenter.getNextElement(startId);
                if (element != null) {
                    openElement(element);
                }
            }
        }
    }


    /**
     * Opens the page group for the current page's file in stage 0, or for its signature file in
     * any other stage, and only when that file has more than one page.
     */
    @Override
    public void onPaginationClicked() {
        if (!isPaginationEnabled()) {
            Log.w("PageView", "onPageGroupOpen: pagination disabled");
            return;
        }
        EntityBase entity = getCurrentEntity();
        Bundle args = null;
        BinderFileVO boardFileVO = new BinderFileVO();
        BinderFile file = null;
        if (entity instanceof Page2) {
            args = new Bundle();
            if (AnnotationSettings.getInstance().getSignStage() == 0) {
                file = ((Page2) entity).getFile();
                boardFileVO.setSignFile(false);
            } else {
                file = ((Page2) entity).getSignatureFile();
                boardFileVO.setSignFile(true);
            }
            if (file != null) {
                boardFileVO.setItemId(file.getItemId());
                boardFileVO.setObjectId(file.getObjectId());
            }
            args.putParcelable("vo", Parcels.wrap(boardFileVO));
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
            args = new Bundle();
            boardFileVO.setItemId(entity.getItemId());
            boardFileVO.setObjectId(entity.getObjectId());
            args.putParcelable("vo", Parcels.wrap(boardFileVO));
        }
        if (args != null && file != null && file.getPageCount() > 1) {
            UiUtils2.startActivityWithFragmentClass(getContext(), MXStackActivity.class, PageGroupFragment.class, args);
        }
    }

    /**
     * Pagination is available for pages of every type except 1; files never have it.
     */
    @Override
    public boolean isPaginationEnabled() {
        EntityBase entity = getCurrentEntity();
        return entity instanceof Page2 && ((Page2) entity).getPageType() != 1;
    }

    /**
     * The network is checked before the dialog and again in onSignatureConfirmed, since it may
     * change while the dialog is open.
     */
    public void confirmSignature() {
        if (UiUtils.checkNetworkAndAlert(getContext())) {
            MXAlertDialog.showConfirmWithNegative(BinderAppDelegate.getAppContext(),
                    getString(R.string.Do_you_want_to_confirm),
                    getString(R.string.You_will_not_be_able_to_make_changes_later),
                    R.string.Confirm, R.string.Cancel,
                    new MXAlertDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            onSignatureConfirmed();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Finishes annotating, asks the presenter to complete field assignment, then ends editing.
     */
    public void onSignatureConfirmed() {
        if (UiUtils.checkNetworkAndAlert(getContext())) {
            getCurrentPage().finishAnnotating(true);
            presenter.doneAssignField();
            setEditing(false);
        }
    }

    /**
     * Posted so the panel and page update after the assignee change has been handled: the sign
     * title shows the new assignee's display name and the page goes back to text mode.
     */
    @Override
    public void onAssigneeChanged() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                actionPanel.setSignTitle(NameUtils.getDisplayName(AnnotationSettings.getInstance().getAssignee()));
                updatePageIndicator();
                getCurrentPage().startTextMode();
            }
        });
    }

    /**
     * In stage 2 the action bar and the next-sign button text also follow the editing flag,
     * through updateUIForSign.
     */
    @Override
    public void setEditable(boolean isEditing) {
        actionPanel.setActionBarVisible(isEditing);
        if (AnnotationSettings.getInstance().getSignStage() == 2) {
            updateUIForSign(isEditing);
        }
    }

    @Override
    public void onSignLeftActionClicked() {
        onCloseClicked(null);
    }

    /**
     * The Finish label set here is the same string onNextSignClicked compares against, so both
     * must keep using the R.string.Finish resource.
     */
    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i("PageView", "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        actionPanel.setActionBarVisible(isMySignDone);
        actionPanel.setNextSignButtonText(isMySignDone ? R.string.Finish : R.string.Next);
    }

    /**
     * Leaves annotating with false, navigates to the sign-at-file screen, then sets the pager
     * adapter again in a posted Runnable.
     */
    @Override
    public void openSignAtFile(SignatureFile out_file) {
        hideSelectContextMenu();
        getCurrentPage().finishAnnotating(false);
        Navigator.navigateToSignAtFile(getContext(), binderEntity, out_file, false);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(pagerAdapter);
            }
        });
    }

    /**
     * The signature file changed state (assigned, submitted or updated): the sign buttons follow
     * its new state.
     */
    @Override
    public void showSignature(SignatureFile signature) {
        enterSignMode(signature);
    }

    /**
     * The signees were reordered; the signing order is confirmed next.
     */
    @Override
    public void onSigneeOrderSaved() {
        confirmSignature();
    }

    /**
     * The signature file being viewed was deleted by this user: the viewer closes.
     */
    @Override
    public void onSignatureFileDeleted() {
        onCloseClicked(null);
    }

    /**
     * Hides the comments shown over the page.
     */
    @Override
    public void hideComments() {
        closeComments();
    }

    /**
     * The message names signFileName, which copyEntity or enterSignMode set; out_file is not read.
     * Dismissing the message closes the viewer.
     */
    @Override
    public void showSignatureFileDeleted(SignatureFile out_file) {
        MXAlertDialog.showMessageWithPositive(getContext(), getString(R.string.file_has_deleted, signFileName), R.string.OK, new MXAlertDialog.CancelListener() {
            @Override
            public void onCancel() {
                onSignLeftActionClicked();
            }
        });
    }

    /**
     * A page missing from the adapter, position -1, is ignored.
     */
    @Override
    public void moveToPage(Page2 page2) {
        if (pagerAdapter != null) {
            int pos = pagerAdapter.getPagePosition(page2);
            if (pos != -1 && pager != null) {
                pager.setCurrentItem(pos);
            }
        }
    }

    /**
     * A page shows its file's name and a file its own name; no name or no file gives an empty
     * title instead of leaving the old one.
     */
    private void updatePageTitle(EntityBase page) {
        String title = null;
        if (page instanceof Page2) {
            BinderFile file = ((Page2) page).getFile();
            if (file != null) {
                title = file.getName();
            }
        } else if (page instanceof BinderFile) {
            title = ((BinderFile) page).getName();
        }
        if (actionPanel != null) {
            if (!TextUtils.isEmpty(title)) {
                actionPanel.setPageTitle(title);
            } else {
                actionPanel.setPageTitle("");
            }
        }
    }

    private void setActionPanelEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setPanelEnabled(enabled);
        }
    }

    /**
     * True when PageUtils finds a non-empty location address for the page.
     */
    private boolean hasAddress(Page2 page) {
        String address = PageUtils.getLocationAddress(page);
        return !TextUtils.isEmpty(address);
    }

    /**
     * Actions from the signature-file menu. Rename, delete and share act on the presenter's
     * signature file, and download reaches it through the stage 3 check in downloadEntity.
     */
    private void onPopupMenuItem(int id) {
        switch (id) {
            case 11:
                downloadEntity();
                break;
            case 5:
                renameEntity(presenter.getSignature());
                break;
            case 4:
                deleteEntity(presenter.getSignature());
                break;
            case 0:
                applyEntityAction(presenter.getSignature());
                break;
            // Sign activities open SignStatusFragment with a copy of this fragment's arguments
            // plus the file, flagged as a sign file, and the user binder.
            case 12: {
                BinderFileVO boardFileVO = new BinderFileVO();
                boardFileVO.fromBinderFile(presenter.getSignature());
                boardFileVO.setSignFile(true);
                Bundle bundle = new Bundle(getArguments());
                bundle.putParcelable("BinderFileVO", Parcels.wrap(boardFileVO));
                UserBinderViewItem userBinderViewItem = new UserBinderViewItem();
                userBinderViewItem.fromUserBinder(binderEntity.getUserBoard());
                bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderViewItem));
                UiUtils2.startActivityWithFragmentClass(getContext(), Navigator.getActivityClass(8), SignStatusFragment.class, bundle);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Actions from the main menu, keyed by ActionItem id; most act on the current entity, while
     * download and view original look it up themselves.
     */
    private void onActionSheetItem(int id) {
        switch (id) {
            case 1: {
                EntityBase page = getCurrentEntity();
                // A page of a multi-page file first asks whether to copy just the page or the
                // whole file; a file, or a page whose file has one page, is copied at once.
                boolean has_preview = true;
                if (page instanceof BinderFile) {
                    has_preview = false;
                }
                if (has_preview) {
                    BinderFile file = super.getFileOf(page);
                    if (file != null && file.getPageCount() > 1) {
                        showCopyOptions(page);
                        break;
                    }
                }
                copyToBinder(page);
            }
            break;
            case 0: {
                EntityBase page = getCurrentEntity();
                applyEntityAction(page);
            }
            break;
            // The copy-address item is added only for Page2 entities, so the cast holds for items
            // from this menu.
            case 10: {
                EntityBase page = getCurrentEntity();
                PageUtils.copyLocationAddress((Page2) page);
            }
            break;
            case 11:
                downloadEntity();
                break;
            // Id 2 comes from the Rotate page item and goes through sharePage to
            // presenter.requestRotatePage.
            case 2: {
                EntityBase page = getCurrentEntity();
                if (page instanceof Page2) {
                    sharePage((Page2) page);
                }
            }
            break;
            case 3: {
                EntityBase page = getCurrentEntity();
                shareEntity(page);
            }
            break;
            case 5: {
                EntityBase page = getCurrentEntity();
                renameEntity(page);
            }
            break;
            case 4: {
                EntityBase page = getCurrentEntity();
                deleteEntity(page);
            }
            break;
            case 8:
                viewOriginal();
                break;
            case 9: {
                EntityBase page = getCurrentEntity();
                addToDo(page);
            }
            break;
            default:
                break;
        }
    }

    /**
     * A page asks the presenter for its view URL; a file is shared through the presenter; anything
     * else does nothing.
     */
    private void applyEntityAction(EntityBase entity) {
        if (presenter != null) {
            if (entity instanceof Page2) {
                presenter.requestPageViewUrl((Page2) entity);
            } else if (entity instanceof BinderFile) {
                presenter.shareBinderFile((BinderFile) entity);
            }
        }
    }

    /**
     * Offers Current page (6) and Whole file (7) for the entity; the panel stays disabled until
     * the sheet or dialog is dismissed.
     */
    private void showCopyOptions(final EntityBase entity) {
        setActionPanelEnabled(false);

        final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        items.add(new ActionItem(6, R.string.Current_Page));
        items.add(new ActionItem(7, R.string.Whole_File));

        if (!UiUtils.isTablet(BinderAppDelegate.getAppContext())
                && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);

            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    setActionPanelEnabled(true);
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                    onCopyActionSelected(id, entity);
                }
            });
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();

        } else {
            // Each row is mapped back to its id through the adapter built from the SparseIntArray,
            // so ids need not match row positions.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            builder.setTitle(R.string.Copy_to);
            SparseIntArray ids = new SparseIntArray();
            ids.put(6, R.string.Current_Page);
            ids.put(7, R.string.Whole_File);
            final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(getActivity(), ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id = (int) arrayAdapter.getItemId(which);
                    onCopyActionSelected(id, entity);
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dlg = builder.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setActionPanelEnabled(true);
                }
            });
        }
    }

    /**
     * A file goes to copyFile; a page opens a destination picker with action "action_copy_pages"
     * and action id 118; null does nothing.
     */
    private void copyToBinder(EntityBase page) {
        if (page == null) {
            return;
        }

        if (page instanceof BinderFile) {
            copyFile((BinderFile) page);
        } else if (page instanceof Page2) {
            Bundle data = new Bundle();
            data.putString("sourceBoardId", binderEntity.getObjectId());
            data.putBoolean("only_show_folders", true);
            data.putString("action_type", "action_copy_pages");
            data.putInt("action_id", 118);
            data.putInt("action_module", 0);

            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setItemId(page.getItemId());
            pageVO.setObjectId(page.getObjectId());
            data.putParcelable("entity", Parcels.wrap(pageVO));

            // With copying to other binders allowed, the user picks a binder first; otherwise the
            // picker jumps straight to the folders of this binder.
            if (FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed()) {
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), data, "select_binder_fragment");
            } else {
                UserBinderViewItem userBinderViewItem = new UserBinderViewItem();
                userBinderViewItem.fromUserBinder(binderEntity.getUserBoard());
                data.putParcelable("UserBinderVO", Parcels.wrap(userBinderViewItem));
                data.putBoolean("arg_jump_to_select_folder_fragment", true);
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectFolderFragment.class.getName(), data, SelectFolderFragment.TAG);
            }
        }
    }

    private void sharePage(Page2 page) {
        if (presenter != null) {
            presenter.requestRotatePage(page);
        }
    }

    /**
     * Resets the shared ShareController for this entity with the presenter as data provider, then
     * calls promptAnnotationChoice.
     */
    private void shareEntity(EntityBase page) {
        ShareController.getInstance().release();
        ShareController.getInstance().setDataProvider((PageListSource) presenter);
        ShareController.getInstance().setActivity(getActivity());
        ShareController.getInstance().setSource(page);
        ShareController.getInstance().promptAnnotationChoice();
    }

    /**
     * Without storage permission the request goes out with code 119, and
     * onRequestPermissionsResult calls back here once it is granted. In stage 3 the signature file
     * is downloaded instead of the current entity.
     */
    private void downloadEntity() {
        // Request external storage write permission if needed
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i("PageView", "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 119);
            return;
        }
        EntityBase page = getCurrentEntity();
        if (AnnotationSettings.getInstance().getSignStage() == 3) {
            page = presenter.getSignature();
        }
        if (page != null && page instanceof Page2) {
            // Both download helpers report through callbacks that reach the presenter only while
            // it still exists.
            DownloadUtils.downloadPage(getActivity(), (PageListSource) presenter, (Page2) page, new DownloadUtils.DownloadCallback() {
                @Override
                public void onResource(String action, Resource resource) {
                    if (presenter != null) {
                        presenter.downloadResource(action, resource);
                    }
                }

                @Override
                public void onPages(String action, List<Page2> pages, boolean isOriginal) {
                    if (presenter != null) {
                        presenter.downloadPages(action, pages, isOriginal);
                    }
                }
            });
        }
        // A SignatureFile is a BinderFile, so in stage 3 it takes this document path.
        if (page != null && page instanceof BinderFile) {
            DownloadUtils.downloadDocument(getActivity(), (PageListSource) presenter, (BinderFile) page, new DownloadUtils.DownloadCallback() {
                @Override
                public void onResource(String action, Resource resource) {
                    if (presenter != null) {
                        presenter.downloadResource(action, resource);
                    }
                }

                @Override
                public void onPages(String action, List<Page2> pages, boolean isOriginal) {
                    if (presenter != null) {
                        presenter.downloadPages(action, pages, isOriginal);
                    }
                }
            });
        }
    }

    /**
     * For a page inside a file, the file is what gets renamed; a page without a file is renamed
     * itself. The arguments also hold the default text for the field.
     */
    private void renameEntity(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButtonRes(R.string.Done, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);
        BinderFile file = null;
        Bundle args = new Bundle();
        if (page instanceof Page2) {
            file = ((Page2) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }
        if (file != null) {
            BinderFileVO boardFileVO = new BinderFileVO();
            boardFileVO.setItemId(file.getItemId());
            boardFileVO.setObjectId(file.getObjectId());
            boardFileVO.setSignFile(file instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(boardFileVO));
        } else {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setItemId(page.getItemId());
            pageVO.setObjectId(page.getObjectId());
            args.putParcelable("entity", Parcels.wrap(pageVO));
        }
        // The default text is the formatted file name; without a name it is the Page string with a
        // one-based index, so index 0 gives 1.
        String name = PageUtils.getFileName(page);
        if (!TextUtils.isEmpty(name)) {
            args.putString("defaultText", NameFormatter.formatDisplayName(null, null, null, name));
        } else {
            int index = super.indexOfPage(page);
            if (index != -1) {
                String defText = BinderAppDelegate.getFormattedString(R.string.Page, new Object[]{index + 1});
                args.putString("defaultText", defText);
            }
        }
        builder.addArguments(args);
        builder.setCustomView(this);
        builder.setTitleRes(R.string.Rename_File);
        super.showDialog(builder.create(), "rename_dlg");
    }

    /**
     * The confirmation targets a file: the entity itself or, for a page, the page's file, stored
     * with its sign-file flag.
     */
    private void deleteEntity(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Confirm);
        builder.setMessageRes(R.string.Do_you_want_to_delete_the_file);
        builder.setPositiveButtonRes(R.string.Delete, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);
        BinderFile file = null;
        if (page instanceof Page2) {
            file = ((Page2) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }
        if (file != null) {
            Bundle args = new Bundle();
            BinderFileVO boardFileVO = new BinderFileVO();
            boardFileVO.setItemId(file.getItemId());
            boardFileVO.setObjectId(file.getObjectId());
            boardFileVO.setSignFile(file instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(boardFileVO));
            builder.addArguments(args);
        }
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void viewOriginal() {
        PageFragment imageDetailFragment = getCurrentPage();
        if (imageDetailFragment != null) {
            imageDetailFragment.loadOriginalImage();
        }
    }

    /**
     * Stores a page or file VO; onPositive creates the matching to-do from whichever it finds.
     */
    private void addToDo(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitleRes(R.string.Add_a_To_Do_item);
        builder.setCustomView(this);
        builder.setPositiveButtonRes(R.string.Done, this);
        builder.setNegativeButtonRes(android.R.string.cancel, this);
        Bundle args = new Bundle();
        if (page instanceof Page2) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setItemId(page.getItemId());
            pageVO.setObjectId(page.getObjectId());
            args.putParcelable("entity", Parcels.wrap(pageVO));
        } else if (page instanceof BinderFile) {
            BinderFileVO boardFileVO = new BinderFileVO();
            boardFileVO.setItemId(page.getItemId());
            boardFileVO.setObjectId(page.getObjectId());
            args.putParcelable("entity", Parcels.wrap(boardFileVO));
        }
        builder.addArguments(args);
        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    /**
     * Works like copyToBinder for pages, but with action "action_copy" and action id 124.
     */
    private void copyFile(final BinderFile file) {
        if (file != null) {
            Bundle data = new Bundle();
            data.putString("sourceBoardId", binderEntity.getObjectId());
            data.putBoolean("only_show_folders", true);
            data.putString("action_type", "action_copy");
            data.putInt("action_id", 124);
            data.putInt("action_module", 0);

            BinderFileVO binderFileVO = new BinderFileVO();
            binderFileVO.setItemId(file.getItemId());
            binderFileVO.setObjectId(file.getObjectId());
            data.putParcelable("entity", Parcels.wrap(binderFileVO));
            if (FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed()) {
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), data, "select_binder_fragment");
            } else {
                UserBinderViewItem userBinderViewItem = new UserBinderViewItem();
                userBinderViewItem.fromUserBinder(binderEntity.getUserBoard());
                data.putParcelable("UserBinderVO", Parcels.wrap(userBinderViewItem));
                data.putBoolean("arg_jump_to_select_folder_fragment", true);
                UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectFolderFragment.class.getName(), data, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * 6 copies the entity as given; 7 copies the whole file, taken from the page when a page is
     * given.
     */
    private void onCopyActionSelected(int id, final EntityBase entity) {
        switch (id) {
            case 6: {
                copyToBinder(entity);
            }
            break;
            case 7: {
                if (entity instanceof BinderFile) {
                    copyFile((BinderFile) entity);
                } else if (entity instanceof Page2) {
                    BinderFile file = ((Page2) entity).getFile();
                    if (file != null) {
                        copyFile(file);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void updateCommentsCount(int count) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(count);
        }
    }

    private void startRecording() {
        setRecording(true);
    }

    /**
     * true checks the microphone permission, builds a recorder for this API level, puts the
     * presenter in local mode and records into a new file; false restores the title panel, shows
     * progress until the recorder reports, leaves local mode and stops.
     */
    private void setRecording(boolean start) {
        if (start) {
            // Request record audio permission if needed
            if (UiUtils.lacksPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Log.i("PageView", "Request <RECORD_AUDIO> permission");
                // Once granted, onRequestPermissionsResult with code 104 calls setRecording(true)
                // again.
                super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
                return;
            }
            if (isLollipopOrLater) {
                recorder = new MediaRecorderVideoRecorder(getContext());
            } else {
                recorder = new FFmpegVideoRecorder();
            }
            recorder.setListener(this);
            if (presenter != null) {
                presenter.setLocalMode(true);
            }
            // The pager view is what the recorder captures.
            recorder.setView(pager);
            String path = createVideoFile();
            recorder.start(path);
        } else {
            if (actionPanel != null) {
                actionPanel.showTitlePanel();
            }
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            recorder.stop();
        }
    }

    /**
     * Sets the panel buttons for the entity: null hides annotation, comments and record; a page
     * enables annotation only when it can be annotated in an editable binder, and the laser only
     * for raster pages.
     */
    protected void updateActionPanel(EntityBase entity) {
        if (actionPanel != null) {

            if (entity == null) {
                actionPanel.updateAnnotationButtons(false, false);
                actionPanel.setCommentsButtonVisible(false);
                actionPanel.setRecordButtonVisible(false);
            } else {
                boolean isAnnotationButtonsEnabled = false;
                boolean isLaserEnabled = false;
                if (entity instanceof Page2) {
                    if (PageUtils.canAnnotate((Page2) entity) && isBinderEditable()) {
                        isAnnotationButtonsEnabled = true;
                    } else {
                        isAnnotationButtonsEnabled = false;
                    }
                    isLaserEnabled = PageUtils.isRasterPage((Page2) entity);
                }
                actionPanel.updateAnnotationButtons(isAnnotationButtonsEnabled, isLaserEnabled);
                // The comments and record buttons are left alone while annotating, so an active
                // annotation session is not collapsed by a page change.
                if (!actionPanel.isAnnotationToolbarVisible()) {
                    if (entity instanceof BinderFile) {
                        actionPanel.setCommentsButtonVisible(false);
                    } else {
                        actionPanel.setCommentsButtonVisible(true);
                    }
                    if (!MeetUiSettings.isClipForceInvisible()) {
                        actionPanel.setRecordButtonVisible(isBinderEditable());
                    }
                }

                // Leaves annotation mode when editing reaches a page that cannot be annotated.
                if (entity instanceof Page2 && !PageUtils.canAnnotate((Page2) entity) && isEditing()) {
                    actionPanel.exitAnnotationMode();
                }

                // Page types 40, 30 and 70 always end with the record button hidden. This runs last
                // so it overrides the setRecordButtonVisible calls above.
                if (entity instanceof Page2) {
                    int pt = ((Page2) entity).getPageType();
                    if (pt == 40 || pt == 30 || pt == 70) {
                        actionPanel.setRecordButtonVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the annotation tools when forced or when the panel's primary layout is visible.
     * With no current page fragment yet, it posts a Runnable that commits the adapter's current
     * fragment and retries with the refresh forced; true means a refresh was done or scheduled.
     */
    public boolean tryRefreshPage(boolean isLock) {
        if (actionPanel != null && (isLock || actionPanel.isPrimaryVisible())) {
            PageFragment imageDetailFragment = getCurrentPage();
            if (imageDetailFragment != null) {
                actionPanel.collapseAnnotationTools();
                actionPanel.updateVisibleTools();
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (pagerAdapter != null
                                && pagerAdapter.getCurrentFragment() != null) {
                            PageFragment pageFragment =
                                    (PageFragment) pagerAdapter.getCurrentFragment();
                            pageFragment.commitChanges();
                            tryRefreshPage(true);
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }


    @Override
    public void setUndoEnabled(boolean isEnabled) {
        actionPanel.setUndoEnabled(isEnabled);
    }

    @Override
    public void setRedoEnabled(boolean isEnabled) {
        actionPanel.setRedoEnabled(isEnabled);
    }

    @Override
    public void setShapeDrawTool(AnnotationTool shapeDrawStyle) {
        actionPanel.setShapeDrawTool(shapeDrawStyle);
    }

    @Override
    public void dismissPopups() {
        actionPanel.dismissPopups();
    }

    /**
     * Called by the field chooser opened in onMotionEvent.
     */
    @Override
    public void onFieldChosen(int fieldType) {
        getCurrentPage().setFormFieldType(fieldType);
    }

    /**
     * Flushes the current page's annotations, then opens the signer list for this binder.
     */
    private void openBinderFragment() {
        getCurrentPage().flushAnnotations();
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", binderEntity.getObjectId());
        UiUtils2.startActivityWithFragmentName(getActivity(),
                Navigator.getActivityClass(8),
                SignerListFragment.class.getName(),
                bundle);
    }

    /**
     * downloadUrl must not be null, since toString is called on it.
     */
    @Override
    public void downloadFile(String downloadUrl, String subPath) {
        DownloadUtils.downloadFile(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void showSuccess(int errorCode, String content) {

    }

    @Override
    public void showEntity(EntityBase entity) {
        applyEntityAction(entity);
    }

    /**
     * Every sign menu action needs the network: 112 opens the signer list, and 113 asks the
     * presenter to create a sign file for the current entity with true and the profile owner.
     */
    private void onSignMenuItem(int id) {
        if (!UiUtils.checkNetworkAndAlert(getContext())) {
            return;
        }
        if (id == 112) {
            openBinderFragment();
        } else if (id == 113) {
            presenter.createSignFile(getCurrentEntity(), true, MyProfileInteractorImpl.getInstance().getOwner());
        }
    }

    /**
     * Phones with the action-sheet flag get an ActionSheet and the rest a popup anchored to the
     * sign button; both send ids 112 and 113 to onSignMenuItem.
     */
    @Override
    public void onSignClicked() {
        actionPanel.showMainLayout();
        if (!UiUtils.isTablet(BinderAppDelegate.getAppContext())
                && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(BinderAppDelegate.getBrandedString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);

            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int id) {
                    onSignMenuItem(id);
                }
            });
            final ArrayList<ActionItem> items = new ArrayList<>();
            items.add(new ActionItem(112, R.string.Select_Signer));
            items.add(new ActionItem(113, R.string.Sign_Now));
            builder.setOtherButtonItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getContext(), actionPanel.getSignButton());
            popup.getMenu().add(0, 112, 0, R.string.Select_Signer);
            popup.getMenu().add(0, 113, 0, R.string.Sign_Now);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onSignMenuItem(item.getItemId());
                    return false;
                }
            });
            // Other panel popups close before this one opens, so only one shows at a time.
            actionPanel.dismissPopups();
            popup.show();
        }
    }

    /**
     * Prepares in the same order as startAssigningSigners and openSignatureFile: pager margin,
     * editing on, sign labels and checkbox images, current signature, page reload. The posted part
     * runs after that reload and starts sign mode on the current page with true.
     */
    public void startSignNow(SignatureFile doc) {
        Log.i("PageView", "startSignNow() called with: doc = {}", doc);
        if (!UiUtils.checkNetworkAndAlert(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        setEditing(true);
        updateSignStatus();
        presenter.setSignature(doc);
        copyEntity(doc);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
                getCurrentPage().startSignMode(true);
                actionPanel.showSignPanel(true);
                updatePageIndicator();
                actionPanel.showMainLayout();
                actionPanel.setActionBarVisible(false);
            }
        });
    }

    /**
     * After the same preparation as startSignNow, the page enters text mode for placing fields;
     * the sign title shows the assignee and opens the signer list when tapped.
     */
    @Override
    public void startAssigningSigners(SignatureFile out_file) {
        if (!UiUtils.checkNetworkAndAlert(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        setEditing(true);
        updateSignStatus();
        presenter.setSignature(out_file);
        copyEntity(out_file);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
                getCurrentPage().startTextMode();
                actionPanel.showSignPanel(true);
                updatePageIndicator();
                actionPanel.setSignTitle(NameUtils.getDisplayName(AnnotationSettings.getInstance().getAssignee()));
                actionPanel.setSignTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBinderFragment();
                    }
                });
                actionPanel.showMainLayout();
                actionPanel.setActionBarVisible(false);
            }
        });
    }

    public void onSomethingWentWrong() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Delegates to the presenter; the restore in onCreate passes null.
     */
    @Override
    public boolean areRequiredElementsDone(String element_id) {
        return presenter.areRequiredElementsDone(element_id);
    }

    /**
     * The pager's presenter is detached before the adapter takes the new list, and the view
     * returns to the first entity.
     */
    @Override
    public void showEntities(List<EntityBase> pages) {
        pager.detachPresenter();
        pagerAdapter.reloadPages(pages);
        setCurrentPosition(0);
    }

    /**
     * Launches the web note editor with the current entity's file name and request code 102, which
     * onActivityResult handles.
     */
    @Override
    public void openWebNoteEditor(Page2 page, String message) {
        BinderPageVO binderPageVO = new BinderPageVO();
        binderPageVO.setItemId(page.getItemId());
        binderPageVO.setObjectId(page.getObjectId());
        WEditorFragment.launchUpdateWebNote(getActivity(), this, 102,
                PageUtils.getFileName(getCurrentEntity()), message, binderPageVO);
    }

    /**
     * errorCode and content are not shown; the message is fixed. onPositive has no branch for
     * "open_webeditor_confirm", so Yes only closes the dialog.
     */
    @Override
    public void showNoteLockedDialog(int errorCode, String content) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        int positiveBtnResId = R.string.Yes;
        String showMessage = getResources().getString(R.string.Another_user_is_editing_this_note);
        builder.setMessage(showMessage);
        builder.setPositiveButtonRes(positiveBtnResId, this);
        final String alertTag = "open_webeditor_confirm";
        builder.show(getFragmentManager(), alertTag);
    }

    private void copyEntity(SignatureFile file) {
        // Keeps the creator's name for the deleted-file message in showSignatureFileDeleted.
        signFileName = NameUtils.getMemberName(file.getCreator());
        // Asks the presenter to reload the pager for this signature file, which later steps such
        // as enterSignMode act on.
        if (presenter != null) {
            presenter.reloadPages(file);
        }
    }

    /**
     * @return path for new video file
     */
    private String createVideoFile() {
        // The file goes under "record" in the app data folder, named "note" plus the current time
        // in milliseconds and ".mp4".
        final String path = "record/note"
                + System.currentTimeMillis() + ".mp4";
        final File file = new File(BinderAppDelegate.getInstance().getAppDataFolderPath(), path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // An IOException while creating the empty file is printed, and the path is returned
            // anyway.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * True when a recorder exists and reports isPaused; onResume uses it to resume the clip UI.
     */
    private boolean isRecordingNow() {
        return recorder != null && recorder.isPaused();
    }

    /**
     * True when a recorder exists and reports isRecording; onPause combines it with
     * isRecordingNow.
     */
    protected boolean isRecordingPaused() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Opens a signature file for signing after the shared preparation; enterSignMode then moves to
     * the next element.
     */
    public void openSignatureFile(SignatureFile file) {
        if (!UiUtils.checkNetworkAndAlert(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        setEditing(true);
        updateSignStatus();
        presenter.setSignature(file);
        copyEntity(file);
        enterSignMode(file);
    }

    /**
     * Same as openSignatureFile for the page's signature file, with the pager moved to that page.
     */
    public void openSignaturePage(Page2 page) {
        if (!UiUtils.checkNetworkAndAlert(getContext())) {
            return;
        }
        adjustPagerTopMargin();
        setEditing(true);
        updateSignStatus();
        presenter.setSignature(page.getSignatureFile());
        copyEntity(page.getSignatureFile());
        // The pager is moved to the page before enterSignMode posts its work, so that
        // work acts on this page.
        pager.scrollToPage(page);
        enterSignMode(page.getSignatureFile());
    }

    /**
     * Gives the shared AnnotationSettings localized field labels, font size 12.0 and the screen
     * density, and points it at the checkbox images. The images are written from drawables to the
     * user temp folder only when missing, so later calls reuse them; check states are cleared
     * every time.
     */
    private void updateSignStatus() {
        AnnotationSettings.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
        AnnotationSettings.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
        AnnotationSettings.getInstance().setLabelDate(getContext().getString(R.string.Date));
        AnnotationSettings.getInstance().setLabelText(getContext().getString(R.string.Text));
        AnnotationSettings.getInstance().setLabelFontSize(12.0f);
        AnnotationSettings.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);
        String checkEmptyPath = BinderAppDelegate.getUserTmpFolder() + "/signature_checkbox_empty.png";
        String checkCheckedPath = BinderAppDelegate.getUserTmpFolder() + "/signature_checkbox_checked.png";

        File checkEmptyFile = new File(checkEmptyPath);
        File checkCheckedFile = new File(checkCheckedPath);
        if (!checkEmptyFile.isFile() || !checkEmptyFile.exists()) {
            Bitmap checkEmptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_empty);
            UiUtils.saveBitmapToFile(checkEmptyBitmap, checkEmptyFile);
        }

        if (!checkCheckedFile.isFile() || !checkCheckedFile.exists()) {
            Bitmap checkCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_checked);
            UiUtils.saveBitmapToFile(checkCheckedBitmap, checkCheckedFile);

        }
        AnnotationSettings.getInstance().setCheckEmptyPath(checkEmptyPath);
        AnnotationSettings.getInstance().setCheckCheckedPath(checkCheckedPath);
        AnnotationSettings.getInstance().clearCheckStates();
    }

    /**
     * The posted part runs after the current call chain, so the current page fragment matches the
     * reloaded pages; it starts sign mode with false and shows the sign panel titled with the file
     * name.
     */
    private void enterSignMode(final SignatureFile out_file) {
        signFileName = NameUtils.getMemberName(out_file.getCreator());
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getCurrentPage().startSignMode(false);
                actionPanel.showSignPanel(true);
                actionPanel.setActionBarVisible(false);
                updatePageIndicator();
                actionPanel.setTitle(out_file.getName());
                actionPanel.showMainLayout();
                // Runs onPreviousElement 50 ms after the sign panel is set up, one message later
                // than startSignMode(false). The Finish check inside it therefore sees the button
                // text as set up to that point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNextSignClicked();
                    }
                }, 50L);

            }
        });
    }

    /**
     * copyEntity runs here and again inside startAssigningSigners.
     */
    public void assignSigners(SignatureFile file) {
        copyEntity(file);
        startAssigningSigners(file);
    }

    /**
     * Sets stage 3 and shows the signed file without a network check or editing mode; unlike
     * enterSignMode it runs directly, not posted.
     */
    public void viewSignedFile(SignatureFile file) {
        AnnotationSettings.getInstance().setSignStage(3);
        adjustPagerTopMargin();
        updateSignStatus();
        copyEntity(file);
        actionPanel.showSignPanel(true);
        actionPanel.setActionBarVisible(false);
        updatePageIndicator();
        actionPanel.setTitle(file.getName());
        actionPanel.showMainLayout();
        updateSignButtonVisibility(file);
    }

    /**
     * The button is hidden only for status 20 with no pending signee and for any status outside 0,
     * 20, 30 and 40; every other case shows it. For example status 20 with another user pending
     * shows it, and status 10 hides it.
     */
    private void updateSignButtonVisibility(SignatureFile outFile) {
        if (outFile.getPendingSignee() != null && outFile.getPendingSignee().getActor().isMyself() && outFile.getStatus() == 20) {
            actionPanel.setSignButtonVisible(true);
        } else if (outFile.getStatus() != 30 && outFile.getStatus() != 40 && outFile.getStatus() != 0) {
            if (outFile.getStatus() == 20) {
                if (outFile.getPendingSignee() != null && !outFile.getPendingSignee().getActor().isMyself()) {
                    actionPanel.setSignButtonVisible(true);
                } else {
                    actionPanel.setSignButtonVisible(false);
                }
            } else {
                actionPanel.setSignButtonVisible(false);
            }
        } else {
            actionPanel.setSignButtonVisible(true);
        }
    }

    /**
     * Sets the shared stage to 0, the value every stage check in this class treats as the non-sign
     * state.
     */
    private void resetAnnotationMode() {
        if (AnnotationSettings.getInstance().getSignStage() != 0) {
            AnnotationSettings.getInstance().setSignStage(0);
        }
    }

    /**
     * Both paths come from the presenter, for the current user.
     */
    @Override
    public String getSignaturePath() {
        return presenter.getMySignaturePath();
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitialsPath();
    }

    /**
     * Posted so it acts on the page that has just become primary: stage 1 enters text mode, stage
     * 2 sign mode with false, stage 4 sign mode with true; stages 0 and 3 change nothing.
     */
    private void updateAccordingToSignStatus() {
        Log.i("PageView", "updateAccordingToSignStatus() called");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationSettings.getInstance().getSignStage() == 1) {
                    getCurrentPage().startTextMode();
                } else if (AnnotationSettings.getInstance().getSignStage() == 2) {
                    getCurrentPage().startSignMode(false);
                } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
                    getCurrentPage().startSignMode(true);
                }
            }
        });
    }

    /**
     * In stage 0 the position and count are taken within the current page's file; in any sign
     * stage they are the pager position and the adapter count. Example in stage 0: the third page
     * of a 4-page file gives index 2, so the text shows 3 of 4 with true and updatePageButtons
     * gets 2 and 4.
     */
    private void updatePageIndicator() {
        int currentItem = pager.getCurrentItem();
        int count = pagerAdapter.getCount();
        if (AnnotationSettings.getInstance().getSignStage() == 0) {
            EntityBase page = pagerAdapter.getPage(currentItem);
            if (page instanceof Page2) {
                BinderFile file = ((Page2) page).getFile();
                if (file != null) {
                    currentItem = file.getPages().indexOf(page);
                    count = file.getPageCount();
                }
            }
        }
        if (actionPanel != null) {
            actionPanel.setPaginationVisible(true);
            String pager = getString(R.string.page_index_of_page_number, currentItem + 1, count);
            actionPanel.setPaginationText(pager, count != 1);
            actionPanel.updatePageButtons(currentItem, count);
        }
    }

    /**
     * Moves the pager below the action bar by changing its layout parameters in place; the margin
     * applies the next time the pager is laid out.
     */
    private void adjustPagerTopMargin() {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) pager.getLayoutParams();
        params.topMargin = (int) getResources().getDimension(R.dimen.action_bar_height);
    }

}
