package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;

/**
 * bind must come before subscribe and unsubscribe, which read the bound meet. Roster and meet
 * events go to the bound listener.
 */
public interface MeetStatusService extends AsyncCallbacks {

    public void bind(Userboard meet, MeetStatusListener listener);

    public void subscribe();

    public void unsubscribe();

    public interface MeetStatusListener {

        public void onUserNotJoined();

        public void onRosterAdded(Roster roster);

        public void onMeetEnded();

        public void onRosterRemoved(Roster roster);
    }
}
