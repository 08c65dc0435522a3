package com.belrazo.meetsdk;

public interface VideoStream {
    enum VideoSource {
        /**
         * {@link VideoStream} from local.
         */
        Local,
        /**
         * {@link VideoStream} from remote.
         */
        Remote
    }

    enum VideoQuality {
        Low,
        Standard,
        High
    }

    /**
     * Plain mutable holder; width and height stay 0 until assigned.
     */
    class Resolution {
        public int width;
        public int height;
    }

    /**
     * Get the Resolution of this VideoStream.
     *
     * @return the Resolution object of this VideoStream.
     */
    Resolution getResolution();

    /**
     * Stop rendering this stream in the given UI container.
     *
     * @param renderViewGroup a group the VideoStream was subscribed in.
     */
    void unsubscribe(RenderViewGroup renderViewGroup);

    /**
     * Show this stream in the given UI container, with a requested quality.
     */
    void subscribe(RenderViewGroup renderViewGroup, VideoQuality quality);

    /**
     * Get MeetMember of current VideoStream.
     *
     * @return MeetMember of current VideoStream.
     */
    MeetMember getRoster();
}
