/*
 * Builds the home screen's ordered tab pages once, in the constructor, and records each tab's
 * position in static fields so other code can find a tab by its role. Which tabs appear, and in
 * what order, depends on whether the device is a tablet, whether SIP is configured, and two
 * feature flags. The sparse array first holds fragments created eagerly in setupTabs.
 * instantiateItem then overwrites each entry with the fragment the pager really uses, and
 * destroyItem removes it, so getFragment returns null for a page that is not instantiated.
 */
package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.call.uc.logs.CallLogsFragment;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.contacts.ContactsTabFragment;
import com.belrazo.binder.ui.portal.PortalFragment;
import com.belrazo.binder.ui.settings.SettingsNavBarFragment;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.util.UiUtils;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * These positions are static, so every adapter instance shares them. setupTabs sets only the
     * tabs it adds. A tab that is left out keeps its earlier value, which is 0 in a new process
     * and so matches the home tab.
     */
    public static int homeTabIndex;
    public static int callLogsTabIndex;
    public static int calendarTabIndex;

    public static int contactsTabIndex;

    public static int categoriesTabIndex;

    public static int portalTabIndex;

    public static int settingsTabIndex;

    /**
     * The 5 is only an initial capacity. A tablet with every option on adds six entries, and
     * SparseArray grows to hold them.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>(5);

    private int tabCount;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);

        setupTabs();
    }

    private void setupTabs() {
        boolean isTablet = UiUtils.isTablet(BinderAppDelegate.getAppContext());
        boolean sipConfigured = MyProfileInteractorImpl.getInstance().isSipConfigured();

        boolean categoriesEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_categories);
        boolean portalEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_portal);

        // Each optional tab adds one to tabIndex before taking its position, so positions stay
        // contiguous from 0. For example, a tablet with categories off, portal on and SIP off gets
        // home 0, contacts 1, portal 2, calendar 3.
        int tabIndex = 0;

        if (isTablet) {
            homeTabIndex = tabIndex;
            fragments.put(tabIndex, HomeFragment.newInstance());

            if (categoriesEnabled) {
                tabIndex += 1;
                categoriesTabIndex = tabIndex;
                fragments.put(tabIndex, ShelfFragment.newInstance(false));
            }

            tabIndex += 1;
            contactsTabIndex = tabIndex;
            fragments.put(tabIndex, ContactsTabFragment.newInstance());

            if (portalEnabled) {
                tabIndex += 1;
                portalTabIndex = tabIndex;
                fragments.put(tabIndex, PortalFragment.newInstance());
            }

            if (sipConfigured) {
                tabIndex += 1;
                callLogsTabIndex = tabIndex;
                fragments.put(tabIndex, CallLogsFragment.newInstance());
            }

            tabIndex += 1;
            calendarTabIndex = tabIndex;
            fragments.put(tabIndex, CalendarFragment.newInstance());
        } else {
            homeTabIndex = tabIndex;
            fragments.put(tabIndex, HomeFragment.newInstance());

            // On phones, call logs and categories exclude each other. When SIP is configured,
            // categories is left out even if its flag is enabled.
            if (sipConfigured) {
                tabIndex += 1;
                callLogsTabIndex = tabIndex;
                fragments.put(tabIndex, CallLogsFragment.newInstance());
            } else if (categoriesEnabled) {
                tabIndex += 1;
                categoriesTabIndex = tabIndex;
                fragments.put(tabIndex, ShelfFragment.newInstance(false));
            }

            tabIndex += 1;
            contactsTabIndex = tabIndex;
            fragments.put(tabIndex, ContactsTabFragment.newInstance());

            if (portalEnabled) {
                tabIndex += 1;
                portalTabIndex = tabIndex;
                fragments.put(tabIndex, PortalFragment.newInstance());
            }

            tabIndex += 1;
            calendarTabIndex = tabIndex;
            fragments.put(tabIndex, CalendarFragment.newInstance());

            // Only the phone layout has a settings tab, so settingsTabIndex is never set on
            // tablets.
            tabIndex += 1;
            settingsTabIndex = tabIndex;
            fragments.put(tabIndex, SettingsNavBarFragment.newInstance());
        }
        // tabIndex holds the last position used, so the count is one more. For example, a phone
        // with SIP configured and portal off gets home 0, call logs 1, contacts 2, calendar 3,
        // settings 4, which gives a count of 5.
        tabCount = tabIndex + 1;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // page yet. It returns whatever the array currently stores for that position.
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The superclass may return a fragment the FragmentManager already held, such as a
        // restored one, instead of the one made in setupTabs. Storing it here keeps getFragment
        // pointing at the live page.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the superclass detaches the fragment. Until the page is
        // instantiated again, getFragment returns null for this position.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The number of tabs set up, whether or not their pages are currently instantiated.
     */
    @Override
    public int getCount() {
        return tabCount;
    }

    public Fragment getFragment(int pos) {
        return fragments.get(pos);
    }
}
