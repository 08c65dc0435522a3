/*
 * Process-wide helper that creates three repositories in init (contacts, organisation search and
 * teams) and routes lookups through them. Searches and lookups try the contacts repository first
 * and fall back to the teams repository. Every operation checks that its repository exists, so
 * before init the search methods make no request and never call back, and the find methods return
 * null. release clears only the contacts repository; the other two stay usable.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderListService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.model.service.OrgUnitService;
import com.belrazo.binder.model.service.OrgUnitServiceImpl;
import com.belrazo.binder.model.service.TeamManager2;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

/**
 * Registers itself with the contacts repository in init as the listener for contact changes; the
 * three listener methods at the end have empty bodies.
 */
public class ContactManager implements ContactService2.ContactListener {
    private static final String logTag = ContactManager.class.getSimpleName();
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed
     * instance once another thread has published it.
     */
    private static volatile ContactManager instance;
    private ContactService2 contactRepo;
    private OrgUnitService searchRepo;
    private BinderListService teamRepo;

    private ContactManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each call builds new repositories and starts loading contacts and teams in the background.
     * The results of those loads are only logged, and later lookups read from the repositories
     * themselves.
     */
    public void init() {
        //init contacts repository
        contactRepo = new com.belrazo.binder.model.service.ContactManager();
        contactRepo.init(com.belrazo.binder.model.SdkProvider.getInstance(), this);
        contactRepo.retrieveContacts(new AsyncCallbacks.Callback<Collection<ContactItem>>() {
            @Override
            public void onCompleted(Collection<ContactItem> response) {
                handleContactsResponse(response);
            }

            public void handleContactsResponse(Collection<ContactItem> response) {
                Log.i(logTag, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }
        });

        //init search repository
        searchRepo = new OrgUnitServiceImpl();

        //init teams repository
        teamRepo = new TeamManager2();

        teamRepo.fetchBinders(new AsyncCallbacks.Callback<Collection<UserGroup>>() {
            @Override
            public void onCompleted(Collection<UserGroup> response) {
                handleTeamsResponse(response);
            }

            public void handleTeamsResponse(Collection<UserGroup> response) {
                Log.i(logTag, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "retrieveTeams(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * After this, contact-based lookups are skipped, but findUserByPhone and findUserById still
     * consult the teams repository, and online search still works.
     */
    public void release() {
        if (contactRepo != null) {
            contactRepo.release();
            contactRepo = null;
        }
    }

    /**
     * Forwards to addContactByUserId, so fetching a contact also adds it. Without a contacts
     * repository the callback is never called.
     */
    public void getContact(final String userId, final AsyncCallbacks.Callback<ContactItem> callback) {
        if (contactRepo != null) {
            contactRepo.addContactByUserId(userId, callback);
        }
    }

    /**
     * Holds this instance's lock while the search is issued. A non-empty contacts result is
     * returned as is; a null or empty one triggers a member search in the teams repository with
     * the same keyword, whose answer, empty or not, goes to the caller. An error from the contacts
     * search is passed on without trying teams.
     */
    public synchronized void searchContacts(final String keyword, final AsyncCallbacks.Callback<List<MatchedContactVO>> callback) {

        if (contactRepo != null) {
            contactRepo.searchContacts(keyword, new AsyncCallbacks.Callback<List<MatchedContactVO>>() {
                @Override
                public void onCompleted(List<MatchedContactVO> response) {
                    handleSearchResponse(response);
                }

                public void handleSearchResponse(List<MatchedContactVO> response) {
                    if (response != null && !response.isEmpty()) {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    } else {

                        //if no contacts found, search team/binder
                        if (teamRepo != null) {
                            // The teams answer is delivered unchanged. Example: keyword "ann"
                            // matching no contacts and no team members gives the caller the teams
                            // response, not the earlier empty contacts list.
                            teamRepo.fetchMembers(keyword, new AsyncCallbacks.Callback<List<MatchedContactVO>>() {
                                @Override
                                public void onCompleted(List<MatchedContactVO> response) {
                                    handleResult(response);
                                }

                                public void handleResult(List<MatchedContactVO> response) {
                                    if (callback != null) {
                                        callback.onCompleted(response);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (callback != null) {
                                        callback.onError(errorCode, message);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        }

    }

    public void searchUsersOnline(final String keyword, final AsyncCallbacks.Callback<List<CheckableMember>> callback) {

        if (searchRepo != null) {
            // The caller's callback is handed straight to the search repository, so its results
            // and errors arrive unchanged; nothing happens before init.
            searchRepo.searchGroupMembers(null, keyword, 0, 100, callback);
        }

    }
    /**
     * Looks the number up among contacts first, then passes it to the teams repository's
     * getBinder, and returns null if neither finds a match.
     */
    public Contact findUserByPhone(String number) {
        Contact user = null;
        if (contactRepo != null) {
            user = contactRepo.getMemberByPhone(number);
        }

        if (user == null && teamRepo != null) {
            user = teamRepo.getBinder(number);
        }

        return user;
    }

    /**
     * Same order as findUserByPhone: contacts by user id first, then the teams repository's
     * getBinderDetail, otherwise null.
     */
    public Contact findUserById(String userId) {
        Contact user = null;
        if (contactRepo != null) {
            user = contactRepo.getMemberByUserId(userId);
        }

        if (user == null && teamRepo != null) {
            user = teamRepo.getBinderDetail(userId);
        }

        return user;
    }

    @Override
    public void onContactsAdded(List<ContactItem> contacts) {

    }

    @Override
    public void onContactsUpdated(List<ContactItem> contacts) {

    }

    @Override
    public void onContactsDeleted(List<ContactItem> contacts) {

    }
}
