package com.welsaza.streaming;

import java.util.List;

public class b_2 implements c_2 {
    /**
     * A single list with no per-track grouping, unlike a_2.
     */
    List<StreamingSample> samples;

    /**
     * Nothing to release, so close does nothing.
     */
    @Override
    public void close() {

    }

}
