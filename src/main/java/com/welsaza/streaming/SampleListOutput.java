package com.welsaza.streaming;

import java.util.List;

public class SampleListOutput implements StreamingOutput {
    /**
     * A single list with no per-track grouping, unlike PerTrackSampleOutput.
     */
    List<StreamingSample> samples;

    /**
     * Nothing to release, so close does nothing.
     */
    @Override
    public void close() {

    }

}
