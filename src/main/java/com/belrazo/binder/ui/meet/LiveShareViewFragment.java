/*
 * Fragment that shows a live meeting's shared content: it inflates a pager container, an
 * annotation action panel and a frame for the presenter's video, then turns panel events into
 * calls on the annotation controllers obtained from MeetManager. For tool, color and stop events
 * the file-presenting annotation controller is used when present and the screen-share listener
 * only otherwise; undo and redo prefer the screen-share listener, and stroke size goes to both.
 * The fields annotating and panelVisible are shared between the tap handler and the panel
 * listener: they decide whether a tap toggles the panel and where the video frame sits. Hosts
 * should call setAnnotationCallback and setNeedAttach before the view is created, since
 * onViewCreated reads them and the panel-related setters do nothing until the panel is inflated.
 * Editing a web note page downloads the page's vector file, reads it as text and opens the web
 * editor with it.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.control2.UndoRedoManager;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.meet.thumb.item.VideoWindowView;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolsFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.filepresenting.AnnotationTool;
import com.belrazo.meetsdk.filepresenting.AnnotationTool.ToolType;
import com.belrazo.meetsdk.filepresenting.MeetController;
import com.belrazo.meetsdk.screenshare.ShareController;
import com.belrazo.meetsdk.screenshare.ShareViewListener;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts wire it through setAnnotationCallback, setMotionListener and setNeedAttach; the public
 * annotation forwarders further down need an active file-presenting controller.
 */
public abstract class LiveShareViewFragment extends BaseFragment2 {

    private final static String logTag = LiveShareViewFragment.class.getSimpleName();
    /**
     * Reports single taps on the shared content; the listener set on it in onViewCreated toggles
     * the action panel.
     */
    private LiveMeetFragmentContainer pagerContainer;
    /**
     * Null until onViewCreated inflates the stub, which is why the public setters check it before
     * use.
     */
    private LiveSharingActionPanel actionPanel;
    private ProgressBar loadingBar;

    /**
     * Optional listener supplied by the host; it is told of each single tap before the panel is
     * toggled.
     */
    private LiveMeetFragmentContainer.MotionEventListener motionListener;
    /**
     * May stay null; every use checks it, and the page-based checks then report false.
     */
    private AnnotationCallback annotationCallback;

    /**
     * Last value reported through onPanelShown; it only matters while annotating, where it picks
     * between the two video layouts.
     */
    private boolean panelVisible;
    private boolean annotating;//annotating refers to the panel is open and annotation tool is selected.

    /**
     * Read only in onViewCreated, so setting it after the view exists has no effect until the view
     * is created again.
     */
    private boolean attachPending = false;

    /**
     * Null before onViewCreated; refreshPresentingVideo and setGridPaddingTop check for that,
     * while the layout helpers assume it is set.
     */
    private MXVideoFrame videoFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "PageViewFragment onCreateView");
        // Only inflates here; all view lookups and wiring wait for onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: it creates actionPanel and registers actionListener, which the tap
        // handler and refreshPanelState below rely on.
        setupViews(view);

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        loadingBar.setVisibility(View.GONE);

        pagerContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);

        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        // Taps first reach the host's listener; the panel is then toggled only when no tool is
        // active, so tapping while drawing does not hide the tools.
        pagerContainer.setMotionEventListener(new LiveMeetFragmentContainer.MotionEventListener() {
            @Override
            public void onSingleTap() {
                if (null != motionListener) {
                    motionListener.onSingleTap();
                }
                if (!annotating) {
                    actionPanel.setVisibility(actionPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        videoFrame.clearClickListener();

        // These two values set the video frame margins. With a margin of 16 px and a tool width of
        // 48 px, the hidden-panel layout gets right 16 and bottom 2*16+48 = 80, and the
        // shown-panel layout right 80 and bottom 3*16+48 = 96.
        buttonMargin = BinderAppDelegate.getDimensionPixelSize(R.dimen.page_detail_button_margin);
        // toolButtonWidth is static, so the bitmap is measured once, by whichever instance first
        // finds it zero, and reused by later instances.
        if (toolButtonWidth == 0) {
            toolButtonWidth = ((BitmapDrawable) BinderAppDelegate
                    .getDrawable(R.drawable.annotation_rect_selected)).getBitmap()
                    .getWidth();
        }

        // Applies a video attach the host asked for before this view existed.
        if (attachPending) {
            refreshPresentingVideo();
        }
        // Sets the role-based buttons and annotation settings now that the panel exists.
        refreshPanelState();
    }

    @Override
    public void onDestroyView() {
        // Clears the shared renderer's owner only when this frame holds a child and a renderer
        // exists, before the view hierarchy is torn down.
        if (videoFrame != null && videoFrame.getChildCount() != 0 && MeetManager.getInstance().getVideoRendererView() != null)
            MeetManager.getInstance().getVideoRendererView().setOwnerView(null);
        super.onDestroyView();
    }

    /**
     * Moves MeetManager's single renderer view into this frame in presenting mode when presenting
     * video is on, and hides the frame otherwise. It does nothing before the view is created or
     * when there is no renderer, so the frame's visibility then stays as it was.
     */
    public void refreshPresentingVideo() {
        if (videoFrame != null) {
            VideoWindowView mainScreenView = MeetManager.getInstance().getVideoRendererView();
            if (mainScreenView != null) {
                if (MeetManager.getInstance().isPresentingVideoOn()) {
                    videoFrame.setVisibility(View.VISIBLE);
                    mainScreenView.setOwnerView(videoFrame);
                    mainScreenView.setVideoWindowMode(VideoWindowMode.kAVVideoWindowModePresenting);
                    resetVideoLayout();
                } else {
                    videoFrame.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets only the frame's bottom margin from the argument and keeps its left, top and right
     * margins; it is a no-op before the view is created.
     */
    public void setGridPaddingTop(int marginBottom) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, marginBottom);
            videoFrame.setLayoutParams(lp);
        }
    }

    /**
     * Only takes effect through onViewCreated; it does not attach the video by itself.
     */
    public void setNeedAttach(boolean is) {
        attachPending = is;
    }

    /**
     * Safe to call before the view exists; the value is simply dropped then, not stored for later.
     */
    public void setUndoEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(isEnabled);
        }
    }

    public void setRedoEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(isEnabled);
        }
    }

    /**
     * =============================================================================================
     * Action Panel
     * =============================================================================================
     */
    private void setupViews(View view) {
        inflateActionPanel(view);
    }

    /**
     * A ViewStub can be inflated only once, so this runs once per created view; it also applies
     * the default settings, which register actionListener on the panel.
     */
    private void inflateActionPanel(View view) {
        ViewStub actionPanelStub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.live_sharing_action_panel);
        View inflatedPanel = actionPanelStub.inflate();
        actionPanel = (LiveSharingActionPanel) inflatedPanel.findViewById(R.id.MX_PageDetail_ActionPanel);
        applyDefaultAnnotationSettings();
    }

    /**
     * Does nothing before the panel is inflated. Steps run in this order: screen-share mode when
     * sharing, then delete and snap buttons by role, then one of two annotation setups.
     */
    public void refreshPanelState() {
        if (actionPanel != null) {
            if (MeetManager.getInstance().isScreenSharing()) {
                actionPanel.enterScreenShareMode();
            }

            // Presenters always get the delete button and no snap button. Viewers get the snap
            // button only when meet annotation is allowed.
            if (MeetManager.getInstance().isPresenter()) {
                actionPanel.setSnapButtonVisible(false);
                actionPanel.setDeleteButtonVisible(true);
            } else {
                if (FeatureChecks.isMeetAnnotateAllowed()) {
                    actionPanel.setSnapButtonVisible(true);
                } else {
                    actionPanel.setSnapButtonVisible(false);
                }
                actionPanel.setDeleteButtonVisible(false);
            }

            // The DS setup applies only when the flag is on and this user is a non-presenting
            // viewer of a screen share from a web client. It then allows annotation but not
            // moving. Otherwise both flags come from the sharing page and are false when there is
            // no callback or page.
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_ds_annotation) && isDsAnnotationSupported()) {
                applyDsAnnotationSettings();
                actionPanel.updateAnnotationButtons(true, false);
            } else {
                applyDefaultAnnotationSettings();
                actionPanel.updateAnnotationButtons(isSharingPageAnnotatable(), isSharingPageMovable());
            }
        }
    }

    public void addImageAnnotation(String filepath) {
        // Requires an active file-presenting controller, because the result is dereferenced and
        // cast to AnnotationTool without a check. The same holds for each forwarding method down
        // to editSelected.
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.onFileSelected(filepath);
    }

    public void showSignatureDrawing() {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.onDismiss();
    }

    public void addBubbleTag(BubbleTagData tagData) {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.onBubbleTagged(tagData);
    }

    /**
     * The caller's array is handed to the tool's onLocation as is.
     */
    public void getWindowLocation(int[] xyValues) {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.onLocation(xyValues);
    }

    public void deleteSelected() {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.deleteSelected();
    }

    public void confirmSelected() {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.confirmSelected();
    }

    public void bringToFront() {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.bringSelectedToFront();
    }

    public void editSelected() {
        AnnotationTool provider = (AnnotationTool) MeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        provider.editSelected();
    }

    //*******************************************************************************
    // Private methods
    //*******************************************************************************

    private boolean isSharingPageAnnotatable() {
        // False when there is no callback or the callback has no sharing page; otherwise
        // PageUtils.canAnnotate decides.
        boolean isAnnotatable = false;
        if (annotationCallback != null) {
            Page2 page = annotationCallback.getSharingPage();
            if (page != null) {
                isAnnotatable = PageUtils.canAnnotate(page);
            }
        }
        return isAnnotatable;
    }

    /**
     * Same fallbacks as above, but uses the stricter canAnnotateStrict check.
     */
    private boolean isSharingPageMovable() {
        boolean isMovable = false;
        if (annotationCallback != null) {
            Page2 page = annotationCallback.getSharingPage();
            if (page != null) {
                isMovable = PageUtils.canAnnotateStrict(page);
            }
        }
        return isMovable;
    }

    public void setAnnotationCallback(AnnotationCallback callback) {
        this.annotationCallback = callback;
    }

    public void setMotionListener(LiveMeetFragmentContainer.MotionEventListener l) {
        this.motionListener = l;
    }

    /**
     * Returns without downloading for a null page, a null resource name, or a name ending in
     * ".eml" or ".html". The suffix match is case-sensitive, so "NOTE.HTML" is still downloaded.
     */
    private void downloadVectorPage(final Page2 page) {
        if (page == null) {
            return;
        }

        String filename = page.getOriginalResourceName();
        if (filename == null || filename.endsWith(".eml") || filename.endsWith(".html")) {
            return;
        }

        // The download is asynchronous: the editor opens only from onPropertyLoaded, failures are
        // just logged, and progress is ignored.
        page.downloadVector(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyLoaded(String requesterID, String result) {
                Log.i(logTag, "downloadVectorPath(), result={}", result);
                // The loaded result is taken as a local file path; a null read result (empty path
                // or read error) ends the flow without opening the editor.
                String content = readWebContent(result);
                if (content == null) {
                    return;
                }
                openWebEditor(page, content);
            }

            @Override
            public void onPropertyFailed(String requesterID, int errorCode, String errorMsg) {
                Log.e(logTag, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMsg);
            }

            @Override
            public void onPropertyProgress(String requesterId, long progress, long max) {

            }
        });
    }

    /**
     * Returns null for a null or empty path and for any read error. Otherwise it joins the file's
     * lines with no separators, so a file holding "a\nb" yields "ab" and an empty file yields "".
     */
    private String readWebContent(String vectorPath) {
        String str = null;
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(logTag, "readWebContent(), <vectorPath> is empty!");
        } else {
            StringBuilder result = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
                String line = reader.readLine();
                while (line != null) {
                    result.append(line);
                    line = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                Log.e(logTag, "readWebContent()", e);
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            str = result.toString();
        }
        return str;
    }

    private void openWebEditor(final Page2 page, final String vectorContent) {
        // The page is locked in MeetManager before the editor is launched.
        MeetManager.getInstance().lockWebEditor(page, true);

        BinderPageVO pageVo = new BinderPageVO();
        pageVo.setItemId(page.getItemId());
        pageVo.setObjectId(page.getObjectId());

        // Results are routed to the parent fragment when there is one and to this fragment
        // otherwise; the file name comes from the page, and the item and object ids travel in the
        // page VO.
        WEditorFragment.launchUpdateWebNote(getActivity(),
                getParentFragment() == null ? this : getParentFragment(),
                302,
                PageUtils.getFileName((EntityBase) page),
                vectorContent,
                pageVo);
    }

    /**
     * Implemented by the host. onAnnotationStart fires when annotation begins, onToolChanged after
     * each tool choice and when the laser is switched on, onAnnotationStop on stop and when the
     * laser is switched off, and onSnapRequested on the snap button. getSharingPage may return
     * null, and each caller handles that.
     */
    public interface AnnotationCallback {
        void onAnnotationStart();

        void onToolChanged();

        void onAnnotationStop();

        void onSnapRequested();

        Page2 getSharingPage();
    }

    /**
     * Places the video at the bottom right above the tool button row; it produces the same margins
     * as resetVideoLayout.
     */
    private void layoutVideoForHiddenPanel() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, buttonMargin, (2 * buttonMargin + toolButtonWidth));
        videoFrame.setLayoutParams(lp);
    }

    /**
     * With the panel shown, the video also moves left by one button width plus two margins and up
     * by one more margin, so it stays clear of the panel.
     */
    private void layoutVideoForShownPanel() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, 2 * buttonMargin + toolButtonWidth, 3 * buttonMargin + toolButtonWidth);
        videoFrame.setLayoutParams(lp);
    }

    /**
     * Used when video is attached and when annotation stops, so the frame returns to its default
     * bottom-right position.
     */
    private void resetVideoLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(0, 0, buttonMargin, (2 * buttonMargin + toolButtonWidth));
        videoFrame.setLayoutParams(lp);
    }

    /**
     * Null when there is no file-presenting controller; the panel listener below uses this null to
     * fall back to the screen-share path.
     */
    private AnnotationController getFilePresentingProvider() {
        MeetController hostController = MeetManager.getInstance().getFilePresentingProvider();
        return hostController == null ? null : hostController.getAnnotationController();
    }

    /**
     * Null when no screen share is active.
     */
    private ShareViewListener getScreenShareProvider() {
        ShareController shareController = MeetManager.getInstance().getScreenShareProvider();
        return shareController == null ? null : shareController.getShareViewListener();
    }

    /**
     * Registered on the panel in applyDefaultAnnotationSettings. It receives every panel event and
     * updates annotating and panelVisible along the way.
     */
    private LiveSharingActionPanel.ActionListener2 actionListener = new LiveSharingActionPanel.ActionListener2() {
        @Override
        public void onDoneButtonClicked(View v) {
            Log.d(logTag, "onDoneButtonClicked");
        }

        @Override
        public void onPanelShown(boolean visible) {
            // Always records the state, but moves the video only while annotating; otherwise the
            // next annotation start applies it.
            panelVisible = visible;
            if (annotating) {
                if (!panelVisible) {
                    layoutVideoForHiddenPanel();
                } else {
                    layoutVideoForShownPanel();
                }
            }
        }

        @Override
        public void onColorSelectButtonClicked(View v) {
            Log.d(logTag, "onColorSelectButtonClicked");
        }

        @Override
        public void onAnnotationStarted(int resId) {
            Log.d(logTag, "onAnnotationStarted");
            // Set before anything else so that the tap handler stops toggling the panel from this
            // point on.
            annotating = true;
            if (annotationCallback != null) {
                annotationCallback.onAnnotationStart();
            }
            // Positions the video for the panel state recorded by onPanelShown.
            if (!panelVisible) {
                layoutVideoForHiddenPanel();
            } else {
                layoutVideoForShownPanel();
            }
            // Only the screen-share provider is told that annotation starts. The file-presenting
            // side receives its tool in onAnnotationToolSelected.
            ShareViewListener provider = getScreenShareProvider();
            if (provider != null) {
                provider.startAnnotation();
            }
        }

        @Override
        public void onAnnotationToolSelected(int toolViewId) {
            Log.d(logTag, "onAnnotationToolSelected id=" + toolViewId);
            // toolViewId is a tool's view id in the panel's toolByViewId. Any tool not listed
            // below keeps ToolType.None.
            com.belrazo.binder.ui.annotation.model.AnnotationTool tool = actionPanel.toolByViewId.get(toolViewId);
            ToolType toolFlag = ToolType.None;

            // When the id is missing from toolByViewId, tool is null, no branch matches and
            // ToolType.None is sent.
            if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Points) {
                toolFlag = ToolType.Handwriting;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Highlight) {
                toolFlag = ToolType.Highlight;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Line) {
                toolFlag = ToolType.Line;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Rect) {
                toolFlag = ToolType.RoundRect;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.ArrowLine) {
                toolFlag = ToolType.Arrow;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Eraser) {
                toolFlag = ToolType.Eraser;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.LaserPointer) {
                toolFlag = ToolType.LaserPointer;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Ellipse) {
                toolFlag = ToolType.Ellipse;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Select) {
                toolFlag = ToolType.Select;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Text) {
                toolFlag = ToolType.Text;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Image) {
                toolFlag = ToolType.Image;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.Signature) {
                toolFlag = ToolType.Signature;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.AudioBubble) {
                toolFlag = ToolType.AudioBubble;
            } else if (tool == com.belrazo.binder.ui.annotation.model.AnnotationTool.VoiceTag) {
                toolFlag = ToolType.VoiceTag;
            }

            // The controller is cast to the SDK tool type; a null controller casts to null and so
            // falls through to the screen-share path.
            AnnotationTool filePresentingprovider = (AnnotationTool) getFilePresentingProvider();
            ShareViewListener provider = getScreenShareProvider();

            // Only one provider gets the tool, with file presenting taking priority.
            if (filePresentingprovider != null) {
                filePresentingprovider.setToolType(toolFlag);
            } else if (provider != null) {
                provider.setTool(toolFlag);
            }

            if (annotationCallback != null) {
                annotationCallback.onToolChanged();
            }
            // Runs after the provider has its tool, so the panel shows annotation mode for the
            // tool now in use.
            if (actionPanel != null) {
                actionPanel.enterAnnotationMode();
            }
        }

        @Override
        public void onAnnotationStopped() {
            Log.d(logTag, "onAnnotationStopped");
            // Cleared first so that taps toggle the panel again even if a later call here fails.
            annotating = false;
            if (annotationCallback != null) {
                annotationCallback.onAnnotationStop();
            }
            AnnotationController filePresentingProvider = getFilePresentingProvider();
            ShareViewListener provider = getScreenShareProvider();
            if (filePresentingProvider != null) {
                // The file-presenting side is stopped by selecting no tool; the screen-share side
                // has an explicit stop, and only one of them is told.
                filePresentingProvider.setTool(AnnotationController.AnnotationTool.None);
            } else if (provider != null) {
                provider.stopAnnotation();
            }
            // Returns the video to the default position whatever the panel state.
            resetVideoLayout();
        }

        @Override
        public void onStrokeSizeChanged(int resourceId, int size) {
            Log.d(logTag, "onStrokeSizeChanged");
            // Unlike tool and color, stroke size goes to both providers when both exist. The
            // file-presenting branch only checks the meet controller, not its annotation
            // controller.
            if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                MeetManager.getInstance().getFilePresentingProvider().getAnnotationController().setStrokeWidth(size);
            }
            ShareViewListener provider = getScreenShareProvider();
            if (provider != null) {
                provider.setStrokeSize((float) size);
            }
        }

        @Override
        public void onDeleteClick(View v) {
            Log.d(logTag, "onDeleteButtonClicked");
            // Deletion asks for confirmation first; only on confirm, with a file-presenting
            // controller, is the current page deleted. The outcome callbacks are empty, so neither
            // success nor failure changes this UI.
            MXAlertDialog.showConfirm(getContext(), null, getString(R.string.Do_you_want_to_delete_the_current_page), R.string.Delete, new MXAlertDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                        MeetManager.getInstance().getFilePresentingProvider().deleteCurrentPage(new Callback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean aBoolean) {

                            }

                            @Override
                            public void onFailed(MeetError error) {

                            }
                        });
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

        @Override
        public void onColorSelected(int color) {
            Log.d(logTag, "onColorPicked");
            AnnotationController filePresentingProvider = getFilePresentingProvider();
            ShareViewListener provider = getScreenShareProvider();
            // The file-presenting side only gets the color. On the screen-share side the panel's
            // pen, highlight and arrow defaults also take it, so tools picked later start with
            // that color.
            if (filePresentingProvider != null) {
                filePresentingProvider.setColor(color);
            } else if (provider != null) {
                provider.setColor(color);
                actionPanel.setDefaultArrowColor(color);
                actionPanel.setDefaultHighlightColor(color);
                actionPanel.setDefaultPenColor(color);
            }
        }

        @Override
        public void onUndoButtonClicked(View v) {
            Log.d(logTag, "onUndoButtonClicked");
            // Undo and redo prefer the screen-share listener, the opposite of the tool priority,
            // and fall back to the shared UndoRedoManager when no screen share is active.
            ShareViewListener provider = getScreenShareProvider();
            if (provider != null) {
                provider.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onRedoButtonClicked(View v) {
            Log.d(logTag, "onRedoButtonClicked");
            ShareViewListener provider = getScreenShareProvider();
            if (provider != null) {
                provider.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onSnapClick(View v) {
            Log.d(logTag, "onSnapButtonClicked");
            if (annotationCallback != null) {
                annotationCallback.onSnapRequested();
            }
        }

        @Override
        public void onSelectedToolClicked(View v) {
            Log.d(logTag, "onToolSelectedClicked");
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            Log.d(logTag, "onStrokeSizeWindowClosed");
        }

        @Override
        public void onAnnotationClicked() {
            Log.d(logTag, "onAnnotationClicked");
        }

        @Override
        public void onLaserPointerClicked(View v, boolean isChecked) {
            Log.d(logTag, "onLaserPointerClicked");
            // The laser toggles only the file-presenting controller; the screen-share side is not
            // told. Neither branch changes annotating or the video layout.
            if (isChecked) {
                AnnotationController.AnnotationTool toolFlag = AnnotationController.AnnotationTool.LaserPointer;
                if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                    MeetManager.getInstance().getFilePresentingProvider().getAnnotationController().setTool(toolFlag);
                }
                if (annotationCallback != null) {
                    annotationCallback.onToolChanged();
                }
            } else {
                AnnotationController.AnnotationTool toolFlag = AnnotationController.AnnotationTool.None;
                if (MeetManager.getInstance().getFilePresentingProvider() != null) {
                    MeetManager.getInstance().getFilePresentingProvider().getAnnotationController().setTool(toolFlag);
                }
                if (annotationCallback != null) {
                    annotationCallback.onAnnotationStop();
                }
            }
        }

        @Override
        public void onWebPageEditStarted() {
            Log.d(logTag, "onWebPageEditStarted");
            // Starts the asynchronous download; the web editor opens later from the download
            // callback.
            if (annotationCallback != null) {
                Page2 sharingPage = annotationCallback.getSharingPage();
                downloadVectorPage(sharingPage);
            }
        }

        @Override
        public boolean isWebNotePage() {
            Log.d(logTag, "isWebNotePage");
            // False when there is no callback or no sharing page.
            if (annotationCallback != null) {
                Page2 sharingPage = annotationCallback.getSharingPage();
                // page type 20 is a web note page
                return sharingPage != null && sharingPage.getPageType() == 20;
            }
            return false;
        }

        @Override
        public void onMoreButtonClicked(View v) {
            Log.d(logTag, "onMoreButtonClicked");
            // Opens the annotation tools fragment in a separate activity chosen by Navigator, with
            // no arguments.
            UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8),
                    AnnotationToolsFragment.class.getName(), null);
        }
    };

    /**
     * Static, shared by all instances, and measured only while it is still zero.
     */
    private static int toolButtonWidth;
    private int buttonMargin;

    /**
     * =============================================================================================
     * Presenting Panel
     * =============================================================================================
     */

    private static boolean isDsAnnotationSupported() {
        // True only when a screen share is running, this user is not the presenter, the current
        // roster exists, and its user id is a web-client roster. A presenter on another client is
        // logged, and the method returns false.
        if (MeetManager.getInstance().isScreenSharing() && !MeetManager.getInstance().isPresenter()) {
            Roster presenter = MeetManager.getInstance().getCurrentRoster();
            if (presenter != null) {
                String rosterId = presenter.getUserId();
                if (Roster.isMxWebRoster(rosterId)) {
                    return true;
                } else {
                    Log.d(logTag, "Disable DS annotation: presenter(" + presenter + ") NOT using Web client.");
                }
            }
        }
        return false;
    }

    /**
     * Also the only place that registers actionListener. The DS path relies on it having run
     * during inflation, because applyDsAnnotationSettings does not register it.
     */
    private void applyDefaultAnnotationSettings() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationSettings.PRESET_COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationSettings.PRESET_COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationSettings.PRESET_COLORS[6]);

        actionPanel.setOnActionEventListener(actionListener);
        actionPanel.setAnnotationMoreButtonVisibility(true);
        // Attendees without meet-annotation permission get an invisible panel, which still keeps
        // its layout space; this method itself never makes the panel visible again.
        if (!FeatureChecks.isMeetAnnotateAllowed() && MeetManager.getInstance().isAttendee()) {
            // Disable annotation tools, but keep layout.
            actionPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The viewer-side DS setup: yellow for pen, highlight and arrow, arrow size 1, undo and redo
     * forced on, the more button hidden, and a fixed list of seven enabled tools in the order
     * given below replacing the active tools.
     */
    private void applyDsAnnotationSettings() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(Color.YELLOW);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(Color.YELLOW);
        actionPanel.setDefaultArrowSize(1);
        actionPanel.setDefaultArrowColor(Color.YELLOW);
        setUndoEnabled(true);
        setRedoEnabled(true);

        actionPanel.setAnnotationMoreButtonVisibility(false);
        final List<com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool> tools = new ArrayList<>(8);
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(9, true));
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(8, true));
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(4, true));
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(5, true));
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(3, true));
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(2, true));
        tools.add(new com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool(0, true));
        actionPanel.setActiveTools(tools);
    }

}
