package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An org invitation that arrives at sign-in is offered on the main screen; joining makes the user a member. */
@RunWith(RobolectricTestRunner.class)
public class JoinBusinessOrgTest {

    /** The user signs in with an open invitation; the main screen opens the join screen. */
    private static JoinBusinessOrgActivity signInWithInvitation(String email, String password) {
        SignedIn.main(email, password);
        JoinBusinessOrgActivity join = SignedIn.next(JoinBusinessOrgActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.the_administrator_of_x_org_has_invited_you_to_join_the_business_edition, "Portal Business"),
                ((TextView) join.findViewById(R.id.tv_sent_email)).getText().toString());
        return join;
    }

    @Test
    public void joinsTheOrgThatInvitedTheUser() {
        JoinBusinessOrgActivity join = signInWithInvitation("carol@portal.example", "carol-pass-3");
        join.findViewById(R.id.join_now_btn).performClick();
        SignedIn.idle();
        assertTrue(join.isFinishing());
        assertEquals("OR2001", MyProfileInteractorImpl.getInstance().getName());
        assertEquals("Portal Business", MyProfileInteractorImpl.getInstance().getOrgName());
        assertTrue(MyProfileInteractorImpl.getInstance().isOrgMember());
    }

    /** An address not yet verified is sent to verify it first; the mail can be sent again. */
    @Test
    public void asksToVerifyTheEmailBeforeJoining() {
        JoinBusinessOrgActivity join = signInWithInvitation("dave@portal.example", "dave-pass-4");
        join.findViewById(R.id.join_now_btn).performClick();
        SignedIn.idle();
        EmailVerificationActivity verify = SignedIn.next(EmailVerificationActivity.class);
        assertEquals("You must verify your account before joining the Portal Business organization. "
                        + "The account confirmation email has been sent to",
                ((TextView) verify.findViewById(R.id.tv_sent_email_info_1)).getText().toString());
        assertEquals("dave@portal.example",
                ((TextView) verify.findViewById(R.id.tv_sent_email_info_2)).getText().toString());
        verify.findViewById(R.id.resend_btn).performClick();
        SignedIn.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Send_successfully),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", MyProfileInteractorImpl.getInstance().getName());
    }
}
