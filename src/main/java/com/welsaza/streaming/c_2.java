package com.welsaza.streaming;

import java.io.Closeable;

/**
 * Adds no methods to Closeable; it only groups the streaming outputs a_2 and b_2.
 */
public interface c_2 extends Closeable {
}
