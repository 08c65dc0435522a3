package com.belrazo.binder.ui.meet;

import android.os.Bundle;

/**
 * The key names used in save and restore must match. Renaming one loses that value on the next
 * restore.
 */
public class LiveMeetFragment$$Icepick<T extends LiveMeetFragment> extends c.b_2.b_3<T> {
  private static final c.b_2.a_2 HELPER = new c.b_2.a_2("com.belrazo.binder.ui.meet.LiveMeetFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle bundle) {
    // A null bundle means there is no saved state, so both fields keep their current values.
    if (bundle == null) {
      return;
    }
    target.savedPanelId = HELPER.b(bundle, "mPanelId");
    target.meetLink = HELPER.c(bundle, "mMeetLink");
    super.restore(target, bundle);
  }

  @Override
  public void save(T target, Bundle bundle) {
    super.save(target, bundle);
    HELPER.a(bundle, "mPanelId", target.savedPanelId);
    HELPER.a(bundle, "mMeetLink", target.meetLink);
  }
}
