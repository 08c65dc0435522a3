/*
 * Represents one member's video stream and the render views the app has attached to it.
 * `subscribe` records each view with its requested quality and asks the provider's engine for that
 * member's video by user ID; `unsubscribe` withdraws the request and forgets the view.
 * `reattachViews` replays every recorded request after the engine restarts a stream, and `cleanup`
 * withdraws them all and drops the participant and the provider link. `VideoProvider` sets the
 * type, participant, blocked flag and dimension.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VideoTrackImpl implements VideoStream {
    private static final String TAG = VideoTrackImpl.class.getSimpleName();
    private MeetMember participant;
    private boolean blocked = false;

    private VideoProvider videoProvider;
    private VideoStream.VideoSource trackType;
    /**
     * Views that currently have an engine request, with their quality; `reattachViews` and
     * `cleanup` are driven by it.
     */
    private HashMap<RenderViewGroup, VideoStream.VideoQuality> viewQualities;
    private VideoStream.Resolution videoDimension;

    /**
     * Starts as a Local track sized 0x0; the provider sets the type and participant right after
     * construction.
     */
    public VideoTrackImpl(VideoProvider provider) {
        videoProvider = provider;
        trackType = VideoStream.VideoSource.Local;
        videoDimension = new VideoStream.Resolution();
        viewQualities = new HashMap<RenderViewGroup, VideoStream.VideoQuality>();
        videoDimension.width = 0;
        videoDimension.height = 0;
    }

    public void setTrackType(VideoStream.VideoSource type) {
        trackType = type;
    }

    @Override
    public VideoStream.Resolution getResolution() {
        return videoDimension;
    }

    public void setVideoDimension(VideoStream.Resolution dimension) {
        videoDimension = dimension;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public void subscribe(RenderViewGroup view, VideoStream.VideoQuality quality) {
        if (view == null) {
            Log.e(TAG, "attach, view is null");
            return;
        }

        Log.d(TAG, "attach, rosterID=" + participant.getUserId() + " view=" + view);
        if (viewQualities.containsKey(view)) {
            Log.w(TAG, "attach, view already attached");
        } else {
            if (videoProvider.getAvProvider() == null) {
                Log.e(TAG, "attach, has not joined session");
                return;
            }
            viewQualities.put(view, quality);
            videoProvider.getAvProvider().requestVideo(participant.getUserId(), toInternalQuality(quality), view);
        }
    }

    @Override
    public void unsubscribe(RenderViewGroup view) {
        if (view == null) {
            Log.e(TAG, "detach, view is null");
            return;
        }

        Log.d(TAG, "detach, rosterID=" + participant.getUserId() + " view=" + view);
        if (!viewQualities.isEmpty() && viewQualities.containsKey(view)) {
            if (videoProvider.getAvProvider() == null) {
                Log.e(TAG, "detach, has not joined session");
                return;
            }
            videoProvider.getAvProvider().unRequestVideo(participant.getUserId(), view);
            viewQualities.remove(view);
        } else {
            Log.e(TAG, "detach, does not contain the view");
        }
    }

    /**
     * Uses each view's stored quality, so views come back as they were first subscribed.
     */
    public void reattachViews() {
        if (videoProvider.getAvProvider() == null) {
            Log.e(TAG, "attach, has not joined session");
            return;
        }
        Set<Map.Entry<RenderViewGroup, VideoStream.VideoQuality>> entrys = viewQualities.entrySet();
        Iterator<Map.Entry<RenderViewGroup, VideoStream.VideoQuality>> it = entrys.iterator();
        while (it.hasNext()) {
            Map.Entry<RenderViewGroup, VideoStream.VideoQuality> entry = it.next();
            videoProvider.getAvProvider().reRequestVideo(participant.getUserId(), toInternalQuality(entry.getValue()), entry.getKey());
        }
    }

    /**
     * Returns early with no engine, leaving views and participant unchanged; otherwise it
     * withdraws every request and resets the blocked flag and the 0x0 size.
     */
    public void cleanup() {
        if (videoProvider.getAvProvider() == null) {
            Log.e(TAG, "cleanup, has not joined session");
            return;
        }

        for (ViewGroup view : viewQualities.keySet()) {
            videoProvider.getAvProvider().unRequestVideo(participant.getUserId(), view);
        }

        viewQualities.clear();
        participant = null;
        blocked = false;
        videoDimension = new Resolution();
        videoProvider = null;
    }

    @Override
    public MeetMember getRoster() {
        return participant;
    }

    public void setParticipant(MeetMember participant) {
        this.participant = participant;
    }

    /**
     * Maps public quality to the engine's enum one to one; any value not listed falls back to Low.
     */
    private IMXAVConfig.MXAVMeetVideoQuality toInternalQuality(VideoQuality quality) {
        IMXAVConfig.MXAVMeetVideoQuality internalQuality = IMXAVConfig.MXAVMeetVideoQuality.Low;
        switch (quality) {
            case Low:
                internalQuality = IMXAVConfig.MXAVMeetVideoQuality.Low;
                break;
            case Standard:
                internalQuality = IMXAVConfig.MXAVMeetVideoQuality.Standard;
                break;
            case High:
                internalQuality = IMXAVConfig.MXAVMeetVideoQuality.High;
                break;
            default:
                break;
        }
        return internalQuality;
    }
}
