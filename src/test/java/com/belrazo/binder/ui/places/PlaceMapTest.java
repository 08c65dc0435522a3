package com.belrazo.binder.ui.places;

import static com.belrazo.binder.ui.conversation.ConversationSteps.asAlice;
import static com.belrazo.binder.ui.conversation.ConversationSteps.conversationWith;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idle;
import static com.belrazo.binder.ui.conversation.ConversationSteps.idleUntil;
import static com.belrazo.binder.ui.conversation.ConversationSteps.nextStarted;
import static com.belrazo.binder.ui.conversation.ConversationSteps.open;
import static com.belrazo.binder.ui.conversation.ConversationSteps.openFirstConversation;
import static com.belrazo.binder.ui.conversation.ConversationSteps.tap;
import static com.belrazo.binder.ui.conversation.ConversationSteps.text;
import static com.belrazo.binder.ui.webnote.WebNoteTest.pickAddItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.host.CoreStore;
import com.prisavik.apps.msc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Job: Alice shares a location in her chat with Bob through the add menu's place picker. The device's
 * fix and its geocoder's answers are set through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest {
    private Userboard chat;
    private BinderActivity screen;
    private Intent pick;
    private MXStackActivity picker;

    private static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** What the device's geocoder answers next: Robolectric sets it on the picker's own Geocoder. */
    private void geocoderAnswers(Address... addresses) {
        Object part = ReflectionHelpers.getField(picker.getSupportFragmentManager().getFragments().get(0), "mapController");
        shadowOf((Geocoder) ReflectionHelpers.getField(part, "geocoder")).setFromLocation(Arrays.asList(addresses));
    }

    @Before
    public void openThePickerInBobsChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.7989);
        fix.setLongitude(-1.1080);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        MainActivity main = asAlice();
        chat = conversationWith("bob@portal.example");
        screen = openFirstConversation(main);
        pickAddItem(screen, 6);
        pick = nextStarted();
        picker = open(MXStackActivity.class, pick);
    }

    @Test
    public void sendsThePlaceFoundBySearchAndItOpensAsItsImage() throws Exception {
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.rl_map_view_layout)).getChildCount());
        geocoderAnswers(address("1 Broad Street, Portsmouth PO1 2JE", 50.7989, -1.1080));
        assertNotNull(((ImageButton) picker.findViewById(R.id.mx_my_location)).getDrawable());
        picker.findViewById(R.id.mx_my_location).performClick();
        idle();
        assertEquals("1 Broad Street, Portsmouth PO1 2JE", text(picker, R.id.tv_map_select_address));
        ListView list = (ListView) picker.findViewById(R.id.map_poi_list);
        assertEquals(1, list.getCount());

        geocoderAnswers(address("Harbour Street, Whitstable CT5 1AH", 51.3613, 1.0232),
                address("Harbour Street, Ramsgate CT11 8HA", 51.3320, 1.4190));
        TextView search = (TextView) picker.findViewById(R.id.et_map_search);
        search.performClick();
        search.setText("Harbour Street");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("Harbour Street, Ramsgate CT11 8HA", text(picker, R.id.tv_map_select_address));

        picker.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        final ListView rows = (ListView) screen.findViewById(R.id.lv_chat_content_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 1;
            }
        });
        String board = chat.getInnerBinder().getObjectId();
        assertEquals(90, CoreStore.stored(board, "pages").get(0).get("page_type"));
        assertEquals("Harbour Street, Ramsgate CT11 8HA", CoreStore.stored(board, "files").get(0).get("name"));

        rows.getChildAt(0).findViewById(R.id.layout_info_container).performClick();
        PagerActivity viewer = open(PagerActivity.class, nextStarted());
        assertTrue(viewer.findViewById(R.id.annotation_view).isShown());
        // the viewer's menu copies the sent address
        viewer.findViewById(R.id.page_more).performClick();
        idle();
        tap(viewer.getWindow().getDecorView(), "Copy address");
        assertEquals("Harbour Street, Ramsgate CT11 8HA",
                viewer.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void keepsThePlacePickedWhileTheLocationIsStillLookedUp() {
        geocoderAnswers(address("1 Broad Street, Portsmouth PO1 2JE", 50.7989, -1.1080),
                address("2 High Street, Portsmouth PO1 2LP", 50.7890, -1.1040));
        picker.findViewById(R.id.mx_my_location).performClick();
        idle();
        ListView list = (ListView) picker.findViewById(R.id.map_poi_list);
        assertEquals(2, list.getCount());

        // the location is asked for again, and a nearby place is picked before its address comes
        picker.findViewById(R.id.mx_my_location).performClick();
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("2 High Street, Portsmouth PO1 2LP", text(picker, R.id.tv_map_select_address));
        picker.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertEquals("2 High Street, Portsmouth PO1 2LP",
                ((Place) shadowOf(picker).getResultIntent().getSerializableExtra("place")).getAddress());
    }

    @Test
    public void marksThePickedNearbyPlaceInTheList() {
        geocoderAnswers(address("1 Broad Street, Portsmouth PO1 2JE", 50.7989, -1.1080),
                address("2 High Street, Portsmouth PO1 2LP", 50.7890, -1.1040));
        picker.findViewById(R.id.mx_my_location).performClick();
        idle();
        ListView list = (ListView) picker.findViewById(R.id.map_poi_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.map_select_iv).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.map_select_iv).getVisibility());
    }

    @Test
    public void findsNothingForAFixWithoutAnAddressNorForAnEmptySearchField() {
        assertEquals("Current location", text(picker, R.id.tv_map_select_address));
        ListView list = (ListView) picker.findViewById(R.id.map_poi_list);
        assertEquals(0, list.getCount());

        geocoderAnswers(address("Harbour Street, Whitstable CT5 1AH", 51.3613, 1.0232));
        TextView search = (TextView) picker.findViewById(R.id.et_map_search);
        search.performClick();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.map_progress_loading).getVisibility());
    }
}
