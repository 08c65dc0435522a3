package com.welsaza.streaming;

import java.util.List;
import java.util.Map;

public class PerTrackSampleOutput implements StreamingOutput {
    /**
     * Samples grouped per track; PerTrackSampleDataBox writes only the list stored for its own track.
     */
    Map<StreamingTrack, List<StreamingSample>> samplesByTrack;

    /**
     * Nothing to release, so close does nothing.
     */
    @Override
    public void close() {

    }

}
