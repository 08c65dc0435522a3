/*
 * Gives the SDK a single meet client: it reads and updates the signed-in user's profile, lists
 * meets that are running, starts or joins a meet, and forwards meet created or deleted events to
 * one listener. Every operation is asynchronous and passes its outcome through chained
 * AsyncCallbacks, ending in the caller's callback. The current session, listener, config and
 * interactor live on the shared singleton, and each method reads them through getInstance().
 * Starting or joining a meet is refused while MeetManager reports a meet in progress. Unlinking
 * logs out, then clears the listener, ends any session and resets the singleton.
 */
package com.belrazo.sdk.meet.impl;

import android.graphics.Bitmap;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.MeetClient;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSessionConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MeetClientImpl implements MeetClient {
    private static final String logTag = MeetClientImpl.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads; cleanup sets it back to null so the next getInstance creates a new client.
     */
    private static volatile MeetClientImpl instance;

    /**
     * Set only after a start or join fully succeeds, and cleared when its meet is deleted or
     * during cleanup.
     */
    private MeetSession meetSession;
    private MeetEventListener meetEventListener;
    private MeetSessionConfig meetSessionConfig;
    /**
     * Created lazily by setMeetEventListener and reused there, unlike the other methods, which
     * make a fresh interactor on each call.
     */
    protected UserBinderApi userBindersInteractor;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a client.
     */
    public static MeetClientImpl getInstance() {
        if (instance == null) {
            synchronized (MeetClientImpl.class) {
                if (instance == null) {
                    instance = new MeetClientImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public User getMyProfile() {
        Log.i(logTag, "getMyProfile() called");

        // The owner contact comes from the profile interactor's cached state; no network call is
        // made here, so the result is returned directly.
        BinderService settingsInteractor = MyProfileInteractorImpl.getInstance();

        com.belrazo.binder.model.entity.Contact owner = settingsInteractor.getOwner();
        User user = new User(owner);

        Log.i(logTag, "getMyProfile() returned: " + user);
        return user;
    }

    @Override
    public void updateMyProfile(String firstName, String lastName, Bitmap avatar, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "updateMyProfile() called with: firstName = {}, lastName = {}, avatar = {}, apiCallback = {}",
                firstName, lastName, avatar, apiCallback);

        // Null names become empty strings before they reach updateUserInfo; the third argument is
        // always null here.
        String newFirstName = firstName != null ? firstName : "";

        String newLastName = lastName == null ? "" : lastName;

        MyProfileInteractorImpl.getInstance().updateUserInfo(newFirstName, newLastName, null, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // The picture is uploaded only after the name update succeeds, so a failed name
                // update never uploads an avatar, while a failed upload leaves the new name in
                // place.
                if (avatar != null) {
                    String[] filePaths = saveAvatarImages(avatar);
                    // saveAvatarImages returns paths in small, medium, large order, and that order
                    // is passed straight through as the three picture arguments.
                    MyProfileInteractorImpl.getInstance().updateUserProfilePicture(
                            filePaths[0], filePaths[1], filePaths[2],
                            new AsyncCallbacks.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    Log.i(logTag, "updateMyProfile: success");
                                    apiCallback.onCompleted(null);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(logTag, "updateMyProfile: onError() called with: errorCode = {}, message = {}",
                                            errorCode, message);

                                    apiCallback.onError(errorCode, message);
                                }
                            });
                } else {
                    Log.i(logTag, "updateMyProfile: success without avatar");
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateMyProfile: onError() called with: errorCode = {}, message = {}",
                        errorCode, message);

                // Only the name update failure gets this message prefix; a picture upload failure
                // passes the message through unchanged.
                apiCallback.onError(errorCode, "Error when update user info: " + message);
            }
        });
    }

    @Override
    public void unlink(final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(logTag, "unlink() called with: apiCallback = {}", apiCallback);

        MyProfileInteractorImpl.getInstance().logout(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "unlink: success");

                // cleanup runs before the caller hears of success, so by then the listener is
                // cleared and any session end has been requested; on a logout error nothing is
                // cleaned up.
                cleanup();

                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "unlink: onError() called with: errCode = {}, errMsg = {}",
                        errCode, errMsg);

                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public List<Meet> getInProgressMeets() {
        Log.i(logTag, "getInProgressMeets() called");
        List<Meet> meets = new ArrayList<>();

        // getUserBinders fills its list only from a completion callback; if that callback has not
        // run, this loop sees an empty list and returns no meets.
        List<Userboard> binders = getUserBinders();
        for (Userboard binder : binders) {
            if (binder == null) {
                continue;
            }

            // A binder counts as in progress only when all three flags agree: for example a meet
            // that started and then ended is left out, as is one not yet started.
            if (binder.isMeet() && binder.isMeetStarted() && !binder.isMeetEnded()) {
                meets.add(DataMapper.mapUserBinderToMeet(binder));
            }
        }

        Log.i(logTag, "getInProgressMeets() returned: " + meets);
        return meets;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        Log.i(logTag, "setMeetSessionConfig() called with: meetSessionConfig = {}", meetSessionConfig);
        // Stored on the singleton rather than on this, so the config is shared whichever reference
        // called it; cleanup does not clear it directly but drops the whole instance.
        getInstance().meetSessionConfig = meetSessionConfig;
    }

    @Override
    public void joinMeet(String meetID, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "joinMeet() called with: meetID = {}, apiCallback = {}", meetID, apiCallback);

        // Rejects with error code 0 and returns before MeetManager is contacted, so no second
        // session can replace the stored one.
        if (isMeetInProgress()) {
            Log.e(logTag, "joinMeet: another meet in progress");
            apiCallback.onError(0, "");
            return;
        }

        MeetManager.getInstance().joinMeet(meetID, new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetJoined(final String meetId) {
                // Joining only tells us the meet id; makeMeetSession then queries the meet's data
                // to build the session object handed back to the caller.
                makeMeetSession(meetId, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession meetSession) {

                        // The session is stored before the caller is told, so getMeetSession
                        // already returns it inside the caller's onCompleted.
                        setMeetSession(meetSession);

                        Log.i(logTag, "joinMeet: makeMeetSession success with meetId = {}", meetId);
                        apiCallback.onCompleted(meetSession);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(logTag, "joinMeet: makeMeetSession onError() called with: errCode = {}, errMsg = {}",
                                errCode, errMsg);
                        apiCallback.onError(errCode, errMsg);
                    }
                });
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(logTag, "joinMeet: onMeetJoinFailed() called with: errCode = {}, errMsg = {}",
                        errCode, errMsg);
                apiCallback.onError(errCode, errMsg);
            }
        }, null);
    }

    @Override
    public void startMeetWithMeetID(String meetID, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startMeetWithMeetID() called with: meetID = {}, apiCallback = {}", meetID, apiCallback);

        if (isMeetInProgress()) {
            Log.e(logTag, "startMeetWithMeetID: another meet in progress");
            apiCallback.onError(0, "");
            return;
        }

        // The meet is queried first because startScheduledMeet needs its Userboard, not just the
        // id.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetID, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(final Userboard userBinder) {
                MeetManager.getInstance().startScheduledMeet(userBinder, new MeetManager.MeetStartCallback() {
                    @Override
                    public void onMeetStarted(final String meetId) {
                        // Built from the Userboard fetched before the start, without a second
                        // query, so the mapped Meet reflects what was known when queryMeet
                        // returned.
                        MeetSession meetSession = new MeetSessionImpl(DataMapper.mapUserBinderToMeet(userBinder));

                        setMeetSession(meetSession);

                        apiCallback.onCompleted(meetSession);
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        Log.e(logTag, "startMeetWithMeetID: onMeetStartFailed() called with: errCode = {}, errMsg = {}",
                                errCode, errMsg);
                        apiCallback.onError(errCode, errMsg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "startMeetWithMeetID: queryMeet() called with: errCode = {}, errMsg = {}",
                        errCode, errMsg);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void startMeetWithTopic(String topic, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        Log.i(logTag, "startMeetWithTopic() called with: topic = {}, apiCallback = {}", topic, apiCallback);

        if (isMeetInProgress()) {
            Log.e(logTag, "startMeetWithTopic: another meet in progress");
            apiCallback.onError(0, "");
            return;
        }

        // Unlike startMeetWithMeetID, there is no stored meet to reuse, so once the meet starts
        // its data is fetched again through makeMeetSession using the new meet id.
        MeetManager.getInstance().startMeetWithRecording(topic, null, false, new MeetManager.MeetStartCallback() {
            @Override
            public void onMeetStarted(final String meetId) {
                makeMeetSession(meetId, new AsyncCallbacks.Callback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession meetSession) {
                        setMeetSession(meetSession);

                        Log.i(logTag, "startMeetWithTopic: makeMeetSession success with meetId = {}", meetId);
                        apiCallback.onCompleted(meetSession);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(logTag, "startMeetWithTopic: makeMeetSession onError() called with: errCode = {}, errMsg = {}",
                                errCode, errMsg);
                        apiCallback.onError(errCode, errMsg);
                    }
                });
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(logTag, "startMeetWithTopic: onMeetStartFailed() called with: errCode = {}, errMsg = {}",
                        errCode, errMsg);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void setMeetEventListener(final MeetEventListener meetEventListener) {
        // Stored before any subscription change, so a null argument clears the stored listener
        // even though the interactor is kept.
        getInstance().meetEventListener = meetEventListener;

        // One interactor is kept for the client, so a later listener replaces the earlier one and
        // clearing unsubscribes the subscription that was made.
        if (getInstance().userBindersInteractor == null) {
            getInstance().userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        }
        UserBinderApi userBindersInteractor = getInstance().userBindersInteractor;
        if (meetEventListener != null) {

            // Each non-null call adds another listener object to the kept interactor; the
            // callbacks capture the meetEventListener argument, not the field.
            userBindersInteractor.addListener(new UserBinderApi.UserBinderListener() {
                @Override
                public void onUserBindersCreated(List<Userboard> userBinders) {
                    // Only binders that are meets are reported; other binders in the same batch
                    // are skipped.
                    for (Userboard userBinder : userBinders) {
                        if (userBinder.isMeet()) {
                            meetEventListener.onMeetCreated(MeetClientImpl.this, DataMapper.mapUserBinderToMeet(userBinder));
                        }
                    }
                }

                // Updates are ignored, so changes such as a meet starting or ending reach the
                // listener only through creation and deletion.
                @Override
                public void onUserBindersUpdated(List<Userboard> userBinders) {
                }

                @Override
                public void onUserBindersDeleted(List<Userboard> userBinders) {
                    for (Userboard userBinder : userBinders) {
                        if (userBinder.isMeet()) {
                            // When the deleted meet's session key matches the current session's
                            // meet ID, the session is cleared before the listener hears of the
                            // deletion, so getMeetSession already returns null inside
                            // onMeetDeleted.
                            if (getMeetSession() != null &&
                                    StringUtils.isEqual(userBinder.getMeetSessionKey(), getMeetSession().getMeet().getID())) {
                                setMeetSession((MeetSession) null);
                            }

                            meetEventListener.onMeetDeleted(MeetClientImpl.this, DataMapper.mapUserBinderToMeet(userBinder));
                        }
                    }
                }
            });

            // Subscription starts only after the listener is attached, so the first batch of
            // created binders is not missed.
            userBindersInteractor.subscribeBinders(false, null);

        } else {
            // A null listener attaches nothing and only calls refresh on the kept interactor.
            userBindersInteractor.refresh();
        }
    }

    public MeetEventListener getMeetEventListener() {
        return getInstance().meetEventListener;
    }

    public MeetSessionConfig getMeetSessionConfig() {
        return getInstance().meetSessionConfig;
    }

    /**
     * Delegates to MeetManager's static state, so subclasses can override the check that guards
     * start, join and makeMeetSession.
     */
    protected boolean isMeetInProgress() {
        return MeetManager.isMeetInProgress();
    }

    protected void makeMeetSession(String meetId, final AsyncCallbacks.Callback<MeetSession> apiCallback) {
        // Checked again here because the join or start callback may fire after the meet has
        // already ended; the caller then gets error code 0 with this message and no session is
        // stored.
        if (!isMeetInProgress()) {
            apiCallback.onError(0, "No in progress meeting!");
            return;
        }

        UserBinderApi userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.queryMeet(meetId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard userBinder) {
                MeetSession meetSession = new MeetSessionImpl(DataMapper.mapUserBinderToMeet(userBinder));
                apiCallback.onCompleted(meetSession);
            }

            @Override
            public void onError(int errorCode, String message) {
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * All three sizes are written synchronously on the calling thread, here the name update's
     * completion callback.
     */
    protected String[] saveAvatarImages(Bitmap avatar) {
        String filePath = BitmapUtils.saveSmall(avatar);
        String filePath2x = BitmapUtils.saveMedium(avatar);
        String filePath4x = BitmapUtils.saveLarge(avatar);

        return new String[]{filePath, filePath2x, filePath4x};
    }

    protected List<Userboard> getUserBinders() {
        final List<Userboard> bindersList = new ArrayList<>();
        UserBinderApi userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        // Binders reach the list only through onCompleted; an error or a null collection leaves it
        // empty, and the list is returned without waiting for the callback.
        userBindersInteractor.retrieveBinders(false, new AsyncCallbacks.Callback<Collection<Userboard>>() {
            @Override
            public void onCompleted(Collection<Userboard> binders) {
                if (binders != null) {
                    bindersList.addAll(binders);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        return bindersList;
    }

    protected void cleanup() {
        Log.i(logTag, "cleanup() called");

        // Passing null through setMeetEventListener also triggers the interactor refresh, not just
        // clearing the field.
        if (getMeetEventListener() != null) {
            setMeetEventListener(null);
        }


        if (getMeetSession() != null) {
            Log.w(logTag, "cleanup: meet session is not null and end it now.");
            // The session is torn down in both callbacks, so a failed end still drops the session
            // and the singleton.
            getMeetSession().endOrLeaveMeet(new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    getMeetSession().setEventListener(null);
                    // The session field is cleared on the current instance before instance itself
                    // is nulled; reversing the order would make getInstance build a new client and
                    // clear that one instead.
                    getInstance().meetSession = null;
                    instance = null;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "cleanup: endOrLeaveMeet onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode,
                            errorMsg);

                    getMeetSession().setEventListener(null);
                    getInstance().meetSession = null;
                    instance = null;
                }
            });
        }

        // Runs right after endOrLeaveMeet is requested, without waiting for its callback, so the
        // SDK provider is reset whether or not ending the session has finished.
        SdkProvider.getInstance().reset();
    }

    /**
     * The cast holds because both paths that store a session, makeMeetSession and
     * startMeetWithMeetID, build a MeetSessionImpl.
     */
    public MeetSessionImpl getMeetSession() {
        return (MeetSessionImpl) getInstance().meetSession;
    }

    /**
     * Private so only successful start or join flows, deletion events and cleanup change the
     * stored session.
     */
    private void setMeetSession(MeetSession meetSession) {
        getInstance().meetSession = meetSession;
    }

}
