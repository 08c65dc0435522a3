package com.belrazo.sdk;

import com.belrazo.binder.callback.MeetUiSettings;

/**
 * Chat UI Customize class.
 */
public class MXChatCustomizer extends MeetUiSettings {

    /**
     * The private constructor prevents creating instances outside this class.
     */
    private MXChatCustomizer() { }

}
