package com.welsaza.streaming;

import java.util.List;
import java.util.Map;

public class a_2 implements c_2 {
    /**
     * Samples grouped per track; a_2$1 writes only the list stored for its own track.
     */
    Map<StreamingTrack, List<StreamingSample>> samplesByTrack;

    /**
     * Nothing to release, so close does nothing.
     */
    @Override
    public void close() {

    }

}
