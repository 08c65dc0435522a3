/*
 * Contract for supplying a binder's title, subtitle, default name and last update time.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.Userboard;

public interface BinderInfoProvider {
    String getBinderTitle(Userboard binder);
    long getLastUpdateTime(Userboard binder);
    String getBinderSubtitle(Userboard binder);
    String getDefaultName(Userboard binder);
}
