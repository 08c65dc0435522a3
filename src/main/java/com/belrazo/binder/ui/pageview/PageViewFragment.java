/*
 * Shows the pages of one binder in a BinderPager and answers the PageControl callbacks that the
 * annotation layer of the current page makes. onCreate rebuilds the opened page or file and the
 * binder id into a PagerParams, taking them from saved state first and from the arguments second.
 * onCreateView attaches those params to the pager as its tag and wires a PageAdapter whose
 * observer forwards changes to onDataChanged. Page selection drives a delayed toast with the file
 * name and keeps lastShownFile current. Annotation callbacks show tooltips and popups anchored
 * through toWindowRect, and start image, signature, initials and bubble flows whose results
 * onActivityResult routes back to the current PageFragment by request code.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.coderhour.tooltip.Tooltip;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.util.MediaOpener;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.StrokedTextView;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.PageAdapter;
import com.belrazo.binder.ui.pager.PagerParams;
import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagSelectFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.SpeechBubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.util.Log;
import com.syvilor.element.SignCheckbox;

import java.util.Date;

import org.parceler.Parcels;

/**
 * Abstract: a subclass supplies the layout through getLayoutResId, and that layout must hold a
 * BinderPager with id pager. Several listener and control callbacks have empty bodies here.
 */
public abstract class PageViewFragment extends BaseFragment2 implements ViewPager.OnPageChangeListener, View.OnClickListener, PageControl,
        BinderPager.PageContainerListener, PagerView.OnPageActionListener {
    private static final String TAG = PageViewFragment.class.getSimpleName();
    /**
     * One Handler shared by all instances, created when the class is first initialized and bound
     * to that thread's Looper; here it only posts the delayed file-name toast.
     */
    private final static Handler handler = new Handler();

    protected BinderPager pager;

    protected PageAdapter pagerAdapter;

    /**
     * Created in onCreate, registered in onCreateView and unregistered in onDestroyView, so an
     * adapter left over from a destroyed view no longer calls onDataChanged.
     */
    private DataSetObserver adapterObserver;

    /**
     * File of the most recently selected page, or null when that page has none; showFileNameToast
     * compares the new selection against it to decide between showing and cancelling the toast.
     */
    private BinderFile lastShownFile;

    private Folder2 openedFolder;

    /**
     * Built only when the fragment has arguments, otherwise null; onCreateView sets it as the
     * pager's tag.
     */
    private PagerParams pagerData;

    /**
     * Created lazily on first use and then reused, so each later file name replaces the text of
     * the same toast rather than queuing a new one.
     */
    private Toast fileNameToast;

    protected EntityBase currentEntity;

    protected Binder2 binderEntity;

    /**
     * Set to true by editSignature or editInitials when no stored path exists, which is every time
     * with the base getters because they return null.
     */
    private boolean pendingSignature = false;
    private boolean pendingInitials = false;
    /**
     * Changed only through setEditing, which also locks or unlocks the screen orientation.
     */
    private boolean editing;

    private Button bringToFrontButton;
    private Button editButton;

    private View bringToFrontSplit;
    private View editSplit;

    private PopupWindow textStylePopup;
    private PopupWindow audioIndicatorPopup;
    private Tooltip contextMenuTooltip;
    private Tooltip textTooltip;

    private View contextMenuView;
    private ImageView audioIndicatorView;
    /**
     * Top-left position of the text style popup in window pixels; showTextStyleSelectView sets it
     * and the popup's drag handler moves it.
     */
    private int textStyleX;
    private int textStyleY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Without arguments, pagerData, currentEntity, binderEntity and openedFolder all stay
        // null.
        if (getArguments() != null) {
            pagerData = new PagerParams();

            BinderFile file = null;
            Object _entity = null;
            // Saved state takes precedence because onSaveInstanceState stores the pager's current
            // page under the same "entity" key, so a recreated fragment reopens on the page last
            // viewed rather than the one first passed in.
            if (savedInstanceState != null) {
                _entity = Parcels.unwrap(savedInstanceState.getParcelable("entity"));
            }
            if (_entity == null) {
                _entity = Parcels.unwrap(getArguments().getParcelable("entity"));
            }
            // Only item and object ids are copied from the VO into a fresh Page2 or BinderFile.
            // Any other type leaves currentEntity and openedFolder null.
            if (_entity instanceof BinderPageVO) {
                currentEntity = new Page2();
                currentEntity.setItemId(((BinderPageVO) _entity).getItemId());
                currentEntity.setObjectId(((BinderPageVO) _entity).getObjectId());
                // For a page, the file comes from the Page2 just built from ids, and openedFolder
                // is that file's parent when there is a file.
                file = ((Page2) currentEntity).getFile();
            } else if (_entity instanceof BinderFileVO) {
                currentEntity = new BinderFile();
                currentEntity.setItemId(((BinderFileVO) _entity).getItemId());
                currentEntity.setObjectId(((BinderFileVO) _entity).getObjectId());
                file = (BinderFile) currentEntity;
            }
            if (file != null) {
                openedFolder = file.getParent();
            }
            binderEntity = new Binder2();
            // Only the object id is set on the binder, taken from the "binderId" string argument.
            binderEntity.setObjectId(getArguments().getString("binderId"));
            pagerData.setPage(currentEntity);
            pagerData.setOpenedFolder(openedFolder);
            pagerData.setBinder(binderEntity);
        }
        // Created even without arguments so onCreateView always has an observer to register.
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                PageViewFragment.this.onDataChanged();
            }
        };
    }

    @Override
    public void onCorePageSelected(int position) {
        // Sends the core pager's selection to the same handler that ViewPager uses, so
        // onPageSelected can run from either source.
        onPageSelected(position);
    }

    @Override
    public void onPagerEmpty() {

    }

    @Override
    public void onDestroyView() {
        // The adapter is null when no view was ever created, and then there is nothing to
        // unregister.
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no pager or adapter, or when the current page is neither
        // a Page2 nor a BinderFile; onCreate then falls back to the arguments.
        if (pager != null) {
            int position = pager.getCurrentItem();
            if (pagerAdapter != null) {
                EntityBase page = pagerAdapter.getPage(position);
                if (page instanceof Page2) {
                    BinderPageVO pageVO = new BinderPageVO();
                    pageVO.fromBinderPage((Page2) page);
                    outState.putParcelable("entity", Parcels.wrap(pageVO));
                } else if (page instanceof BinderFile) {
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.fromBinderFile((BinderFile) page);
                    outState.putParcelable("entity", Parcels.wrap(binderFileVO));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Detaches pager children and this listener, then dismisses each popup and tooltip; a
        // field is set to null only when its window was still showing.
        if (pager != null) {
            pager.removeAllViews();
            pager.removeOnPageChangeListener(this);
        }
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            contextMenuTooltip.dismiss();
            contextMenuTooltip = null;
        }

        if (textStylePopup != null && textStylePopup.isShowing()) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }

        if (textTooltip != null && textTooltip.isShowing()) {
            textTooltip.dismiss();
            textTooltip = null;
        }

        if (audioIndicatorPopup != null && audioIndicatorPopup.isShowing()) {
            audioIndicatorPopup.dismiss();
            audioIndicatorPopup = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // The layout id comes from the subclass, and the inflated root must contain the
        // BinderPager looked up next.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        pager = (BinderPager) rootView.findViewById(R.id.pager);
        pager.setOnCorePagerListener(this);
        pager.setOnPageContainerListener(this);
        if (pager == null) {
            throw new IllegalStateException("No pager component found!");
        }
        pager.addOnPageChangeListener(this);
        // to disable the prefetches page
        pager.setOffscreenPageLimit(0);
        // Hands the PagerParams built in onCreate to the pager as its tag; the tag is null when
        // the fragment had no arguments.
        pager.setTag(pagerData);

        pagerAdapter = new PageAdapter(super.getChildFragmentManager());
        pagerAdapter.setPageControl(this);
        // PageFragments that the child FragmentManager restored after recreation are not created
        // through this adapter, so the control is attached to them here; without this their
        // callbacks would reach no PageControl.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof PageFragment) {
                    PageFragment pageFragment = (PageFragment) fragment;
                    pageFragment.setPageControl(this);
                }
            }
        }
        // Paired with the unregister in onDestroyView; each new view gets a new adapter with the
        // observer registered.
        pagerAdapter.registerDataSetObserver(adapterObserver);
        pager.setAdapter(pagerAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract int getLayoutResId();

    public PageFragment getCurrentPage() {
        // Assumes the adapter's current fragment is a PageFragment, and needs onCreateView to have
        // run first, since pagerAdapter is otherwise null.
        return (PageFragment) pagerAdapter.getCurrentFragment();
    }

    public EntityBase getCurrentEntity() {
        // With no pager the position is -1 and is passed to the adapter unchanged; with no adapter
        // the result is null.
        int pos = getCurrentPosition();
        return pagerAdapter != null ? pagerAdapter.getPage(pos) : null;
    }

    @Override
    public void onClick(View view) {
        // Buttons of the selection context menu inflated in showSelectContextMenu; each action is
        // applied to the page now shown.
        if (view.getId() == R.id.btnBringToFront) {
            getCurrentPage().bringSelectedToFront();
        } else if (view.getId() == R.id.btnEdit) {
            getCurrentPage().editSelectedAnnotation();
        } else if (view.getId() == R.id.btnDelete) {
            getCurrentPage().deleteSelectedAnnotation();
        } else if (view.getId() == R.id.btnDone) {
            getCurrentPage().flushAnnotations();
        }
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part of a programmatically initiated smooth scroll or a
     * user initiated touch scroll.
     *
     * @param position
     *            Position index of the page being scrolled.
     * @param positionOffset
     *            Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels
     *            Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * showFileNameToast runs before lastShownFile is updated, so it compares the newly selected page's
     * file against the file of the previously selected page.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected(), position={}", position);
        showFileNameToast(position);
        if (pagerAdapter != null) {
            // A selected entity that is neither a Page2 nor a BinderFile sets lastShownFile to
            // null through getFileOf.
            EntityBase page = pagerAdapter.getPage(position);
            lastShownFile = getFileOf(page);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
    }

    @Override
    public void onVideoPlayRequested(String url, String fileName) {
        // Video playback is handed to MediaOpener with the hosting activity and the file name.
        MediaOpener.openVideoWithName(getActivity(), url, fileName);
    }

    @Override
    public void onAudioPlayRequested(String path) {
    }

    protected void onDataChanged() {

    }

    protected int getCurrentPosition() {
        // Returns -1 until onCreateView has created the pager.
        return pager != null ? pager.getCurrentItem() : -1;
    }

    protected void setCurrentPosition(int position) {
        if (pager != null) {
            // The false argument jumps straight to the page with no smooth-scroll animation.
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Only access types 200 and 300 count as editable. A null binder is not editable.
     */
    protected boolean isBinderEditable() {
        return binderEntity != null && (binderEntity.getAccessType() == 200 || binderEntity.getAccessType() == 300);
    }

    /**
     * Shows the file name only when the selected page belongs to a file other than lastShownFile
     * and that file also owns the page before or after it. For example, with pages 0 to 2 in file
     * A and page 3 alone in file B, going from 2 to 3 shows nothing because neither neighbour
     * belongs to B, while going back from 3 to 2 shows A because page 1 is also in A. Moving
     * within one file, say from 1 to 2, cancels a visible toast.
     */
    private void showFileNameToast(int currentPos) {
        if (pagerAdapter != null) {
            int prevPos = currentPos - 1;
            // Neighbours at -1 or past the end are requested as they are; whatever the adapter
            // returns, getFileOf turns a null or non-page result into null, and that side then
            // never matches.
            EntityBase prevPage = pagerAdapter.getPage(prevPos);
            final BinderFile prevFile = getFileOf(prevPage);

            int nextPos = currentPos + 1;
            EntityBase nextPage = pagerAdapter.getPage(nextPos);
            final BinderFile nextFile = getFileOf(nextPage);

            EntityBase currentPage = pagerAdapter.getPage(currentPos);
            final BinderFile currentFile = getFileOf(currentPage);
            if (currentFile != null && currentFile.equals(lastShownFile) == false) {
                if ((prevFile != null && prevFile.equals(currentFile)) || (nextFile != null && nextFile.equals(currentFile))) {
                    final String fileName = currentFile.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        // The toast appears 300 ms after selection; the runnable captures the file
                        // name now, so it shows this name even if the selection changes again
                        // within the delay.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // show/update the file name toast here.
                                if (fileNameToast == null) {
                                    // Built on the application context, so the toast does not
                                    // depend on the hosting activity.
                                    fileNameToast = Toast.makeText(BinderAppDelegate.getAppContext(), fileName, Toast.LENGTH_LONG);
                                    fileNameToast.setGravity(Gravity.CENTER, 0, 0);
                                } else {
                                    fileNameToast.setText(fileName);
                                }
                                fileNameToast.show();
                            }
                        }, 300);
                    }
                }

            } else {
                // Reached when the current page has no file or stays in lastShownFile; only the
                // second case cancels, because equals on a null file does not match.
                if (lastShownFile != null && lastShownFile.equals(currentFile) && fileNameToast != null) {
                    // hide the toast
                    fileNameToast.cancel();
                }
            }
        }
    }

    protected BinderFile getFileOf(EntityBase page) {
        // A Page2 maps to its file, a BinderFile maps to itself, and anything else, null included,
        // maps to null.
        return (page instanceof Page2) ? ((Page2) page).getFile() : ((page instanceof BinderFile) ? (BinderFile) page : null);
    }

    protected int indexOfPage(EntityBase page) {
        if (pagerAdapter != null) {
            // Passes the adapter's own result on, or -1 when there is no adapter.
            return pagerAdapter.getPagePosition(page);
        }
        return -1;
    }

    protected boolean isEditing() {
        return editing;
    }

    protected void setEditing(boolean isEditing) {
        editing = isEditing;
        // Orientation stays locked for as long as editing is on and is released when it is turned
        // off.
        if (isEditing) {
            UiUtils.lockOrientation(true, getActivity());
        } else {
            UiUtils.lockOrientation(false, getActivity());
        }
    }

    /**
     * Sets the edit button label, so editButton must already be inflated by showSelectContextMenu.
     * Only an element whose sign field type is 100 is cast to SignCheckbox. It shows Uncheck when
     * isChecked returns true and Check otherwise.
     */
    private void updateEditButtonLabel() {
        // The current element is read from the AnnotationSettings singleton for both the null
        // check and the sign field type before it is cast.
        if (AnnotationSettings.getInstance().getCurrentElement() != null
                && AnnotationSettings.getInstance().getCurrentElement().getSignFieldType() == 100) {
            SignCheckbox svgSignCheckboxElement = (SignCheckbox) AnnotationSettings.getInstance().getCurrentElement();
            if (svgSignCheckboxElement.isChecked()) {
                editButton.setText(R.string.Uncheck);
            } else {
                editButton.setText(R.string.Check);
            }
        } else {
            editButton.setText(R.string.Edit);
        }
    }

    @Override
    public void showSelectContextMenu(RectF rectF, AnnotationTool shapeDrawStyle, boolean isMultipleSelect) {
        if (contextMenuView == null) {
            contextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(this);
            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(this);
            bringToFrontSplit = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = contextMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }

        // While the tooltip is already showing, the call changes nothing: not the buttons and not
        // the anchor.
        if (contextMenuTooltip == null || !contextMenuTooltip.isShowing()) {
            Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF, shapeDrawStyle,
                    isMultipleSelect);
            if (shapeDrawStyle == AnnotationTool.Signature || shapeDrawStyle == AnnotationTool.Text || shapeDrawStyle == AnnotationTool.AudioBubble) {
                bringToFrontButton.setVisibility(View.VISIBLE);
                bringToFrontSplit.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                editSplit.setVisibility(View.VISIBLE);
            } else if (shapeDrawStyle == AnnotationTool.Sign) {
                bringToFrontButton.setVisibility(View.GONE);
                bringToFrontSplit.setVisibility(View.GONE);
                contextMenuView.findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
                // Sign stages other than 1, 4 and 2 leave the delete and edit controls as they
                // were on the last call.
                if (AnnotationSettings.getInstance().getSignStage() == 1) {
                    contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.GONE);
                    editSplit.setVisibility(View.GONE);
                } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
                    contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    editSplit.setVisibility(View.VISIBLE);
                    updateEditButtonLabel();
                } else if (AnnotationSettings.getInstance().getSignStage() == 2) {
                    contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                    contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.GONE);
                    editSplit.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    updateEditButtonLabel();
                }

            } else {
                bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
                bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
                editButton.setVisibility(View.GONE);
                editSplit.setVisibility(View.GONE);
            }

            // The anchor is fixed when the tooltip is built. Only hideSelectContextMenu, or
            // onDestroy while it is showing, clears the field, so a tooltip that exists but is
            // hidden is shown again at its old anchor.
            if (contextMenuTooltip == null)
                contextMenuTooltip = new Tooltip(contextMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setPosition(4)
                        .setAnchorRect(toWindowRect(rectF)).setBubbleColor(Color.BLACK);
            contextMenuTooltip.show(getActivity().getWindow().getDecorView());
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            contextMenuTooltip.dismiss();
            contextMenuTooltip = null;
        }
    }

    @Override
    public void setUndoEnabled(boolean valid) {

    }

    @Override
    public void setRedoEnabled(boolean valid) {

    }

    @Override
    public void pickImage() {
        // Permission request code 2 matches onRequestPermissionsResult, which calls pickImage
        // again once the permission is granted; the picker result comes back under code 201.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 2);
        } else {
            Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickImageIntent.setType("image/*");
            startActivityForResult(pickImageIntent, 201);
        }
    }

    @Override
    public void showOfflineError() {
        // The dialog offers only OK, and its cancel listener does nothing.
        MXAlertDialog.showMessageWithPositive(getContext(), getContext().getString(R.string.No_network_connection_Please_try_again), R.string.OK,
                new MXAlertDialog.CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void setShapeDrawTool(AnnotationTool shapeDrawStyle) {

    }

    @Override
    public void onActionFailed() {

    }

    @Override
    public void setColorAndSize(Integer color, float size) {

    }

    @Override
    public String formatDate(final Date date) {
        // Uses the date format of the current context, so the output follows the user's locale
        // settings.
        return DateFormat.getDateFormat(getContext()).format(date);
    }

    @Override
    public void editSignature() {
        if (getSignaturePath() == null)
            pendingSignature = true;

        // Opens SignatureFragment inside the activity class returned by Navigator, with request
        // code 202 and no arguments; onActivityResult passes the returned file path to the current
        // page.
        UiUtils2.startActivityForResultFromFragment(getActivity(), this, 202, Navigator.getActivityClass(8), SignatureFragment.class.getName(),
                null);
    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void editInitials() {
        if (getInitialsPath() == null)
            pendingInitials = true;

        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_INITIAL_EDIT", true);
        // The same SignatureFragment runs in initials mode through the KEY_IS_INITIAL_EDIT flag,
        // and request code 204 goes to the same result branch as signatures.
        UiUtils2.startActivityForResultFromFragment(getActivity(), this, 204, Navigator.getActivityClass(8), SignatureFragment.class.getName(),
                args);
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        Log.d(TAG, "createAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");

        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", bubbleTagData);
        // The fragment's class name also serves as its tag; the chosen bubble returns under
        // request code 203 and is added to the current page.
        UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), this, 203, Navigator.getActivityClass(8),
                BubbleTagSelectFragment.class.getName(), args, BubbleTagSelectFragment.class.getName());
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        Log.d(TAG, "editAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");

        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", bubbleTagData);
        Class clsActivity;
        // Speech bubbles open SpeechBubbleEditFragment and other tags open BubbleTagEditFragment;
        // both use request code 203, so edits return through addBubbleTag like new bubbles do.
        if (bubbleTagData.isBubble)
            clsActivity = SpeechBubbleEditFragment.class;
        else
            clsActivity = BubbleTagEditFragment.class;
        UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), this, 203, Navigator.getActivityClass(8),
                clsActivity.getName(), args, clsActivity.getName());
    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        // The indicator's side length in pixels, read from the dimension resource.
        int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        // The image view and popup are built on the first call and reused; dismissing hides the
        // popup but keeps it.
        if (audioIndicatorPopup == null) {
            audioIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            audioIndicatorView.setLayoutParams(lp);
            audioIndicatorView.getLayoutParams().height = size;
            audioIndicatorView.getLayoutParams().width = size;
            audioIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            audioIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioIndicatorPopup = new PopupWindow(audioIndicatorView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The cast assumes audio_play_indicator resolves to an AnimationDrawable, which is started
        // on show and stopped before dismiss.
        AnimationDrawable backgroundDrawable = (AnimationDrawable) audioIndicatorView.getDrawable();
        if (isShow) {
            // Halving centres the indicator on the rect: with a size of 48, the popup's top-left
            // is placed 24 pixels left of and above the rect centre in window coordinates.
            size /= 2;
            RectF windowRect = toWindowRect(rectF);
            audioIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) windowRect.centerX() - size,
                    (int) windowRect.centerY() - size);
            backgroundDrawable.start();
        } else {
            backgroundDrawable.stop();
            audioIndicatorPopup.dismiss();
        }
    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        Log.d(TAG, "showBubbleText() called with: text = [" + text + "], x = [" + x + "], y = [" + y + "], fontColor = [" + fontColor + "], fontSize = [" + fontSize
                + "], strokeColor = [" + strokeColor + "], strokeWidth = [" + strokeWidth + "], typeface = [" + typeface + "]");
        // Each call builds a new layout and tooltip and replaces textTooltip; the pager stays
        // dimmed until that tooltip is dismissed, including by a touch outside it.
        LinearLayout textLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        StrokedTextView strokedTextView = new StrokedTextView(getActivity(), fontColor, fontSize, strokeColor, strokeWidth, typeface);
        strokedTextView.setText(text);
        textLayout.addView(strokedTextView, params);
        textTooltip = new Tooltip(textLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setPosition(4)
                .setAnchorRect(new RectF(x, y, x, y)).setBubbleColorRes(R.color.white).setDismissOnTouchOutside(true);
        textTooltip.show(getActivity().getWindow().getDecorView());
        pager.setDimmed(true);
        textTooltip.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pager.setDimmed(false);
            }
        });
    }

    @Override
    public void showTextStyleSelectView(final TextTagData textTagData, float x, float y) {
        Log.d(TAG, "showTextStyleSelectView() called with: textTagData = [" + textTagData + "], x = [" + x + "], y = [" + y + "]");
        TextStyleSelectView textStyleSelectView = new TextStyleSelectView(getActivity());
        textStyleSelectView.hideAlignButton();
        // Makes the popup draggable: a down event stores the offset from the finger to the popup
        // origin, and each move puts the origin at the finger plus that offset. For example, with
        // the popup at x 100 and a touch at raw x 130 the offset is -30, and moving the finger to
        // 180 places the popup at 150. Every touch is consumed.
        textStyleSelectView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = textStyleX - motionEvent.getRawX();
                        downY = textStyleY - motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        textStyleX = (int) (motionEvent.getRawX() + downX);
                        textStyleY = (int) (motionEvent.getRawY() + downY);
                        textStylePopup.update(textStyleX, textStyleY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                }
                return true;
            }
        });
        textStyleSelectView.setTextTagData(textTagData);
        // Measuring with zero specs, which are UNSPECIFIED, gives the view's natural size, used
        // below to centre it on x and place it just above y.
        textStyleSelectView.measure(0, 0);
        // Each style change edits the shared textTagData in place and pushes it to the current
        // page; the font size steps by one with no bound, and onDone deletes the selected
        // annotation.
        textStyleSelectView.setListener(new TextStyleSelectView.TextStyleListener() {
            @Override
            public void onFontChanged(String fontName) {
                textTagData.fontName = fontName;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onBoldChanged(boolean isBold) {
                textTagData.isFontBold = isBold;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onItalicChanged(boolean isItalic) {
                textTagData.isFontItalic = isItalic;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onFontColorChanged(int color) {
                textTagData.fontColor = color;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onOutlineColorChanged(int color) {
                textTagData.outlineColor = color;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onAlignChanged(String align) {
                textTagData.textAlign = align;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onDone() {
                PageViewFragment.this.getCurrentPage().deleteSelectedAnnotation();
            }

            @Override
            public void onFontSmaller() {
                textTagData.fontSize--;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }

            @Override
            public void onFontBigger() {
                textTagData.fontSize++;
                PageViewFragment.this.getCurrentPage().setTextTagData(textTagData);
            }
        });
        // For example, a measured width of 400 and height of 120 at x 500 and y 600 put the
        // popup's top-left at 300 and 480.
        textStyleX = (int) x - textStyleSelectView.getMeasuredWidth() / 2;
        textStyleY = (int) y - textStyleSelectView.getMeasuredHeight();
        textStylePopup = new PopupWindow(textStyleSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textStylePopup.setOutsideTouchable(false);
        textStylePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, textStyleX, textStyleY);
    }

    @Override
    public void hideTextStyleSelectView() {
        Log.d(TAG, "hideTextStyleSelectView() called with: ");
        // Dismisses and forgets the popup; a later call with no popup does nothing.
        if (textStylePopup != null) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
    }

    @Override
    public void moveLaserPointer(String pageId, long x, long y) {

    }

    @Override
    public void clearLaserPointer(String pageId) {

    }

    // Request codes: 201 picked image, 202 signature, 204 initials, 203 bubble tag.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                // The helper returns a path for the chosen image or null; only a non-null path is
                // set on the current page.
                String imagePath = UiUtils.saveSelectedImage(getContext(), data);
                if (imagePath != null)
                    getCurrentPage().setImagePath(imagePath);
                else
                    Log.e(TAG, "The image path is null when add image annotation.");
            }
        } else if (requestCode == 202 || requestCode == 204) {
            if (resultCode == Activity.RESULT_OK) {
                // Signatures and initials both return their file path in the KEY_SIGN_FILE_PATH
                // extra, and the current page gets it through setFilePath.
                String path = data.getStringExtra("KEY_SIGN_FILE_PATH");
                getCurrentPage().setFilePath(path);
            }
        } else if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                // The bubble data comes back as the same BubbleTagData parcelable that
                // createAudioBubble and editAudioBubble sent out.
                getCurrentPage().addBubbleTag((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
            }
        }
    }

    /**
     * Adds the current page's on-screen top offset to the top and bottom of the rect.
     */
    public RectF toWindowRect(RectF rectF) {
        // Only the vertical offset is applied and x stays unchanged: with the page at screen y
        // 200, a rect from top 50 to bottom 90 becomes 250 to 290. The input rect is copied, not
        // changed.
        RectF windowRectF = new RectF(rectF);
        int[] offset = new int[2];
        getCurrentPage().fillLocationOnScreen(offset);
        windowRectF.top += offset[1];
        windowRectF.bottom += offset[1];
        return windowRectF;
    }

    /**
     * Only the first grant result is checked. On a grant the flow starts again through
     * pickImage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A denied or empty result does nothing; pickImage checks the permission again
                // before opening the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                break;
        }
    }
}
