/*
 * Hosts the meet video renderer, which MeetManager owns, inside an MXVideoFrame and passes taps on
 * that frame to its container. The frame is made the renderer's owner while video is joined,
 * either when the view is created, if setNeedAttach(true) was called first, or later through
 * attachVideoView. Ownership is given back when the view is destroyed. onAttach requires the
 * activity or the parent fragment to implement OnVideoFragmentActionListener.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;

public class MeetVideoFragment extends BaseFragment implements MXVideoFrame.EventListener2 {

    private MXVideoFrame videoFrame;
    private OnVideoFragmentActionListener listener;
    /**
     * Read only in onViewCreated, so it must be set before the view is created to have any effect.
     */
    private boolean needAttach = false;

    public void setNeedAttach(boolean needAttach) {
        this.needAttach = needAttach;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);
        // Attaches only when asked to, while video is joined and the renderer exists, and then
        // puts the renderer in normal window mode.
        if(needAttach && MeetManager.getInstance().isVideoJoined() && MeetManager.getInstance().getVideoRendererView() != null) {
            MeetManager.getInstance().getVideoRendererView().setOwnerView(videoFrame);
            MeetManager.getInstance().getVideoRendererView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    @Override
    public void onDestroyView() {
        // Ownership is released only when the frame holds a child view and the renderer exists.
        if(videoFrame.getChildCount() != 0 && MeetManager.getInstance().getVideoRendererView() != null) {
            MeetManager.getInstance().getVideoRendererView().setOwnerView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener)activity;
        } else if(getParentFragment() instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener)getParentFragment();
        } else {
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before onViewCreated has set the frame or while video is not joined. Unlike
     * onViewCreated, it leaves the window mode unchanged.
     */
    public void attachVideoView() {
        if(MeetManager.getInstance().isVideoJoined() &&
                MeetManager.getInstance().getVideoRendererView() != null && videoFrame != null) {
            MeetManager.getInstance().getVideoRendererView().setOwnerView(videoFrame);
        }
    }

    public interface OnVideoFragmentActionListener {
        void onVideoAction();
    }

    @Override
    public void onFrameClick(MXVideoFrame frame) {
        if(listener != null) {
            listener.onVideoAction();
        }
    }
}
