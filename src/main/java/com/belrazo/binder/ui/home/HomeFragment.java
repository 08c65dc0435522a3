/*
 * Hosts the home screen: a TimelineFragment in the left pane and, on tablets, a BinderFragment
 * conversation in the right pane, switched between three screen modes. Mode changes come from the
 * binder fragment's expand and collapse callbacks, from back presses, from switchToView and from
 * bus events. lastBinderId, isBinderOpenedInSinglePane, screenModeInLandscape and lastScreenMode
 * are saved and restored so the layout survives recreation. The fragment is registered on the Otto
 * bus from onCreate until onDestroy. A bus request with id 135 carries a list of boards; if the
 * board currently shown is in that list, the right pane is removed and the layout falls back to
 * the timeline or reopens the timeline's selected board.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.conversation.BinderConversationFragment;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.timeline.TimelineFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;

public class HomeFragment extends BaseFragment2 implements BaseActivity.BackPressHandler, BinderFragment.ExpandCollapseListener {
    private final static String logTag = HomeFragment.class.getSimpleName();
    private Fragment leftFragment; //timeline fragment
    private Fragment rightFragment; //binder fragment
    /**
     * Board id of the binder last placed in the right pane; switchToView compares against it to
     * choose between rebuilding the pane and updating it in place.
     */
    private String lastBinderId;
    private boolean isBinderOpenedInSinglePane;
    /**
     * Recorded only while two panes are shown, and forced back to 3 when the view is created in
     * single-pane mode.
     */
    private int screenModeInLandscape; //remember last screen mode in landscape
    private View rightLayout;
    private View leftLayout;
    /**
     * Defaults to 3 (both panes) when there is no saved state.
     */
    private int lastScreenMode = 3;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return rootView;
    }

    // mode 1: timeline only, 2: binder only, 3: both panes
    private void setScreenMode(int mode) {
        // rightLayout is looked up only on tablets, so on phones this method never changes the
        // layout.
        if (rightLayout == null || leftLayout == null) return;
        switch (mode) {
            case 1:
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case 2:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                break;
            case 3:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                // In both-panes mode the timeline is narrowed to the minimum pane width; in
                // timeline-only mode it fills the parent.
                leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = (int) getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
                break;
        }
        ((MainActivity) getActivity()).setHidden(mode == 2);
        if (rightFragment != null) {
            ((BinderFragment) rightFragment).setExpanded(mode == 2);
        }
        if (UiUtils.isTwoPanes(getActivity())) {
            screenModeInLandscape = mode;
        }
        lastScreenMode = mode;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftLayout = rootView.findViewById(R.id.left_layout);
        if (savedInstanceState != null) {
            isBinderOpenedInSinglePane = savedInstanceState.getBoolean("IsBinderOpenedInSinglePane");
            lastBinderId = savedInstanceState.getString("LastBinderId");
            // The restored modes default to 3 if the keys are absent.
            screenModeInLandscape = savedInstanceState.getInt("ScreenModeInLandscape", 3);
            lastScreenMode = savedInstanceState.getInt("LastScreenMode", 3);
        }
        if (!UiUtils.isTwoPanes(getActivity())) {
            screenModeInLandscape = 3;
        }
        if (UiUtils.isTablet(getActivity())) {
            // Only tablets have a right pane, so rightLayout stays null on other devices.
            rightLayout = rootView.findViewById(R.id.right_layout);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = super.getChildFragmentManager();
        // On first creation the timeline is added. On recreation both fragments are looked up
        // again, and the restored binder fragment gets this instance back as its expand listener,
        // because that reference is not saved with the fragment.
        if (savedInstanceState == null && leftFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            leftFragment = new TimelineFragment();
            ft.add(R.id.left_fragment, leftFragment);
            ft.commit();
        } else {
            leftFragment = FragmentUtils.findFragmentById(fm, R.id.left_fragment);
            if (UiUtils.isTablet(getActivity())) {
                rightFragment = FragmentUtils.findFragmentById(fm, R.id.right_layout);
                if (rightFragment != null) {
                    ((BinderFragment) rightFragment).setExpandListener(this);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LastBinderId", lastBinderId);
        outState.putBoolean("IsBinderOpenedInSinglePane", isBinderOpenedInSinglePane);
        outState.putInt("ScreenModeInLandscape", screenModeInLandscape);
        outState.putInt("LastScreenMode", lastScreenMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiUtils.isTablet(getActivity())) {
            if (rightFragment != null) {
                // Activity results reach this fragment, so they are passed on to the binder
                // fragment in the right pane.
                rightFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Does nothing unless a listener is registered with MeetUiSettings. Otherwise it builds the
     * same arguments as showBinderDetail's default (target view 0 plus the wrapped view item) and
     * hands them to that listener with the board id.
     */
    private void openBinderChat(Userboard binder) {
        if (binder != null && MeetUiSettings.getOpenChatEventListener() != null) {
            Bundle args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            UserBinderViewItem vo = new UserBinderViewItem();
            vo.fromUserBinder(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
            MeetUiSettings.getOpenChatEventListener().onBundleCallback(binder.getBoardId(), args);
        }
    }

    @Override
    public void onCollapse() {
        // A collapse callback switches to binder-only mode.
        setScreenMode(2);
    }

    @Override
    public void onExpand() {
        // In single-pane mode, expanding returns to the timeline alone and marks the binder as no
        // longer open; with two panes both are shown.
        if (!UiUtils.isTwoPanes(getActivity())) {
            setScreenMode(1);
            isBinderOpenedInSinglePane = false;
        } else {
            setScreenMode(3);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back is tried in order: the binder fragment handles it when its current tab index is 0
        // or 2; then, with two panes in binder-only mode, both panes are restored; then, in
        // single-pane mode with the right pane visible, the timeline alone is shown. For example,
        // a single-pane tablet showing tab 1 skips the first two steps and goes to mode 1. On
        // non-tablets the result is always false.
        boolean result = false;
        if (UiUtils.isTablet(getActivity())) {
            if (rightFragment != null && (((BinderConversationFragment) rightFragment).getCurrentTabIndex() == 0 || ((BinderConversationFragment) rightFragment).getCurrentTabIndex() == 2)) {
                result = ((BinderConversationFragment) rightFragment).handleBackPress();
            }
            if (!result && UiUtils.isTwoPanes(getActivity()) && screenModeInLandscape == 2) {
                setScreenMode(3);
                result = true;
            }
            if (!result && !UiUtils.isTwoPanes(getActivity()) && rightLayout != null && rightLayout.isShown()) {
                setScreenMode(1);
                result = true;
            }
        }
        return result;
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest request) {
        // Phones have no right pane, so they ignore these events.
        if (UiUtils.isPhone(getActivity())) {
            return;
        }
        int action = request.getId();
        switch (action) {
            case 135: {
                List<Userboard> binders = (List<Userboard>) request.getSource();
                if (binders == null || binders.isEmpty()) {
                    return;
                }
                boolean isLastBinder = false;
                for (int i = 0; i < binders.size(); i++) {
                    Userboard binder = binders.get(i);
                    // Matches on board id; a list that does not contain lastBinderId leaves the
                    // layout untouched.
                    if (binder.getBoardId().equals(lastBinderId)) {
                        isLastBinder = true;
                        break;
                    }
                }
                if (isLastBinder) {
                    FragmentUtils.removeFragmentById(super.getChildFragmentManager(), R.id.right_layout);
                    rightFragment = null;
                    // Single pane: the timeline is shown only if the binder was last full screen.
                    // Two panes: the timeline's selected board is reopened through the chat
                    // listener, or the timeline alone is shown if no board is selected.
                    if (!UiUtils.isTwoPanes(getActivity()) &&
                            lastScreenMode == 2) {
                        setScreenMode(1);
                    } else if (UiUtils.isTwoPanes(getActivity()) &&
                            leftFragment != null) {
                        Userboard selectedBinder = ((TimelineFragment) leftFragment).getSelectedBinder();
                        if (selectedBinder == null) {
                            setScreenMode(1);
                        } else {
                            openBinderChat(selectedBinder);
                        }
                    }
                }
                break;
            }
        }
    }

    private void showBinderDetail(Userboard userBinder, Bundle extra) {
        // A new BinderFragment is always built, and the board is selected in the timeline so both
        // panes point at the same board.
        ProgressHelper.show(getActivity(), false);
        String binderId = userBinder.getBoardId();
        rightFragment = Fragment.instantiate(getActivity(), BinderFragment.class.getName());
        ((BinderFragment) rightFragment).setExpandListener(this);
        if (leftFragment != null) {
            ((TimelineFragment) leftFragment).selectBoard(binderId);
        }
        Bundle args = new Bundle();
        // Caller extras are used as the arguments when given; otherwise the target view defaults
        // to 0. The board's view item is added in both cases.
        if (extra != null) {
            args.putAll(extra);
        } else {
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        }
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        FragmentManager fm = super.getChildFragmentManager();
        // The fragment is replaced if the pane already holds one and added otherwise, always under
        // the tag "binder_fragment".
        if (FragmentUtils.findFragmentById(fm, R.id.right_layout) != null) {
            FragmentUtils.replaceFragmentById(fm, rightFragment, args, "binder_fragment", R.id.right_layout);
        } else {
            FragmentUtils.addFragmentToContainer(fm, rightFragment, args, "binder_fragment", R.id.right_layout);
        }
        lastBinderId = binderId;
    }

    /**
     * Extras are required; a null board is only logged. A different board rebuilds the right pane,
     * while the same board only passes the extras to the existing conversation.
     */
    public void switchToView(Userboard userBinder, Bundle extras) {
        if (extras == null) {
            Log.e(logTag, "switchToView extras is null");
            return;
        }
        if (userBinder == null) {
            Log.e(logTag, "switchToChat, binder not loaded");
        } else {
            if (!userBinder.getBoardId().equals(lastBinderId)) {
                showBinderDetail(userBinder, extras);
            } else {
                if (rightFragment != null) {
                    ((BinderConversationFragment) rightFragment).updateWithArgs(extras);
                }
            }
            // Because the flag is set to true just before the check, single-pane mode shows
            // binder-only whenever a right fragment exists, and the timeline alone otherwise. With
            // two panes the mode is always 3, since screenModeInLandscape has just been set to 3.
            isBinderOpenedInSinglePane = true;
            screenModeInLandscape = 3;
            if (!UiUtils.isTwoPanes(getActivity())) {
                if (rightFragment != null && isBinderOpenedInSinglePane) {
                    setScreenMode(2);
                } else {
                    setScreenMode(1);
                }
            } else {
                setScreenMode(screenModeInLandscape);
                isBinderOpenedInSinglePane = true;
            }
        }
    }
}
