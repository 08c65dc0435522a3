package com.welsaza.streaming;

/**
 * No methods; it is used as a map key in PerTrackSampleOutput, so its equals and hashCode decide the grouping.
 */
public interface StreamingTrack {

}
