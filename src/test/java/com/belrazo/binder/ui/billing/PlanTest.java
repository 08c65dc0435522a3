package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.preference.EditTextPreference;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.invitation.InviteActivityTest;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.settings.SignOutTest;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The plan: Settings show the plan the core reports; the plan screen offers the core's plans, a free business org and Business Pro's information. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private static final String MESSAGE = "@alert_dialog_param_message@";

    /** Taps the settings' plan row, which shows Individual Free; returns the row. */
    private static MenuItem2 planRow(MainActivity main) {
        MenuItem2 plan = SignOutTest.tapSetting(main, Menu.FIRST);
        assertEquals("Individual Free", plan.getSubtitle().toString());
        return plan;
    }

    /** The plan screen the plan row opened: the current plan checked and named, and its limitations' date. */
    private static BillingActivity planScreen() {
        BillingActivity billing = SignedIn.next(BillingActivity.class);
        RadioGroup choices = (RadioGroup) billing.findViewById(R.id.radio_group_pack);
        assertEquals(R.id.radio_single, choices.getCheckedRadioButtonId());
        assertEquals("Your plan: Individual Free", text(billing, R.id.tv_your_plan));
        assertEquals("The plan limitations will be enforced from January 1, 2026", text(billing, R.id.tv_plan_limitations));
        return billing;
    }

    private static String text(BillingActivity billing, int id) {
        return ((TextView) billing.findViewById(id)).getText().toString();
    }

    /** Chooses a plan; returns the action button it shows. */
    private static Button choose(BillingActivity billing, int radio) {
        billing.findViewById(radio).performClick();
        SignedIn.idle();
        Button action = (Button) billing.findViewById(R.id.btn_create);
        assertEquals(View.VISIBLE, action.getVisibility());
        return action;
    }

    private static CreateOrgFragment form(BillingActivity billing) {
        CreateOrgFragment found = null;
        for (Fragment f : billing.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateOrgFragment) {
                found = (CreateOrgFragment) f;
            }
        }
        return found;
    }

    /** The form's rows show these texts, each with a height. */
    private static void shows(CreateOrgFragment form, String... texts) {
        for (String shown : texts) {
            View view = ConversationSteps.find(form.getListView(), shown);
            assertTrue(shown, view != null && view.isShown() && view.getHeight() > 0);
        }
    }

    /** Taps the form's Invite row and invites the given address there. */
    private static void invite(CreateOrgFragment form, String email) {
        ConversationSteps.tap(form.getListView(), "Invite");
        InviteActivity invite = SignedIn.next(InviteActivity.class);
        InviteActivityTest.pick(invite, email);
        invite.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();
    }

    @Test
    public void upgradesToABusinessOrgThatInvitesItsMembers() {
        MainActivity main = SignedIn.alice();
        MenuItem2 plan = planRow(main);
        BillingActivity billing = planScreen();
        Button upgrade = choose(billing, R.id.radio_standard);
        assertEquals("UPGRADE", upgrade.getText().toString());
        upgrade.performClick();
        SignedIn.idle();

        CreateOrgFragment form = form(billing);
        invite(form, "carol@portal.example");
        shows(form, "2 members", "At least 3 members", "carol@portal.example");
        invite(form, "bob@portal.example");
        shows(form, "3 members", "carol@portal.example", "bob@portal.example");

        billing.findViewById(R.id.btn_right_text).performClick(); // no name yet: nothing is sent
        SignedIn.idle();
        assertEquals("", MyProfileInteractorImpl.getInstance().getName());
        ((EditTextPreference) form.findPreference("org_name")).setText("Archer Studio");
        billing.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        String org = MyProfileInteractorImpl.getInstance().getName();
        assertEquals("Archer Studio", MyProfileInteractorImpl.getInstance().getOrgName());
        assertEquals("belrazo-business-free", CoreStore.stored("U1001").get("org_type"));
        List<Map<String, Object>> invited = CoreStore.stored(org, "group_users");
        assertEquals("U1003", invited.get(0).get("user_id"));
        assertEquals(10, invited.get(0).get("status"));
        assertNull(form(billing));
        assertEquals("Your plan: Business Free", text(billing, R.id.tv_your_plan));
        assertEquals("Business Free", plan.getSubtitle().toString());
        assertEquals("Archer Studio | Designer", ((TextView) main.findViewById(R.id.tv_org)).getText().toString());
    }

    /** Upgrading needs a verified address: dave's is not, so he is told and no org form opens. */
    @Test
    public void anUnverifiedAddressIsToldToVerifyIt() {
        MainActivity main = SignedIn.main("dave@portal.example", "dave-pass-4");
        SignedIn.next(JoinBusinessOrgActivity.class); // his invitation, which he leaves for now
        planRow(main);
        BillingActivity billing = planScreen();
        choose(billing, R.id.radio_standard).performClick();
        SignedIn.idle();
        assertEquals(billing.getString(
                        R.string.oops_you_dont_have_privilege_to_create_business_org_since_you_didnt_verify_your_email_please_verify_),
                SignedIn.next(MXAlertDialog.class).getIntent().getStringExtra(MESSAGE));
        assertNull(form(billing));
    }

    @Test
    public void businessProEmailsItsInformationAndChangesNoPlan() {
        planRow(SignedIn.alice());
        BillingActivity billing = planScreen();
        Button moreInfo = choose(billing, R.id.radio_premium);
        assertEquals("More info", moreInfo.getText().toString());
        moreInfo.performClick();
        SignedIn.idle();
        assertEquals("The upgrade information about Belrazo Business Pro was emailed to you.",
                SignedIn.next(MXAlertDialog.class).getIntent().getStringExtra(MESSAGE));
        assertEquals("", CoreStore.stored("U1001").get("org_type"));
    }
}
