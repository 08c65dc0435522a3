/*
 * Builds and drives the top bar of a binder conversation. It inflates the bar, looks up the title,
 * cover, member-count, external-badge, back, search and call views, and tints them from branding
 * settings before the base class attaches its presenter. Binder data arrives through refreshBinder
 * and the other overridden update methods, and each one checks its view for null, so calls made
 * before the views exist do nothing. Button and title-row clicks all reach one onClick that
 * dispatches by view id, including the items of the call popup, which is built on first use. The
 * expanded flag is shared by setExpanded, handleBackClick and updateBackIcon: it picks the tablet
 * back icon and decides which expand/collapse callback fires.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import icepick.Icepick;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.TodoDetailDefaultFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FontHelper;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

/**
 * This fragment contains the action bar of a binder conversation.
 */
public class BinderFragment extends BinderConversationFragment {

    private RelativeLayout titleLayout;
    private ImageButton callButton;
    /**
     * Built on the first call-button click and reused after that; onDestroy dismisses it and drops
     * the reference.
     */
    private PopupWindow callPopup;
    private TextView titleView;
    private ImageButton backButton;
    private BinderCoverContainer coverContainer;
    /**
     * Optional callback for back-button toggles; it is only reached when MeetUiSettings has no
     * global listener and the Activity is not being closed instead.
     */
    private ExpandCollapseListener expandListener;
    /**
     * Package-private and false by default; handleBackClick flips it, and on standalone tablets it
     * chooses between the collapse and expand back icons.
     */
    boolean expanded = false;
    private ImageView externalIcon;
    private TextView membersCountView;

    /**
     * Stores the state without notifying expandListener and redraws only the back icon, which
     * changes on tablets only.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateBackIcon();
    }

    public void setExpandListener(ExpandCollapseListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public void onBinderLoaded() {
        // Runs refreshBinder after the superclass handling, so title, cover, member count and
        // external icon are redrawn from the binder field. Every step null-checks its own view.
        super.onBinderLoaded();
        this.refreshBinder();
    }

    @Override
    public void refreshBinder() {
        super.refreshBinder();
        updateTitle();
        refreshCover();
        // A user binder hides the member count; any other binder shows its total number of
        // members.
        if (binder != null) {
            if (binder.isUserBinder()) {
                if (membersCountView != null) {
                    membersCountView.setVisibility(View.GONE);
                }
            } else {
                updateMemberCount(binder.getTotalMembers());
            }
        }
        // The badge is hidden when binder is null as well as when the binder is not external.
        if (externalIcon != null) {
            externalIcon.setVisibility(binder != null && binder.isExternal() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCallButtonEnabled(boolean isEnabled) {
        if (null != callButton) {
            // Disabling removes the button from the layout with GONE; enabling shows it again.
            callButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateMemberCount(int memberCount) {
        if (membersCountView != null) {
            membersCountView.setVisibility(View.VISIBLE);
            // The plural form is picked by memberCount, and the same number is formatted into the
            // text, e.g. 1 gives the singular string and 5 gives the plural string containing 5.
            membersCountView.setText(getResources().getQuantityString(R.plurals.members,
                    memberCount, memberCount));
        }
    }

    public void refreshCover() {
        if (coverContainer != null) {
            // The background is switched off on every refresh before the binder is set, whatever
            // state the container was in before.
            coverContainer.setShowBackground(false);
            coverContainer.setBinder(binder);
        }
    }

    @Override
    public void showTitle(String msg) {
        if (titleView != null) {
            titleView.setText(msg);
        }
    }

    @Override
    public void setBinderOptionsEnabled(boolean isEnabled) {
        if (titleLayout != null) {
            // When enabled, a tap on the title row reaches onClick and opens binder settings; when
            // disabled, the handler is cleared.
            titleLayout.setOnClickListener(isEnabled ? this : null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the Icepick fields written in onSaveInstanceState.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On tablets or in standalone mode the layout is inflated through an inflater cloned with
        // the MXTheme style wrapper, so its attributes resolve from that theme; otherwise the
        // inflater's own context theme applies.
        if (UiUtils.isTablet(getActivity()) || isStandalone()) {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = themedInflater.inflate(R.layout.fragment_binder_default, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_binder_default, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These lookups must finish before super.onViewCreated. callButton, the search button,
        // titleView and backButton are dereferenced without checks, so the layout must contain
        // those ids.
        titleLayout = (RelativeLayout) view.findViewById(R.id.layout_title);
        callButton = (ImageButton) view.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);

        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        // Ellipsizing at the end, horizontal scrolling and a single line together keep a long
        // title on one row that ends with an ellipsis.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        FontHelper.applyBoldFont(getContext(), titleView);
        titleView.setLines(1);
        if (UiUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }

        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        externalIcon = (ImageView) view.findViewById(R.id.iv_external);
        membersCountView = (TextView) view.findViewById(R.id.tv_members_count);

        // A customized nav bar takes its own background colour and foreground tint, and the title
        // is recoloured too. Otherwise the branding foreground colour becomes the bar background
        // and the branding filter tints the icons, while the title keeps its layout colour.
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            view.findViewById(R.id.action_bar).setBackgroundColor(
                    BrandingManager.getInstance().getNavBgColor());
            backButton.setColorFilter(
                    BrandingManager.getInstance().getNavFgColorFilter());
            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
            btnSearch.setColorFilter(
                    BrandingManager.getInstance().getNavFgColorFilter());
            callButton.setColorFilter(
                    BrandingManager.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar).setBackgroundColor(
                    BrandingManager.getInstance().getBrandingForegroundColor());
            backButton.setColorFilter(
                    BrandingManager.getInstance().getBrandingColorFilter());
            btnSearch.setColorFilter(
                    BrandingManager.getInstance().getBrandingColorFilter());
            callButton.setColorFilter(
                    BrandingManager.getInstance().getBrandingColorFilter());
        }

        // Sets the tablet back icon from the current expanded value before any click can change
        // it.
        updateBackIcon();
        // The base attaches the presenter, whose callbacks (title, status) need the views above.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Runs after super, so the Icepick fields go into the same bundle the base class filled.
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // A single handler serves the bar buttons, the title row and the popup menu items, because
        // this fragment is registered as the listener for all of them.
        int id = v.getId();
        if (R.id.btn_back == id) {
            handleBackClick(v);
        } else if (R.id.layout_title == id) {
            UiUtils.hideKeyboard(v.getContext(), v);
            openBinderSettings();
        } else if (R.id.btn_search == id) {
            openBinderSearch();
        } else if (R.id.btn_call == id) {
            // The popup is created once, with this fragment as its item listener; the second check
            // covers createMeetMenu returning null.
            if (callPopup == null) {
                callPopup = UiUtils.createMeetMenu(getActivity(), false, this);
            }
            if (callPopup != null) {
                // Dims the window to half opacity while the popup is showing.
                UiUtils.setWindowAlpha(getActivity(), 0.5f);
                callPopup.showAsDropDown(v);
            }

        } else if (R.id.item_meet_now == id) {
            Log.d("binder_fragment", "sip call");
            // Each menu item closes the popup before it starts its action.
            if (callPopup != null) {
                callPopup.dismiss();
            }
            startAudioCall(v);
        } else if (R.id.item_schedule_meet == id) {
            if (callPopup != null) {
                callPopup.dismiss();
            }
            scheduleMeet();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup that is still showing is dismissed before the reference is dropped, so its
        // window does not stay attached once the fragment is destroyed.
        if (callPopup != null && callPopup.isShowing()) {
            callPopup.dismiss();
        }
        callPopup = null;
    }

    /**
     * Handle the back click event
     *
     * @param v the back click view
     */
    private void handleBackClick(View v) {
        // A global listener from MeetUiSettings takes priority and is called with a new View, not
        // the clicked one. Without it, the Activity finishes on a phone that is not standalone, or
        // when there is no expandListener either. In all remaining cases the click toggles
        // expanded.
        View.OnClickListener myListener = MeetUiSettings.getOnChatExpandButtonListener();
        UiUtils.hideKeyboard(v.getContext(), v);
        if (myListener != null) {
            myListener.onClick(new View(getActivity()));
        } else if ((UiUtils.isPhone(getActivity()) && !isStandalone()) ||
                (myListener == null && expandListener == null)) {
            UiUtils.hideKeyboard(v.getContext(), v);

            BinderAppDelegate delegate = BinderAppDelegate.getInstance();
            String userAgent = delegate.getBizServerFactory().getProvider().getUserAgent();
            // For one fixed user-agent value, the timeline screen is opened before the Activity
            // finishes.
            if ("Acme Android".equals(userAgent)) {
                Navigator.navigateToTimeline(getContext(), null);
            }

            getActivity().finish();
        } else {
            // Leaving the expanded state calls onExpand and entering it calls onCollapse. For
            // example, with expanded true the code calls onExpand, shows the expand icon on
            // tablets and stores false.
            if (expanded) {
                if (expandListener != null) {
                    expandListener.onExpand();
                }
                if (UiUtils.isTablet(getActivity())) {
                    setBackIcon(R.drawable.pages_thumb_expand);
                }
                expanded = false;
            } else {
                if (expandListener != null) {
                    expandListener.onCollapse();
                }
                if (UiUtils.isTablet(getActivity())) {
                    setBackIcon(R.drawable.pages_thumb_collapse);
                }
                expanded = true;
            }
        }
    }

    private void setBackIcon(int res) {
        // Ignores resource ids of zero or below, and any call made before backButton has been
        // found.
        if (backButton != null && res > 0) {
            backButton.setImageResource(res);
        }
    }

    /**
     * Update the icon of back button
     */
    private void updateBackIcon() {
        // Only tablets change the icon. A non-standalone fragment always shows collapse; a
        // standalone one shows collapse when expanded and expand otherwise.
        if (UiUtils.isTablet(getActivity())) {
            if (!isStandalone()) {
                setBackIcon(R.drawable.pages_thumb_collapse);
            } else if (expanded) {
                setBackIcon(R.drawable.pages_thumb_collapse);
            } else {
                setBackIcon(R.drawable.pages_thumb_expand);
            }
        }
    }

    private void updateTitle() {
        if (binder != null && titleView != null) {
            // The text comes from BinderUiUtils.getUserBinderTitle; nothing is written until both
            // binder and titleView exist.
            String title = BinderUiUtils.getUserBinderTitle(binder);
            titleView.setText(title);
        }
    }

    @Override
    public void updateCover(String newCover) {
        if (coverContainer != null) {
            coverContainer.setShowBackground(false);
            // ImageSource.FILE turns the cover string into a URI string, which is then parsed into
            // a Uri for the container.
            coverContainer.setCover(Uri.parse(ImageSource.FILE.toUri(newCover)));
        }
    }
    
    @Override
    protected TodoDetailFragment createTodoDetailFragment() {
        return new TodoDetailDefaultFragment();
    }

    /**
     * Receives back-button toggles; handleBackClick decides which method fires for which state.
     */
    public interface ExpandCollapseListener {
        void onExpand();

        void onCollapse();
    }
}
