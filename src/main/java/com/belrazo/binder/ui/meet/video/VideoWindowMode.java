/*
 * Three layout modes for the video window, each tagged with a fixed integer code.
 */
package com.belrazo.binder.ui.meet.video;

public enum VideoWindowMode {
    kAVVideoWindowModeNormal(0),
    kAVVideoWindowModePresenting(1),
    kAVVideoWindowModeThumbs(2);
    private int value;

    VideoWindowMode(int value) {

        this.value = value;
    }
}
