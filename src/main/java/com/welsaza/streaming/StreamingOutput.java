package com.welsaza.streaming;

import java.io.Closeable;

/**
 * Adds no methods to Closeable; it only groups the streaming outputs PerTrackSampleOutput and SampleListOutput.
 */
public interface StreamingOutput extends Closeable {
}
