package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.ui.Results;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchTest;
import com.belrazo.binder.ui.vo.ShelfItem;
import com.belrazo.host.CoreStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The categories tab: a new category with the binders picked for it. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static ShelfFragment shelf(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShelfFragment) {
                return (ShelfFragment) f;
            }
        }
        throw new AssertionError("no categories tab");
    }

    @Test
    public void createsACategoryWithAPickedBinderAndShowsIt() {
        MainActivity main = SignedIn.alice();
        Userboard budget = GlobalSearchTest.binderWithMessage("Budget 2027", "The budget is approved");
        GlobalSearchTest.binderWithMessage("Holidays", "See you in May");
        ConversationSteps.conversationWith("bob@portal.example");
        main.findViewById(R.id.btn_categories).performClick();
        SignedIn.idle();

        View tab = shelf(main).getView();
        tab.findViewById(R.id.btn_right_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(main.getString(R.string.add_category), menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        MXStackActivity create = SignedIn.next(MXStackActivity.class);
        ((EditText) create.findViewById(R.id.et_topic)).setText("Projects");
        create.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();

        ListView binders = (ListView) create.findViewById(android.R.id.list);
        for (int i = 0; i < binders.getChildCount(); i++) {
            if (budget.equals(binders.getItemAtPosition(i))) {
                binders.getChildAt(i).performClick();
            }
        }
        create.findViewById(R.id.btn_right_text).performClick();
        SignedIn.idle();
        assertTrue(create.isFinishing());

        List<Map<String, Object>> categories = CoreStore.stored("U1001", "categories");
        Map<String, Object> projects = categories.get(categories.size() - 1);
        assertEquals("Projects", projects.get("name"));
        for (Map<String, Object> board : CoreStore.stored("U1001", "boards")) {
            assertEquals(board.get("id").equals(budget.getItemId()), projects.get("id").equals(board.get("category")));
        }

        ListView shelves = (ListView) tab.findViewById(R.id.lv_shelf_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shelves.getCount(); i++) {
            titles.add(((ShelfItem) shelves.getItemAtPosition(i)).getTitle());
        }
        assertEquals(Arrays.asList("Recent people", "Default Category", "Projects"), titles);
        ShelfItem shown = (ShelfItem) shelves.getItemAtPosition(2);
        assertEquals(1, shown.getShelfList().size());
        assertEquals(budget, shown.getShelfList().get(0));
    }

    /** Picks a context menu entry of a row, as a long press on it would. */
    private static void longPressAndPick(CategoryMgrFragment manager, final int row, int item) {
        final ListView list = manager.getListView();
        RoboMenuItem entry = new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, 0);
            }
        };
        entry.setGroupId(14);
        manager.onContextItemSelected(entry);
        SignedIn.idle();
    }

    /** Alice signed in, with the categories Projects and Travel. */
    private static MainActivity aliceWithTwoCategories() {
        MainActivity main = SignedIn.alice();
        Userboard trip = GlobalSearchTest.binderWithMessage("Trip", "Flights are booked");
        CategoryManager categories = new CategoryManager();
        Results travel = new Results();
        categories.createCategory("Projects", null);
        categories.createCategory("Travel", travel.<Category2>collect());
        categories.assignToCategory(trip, (Category2) travel.last(), null);
        SignedIn.idle();
        return main;
    }

    @Test
    public void renamesAndDeletesCategoriesFromTheManager() {
        MainActivity main = aliceWithTwoCategories();
        main.findViewById(R.id.btn_categories).performClick();
        SignedIn.idle();
        shelf(main).getView().findViewById(R.id.btn_right_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        MXStackActivity managing = SignedIn.next(MXStackActivity.class);
        CategoryMgrFragment manager = null;
        for (Fragment f : managing.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryMgrFragment) {
                manager = (CategoryMgrFragment) f;
            }
        }
        assertEquals(2, manager.getListView().getCount());

        longPressAndPick(manager, 0, 1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Clients");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();
        longPressAndPick(manager, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();

        List<Map<String, Object>> stored = CoreStore.stored("U1001", "categories");
        assertEquals(2, stored.size());
        assertEquals(0, stored.get(0).get("category_type"));
        assertEquals("Clients", stored.get(1).get("name"));
        // The deleted category's binder is back in the default category.
        assertEquals(stored.get(0).get("id"), CoreStore.stored("U1001", "boards").get(0).get("category"));
        assertEquals(1, manager.getListView().getCount());
        assertEquals("Clients", ((Category2) manager.getListView().getItemAtPosition(0)).getName());
    }

    /** A category deleted on the categories screen that a new conversation's review opens leaves it. */
    @Test
    public void deletesACategoryOnTheCategoriesScreen() {
        MainActivity main = aliceWithTwoCategories();
        main.findViewById(R.id.create_conversation_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_group_conversation).performClick();
        InviteActivity invite = SignedIn.next(InviteActivity.class);
        invite.findViewById(R.id.btn_right_text).performClick();
        MXStackActivity review = SignedIn.next(MXStackActivity.class);
        review.findViewById(R.id.row_category).performClick();
        SignedIn.idle();

        ListView shown = (ListView) review.findViewById(R.id.tableView);
        int listed = shown.getCount();
        ConversationSteps.pickFromMenu(shown.getChildAt(rowOf(shown, "Travel")), main.getString(R.string.Delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();
        assertEquals(listed - 1, shown.getCount());
        assertEquals(-1, rowOf(shown, "Travel"));
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((Category2) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }
}
