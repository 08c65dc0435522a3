/*
 * Declares meet management: listing all meets, deleting one through a callback, and creating
 * schedule or meet-info fragments. An EventListener receives lists of created, deleted or updated
 * meets.
 */
package com.belrazo.sdk.chat;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

public interface ChatClientMeetEx {
    List<Meet> getAllMeets();

    void deleteMeet(Meet meet, AsyncCallbacks.Callback<Void> apiCallback);

    Fragment createScheduleMeetFragment();

    Fragment createMeetInfoFragment(Meet meet);

    void setMeetExListener(EventListener eventListener);

    interface EventListener {
        void onMeetsCreated(List<Meet> meets);

        void onMeetsDeleted(List<Meet> meets);

        void onMeetsUpdated(List<Meet> meets);
    }
}
