/*
 * Displays meeting video as one full-size active-speaker view with a strip of thumbnails over it,
 * driven by stream events from the meeting SDK. Each stream event is looked up by user id in the
 * rosters map and routed to the active view, the thumbnail strip, or both. Video is shown by
 * subscribing a stream into a fresh render view: high quality for the active view and low quality
 * for each thumbnail as it scrolls into sight. The subscription is dropped when the thumbnail
 * hides or the active roster changes. activeSpeakerMode decides whether speaker events may replace
 * the active roster: a tap pins a roster and a spotlight locks one. lastActiveRoster is where the
 * view returns when a pin or spotlight ends. The view shows nothing until setOwnerView attaches it
 * to a parent, and in any mode other than Normal it measures itself to the size of the strip.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.thumb.list.VideoThumbsContainer2;
import com.belrazo.binder.ui.meet.video.VideoRoster;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetRoster;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * Video window showing the active speaker and the video thumbnails.
 */
public class VideoWindowView extends FrameLayout implements ActiveSpeakerView.SwitchBackListener , VideoThumbsContainer2.ContainerItemListener, MeetRoster.RosterListener {
    /**
     * The Constant TAG.
     */
    private static final String TAG = VideoWindowView.class.getSimpleName();

    /**
     * Parent this view adds itself to. It is set only through setOwnerView and is null while the
     * view is detached.
     */
    private ViewGroup ownerView;
    
    /**
     * Thumbnail strip, created in the constructor and never reassigned, so the methods below call
     * it without null checks.
     */
    private VideoThumbsContainer2 thumbsView;

    /**
     * Full-size view of the current active roster. It is added before the strip, so the strip
     * draws above it in this FrameLayout.
     */
    private ActiveSpeakerView activeView;

    /**
     * Gap between the strip and the bottom edge, applied in onLayout. In Presenting mode the
     * centered branch uses 0 instead.
     */
    private int thumbsBottomMargin = 20;

    /**
     * Normal fills the given space. Any other mode shrinks the measured size to the thumbnail
     * strip.
     */
    private VideoWindowMode videoWindowMode = VideoWindowMode.kAVVideoWindowModeNormal;

    /**
     * The active speaker mode.
     */
    private IMXAVConfig.MXAVActiveSpeakerMode activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;

    /**
     * Most recent active speaker other than me. restoreActiveRoster returns to it after a pin or
     * spotlight ends.
     */
    private VideoRoster lastActiveRoster = null;

    /**
     * VideoRoster per user id. Entries are created in onStreamAdded and dropped in
     * onStreamRemoved. Events for ids that are not in the map are logged and ignored.
     */
    private HashMap<String, VideoRoster> rosters = new HashMap<>();

    private int deviceRotation;

    private int rosterCount;

    /**
     * Instantiates a new video window view.
     *
     * @param context the context
     */
    public VideoWindowView(Context context) {
        super(context);
        // Creates both child views, which start GONE until a roster arrives or the owner is set.
        initThumbsView();
        rosterCount = 0;
    }

    public void setDeviceRotation(int direction) {
        this.deviceRotation = direction;
    }
    
    /**
     * The argument is cast to ViewGroup, so any other non-null type throws ClassCastException. The
     * view is first removed from its previous owner, because addView throws if the child still has
     * a parent.
     */
    public void setOwnerView(Object ownerView) {
        Log.d(TAG, "setOwnerView ownerView=" + ownerView + " mywidth=" + getWidth() + " mOwnerView=" + this.ownerView);
        if(this.ownerView != null) {
            // Removes the view only if it is still a child, since the old owner may already have
            // dropped it.
            if(this.ownerView.indexOfChild(this) != -1) {
                this.ownerView.removeView(this);
                Log.d(TAG, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + this.ownerView.getChildCount());
            }
            this.ownerView = null;
        }

        this.ownerView = (ViewGroup) ownerView;
        if(this.ownerView != null) {
            this.ownerView.addView(this);
            Log.d(TAG, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility() + " thumbsViewVisibility=" + thumbsView.getVisibility());
            if(activeView != null) {
                // requestActiveVideo subscribes only when the active view has no render view yet,
                // so attaching again does not subscribe twice.
                requestActiveVideo();
            }

            // The strip needs fewer rosters in Presenting mode: one roster is enough there,
            // because the active view is hidden. In Normal mode a single roster is already shown
            // full size, so the strip needs two, e.g. count 1 leaves the strip hidden and count 2
            // shows it.
            if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                if(thumbsView.getRosterCount() > 0 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
            } else if(videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
                if (thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // On detach, the active stream is released and both children are hidden. The rosters
            // map and the pin or spotlight state are kept for the next attach.
            Log.w(TAG, "setOwnerView ownerView is null now!");
            if(activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(View.GONE);
            }

            if (thumbsView != null) {
                thumbsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pushes the mode to the strip, then reconciles visibility and the active subscription. Normal
     * mode shows the active view when any roster exists and shows the strip only at two or more
     * rosters. Presenting mode hides the active view, drops its stream, and shows the strip at one
     * or more rosters.
     */
    public void setVideoWindowMode(VideoWindowMode mode) {
        videoWindowMode = mode;
        if(thumbsView != null) {
            thumbsView.setVideoWindowMode(videoWindowMode);
        }
        switch(videoWindowMode) {
            case kAVVideoWindowModeNormal:
                if(thumbsView.getRosterCount() > 0) {
                    activeView.setVisibility(View.VISIBLE);
                }
                if (thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
                if (thumbsView.getRosterCount() < 2 && thumbsView.getVisibility() == View.VISIBLE) {
                    thumbsView.setVisibility(View.GONE);
                }
                requestActiveVideo();
                // Normal mode paints black behind the video. Presenting mode uses a transparent
                // background, since only the strip is drawn.
                setBackgroundColor(Color.BLACK);
                break;
            case kAVVideoWindowModePresenting: {
                activeView.setVisibility(View.GONE);
                setBackgroundColor(Color.TRANSPARENT);
                unrequestActiveVideo();

                if(thumbsView.getRosterCount() > 0 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
                if (thumbsView.getRosterCount() == 0 && thumbsView.getVisibility() == View.VISIBLE) {
                    thumbsView.setVisibility(View.GONE);
                }
            }
                break;
        }
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it stores the flag, toggles the spinner
     * on the active view if this roster is shown there, and refreshes its thumbnail.
     */
    private void setRosterBlocked(VideoRoster roster, boolean isBlocked) {
        Log.d(TAG, "setRosterVideo roster=" + roster.toString() + " isBlocked=" + isBlocked);
        if(roster.isBlocked() == isBlocked) {
            Log.w(TAG, "setRosterVideo nothging changed!");
            return;
        }
        roster.setBlocked(isBlocked);
        if(activeView != null && activeView.isActiveRoster(roster)) {
            activeView.showProgress(isBlocked);
        }
        thumbsView.updateRoster(roster);
    }

    /**
     * Only the field changes; onLayout reads it. requestLayout on the strip propagates up through
     * this view, so onLayout runs again with the new margin.
     */
    public void setThumbsBottomMargin(int thumbsBottomMargin) {
        Log.d(TAG, "onUIContainerChanged thumbsBottomMargin=" + thumbsBottomMargin);
        this.thumbsBottomMargin = thumbsBottomMargin;
        thumbsView.requestLayout();
    }

    /**
     * Decides whether the roster becomes active before it is added to the strip. For example, the
     * first roster finds no active roster, becomes active, and leaves the strip hidden at count 1.
     * The second roster does not take over, and count 2 makes the strip visible.
     */
    private void addVideoRoster(VideoRoster roster) {  
        Log.d(TAG, "addVideoRoster roster=" + roster);
        if(activeView.getVisibility() == View.GONE && videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            activeView.setVisibility(View.VISIBLE);
        }
        if(videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting && thumbsView.getVisibility() != View.VISIBLE) {
            thumbsView.setVisibility(View.VISIBLE);
        }
        if (shouldBecomeActive(roster)) {
            switchActiveRoster(roster);
        }
        thumbsView.addRoster(roster);
        if (videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting && thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
            thumbsView.setVisibility(View.VISIBLE);
        }
        // While I am shown and the strip is in one-on-one mode, a newcomer replaces me
        // in the active view.
        if (activeView.getActiveRoster().isMyself() && isThumbsExpanded()) {
            // getActiveRoster is set by this point: if none was active, shouldBecomeActive already
            // made this roster the active one.
            switchActiveRoster(roster);
        }
    }

    /**
     * Re-sets the roster on the active view only when it is the shown roster, or when none is
     * shown, so refreshed status reaches it. This does not call switchActiveRoster, so the stream
     * is not unsubscribed and re-subscribed.
     */
    private void updateVideoRoster(VideoRoster roster) {
        Log.d(TAG, "updateVideoRoster roster=" + roster);
        if (shouldBecomeActive(roster)) {
            activeView.setActivRoster(roster);
        }
        thumbsView.updateRoster(roster);
    }

    /**
     * True when nothing is active yet or the roster is the one already shown. This lets the first
     * roster claim the active view and lets updates refresh it.
     */
    private boolean shouldBecomeActive(VideoRoster roster) {
        if (null == activeView.getActiveRoster() || activeView.isActiveRoster(roster)) {
            return true;
        }
        return false;
    }

    /**
     * The strip's one-on-one state counts as expanded; with no strip this returns false.
     */
    private boolean isThumbsExpanded() {
        return thumbsView == null ? false : thumbsView.isOneOnOne();
    }

    /**
     * The departing roster is forgotten as the remembered speaker and removed from the strip
     * before any restore, so restoreActiveRoster cannot pick it. When it was the shown roster, a
     * pin or spotlight ends, the view restores another roster, and the mode returns to
     * ActiveSpeaker.
     */
    private void removeVideoRoster(VideoRoster roster) {
        Log.d(TAG, "removeVideoRoster roster=" + roster.toString());
        // matchesRoster is a suffix test: it matches when the remembered id ends with the
        // departing roster's id.
        if(lastActiveRoster != null && lastActiveRoster.matchesRoster(roster)) {
            lastActiveRoster = null;
        }
        thumbsView.removeRoster(roster);
        VideoRoster activeRosterOfActiveView = activeView.getActiveRoster();
        if (null == activeRosterOfActiveView || activeRosterOfActiveView.matchesRoster(roster)) {

            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.Pin) {
                activeView.unlockActiveVideo();
            }
            if(activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo) {

                activeView.hideLockIcon();
            }
            
            restoreActiveRoster();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
        }

        // Normal mode hides the strip at one roster or fewer; Presenting mode hides it only when
        // the strip is empty.
        if (thumbsView.getRosterCount() <= 1 && videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(View.GONE);
        }
        if(thumbsView.getRosterCount() < 1 && videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(View.GONE);
        }
    }

    /**
     * Also called from onStreamActivated. A null roster is only logged and changes no state.
     */
    public void onActiveSpeaker(VideoRoster roster) {
        if (roster == null) {
            Log.d(TAG, "onActiveSpeaker roster=null");
        } else {
            Log.d(TAG, "onActiveSpeaker roster=" + roster.toString());
            // My own roster never becomes the remembered speaker and is never switched to by speaker
            // events. The remembered speaker is still updated while pinned or spotlighted, so
            // restoring goes to the latest speaker.
            if(!roster.isMyself()) lastActiveRoster = roster;
            if ((activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker) && (roster != null) && (!roster.isMyself())) {
                switchActiveVideo(roster);
            }
        }
    }

    /**
     * A null roster ends a spotlight, but only when one is active; in any other mode it does
     * nothing. A non-null roster unlocks any pin first, shows the lock icon, and switches to that
     * roster, including when it replaces an earlier spotlight.
     */
    private void setSpotlightRoster(VideoRoster roster) {
        if (roster == null) {

            if(activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo) {
                //unlock it
                activeView.hideLockIcon();
                activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
                Log.d(TAG,"OnSetSpotlightRoster unlock spotlightroster");
                restoreActiveRoster();
            }
        } else {

            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.Pin) {
                activeView.unlockActiveVideo();

            }
            activeView.showLockIcon();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo;
            switchActiveVideo(roster);
            Log.d(TAG,"OnSetSpotlightRoster spotlightroster and roster is " + roster.toString());

        }
    }

    /**
     * The active view is added first, so the strip, added second, draws above it. The gravity and
     * margin set here are overridden by the custom onLayout.
     */
    private void initThumbsView() {
        
        setBackgroundColor(Color.BLACK);

        initActiveView();

        FrameLayout.LayoutParams lpsThumbs = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpsThumbs.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lpsThumbs.setMargins(0, 0, 0, thumbsBottomMargin);
        thumbsView = new VideoThumbsContainer2(getContext());
        thumbsView.setVideoWindowMode(videoWindowMode);
        thumbsView.setOnItemChangedListener(this);
        addView(thumbsView);
        thumbsView.setVisibility(View.GONE);
        thumbsView.setLayoutParams(lpsThumbs);
    }

    /**
     * Initializes the video view.
     */
    private void initActiveView() {
        // Starts GONE; addVideoRoster or setVideoWindowMode makes it visible once a roster exists.
        activeView = new ActiveSpeakerView(getContext());
        activeView.setSwitchBackToActiveSpeakerListener(this);
        addView(activeView);
        activeView.setVisibility(View.GONE);
        // Requests a new layout pass, since a child was added.
        requestLayout();
    }

    /**
     * Releases a thumbnail's stream when it leaves the screen. If the thumbnail has no render
     * view, nothing was subscribed and nothing is released.
     */
    @Override
    public void onItemHidden(VideoThumbItem item) {
        Log.d(TAG, "onItemHidden item=" + item);
        if (item == null) return;

        
        ViewGroup renderHandle = item.getSurfaceContainer().getRenderView();
        if (renderHandle == null) {
            Log.w(TAG, "onItemHidden No render");
            return;
        }
        VideoRoster roster = item.getRoster();
        
        Log.d(TAG, "onItemHidden renderHandle=" + renderHandle + " roster=" + roster);
        if(roster != null && roster.getRosterId() != null) {
            Log.d(TAG, "onItemHidden unrequest sourceVideo");
            unRequestSourceVideo(roster, item.getSurfaceContainer());
        }
        Log.d(TAG, "onItemHidden end");
    }

    /**
     * Reconciles a thumbnail's subscription when it comes into view. If the item was reused for
     * another roster, the old roster's stream is released first. The current roster is then
     * subscribed in low quality if it is started. A stopped roster has any render view removed.
     */
    @Override
    public void onItemShown(VideoThumbItem item) {
        if (item == null) return;

        ViewGroup renderView = item.getSurfaceContainer().getRenderView();
        VideoRoster currentRoster = item.getRoster();
        VideoRoster lastRoster = item.getLastRoster();

        Log.d(TAG, "onItemDisplay renderView=" + renderView);
        if (null == currentRoster) return;

        if (currentRoster.isStarted()) {
            if (renderView != null && lastRoster != null) {

                Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                unRequestSourceVideo(lastRoster, item.getSurfaceContainer());

                // Cleared after releasing, so the next show does not release the old roster again.
                item.clearLastRoster();
            }

            // Reads the render view again instead of using renderView, because the unsubscribe
            // above may have just removed it.
            if (null == item.getSurfaceContainer().getRenderView()) {
               Log.d(TAG, "onItemDisplay, need request video,rosterId=" + currentRoster.getRosterId());
                requestSourceVideo(currentRoster, VideoStream.VideoQuality.Low, item.getSurfaceContainer());
                // Raises the thumbnail surface's z-order, since the strip overlaps the full-size
                // active view in this FrameLayout.
                item.getSurfaceContainer().setZOrderOnTop(true);
            }

            // The spinner follows the blocked flag, so a muted stream shows progress instead of
            // frozen video.
            item.setProgressVisible(currentRoster.isBlocked());

        } else {

            if (renderView != null) {
                Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                // Releases the current roster's render view, because a roster that is not started
                // should show no video.
                unRequestSourceVideo(currentRoster, item.getSurfaceContainer());
            }
            
            item.setProgressVisible(false);
            
        }

    }

    /**
     * Tapping a thumbnail pins its roster into the active view. This is ignored while a spotlight
     * is active or in Presenting mode. The pin lasts until onSwitchBack or until the pinned roster
     * is removed.
     */
    @Override
    public void onRosterClicked(VideoRoster roster) {
        if ((activeSpeakerMode != IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo) && (videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting)) {
            switchActiveVideo(roster);
            if(activeView != null) {
                activeView.lockActiveVideo();
            }
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.Pin;
        }
    }
    
    @Override
    public void onSwitchBack() {

        // Switch-back only ends a pin. A spotlight stays until onSpotlightTrackChanged clears it.
        if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.Pin) {
            restoreActiveRoster();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
        }
    }

    /**
     * tap to switch active video
     * </p>
     * {@link VideoRoster} .
     *
     * @param roster the roster
     */
    private void switchActiveVideo(VideoRoster roster) {
        // A null roster is ignored, which matters when restoreActiveRoster falls back to a strip
        // that may return none. Tapping the roster that is already shown does not restart its
        // stream.
        if(roster != null) {
            Log.d(TAG, "switchActiveVideo tap roster=" + roster.toString() + " mVideoWindowMode=" + videoWindowMode);
            if (!activeView.isActiveRoster(roster)) {
                switchActiveRoster(roster);
            } else {
                Log.d(TAG, "switchActiveVideo Same roster, skip");
            }
        }
    }

    private void restoreActiveRoster() {
        // Prefers the most recent speaker other than me; otherwise it uses the strip's choice.
        if(lastActiveRoster != null) {
            switchActiveVideo(lastActiveRoster);
        } else {
            switchActiveVideo(thumbsView.getActiveRoster());
        }
    }

    /**
     * Switch active video. Activates the tapped
     *
     * @param roster the roster
     */
    private void switchActiveRoster(VideoRoster roster) {
        // Must run before setActivRoster, because unrequestActiveVideo finds the stream to release
        // through the active view's current roster.
        unrequestActiveVideo();//unrequest current active video

        VideoRoster oldActiveRoster = activeView.getActiveRoster();
        activeView.setActivRoster(roster);

        if (oldActiveRoster != null) {
            oldActiveRoster.setActive(false);
        }
        // Both the old and new thumbnails are refreshed so the strip shows the change of active
        // roster.
        thumbsView.updateRoster(oldActiveRoster);
        thumbsView.updateRoster(roster);//update itemView

        // Clears any spinner left by the previous roster; requestActiveVideo turns it back on if a
        // new subscription starts.
        activeView.showProgress(false);
        
        requestActiveVideo();//request new active video
    }

    /**
     * Unrequest the active video
     */
    private void unrequestActiveVideo() {
        // Releases only when a render view exists. With no active roster or no render view this
        // does nothing.
        VideoRoster activeRoster = activeView.getActiveRoster();
        if(activeRoster != null) {
            VideoSurfaceContainer surfaceContainer = activeView.getSurfaceContainer();
            if(surfaceContainer.getRenderView() != null) {
                Log.d(TAG, "unrequestActiveVideo already have render, unrquest it");
                unRequestSourceVideo(activeRoster, surfaceContainer);
            }
        }
    }
    /**
     * Request the active video
     */

    private void requestActiveVideo() {

        // Subscribes in high quality only when a roster is set, no render view exists, and the
        // roster has started. Otherwise the active view stays empty without a spinner.
        VideoSurfaceContainer surfaceContainer = activeView.getSurfaceContainer();
        VideoRoster roster = activeView.getActiveRoster();
        if(roster != null) {
            if(surfaceContainer.getRenderView() == null) {
                if (roster.isStarted()) {
                    activeView.showProgress(true);
                    Log.d(TAG, "requestActiveVideo, request new active view");
                    requestSourceVideo(roster, VideoStream.VideoQuality.High, surfaceContainer);
                    Log.d(TAG, "Request 360p video");
                } else {
                    Log.d(TAG, "requestActiveVideo, video isn't start for new active");
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In Normal mode the view fills the given spec. Otherwise it takes the strip's width and
        // expected height, so it covers only the strip area.
        if(videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(thumbsView.measureWidth(MeasureSpec.getSize(widthMeasureSpec)), thumbsView.getExpectedHeight());
            thumbsView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout changed=" + changed + " left=" + left + " top=" + top + " right=" + right + " bottom=" +  bottom);
        // The active view always gets the full bounds. && binds tighter than ||, so Presenting
        // mode centers the strip even when its width is 0. For example, width 1080, strip 600×200,
        // bottom 1920 and margin 20 give l = 240 and the strip spans 240..840 by 1700..1900.
        int myWidth = right - left;
        int thumbsViewWidth = thumbsView.measureWidth(myWidth) ;
        if(activeView != null) {
            activeView.layout(left, top, right, bottom);
        }
        int thumbsViewHeight = thumbsView.getExpectedHeight();

        if (thumbsViewWidth != 0
                && thumbsView.getViewMode() == VideoThumbsContainer2.ViewMode.EXPAND_MODE
                || (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting)) {
            int l = (myWidth - thumbsViewWidth)/2;

            int margin = thumbsBottomMargin;
            if(videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) margin = 0;
            thumbsView.layout(l, bottom - thumbsViewHeight - margin, l + thumbsViewWidth, bottom - margin);
        } else {
            // Otherwise the strip is right-aligned and sits thumbsBottomMargin above the bottom.
            thumbsView.layout(right - thumbsViewWidth, bottom - thumbsViewHeight - thumbsBottomMargin, right, bottom - thumbsBottomMargin);
        }
    }

    /**
     * Finds the video stream of the given roster.
     *
     * @param videoRoster the video roster
     * @return the video track
     */
    private VideoStream findVideoTrack(VideoRoster videoRoster) {
        // Scans the provider's streams for the first one whose roster user id equals the roster id
        // exactly, unlike the suffix test in matchesRoster. Returns null when there is no
        // provider, no stream list, or no match.
        VideoStream videoTrack = null;
        
        if(MeetManager.getInstance().getVideoProvider() == null) {
            Log.e(TAG, "Video not joined, get video track failed!");
            return null;
        }
        if(MeetManager.getInstance().getVideoProvider() != null) {
            Collection<VideoStream> videoTracks = MeetManager.getInstance().getVideoProvider().getStreams();
            if(videoTracks == null) return null;
            for(VideoStream videoTrackIndex : videoTracks) {
                if (videoTrackIndex.getRoster().getUserId().equals(videoRoster.getRosterId())) {
                    videoTrack = videoTrackIndex;
                    break;
                }
            }
        }


        if(videoTrack == null) Log.w(TAG, "getVideoTrack, can not get the video track!");
        return videoTrack;

    }

    /**
     * Request source video.
     *
     * @param videoRoster the video roster
     * @param videoQuality the video quality
     * @param containerView the container view
     */
    private void requestSourceVideo(VideoRoster videoRoster, VideoStream.VideoQuality videoQuality, VideoSurfaceContainer containerView) {
        // The render view is added to the container before subscribing and laid out after. With no
        // track nothing is added, so the container stays empty and a later request can try again.
        VideoStream videoTrack = findVideoTrack(videoRoster);
        if (videoTrack != null) {
            RenderViewGroup videoView = new RenderViewGroup(BinderAppDelegate.getAppContext());
            containerView.addRenderView(videoView);
            videoTrack.subscribe(videoView, videoQuality);
            containerView.layoutRenderView();
            Log.d(TAG, "requestSourceVideo, rosterID=" + videoRoster.getRosterId() + " name=" + videoRoster.getName());
        }
    }

    /**
     * Unrequest source video.
     *
     * @param videoRoster the video roster
     * @param containerView the container view
     */
    private void unRequestSourceVideo(VideoRoster videoRoster, VideoSurfaceContainer containerView) {
        // The render view is removed from the container even when no track matches. This keeps the
        // container from holding a stale view, so the next request can subscribe again.
        VideoStream videoTrack = findVideoTrack(videoRoster);
        if (videoTrack != null) {
            videoTrack.unsubscribe(containerView.getRenderView());
            Log.d(TAG, "unRequestSourceVideo, rosterID=" + videoRoster.getRosterId() + " name=" + videoRoster.getName());
        }
        containerView.removeRenderView();
    }

    @Override
    public void onStreamAdded(MeetRoster videoComponent, VideoStream track) {
        // A second add for a user id already in the map is ignored. A new roster is marked started
        // and given the stream's resolution before being shown.
        Roster sessionRoster = (Roster)track.getRoster();
        
        Log.d(TAG, "onVideoTrackAdded, rosterID=" + sessionRoster.getUserId() + " name=" + sessionRoster.getDisplayName());
        if(rosters.containsKey(sessionRoster.getUserId())) {
            Log.w(TAG, "onVideoTrackAdded, already has this video roster");
        } else {
            VideoRoster videoRoster = new VideoRoster(sessionRoster);
            videoRoster.setVideoDimension(track.getResolution());
            videoRoster.setStarted(true);
            rosters.put(sessionRoster.getUserId(), videoRoster);
            addVideoRoster(videoRoster);
        }
    }

    @Override
    public void onStreamRemoved(MeetRoster videoComponent, VideoStream track) {
        // The roster is marked not started before removal from the views and is dropped from the
        // map only after them.
        Roster sessionRoster = (Roster)track.getRoster();

        Log.d(TAG, "onVideoTrackRemoved, rosterID=" + sessionRoster.getUserId() + " name=" + sessionRoster.getDisplayName());
        if(!rosters.containsKey(sessionRoster.getUserId())) {
            Log.w(TAG, "onVideoTrackRemoved, does not contain this video roster");
        } else {
            VideoRoster videoRoster = rosters.get(sessionRoster.getUserId());
            if(videoRoster != null) {
                videoRoster.setStarted(false);
                removeVideoRoster(videoRoster);
                rosters.remove(sessionRoster.getUserId());
            }
        }
    }

    @Override
    public void onStreamMuted(MeetRoster videoComponent, VideoStream track, boolean isBlocked) {
        // Known rosters pass the new blocked state to setRosterBlocked, which skips unchanged
        // values.
        Roster sessionRoster = (Roster)track.getRoster();

        Log.d(TAG, "onVideoBlockStatusChanged, rosterID=" + sessionRoster.getUserId() + " isBlocked=" + isBlocked + " name=" + sessionRoster.getDisplayName());
        if(!rosters.containsKey(sessionRoster.getUserId())) {
            Log.w(TAG, "onVideoBlockStatusChanged, does not contain this video roster");
        } else {
            VideoRoster videoRoster = rosters.get(sessionRoster.getUserId());
            if(videoRoster != null) {
                setRosterBlocked(videoRoster, isBlocked);
            }
        }
    }

    @Override
    public void onVideoDimensionChanged(MeetRoster videoComponent, VideoStream track, VideoStream.Resolution dimension) {
        // The stored dimension comes from the track, while the views get the dimension argument.
        // The active view is resized only if it shows this roster.
        Roster sessionRoster = (Roster)track.getRoster();
        
        Log.d(TAG, "onVideoDimensionChanged, rosterID=" + sessionRoster.getUserId() + " width=" + dimension.width + " height=" + dimension.height + " name=" + sessionRoster.getDisplayName());
        if (!rosters.containsKey(sessionRoster.getUserId())) {
            Log.w(TAG, "onVideoDimensionChanged, does not contain this video roster");
        } else {
            VideoRoster videoRoster = rosters.get(sessionRoster.getUserId());
            if(videoRoster != null) {
                videoRoster.setVideoDimension(track.getResolution());
                if (activeView.isActiveRoster(videoRoster)) {
                    activeView.onVideoSizeChanged(dimension.width, dimension.height);
                }
                thumbsView.setRosterSize(videoRoster, dimension.width, dimension.height);
            }

        }
    }

    @Override
    public void onSpotlightTrackChanged(MeetRoster videoComponent, VideoStream track) {
        
        // A null track clears the spotlight. A track whose roster is not in the map returns early,
        // so any current spotlight stays.
        Roster sessionRoster = null;
        if(track != null) sessionRoster = (Roster)track.getRoster();
        Log.d(TAG, "onSpotlightTrackChanged, rosterID=" + (sessionRoster == null ? "null":sessionRoster.getUserId()) + " name=" + (sessionRoster == null ? "null" : sessionRoster.getDisplayName()));
        VideoRoster videoRoster = null;
        if(sessionRoster != null) {
            
            if (!rosters.containsKey(sessionRoster.getUserId())) {
                Log.w(TAG, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }
            videoRoster = rosters.get(sessionRoster.getUserId());
        }

        setSpotlightRoster(videoRoster);
    }

    @Override
    public void onStreamActivated(MeetRoster videoComponent, VideoStream track) {
        // Speaker changes for unknown rosters are ignored; known ones go through onActiveSpeaker,
        // which respects pin and spotlight.
        Roster sessionRoster = (Roster)track.getRoster();

        Log.d(TAG, "onActiveSpeakerTrackChanged, rosterID=" + sessionRoster.getUserId() + " name=" + sessionRoster.getDisplayName());
        if (!rosters.containsKey(sessionRoster.getUserId())) {
            Log.w(TAG, "onActiveSpeakerTrackChanged, does not contain this video roster");
        } else {
            VideoRoster videoRoster = rosters.get(sessionRoster.getUserId());
            onActiveSpeaker(videoRoster);
        }
    }

    @Override
    public void onError(MeetRoster videoComponent, MeetError reason) {
        // Errors from the stream listener are passed to MeetManager as a video disconnection.
        MeetManager.getInstance().onVideoDisconnected(reason);
    }

    public void updateParticipant(Roster sessionRoster) {
        // Refreshes audio and presenter status for a known roster, then updates its views; unknown
        // participants are ignored.
        if (!rosters.containsKey(sessionRoster.getUserId())) {
            Log.w(TAG, "updateParticipant, does not contain this video roster");
        } else {
            VideoRoster videoRoster = rosters.get(sessionRoster.getUserId());
            if(videoRoster != null) {
                videoRoster.updateStatus(sessionRoster);
                updateVideoRoster(videoRoster);
            }
        }
    }
}
