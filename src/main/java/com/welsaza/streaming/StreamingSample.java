package com.welsaza.streaming;

import java.nio.ByteBuffer;

/**
 * Representation of a sample.
 */
public interface StreamingSample {

    /**
     * Writers use the buffer's remaining bytes, so its position and limit define the sample data.
     */
    ByteBuffer getContent();
}
