/*
 * Saves two LiveMeetFragment fields into a Bundle and restores them: savedPanelId under mPanelId
 * and meetLink under mMeetLink. The keys carry this class's name as a prefix. restore does nothing
 * when the bundle is null.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import icepick.Icepick;
import icepick.Injector;

public class LiveMeetFragment$$Icepick<T extends LiveMeetFragment> extends Injector.Object<T> {
  private static final Injector.Helper HELPER = new Injector.Helper("com.belrazo.binder.ui.meet.LiveMeetFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle bundle) {
    if (bundle == null) {
      return;
    }
    target.savedPanelId = HELPER.getInt(bundle, "mPanelId");
    target.meetLink = HELPER.getString(bundle, "mMeetLink");
    super.restore(target, bundle);
  }

  @Override
  public void save(T target, Bundle bundle) {
    super.save(target, bundle);
    HELPER.putInt(bundle, "mPanelId", target.savedPanelId);
    HELPER.putString(bundle, "mMeetLink", target.meetLink);
  }
}
