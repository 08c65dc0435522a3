/*
 * Builds a preference-based screen for creating an organization: the org name lives in a private
 * shared-preferences file, and the member list comes from CreateOrgPresenterImpl. The presenter is
 * created in onCreate, attached in onViewCreated, detached in onDestroyView and destroyed in
 * onDestroy. Tapping the invite row opens a picker activity with the current selection, and the
 * presenter later hands back the chosen list through showInvitees, which rebuilds the members
 * category. The Create action appears only when the invitee count plus one reaches three, and it
 * submits the stored name with the invitees; onInvited then pops the fragment.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CreateOrgFragment extends PreferenceFragmentCompat implements CreateOrgView, SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener, View.OnClickListener, ActionBarProvider {
    private static final String TAG = CreateOrgFragment.class.getSimpleName();
    private SharedPreferences preferences;
    private CreateOrgPresenter presenter;
    private ActionBarView actionBar;

    private IconTextPreference invitePreference;
    private List<SortableItem<?>> invitees;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // org_name is read from this file by submitOrg and cleared in onDestroy, so both depend on
        // this name and mode.
        getPreferenceManager().setSharedPreferencesName("new_org_preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = getPreferenceManager().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        presenter = new CreateOrgPresenterImpl();
        // The presenter must exist before onViewCreated, which attaches this fragment as its view.
        presenter.start(null);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_create_org);
        // Kept in a field because showInvitees clears the category and has to add this same row
        // back; the cast assumes the XML declares an IconTextPreference.
        invitePreference = (IconTextPreference) findPreference("invite_members");
        invitePreference.setAccessoryVisible(true);
        invitePreference.setOnPreferenceClickListener(this);
        PreferenceCategory members = (PreferenceCategory) findPreference("members_category");
        if (members != null) {
            // Starts at 1, which matches invitees.size() + 1 when nothing is selected yet.
            members.setTitle(BinderAppDelegate.getFormattedString(R.string.members_x, 1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detached before the view hierarchy is torn down, so presenter callbacks stop
            // touching this fragment.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Resets the stored name so the next creation starts blank; the listener is still
        // registered at this point and is removed right after.
        SharedPreferences.Editor editor = preferences.edit().putString("org_name", "");
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the org name row mirrors its stored value as its summary.
        if ("org_name".equals(key)) {
            Preference pref = findPreference(key);
            if (pref != null) {
                pref.setSummary(sharedPreferences.getString(key, ""));
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("invite_members".equals(preference.getKey())) {
            // add contacts;
            Bundle bundle = new Bundle();
            // The picker receives invite type 15 and the current selection, which lets it start
            // from what was already chosen.
            bundle.putInt("invite_type", 15);
            List<Object> invitees = new ArrayList<Object>();
            if (this.invitees != null) {
                // Contacts are reduced to an EntityVO carrying item and object ids; ContactInfo2
                // and InviteeInfo objects pass through unchanged; any other object type is dropped
                // from the list sent to the picker.
                for (SortableItem<?> item : this.invitees) {
                    if (item.getObject() instanceof Contact) {
                        Contact contact = (Contact) item.getObject();
                        EntityVO entity = new EntityVO();
                        entity.setItemId(contact.getItemId());
                        entity.setObjectId(contact.getObjectId());
                        invitees.add(entity);
                    } else if (item.getObject() instanceof ContactInfo2 || item.getObject() instanceof InviteeInfo) {
                        invitees.add(item.getObject());
                    }
                }
            }
            bundle.putParcelable("extra_invited_members", Parcels.wrap(invitees));
            UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), bundle);
        }
        // Returning false leaves the click unmarked as handled.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left bar button goes back without creating anything; the right one submits.
        if (id == R.id.btn_left_text) {
            UiUtils2.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {
            submitOrg();
        }
    }

    @Override
    public void onInvited() {
        UiUtils2.popFragment(getActivity());
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionBar = actionbar;
                actionbar.setTitle(R.string.create_org);
                actionbar.setLeftBackText(R.string.Back);
                // Repeats the showInvitees rule for an action bar attached later: with 1 invitee
                // the count is 2 and the button stays hidden, and with 2 the count is 3 and it
                // stays visible.
                if (invitees == null || invitees.size() + 1 < 3) {
                    actionbar.hideRight();
                }
            }
        };
    }

    @Override
    public void showError(String string) {

    }

    @Override
    public void showInvitees(List<SortableItem<?>> invitees) {
        // Stored so the picker launch and submitOrg use the latest selection; a null list leaves
        // only the invite row in place.
        this.invitees = invitees;
        PreferenceCategory members = (PreferenceCategory) this.findPreference("members_category");
        if (members != null) {
            // The category is rebuilt from scratch each time, with the invite row re-added first
            // so it stays at the top.
            members.removeAll();
            members.addPreference(invitePreference);

            if (invitees != null) {
                if (members != null) {
                    // Count is invitees plus one; e.g. 2 invitees give 3, which clears the
                    // minimum-members hint and shows Create.
                    int count = invitees.size() + 1;
                    members.setTitle(BinderAppDelegate.getFormattedString(R.string.members_x, count));
                    // Below three the hint is shown and the Create button hidden; this only
                    // affects the bar if it is already attached.
                    if (count < 3) {
                        members.setSummary(R.string.minimal_3_members);
                        if (actionBar != null) {
                            actionBar.hideRight();
                        }
                    } else {
                        members.setSummary((CharSequence) null);
                        if (actionBar != null) {
                            actionBar.setRightText(R.string.Create);
                        }
                    }
                }

                for (SortableItem<?> item : invitees) {
                    Preference pref = createMemberPreference(item);
                    members.addPreference(pref);
                }

            }
        }
    }


    /**
     * Builds a row by item type: types 3 and 4 use the Contact's name, email and avatar; type 1
     * (ContactInfo2) and type 2 (InviteeInfo) show the email as both title and summary. Other
     * types, or null objects, yield an empty row; the casts assume the type matches the object.
     */
    private Preference createMemberPreference(SortableItem item) {
        MemberPreference pref = new MemberPreference(getContext());
        if (item != null) {
            if (item.getType() == 3 || item.getType() == 4) {
                Contact contact = item.getUser();
                if (contact != null) {
                    pref.setTitle(NameUtils.getUserName(contact));
                    pref.setSummary(item.getEmail());
                    pref.setAvatarData(contact.getPicture2x(), NameUtils.getNameInitials(contact));
                }
            } else if (item.getType() == 1) {
                ContactInfo2 user = (ContactInfo2) item.getObject();
                if (user != null) {
                    pref.setTitle(item.getEmail());
                    pref.setSummary(item.getEmail());
                }
            } else if (item.getType() == 2) {
                InviteeInfo user = (InviteeInfo) item.getObject();
                if (user != null) {
                    pref.setTitle(item.getEmail());
                    pref.setSummary(item.getEmail());
                }
            }
        }
        return pref;
    }

    private void submitOrg() {
        // Reads the name straight from the preferences file; an empty or missing name does
        // nothing, while a null invitee list is still passed on.
        if (preferences != null && preferences.getAll() != null) {
            String orgName = (String) preferences.getAll().get("org_name");
            if (presenter != null) {
                if (!TextUtils.isEmpty(orgName)) {
                    presenter.createOrg2(orgName, invitees);
                }
            }
        }
    }

    @Override
    public void showProgress() {
        // Progress is global to the activity, so hideProgress needs no reference back to it.
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss2();
    }
}
