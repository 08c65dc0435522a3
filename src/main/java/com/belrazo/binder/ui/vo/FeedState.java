package com.belrazo.binder.ui.vo;

/**
 * What a feed's media is doing on screen: nothing, downloading, playing or recording.
 */
public enum FeedState {
    NORMAL, DOWNLOAD, PLAYING, RECORDING
}
