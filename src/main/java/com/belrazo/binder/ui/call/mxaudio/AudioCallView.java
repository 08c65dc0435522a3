/*
 * View contract for the audio call screen, adding nothing to CallView.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.ui.call.CallView;

public interface AudioCallView extends CallView {
}
