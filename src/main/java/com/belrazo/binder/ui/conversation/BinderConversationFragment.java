package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.TokenMarker;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.util.FileUtils;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.agent.AgentLoginFragment;
import com.belrazo.binder.ui.agent.DesktopManager;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.appmenu.AppListFragment;
import com.belrazo.binder.ui.appmenu.FileImportFragment;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.calendar.JoinMeetFragment;
import com.belrazo.binder.ui.calendar.MeetScheduleFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment2;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.places.PlaceMapFragment;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.detail.activity.TaskCommentsFragment;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.CameraHelper;
import com.belrazo.binder.ui.util.CameraResultHandler;
import com.belrazo.binder.ui.util.DateTimeUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.CustomViewPager;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.chat.ChatClientTodoEx;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.model.ChatSessionConfig;
import com.belrazo.sdk.common.Command;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import app.state.FragmentStateHelper;

public class BinderConversationFragment extends PresenterFragment<ConversationView>
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        TokenMarker, BaseActivity.BackPressHandler, ConversationView2, ConversationCallbacks,
        FileImportFragment.ImportActionListener, CameraResultHandler.ResultCallback,
        ChatClientTodoEx.TodoDetailActionListener {

    private static final String TAG = "binder_fragment";

    /**
     * Built in onCreate from the UserBinderVO argument. Navigation and upload methods read its
     * board id, and several of them check it for null first.
     */
    protected Userboard binder;

    /**
     * Kept while the record-audio permission is pending under request code 123.
     * onRequestPermissionsResult dials it once granted and then clears it.
     */
    protected String pendingPhoneNumber;

    protected TodoDetailFragment todoDetailFragment;

    private RadioGroup tabGroup;
    private RadioButton chatTab;
    private RadioButton filesTab;
    private RadioButton todoTab;
    private RadioButton meetTab;
    /**
     * Its page order is the order of the container list built in onViewCreated, not the fixed 0 to
     * 3 numbering used by onCheckedChanged.
     */
    private CustomViewPager viewPager;
    private View meetContainer;

    /**
     * Serves existing container views from the layout instead of inflating pages.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * The four child fragments stay null until their tab is first selected. They are then found by
     * container id after recreation, or created and added.
     */
    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private MeetOptionFragment meetOptionFragment;
    private FilesFragment filesFragment;
    private LinearLayout todoDetailsLayout;
    private View contentView;

    /**
     * Read once in onCreate. When it disables tabs, the radio group is hidden and setSwipeEnabled
     * refuses to turn swiping back on.
     */
    private ChatSessionConfig chatSessionConfig;

    /**
     * Shared by showImportingDialog and onUploadFinished. It is null when no importing dialog is
     * open or after the user cancelled it.
     */
    private MXAlertDialog.CancelListener importingDialogCallback = null;

    int selectedTab = 0;

    /**
     * Task from the BinderTodoVO argument. It is opened in the detail overlay once the binder
     * loads and cleared in onDestroy.
     */
    private Todo2 currentTodo = null;

    /**
     * Feed id from showFeed that arrived before the chat fragment existed. initChatFragment passes
     * it on and then resets it to null.
     */
    private String pendingFeedId = null;

    // Retries every second until the todo list fragment is available
    private Handler retryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (todoFragment != null && todoFragment.getTodoListFragment() != null) {
                todoFragment.getTodoListFragment().setOnOpenTodoListener(BinderConversationFragment.this);
            } else {
                retryHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Does not switch binders directly. It asks in a dialog tagged jump_to_target_binder and packs
     * the target into the dialog's arguments, so onPositive can rebuild it even if the dialog is
     * recreated.
     */
    @Override
    public void setBinder(Userboard targetBinder) {
        if (targetBinder == null) {
            Log.e(TAG, "setBinder(), target binder is null");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = BinderAppDelegate.getBrandedString(R.string.do_you_want_to_jump_to_the_destination_binder);
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.Jump, this);
        builder.setNegativeButtonRes(R.string.NO, this);

        Bundle bundle = new Bundle();
        UserBinderViewItem userBinderVO = new UserBinderViewItem();
        userBinderVO.fromUserBinder(targetBinder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        builder.addArguments(bundle);

        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    /**
     * Public wrapper so helpers holding this fragment can request permissions whose results come
     * back to onRequestPermissionsResult below.
     */
    public void requestPermissionsForResult(String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);
    }

    /**
     * Chat and files fragments see every result first, because they may have issued the request.
     * The codes below then re-run the action that asked for permission. Each case needs a
     * non-empty result whose first entry is granted, so a denied or cancelled request changes
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (filesFragment != null) {
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            case 104:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                }
                break;
            case 105:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takePhoto();
                }
                break;
            case 106:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takeVideo();
                }
                break;
            case 107:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocalStorage();
                }
                break;
            case 111:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocation();
                }
                break;
            case 115:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pickVideos();
                }
                break;
            case 120:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pickPhotos(false);
                }
                break;
            case 123:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // A number is dialled only if dialPhoneNumber stored one while waiting.
                    // Clearing it stops a later grant from dialling again.
                    if (!TextUtils.isEmpty(pendingPhoneNumber)) {
                        dialPhoneNumber(pendingPhoneNumber);
                        pendingPhoneNumber = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles only the jump dialog from setBinder. Any other dialog tag is ignored here.
     */
    @Override
    public void onPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("jump_to_target_binder".equals(tag)) {
            UserBinderViewItem userBinderVO = Parcels.unwrap(dialog.getArguments().
                    getParcelable("UserBinderVO"));

            // Unwrapping gives null when the dialog arguments lack the parcel. In that case the
            // jump is logged and dropped.
            if (userBinderVO == null) {
                Log.e(TAG, "Jump to the target binder, target binder is null");
                return;
            }

            Navigator.navigateToUserBinder(getActivity(), userBinderVO.toUserBinder());
        }
    }

    /**
     * Needs arguments carrying a UserBinderVO. getUserBinderVO returns null without arguments, and
     * the next step calls toUserBinder on the result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores saved fields such as selectedTab before the tab choice below, so a recreated
        // fragment keeps the tab it was on.
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);

        Bundle args = getArguments();

        UserBinderViewItem vo = getUserBinderVO();
        binder = vo.toUserBinder();

        Log.i(TAG, "Open binder: {}", binder.getBoardId());

        // The presenter is bound to the model now but attached to the view only at the end of
        // onViewCreated, once every view field is set.
        presenter = new ConversationPresenter();
        presenter.bindModel(binder);

        // On a fresh start the tab comes from "arg_jump_to_tab" if present. Otherwise it comes
        // from "@BELRAZO_BINDER_TARGET_VIEW@", which defaults to 0. After recreation the restored
        // selectedTab is kept.
        if (savedInstanceState == null) {
            if (args.containsKey("arg_jump_to_tab")) {
                selectedTab = args.getInt("arg_jump_to_tab");
            } else {
                selectedTab = getTargetViewIndex();
            }
            // inform the meet tab callback about the target view index.
            notifyMeetTabSelection();
        }

        // A task passed in at launch is kept until onBinderLoaded, because the detail overlay
        // needs the loaded view.
        if (args.containsKey("BinderTodoVO")) {
            BinderTodoVO todoVO = Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (todoVO != null) {
                currentTodo = todoVO.toBinderTodo();
            }
        }

        // Opening the binder clears its pending notifications.
        NotificationUtils.cancelBinderNotification(binder.getBoardId());

        ChatClientImpl chatClient = ChatClientImpl.getInstance();
        chatSessionConfig = chatClient.getChatSessionConfig();
    }

    /**
     * Returns null when the fragment has no arguments or the parcel is absent.
     */
    public UserBinderViewItem getUserBinderVO() {
        return getArguments() == null ? null : Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    /**
     * Event bus registration lasts from start to stop, so onCommand runs only while visible.
     * setCurrentBinder marks this binder as current for the same span.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        if (binder != null) {
            BinderAppDelegate.getInstance().setCurrentBinder(binder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        BinderAppDelegate.getInstance().setCurrentBinder(null);
    }

    /**
     * Routes command 2001 to binder search and 2002 to binder settings. Any other command code is
     * ignored.
     */
    @Subscribe
    public void onCommand(Command command) {
        switch (command.what) {
            case 2001:
                openBinderSearch();
                break;
            case 2002:
                openBinderSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Removing every pending message ends the retry loop, so it cannot touch a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        currentTodo = null;
        retryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    /**
     * True for any host activity other than BinderActivity.
     */
    protected boolean isStandalone() {
        return !(getActivity() instanceof BinderActivity);
    }

    /**
     * A phone inside BinderActivity inflates with the given inflater. Tablets and other hosts
     * inflate through a clone themed with MXTheme, so the layout gets that theme whatever the host
     * uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!UiUtils.isTablet(getActivity()) && !isStandalone()) {
            rootView = inflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            int theme = R.style.MXTheme;
            Context contextTheme = new ContextThemeWrapper(getActivity(), theme);
            LayoutInflater themeInflater = inflater.cloneInContext(contextTheme);
            rootView = themeInflater.inflate(R.layout.fragment_binder, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTab = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTab = (RadioButton) view.findViewById(R.id.btn_files);
        todoTab = (RadioButton) view.findViewById(R.id.btn_todo);
        todoTab.setVisibility(FeatureFlags.getInstance().isTodoVisible() ? View.VISIBLE : View.GONE);
        meetTab = (RadioButton) view.findViewById(R.id.btn_meet);
        meetTab.setVisibility(View.GONE);

        tabGroup.setOnCheckedChangeListener(this);

        viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        viewPager.setBackgroundColor(Color.WHITE);
        // A limit of 3 keeps up to three pages on each side alive, so the containers holding child
        // fragments are never detached.
        viewPager.setOffscreenPageLimit(3);

        meetContainer = view.findViewById(R.id.meet_container);

        List<View> views = new ArrayList<>();
        views.add(view.findViewById(R.id.chat_container));
        if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.reverse_files_todo)) {
            if (FeatureFlags.getInstance().isTodoVisible()) {
                views.add(view.findViewById(R.id.todo_container));
            }
            views.add(view.findViewById(R.id.files_container));
        } else {
            views.add(view.findViewById(R.id.files_container));
            if (FeatureFlags.getInstance().isTodoVisible()) {
                views.add(view.findViewById(R.id.todo_container));
            }
        }

        pagerAdapter = new TabPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // A swipe is mapped back to a radio button by container id, so the page order from the
        // list above does not matter here. Checking the button then runs onCheckedChanged and
        // switchToTab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set true while the pager settles after a drag or a programmatic move, and reset when
            // a new drag starts. Reaching idle on page 3 without settling counts as a direct
            // selection of the meet page.
            private boolean scrolling = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter == null || tabGroup == null) {
                    return;
                }

                View tabView = pagerAdapter.getViewAt(position);
                if (tabView != null) {
                    int containerId = tabView.getId();
                    if (containerId == R.id.chat_container) {
                        chatTab.setChecked(true);
                        // Leaving the meet page removes the re-tap listener that onMeetTabSelected
                        // installs on the meet button.
                        meetTab.setOnClickListener(null);
                    } else if (containerId == R.id.files_container) {
                        filesTab.setChecked(true);
                        meetTab.setOnClickListener(null);
                    } else if (containerId == R.id.todo_container) {
                        todoTab.setChecked(true);
                        meetTab.setOnClickListener(null);
                    } else if (containerId == R.id.meet_container) {
                        meetTab.setChecked(true);
                        onMeetTabSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case CustomViewPager.SCROLL_STATE_IDLE:
                        if (viewPager.getCurrentItem() == 3
                                && !scrolling) {
                            onMeetTabSelected();
                        }
                        break;
                    case CustomViewPager.SCROLL_STATE_DRAGGING:
                        scrolling = false;
                        break;
                    case CustomViewPager.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                    default:
                        break;
                }
            }
        });

        todoDetailsLayout = (LinearLayout) view.findViewById(R.id.todo_details);
        // The detail overlay is prepared before the presenter attaches, so onBinderLoaded can show
        // a task right away.
        initTodoDetailFragment();

        contentView = view.findViewById(R.id.content);
        // Reports the content area's top edge and its on-screen y to the header-bar callback, but
        // only when the top edge moved and a callback is registered.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop) {
                    if (MeetUiSettings.getOnHeaderBarHeightChangedCallback() != null) {
                        int[] loc = new int[2];
                        contentView.getLocationOnScreen(loc);
                        MeetUiSettings.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, loc[1]);
                    }
                }
            }
        });

        // With tabs disabled the user stays on whatever page was selected, with no buttons and no
        // swiping.
        if (chatSessionConfig != null && !chatSessionConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
            setSwipeEnabled(false);
        }

        // Attaching last lets presenter callbacks such as onBinderLoaded use the views and
        // fragments set up above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Child fragments are first created here. Checking the starting button fires onCheckedChanged,
     * which creates that tab's fragment in switchToTab.
     */
    @Override
    public void onBinderLoaded() {
        checkInitialTab();

        if (currentTodo != null) {
            showTodoDetail(currentTodo);
        }
    }

    @Override
    public void showTitle(String title) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Maps each button to a fixed index, whichever pages are present in the pager.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchToTab(0);
        } else if (checkedId == R.id.btn_files) {
            switchToTab(1);
        } else if (checkedId == R.id.btn_todo) {
            switchToTab(2);
        } else if (checkedId == R.id.btn_meet) {
            switchToTab(3);
        }
    }

    /**
     * An index of -1, which getCurrentPageIndex returns when no pager exists, is ignored. The
     * method moves the pager only when the index differs and records the index for saving and back
     * handling. It creates the selected tab's fragment if needed and sets every existing child's
     * visible hint to whether it is the selected one. For example, index 1 creates the files
     * fragment if null with hint true, and an existing chat fragment gets hint false.
     */
    private void switchToTab(int viewIndex) {
        if (viewIndex == -1) {
            return;
        }

        // Hides the keyboard so chat input does not stay open over another tab.
        UiUtils2.hideKeyboard(getActivity());

        if (viewPager != null) {
            int oldItem = viewPager.getCurrentItem();
            if (oldItem != viewIndex) {
                viewPager.setCurrentItem(viewIndex);
            }
        }

        selectedTab = viewIndex;
        // inform the meet tab callback about the tab selection change.
        notifyMeetTabSelection();
        Log.i(TAG, "Switch to tab: {}", selectedTab);

        if (chatFragment == null && viewIndex == 0) initChatFragment();
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(viewIndex == 0);
            // The delegate is set on every switch, which also covers a chat fragment that
            // initChatFragment found again after recreation, since that path does not set it.
            chatFragment.setDelegate(this);
        }

        if (filesFragment == null && viewIndex == 1) initFilesFragment();
        if (filesFragment != null) {
            filesFragment.setUserVisibleHint(viewIndex == 1);
        }

        if (todoFragment == null && viewIndex == 2) initTodoFragment();
        if (todoFragment != null) {
            todoFragment.setUserVisibleHint(viewIndex == 2);
        }

        // With an external meet-tab callback, the meet option fragment is added but hidden right
        // away, leaving the meet tab to that callback.
        if (meetOptionFragment == null && viewIndex == 3) {
            initMeetOptionFragment();

            if (MeetUiSettings.getMeetTabSelectedCallback() != null) {
                getChildFragmentManager().beginTransaction().hide(meetOptionFragment).commit();
            }
        }

        if (meetOptionFragment != null) {
            meetOptionFragment.setUserVisibleHint(viewIndex == 3);
        }
    }

    /**
     * Checking a button fires the group listener only when the checked button changes.
     */
    private void checkInitialTab() {
        Log.i(TAG, "The initial selected tab is: {}", selectedTab);
        if (selectedTab == 1) {
            filesTab.setChecked(true);
        } else if (selectedTab == 0) {
            chatTab.setChecked(true);
        } else if (selectedTab == 2) {
            todoTab.setChecked(true);
        } else if (selectedTab == 3) {
            meetTab.setChecked(true);
        }
    }

    /**
     * Looking up by container id reuses a fragment the fragment manager restored, which avoids
     * adding a second copy.
     */
    private void initChatFragment() {
        // Restore chat history fragment.
        chatFragment = (ChatFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.chat_container);
        if (chatFragment == null) {

            // Chat fragment.
            chatFragment = new ChatFragment();
            chatFragment.setDelegate(this);

            Bundle arguments = getArguments();

            // A feed requested before the chat fragment existed is passed on through its arguments.
            if (pendingFeedId != null) {
                BinderFeedVO vo = new BinderFeedVO();
                vo.setItemId(pendingFeedId);
                vo.setObjectId(binder.getBoardId());
                // The bundle from getArguments is this fragment's own, so the BinderFeedVO stays
                // in these arguments and is also handed to the chat fragment.
                arguments.putParcelable("BinderFeedVO", Parcels.wrap(vo));
                pendingFeedId = null;
            }

            Log.i(TAG, "First time to init chat fragment");
            // The chat fragment shares this fragment's arguments, including UserBinderVO and any
            // REQUEST_FROM or folder entries set so far.
            FragmentUtils.addFragmentToContainer(getChildFragmentManager(), chatFragment, arguments,
                    "chat_fragment", R.id.chat_container);

        }
    }

    /**
     * The listener and the animation callback are set on every call, including when the fragment
     * manager restored the detail fragment, since neither survives recreation.
     */
    private void initTodoDetailFragment() {
        todoDetailFragment = (TodoDetailFragment)
                FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_details);

        if (todoDetailFragment == null) {
            todoDetailFragment = createTodoDetailFragment();

            Bundle bundle = getArguments();
            // The bundle here is also this fragment's own arguments, so arg_start_from_tag 2 is
            // added to them as well.
            bundle.putInt("arg_start_from_tag", 2);
            todoDetailFragment.setArguments(bundle);
            FragmentUtils.addHiddenFragment(getChildFragmentManager(), todoDetailFragment, bundle,
                    "todo_detail_fragment_tag", R.id.todo_details);
        }
        todoDetailFragment.setActionListener(this);
        // The container becomes visible as the enter animation starts and invisible after the exit
        // animation ends, so it does not cover the tabs while closed.
        todoDetailFragment.setHideAnimationCallback(new TodoDetailFragment.HideAnimationCallback() {
            @Override
            public void onEnterStart() {
                todoDetailsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExitEnd() {
                todoDetailsLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hook for subclasses to supply a different detail fragment. It is called only when no
     * restored instance exists.
     */
    protected TodoDetailFragment createTodoDetailFragment() {
        return new TodoDetailFragment();
    }

    /**
     * Same reuse-or-create pattern as the chat tab. Here the delegate is set only on a newly
     * created instance.
     */
    private void initFilesFragment() {
        filesFragment = (FilesFragment) FragmentUtils.findFragmentById(
                getChildFragmentManager(), R.id.files_container);

        if (filesFragment == null) {
            filesFragment = FilesFragment.newInstance();
            filesFragment.setDelegate(this);

            FragmentUtils.addFragmentToContainer(getChildFragmentManager(), filesFragment,
                    getArguments(), "files_fragment", R.id.files_container);
        }
    }

    private void initTodoFragment() {
        todoFragment = (TodoFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.todo_container);
        if (todoFragment == null) {
            todoFragment = new TodoFragment();
            Log.i(TAG, "First time to init todo fragment");
            FragmentUtils.addFragmentWithArgs(getChildFragmentManager(), todoFragment, getArguments(), R.id.todo_container);
        }
        if (todoFragment.getTodoListFragment() == null) {
            retryHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            todoFragment.getTodoListFragment().setOnOpenTodoListener(this);
        }
    }

    /**
     * Same reuse-or-create pattern for the meet option tab. switchToTab may hide the result at
     * once.
     */
    private void initMeetOptionFragment() {
        meetOptionFragment = (MeetOptionFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.meet_container);
        if (meetOptionFragment == null) {
            meetOptionFragment = new MeetOptionFragment();

            Log.i(TAG, "First time to init meet option fragment");
            FragmentUtils.addFragmentToContainer(getChildFragmentManager(), meetOptionFragment,
                    getArguments(), "meet_option_fragment", R.id.meet_container);
        }
    }

    /**
     * The import menu's args are merged into this fragment's arguments, and upload handlers later
     * read REQUEST_FROM and BinderFolderVO from them. The old BinderFolderVO is removed first, so
     * a folder from an earlier files import is not reused for a chat import that carries none.
     * Each id then starts one action. Any id not listed goes to the app's file import provider.
     */
    @Override
    public void onImportAction(int id, View view, Bundle args) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }

        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(args);
        // Read once after the merge. It is null unless the merged arguments carry BinderFolderVO.
        Folder2 folder = getUploadFolder();

        if (9 == id) {
            openSelectBinderFragment();
        } else if (16 == id) {
            takePhoto();
        } else if (17 == id) {
            takeVideo();
        } else if (14 == id) {
            // The in-app picker is used only when app-in-container is off. Otherwise the system
            // image picker is used.
            pickPhotos(!com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (15 == id) {
            pickVideos();
        } else if (3 == id) {
            String uploadFrom = args.getString("REQUEST_FROM");

            // For example, the branded "Whiteboard" string, an underscore and the formatted
            // current date-time. The whiteboard size is the screen width and height from
            // getScreenSize.
            String whiteBoardFileName = BinderAppDelegate.getBrandedString(R.string.Whiteboard) + "_" + DateTimeUtils.formatCurrentDateTime(getActivity());
            int[] screenSize = UiUtils.getScreenSize(getActivity().getApplication());
            if (presenter != null) {
                // A chat request uploads with no folder, a files request uploads into the chosen
                // folder, and any other REQUEST_FROM does nothing.
                if ("CHAT".equals(uploadFrom)) {
                    presenter.uploadWhiteBoard(null, screenSize[0], screenSize[1], whiteBoardFileName);
                } else if ("FILES".equals(uploadFrom)) {
                    presenter.uploadWhiteBoard(folder, screenSize[0], screenSize[1], whiteBoardFileName);
                }
            }
        } else if (4 == id) {
            String uploadFrom = args.getString("REQUEST_FROM");
            if ("CHAT".equals(uploadFrom)) {
                WEditorFragment.launchCreateWebNote(getActivity(), getCallerFragment(), 300, null, binder);
            } else if ("FILES".equals(uploadFrom)) {
                WEditorFragment.launchCreateWebNote(getActivity(), getCallerFragment(), 300, folder, binder);
            }
        } else if (8 == id) {
            // Stores the binder and a fixed id for the agent login screen started on the next
            // line.
            DesktopManager.setBoard(binder);
            DesktopManager.setBoardId(145);
            UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(2), AgentLoginFragment.class.getName(), null);
        } else if (2 == id) {
            openLocalStorage();
        } else if (7 == id) {
            String uploadFrom = args.getString("REQUEST_FROM");
            if ("CHAT".equals(uploadFrom)) {
                WebClipFragment.launch(binder, null);
            } else if ("FILES".equals(uploadFrom)) {
                WebClipFragment.launch(binder, folder);
            }
        } else if (18 == id) {
            // If the presenter does not take over the more-files action, the app list screen opens
            // with the same REQUEST_FROM.
            if (!presenter.delegateMoreFiles(getActivity(), folder)) {
                Bundle customerArgs = new Bundle();
                customerArgs.putString("REQUEST_FROM", args.getString("REQUEST_FROM"));
                UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8), AppListFragment.class.getName(), customerArgs);
            }
        } else if (6 == id) {
            // A registered location callback takes precedence over the built-in map picker when a
            // binder is set.
            if (MeetUiSettings.getOnLocationClickedCallback() != null && binder != null) {
                MeetUiSettings.getOnLocationClickedCallback().onLocationClicked(binder.getBoardId(), null);
            } else {
                openLocation();
            }
        } else if (5 == id) {
            // Switches the chat input back to text mode. There is nothing to do if the chat tab
            // was never opened.
            if (chatFragment != null) {
                chatFragment.setTextMode();
            }
        } else {
            // Ids with no branch above are passed to the push factory's import provider together
            // with the app data folder path. When either object is missing, nothing happens.
            MainComponentProvider factory = BinderAppDelegate.getInstance().getPushFactory();
            if (factory != null) {
                ContactTabs provider = factory.getFileImportProvider();
                if (provider != null) {
                    Bundle customerArgs = new Bundle();
                    customerArgs.putString("downloads", BinderAppDelegate.getInstance().getAppDataFolderPath());

                    String uploadFrom = args.getString("REQUEST_FROM");
                    customerArgs.putString("REQUEST_FROM", uploadFrom);
                    customerArgs.putBoolean("flattened", false);

                    // Only a files request passes the target folder on. A chat request leaves it
                    // out.
                    if ("CHAT".equals(uploadFrom)) {
                    } else if ("FILES".equals(uploadFrom)) {
                        customerArgs.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    provider.openItem(getActivity(), id, customerArgs);
                }
            }
        }
    }

    /**
     * Returning to the fragment with the meet tab selected informs the meet callback again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedTab == 3) {
            onMeetTabSelected();
        }
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;

        if (selectedTab == 0) {
            if (chatFragment != null) {
                if (chatFragment.hideChatButtons()) {
                    handled = true;
                }
            }

            if (!handled) {
                handled = false;
            }
        }

        else if (selectedTab == 1) {
            if (filesFragment != null) {
                if (filesFragment.onBackPressed()) {
                    handled = true;
                }
            }

            if (!handled) {
                handled = false;
            }
        }

        Fragment detailFragment = FragmentUtils.findFragmentByTag(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (detailFragment != null && !detailFragment.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(getChildFragmentManager(), detailFragment, R.anim.push_bottom_out);
            handled = true;
        }

        return handled;
    }

    /**
     * Only RESULT_OK is processed. CameraResultHandler sees every such result, and for requests it
     * handles it calls back onResult with a processed media message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            CameraResultHandler.onActivityResult(getActivity(), this, requestCode, resultCode, data);

            switch (requestCode) {
                // The picked document is copied into the user's temp folder and uploaded from
                // there. For a content uri the display name is trimmed to its last path part, for
                // example "a/b/report.pdf" becomes "report.pdf". A file uri uses its last segment,
                // and a random UUID is used when neither yields a name.
                case 132: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String name = null;
                        if ("content".equals(uri.getScheme())) {
                            name = UriUtils.getFileName(uri, getContext().getContentResolver());
                            if (name != null && name.contains(File.separator)) {
                                String[] parts = name.split(File.separator);
                                name = parts[parts.length - 1];
                            }
                        } else if ("file".equals(uri.getScheme())) {
                            name = uri.getLastPathSegment();
                        }
                        if (name == null) {
                            Log.d(TAG, "use UUID as file name");
                            name = UUID.randomUUID().toString();
                        }

                        File dest = new File(SdkProvider.getInstance().getUserTmpFolder(), name);
                        FileUtils.copyUriToFile(getContext(), uri, dest);

                        Log.d(TAG, "pick file, uri=" + uri + ", name=" + dest.getName());
                        // The target folder is read from the current arguments, so a pick started
                        // from the files tab goes into the folder set by onImportAction.
                        presenter.uploadFile(getUploadFolder(), dest.getPath(), dest.getName());
                    }
                    break;
                }

                // The invite screen started by setBinderObject returns the chosen invitees here
                // for the presenter to invite.
                case 124:
                    if (resultCode == Activity.RESULT_OK && null != data) {
                        InviteesVO invitees = data.getParcelableExtra(InviteesVO.TAG);

                        if (presenter != null) {
                            presenter.inviteMembers(invitees);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Takes a View, so it can be bound as a click handler. It does nothing before the presenter
     * exists.
     */
    protected void startAudioCall(View view) {
        if (presenter != null) {
            presenter.startAudioCall();
        }
    }

    /**
     * When the permission check returns false, the number is kept, and the result under request
     * code 123 dials it later.
     */
    private void dialPhoneNumber(String phoneNumber) {
        if (!UiUtils.checkRecordAudioPermission(getActivity(),
                this, 123)) {
            pendingPhoneNumber = phoneNumber;
        } else {
            presenter.dialPhone(phoneNumber);
        }
    }

    /**
     * A registered settings callback replaces the built-in screens. Otherwise a conversation opens
     * the conversation_settings screen and any other binder the binder_settings screen. A null
     * binder does nothing.
     */
    protected void openBinderSettings() {
        if (binder != null) {
            if (MeetUiSettings.getOnBinderSettingsClickedCallback() != null) {
                MeetUiSettings.getOnBinderSettingsClickedCallback().onBinderSettingsClicked(binder.getBoardId());
            } else {
                Bundle args = BinderSettingsFragment.createArguments(binder);
                if (binder.isConversation()) {
                    UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ConversationSettingsFragment2.class.getName(), args, "conversation_settings");
                } else {
                    UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), ConversationSettingsFragment.class.getName(), args, "binder_settings");
                }
            }
        }
    }

    protected void openBinderSearch() {
        if (binder == null) {
            Log.w(TAG, "openBinderSearch: <mUserBinder> must not be null!");
        } else {
            // Search is given a Binder2 that carries only the board id.
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(binder.getBoardId());

            Navigator.navigateToBinderSearch(getActivity(), binderObject);
        }
    }

    /**
     * Closing from inside the detail view hides the overlay the same way the back button does. It
     * does nothing when the overlay is already hidden.
     */
    @Override
    public void onClose() {
        Fragment f = FragmentUtils.findFragmentByTag(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (f != null && !f.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(getChildFragmentManager(), f, R.anim.push_bottom_out);
        }
    }

    /**
     * The presenter may handle inviting itself. When it does not, a two-member conversation with
     * binder creation enabled opens invite type 1 with the existing members. Otherwise the screen
     * opens with type 10 for a conversation or 4 for a binder, restricts to org members when the
     * binder is restricted, and returns the invitees under request 124.
     */
    @Override
    public void setBinderObject(Binder2 binderObject) {
        if (!presenter.delegateInvite()) {
            if (binderObject.isConversation() && binderObject.getMembersCount() == 2
                    && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder)) {
                Bundle args = new Bundle();
                args.putInt("invite_type", 1);
                BinderObjectVO bovo = new BinderObjectVO();
                bovo.fromBinderObject(binderObject);
                args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(bovo));
                UiUtils2.startActivityWithArgs(getActivity(), Navigator.getActivityClass(3), args);
            } else {

                Bundle args = new Bundle();
                args.putInt("invite_type", (binderObject.isConversation() ? 10 : 4));
                args.putBoolean("org_member_only", binder != null && binder.isRestricted());

                UiUtils2.startActivityForResultFromFragment(getActivity(), this, 124, Navigator.getActivityClass(3), null, args);
            }
        }
    }

    /**
     * Orientation is locked so the activity is not recreated mid-capture. onPhotoTaken and
     * onVideoTaken unlock it.
     */
    private void takePhoto() {
        Log.d(TAG, "takePhoto()");

        UiUtils.lockOrientation(true, getActivity());
        CameraHelper.launchCamera(getCallerFragment(), 3);
    }

    private void takeVideo() {
        Log.d(TAG, "takeVideo()");

        UiUtils.lockOrientation(true, getActivity());
        CameraHelper.startVideoCapture(getCallerFragment(), 6);
    }

    /**
     * Both pickers are launched from the caller fragment, so results reach whichever fragment
     * handles the parent's activity results.
     */
    private void pickPhotos(boolean useBelrazoGallery) {
        Log.d(TAG, "pickPhotos()");

        if (useBelrazoGallery) {
            MediaUtils.pickImageWithPicker(getActivity(), getCallerFragment(), 7);
        } else {
            MediaUtils.pickImage(getCallerFragment(), 2);
        }
    }

    private void pickVideos() {
        Log.d(TAG, "pickVideos()");

        MediaUtils.pickVideo(getCallerFragment(), 5);
    }

    /**
     * Opens the binder selection screen.
     */
    private void openSelectBinderFragment() {
        if (binder != null) {
            Bundle bundle = new Bundle();
            bundle.putString("sourceBoardId", binder.getBoardId());
            bundle.putBoolean("show_files", true);
            bundle.putBoolean("show_create_binder", false);
            bundle.putBoolean("show_current_binder", false);
            bundle.putInt("action_id", 121);
            bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            bundle.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
            UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        }
    }

    /**
     * Files whose parent is missing or not at level 0 are ignored. Others open in the page viewer
     * for this binder.
     */
    @Override
    public void showFile(BinderFile file) {
        if (null == file || null == file.getParent() || file.getParent().getLevel() != 0) {
            return;
        }
        Binder2 binderObject = new Binder2();
        binderObject.setObjectId(binder.getBoardId());
        Navigator.navigateToPageView(getActivity(), binderObject, file);
    }

    /**
     * One listener is reused, so onUploadFinished can find this dialog by it. Cancelling
     * resets the listener to null.
     */
    @Override
    public void showImportingDialog() {
        if (importingDialogCallback == null) {
            importingDialogCallback = new MXAlertDialog.CancelListener() {
                @Override
                public void onCancel() {
                    importingDialogCallback = null;
                }
            };
        }
        MXAlertDialog.showMessage(getActivity(),
                getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                importingDialogCallback);
    }

    /**
     * The media callback that CameraResultHandler calls after processing a result.
     */
    @Override
    public void onResult(Message message) {
        handleUploadMessage(message);
    }

    /**
     * Only messages with what 1012 and non-null data are handled. arg1 picks the media kind and
     * how obj is cast: 4 a picked video, 5 a recorded video, 1 or 6 a photo, 2 a list of photos, 8
     * a location. Other arg1 values are dropped.
     */
    private void handleUploadMessage(Message message) {
        switch (message.what) {
            case 1012:
                Bundle data = message.getData();
                if (data != null) {
                    if (message.arg1 == 4) {
                        MediaProcessTask.MediaInfo clip = (MediaProcessTask.MediaInfo) message.obj;
                        onVideoPicked(clip);
                    } else if (message.arg1 == 5) {
                        MediaProcessTask.MediaInfo clip = (MediaProcessTask.MediaInfo) message.obj;
                        onVideoTaken(clip);
                    } else if (message.arg1 == 1 || message.arg1 == 6) {
                        MediaProcessTask.MediaRequest pic = (MediaProcessTask.MediaRequest) message.obj;
                        onPhotoTaken(pic);
                    } else if (message.arg1 == 2) {
                        List<MediaProcessTask.MediaRequest> pics = (List<MediaProcessTask.MediaRequest>) message.obj;
                        onPhotosPicked(pics);
                    } else if (message.arg1 == 8) {
                        MediaProcessTask.MediaRequest location = (MediaProcessTask.MediaRequest) message.obj;
                        onGeoLocationPicked(location);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only a files request supplies a target folder. A chat request uploads with null.
     */
    private void onVideoPicked(MediaProcessTask.MediaInfo clip) {
        if (clip != null) {
            Log.d(TAG, "onPickVideos() - succeed");

            String uploadFrom = getUploadFrom();
            Folder2 folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }

            // Content without a local path is copied into the app's folder first.
            if (TextUtils.isEmpty(clip.path) && clip.uri != null) {
                File pic = FileUtils.copyUriToFolder(getContext(), clip.uri, SdkProvider.getInstance().getUserTmpFolder());
                clip.path = pic.getAbsolutePath();
                clip.uri = null;
            }

            if (presenter != null) {
                presenter.uploadVideo(clip, folder);
            }
        }
    }

    /**
     * Orientation is unlocked before the null check, so a failed capture still releases the lock
     * set by takeVideo.
     */
    private void onVideoTaken(MediaProcessTask.MediaInfo clip) {
        UiUtils.lockOrientation(false, getActivity());

        if (clip != null) {
            Log.d(TAG, "onTakeVideo() succeed");

            String uploadFrom = getUploadFrom();
            Folder2 folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }

            // As with picked videos, a clip that has only a uri is first copied to a temp file and
            // then uploaded by path.
            if (TextUtils.isEmpty(clip.path) && clip.uri != null) {
                File pic = FileUtils.copyUriToFolder(getContext(), clip.uri, SdkProvider.getInstance().getUserTmpFolder());
                clip.path = pic.getAbsolutePath();
                clip.uri = null;
            }

            if (presenter != null) {
                presenter.uploadVideo(clip, folder);
            }
        }
    }

    /**
     * Unlocks the orientation locked by takePhoto, and uploads into the folder only for a files
     * request.
     */
    private void onPhotoTaken(MediaProcessTask.MediaRequest pic) {
        UiUtils.lockOrientation(false, getActivity());

        if (pic != null) {
            Log.d(TAG, "onTakePhoto() succeed");

            String uploadFrom = getUploadFrom();
            Folder2 folder = null;
            if ("FILES".equals(uploadFrom)) {
                folder = getUploadFolder();
            }

            if (presenter != null) {
                presenter.uploadPhoto(pic, folder);
            }
        }
    }

    private void onPhotosPicked(List<MediaProcessTask.MediaRequest> pics) {
        Log.d(TAG, "onPickPhotos()");

        //Check arguments
        if (null == pics) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        Folder2 folder = null;
        String uploadFrom = getUploadFrom();
        if ("FILES".equals(uploadFrom)) {
            folder = getUploadFolder();
        }

        // A single photo goes through the single-upload call. Any other size, including an empty
        // list, goes to the batch call.
        if (pics.size() == 1) {
            MediaProcessTask.MediaRequest pic = pics.get(0);
            if (presenter != null) {
                presenter.uploadPhoto(pic, folder);
            }
        } else {
            if (presenter != null) {
                presenter.uploadPhotos(pics, folder);
            }
        }
    }

    /**
     * REQUEST_FROM as last merged by onImportAction. It is null when there are no arguments or no
     * entry.
     */
    private String getUploadFrom() {
        return super.getArguments() == null ? null : super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Needs non-null arguments. It gives null when no BinderFolderVO entry exists.
     */
    private Folder2 getUploadFolder() {
        Folder2 folder = null;
        if (super.getArguments().containsKey("BinderFolderVO")) {
            BinderFolderVO binderFolderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            folder = binderFolderVO.toBinderFolder();
        }
        return folder;
    }

    @Override
    public void setBinderOptionsEnabled(boolean isVisble) {

    }

    public void onTodoClicked(Todo2 todo) {
        showTodoDetail(todo);
    }

    /**
     * Posts request 108 on the bus, tagged with the task and arg_start_from_tag 2, then shows the
     * overlay. It adds the detail fragment with a slide-in if none is found under the tag, and
     * otherwise shows the existing one. It always returns false.
     */
    public boolean showTodoDetail(Todo2 task) {
        TaggedRequest actionEvent = new TaggedRequest(108);
        actionEvent.setTag(task);

        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);

        BusProvider.getBus().post(actionEvent);

        // The container is made visible before the fragment animates in, so the enter animation
        // has room to draw.
        todoDetailsLayout.setVisibility(View.VISIBLE);

        Fragment f = FragmentUtils.findFragmentByTag(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (f == null) {
            FragmentUtils.addFragmentById(getChildFragmentManager(), todoDetailFragment, null, "todo_detail_fragment_tag", R.id.todo_details, R.anim.push_bottom_in);
        } else {
            FragmentUtils.showFragmentWithAnimation(getChildFragmentManager(), todoDetailFragment, R.anim.push_bottom_in);
        }
        return false;
    }

    /**
     * Opens the task's comments screen by id with the keyboard closed.
     */
    @Override
    public void onTodoUpdated(Todo2 todo) {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getItemId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        UiUtils2.startActivityWithFragmentName(getActivity(), Navigator.getActivityClass(8), TaskCommentsFragment.class.getName(), bundle);
    }

    @Override
    public void showTodo(Todo2 task) {
        // Tasks from another binder, or a missing task or binder, are logged and skipped.
        if (task == null || binder == null || !task.getBinderId().equals(binder.getBoardId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
        } else {
            showTodoDetail(task);
        }
    }

    @Override
    public void finishOnPhone() {
        // On tablets the activity stays open.
        if (UiUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    public int getCurrentTabIndex() {
        return getCurrentPageIndex();
    }

    /**
     * Returns -1 before the pager exists, which switchToTab treats as no change.
     */
    protected int getCurrentPageIndex() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /**
     * Defaults to tab 0 when there are no arguments or no target-view entry.
     */
    private int getTargetViewIndex() {
        return getArguments() != null ? getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0) : 0;
    }

    /**
     * Applies a new launch intent to an open fragment. The target tab defaults to 0 when missing.
     * A feed is posted as request 128 and a task is opened in the overlay. For chat,
     * extra_open_in_binder is copied into this fragment's arguments before openBinderFromArguments
     * reads them.
     */
    public void updateWithArgs(Bundle args) {
        if (args == null) {
            Log.e(TAG, "updateWithArgs extras is null");
        } else {
            int viewIndex = args.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
            switchToTab(viewIndex);

            BinderFeedVO feedVO = Parcels.unwrap(args.getParcelable("BinderFeedVO"));
            if (feedVO != null) {
                Feed feed = feedVO.toBinderFeed();
                TaggedRequest evt = new TaggedRequest(feed, 128);
                BusProvider.getBus().post(evt);
            }

            BinderTodoVO todoVO = Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (todoVO != null) {
                Todo2 todo = todoVO.toBinderTodo();
                if (todo != null) {
                    showTodoDetail(todo);
                }
            }

            if (chatFragment != null) {
                if (args.containsKey("extra_open_in_binder")) {
                    getArguments().putParcelable("extra_open_in_binder", args.getParcelable("extra_open_in_binder"));
                }
                chatFragment.openBinderFromArguments();
            }
        }
    }

    private void onGeoLocationPicked(MediaProcessTask.MediaRequest location) {
        Log.d(TAG, "onGeoLocation()");

        //Check arguments
        if (null == location) {
            Log.e(TAG, "Invalid parameters location=" + location);
            return;
        }

        // Like the photo and video handlers, a location is filed into the folder only for a files
        // request. Its default name comes from PageUtils.
        String uploadFrom = getUploadFrom();
        Folder2 folder = null;
        if ("FILES".equals(uploadFrom)) {
            folder = getUploadFolder();
        }

        String defaultName = PageUtils.getLocationName(location, getActivity());

        if (presenter != null) {
            presenter.uploadLocation(location, folder, defaultName);
        }
    }

    private void openLocation() {
        Log.d(TAG, "openLocation()");

        // Without fine location the permission is requested and the method returns. Request code
        // 111 calls it again once granted.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }

        UiUtils2.startActivityForResultFromFragmentWithTag(getActivity(), getCallerFragment(), 10, Navigator.getActivityClass(8), PlaceMapFragment.class.getName(), null, null);
    }

    /**
     * Does nothing unless a meet-tab callback is registered. The callback gets the board id, which
     * is null without a binder. The click listener is installed on a later pass of the message
     * loop, so tapping the meet button again while tab 3 is selected informs the callback again.
     */
    private void onMeetTabSelected() {
        if (MeetUiSettings.getMeetTabSelectedCallback() != null) {
            String binderId = null;
            if (binder != null) {
                binderId = binder.getBoardId();
            }
            MeetUiSettings.getMeetTabSelectedCallback().onMeetTabSelected(binderId, this);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    meetTab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedTab == 3) {
                                onMeetTabSelected();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Tells the meet callback that a tab other than meet is now selected. When tab 3 is selected
     * it stays silent, since onMeetTabSelected reports that case.
     */
    private void notifyMeetTabSelection() {
        if (MeetUiSettings.getMeetTabSelectedCallback() != null && selectedTab != 3) {
            String binderId = null;
            if (binder != null) {
                binderId = binder.getBoardId();
            }
            MeetUiSettings.getMeetTabSelectedCallback().onMeetTabChanged(binderId);
        }
    }

    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");

        // Without read access the permission is requested and the method returns. Request code 107
        // calls it again once granted.
        if (UiUtils.lacksPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");

            super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
            return;
        }

        // With app-in-container on, the system document picker is used and its result arrives
        // under request 132. Otherwise the in-app import screen opens with REQUEST_FROM, plus the
        // folder for a files request.
        if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, 132);
        } else {
            Bundle args = new Bundle();
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }

            String uploadFrom = bundle.getString("REQUEST_FROM");
            args.putString("REQUEST_FROM", uploadFrom);

            if ("CHAT".equals(uploadFrom)) {
            } else if ("FILES".equals(uploadFrom)) {
                args.putParcelable("BinderFolderVO", bundle.getParcelable("BinderFolderVO"));
            }
            UiUtils2.startActivityWithFragmentName(getActivity(),
                    Navigator.getActivityClass(8),
                    com.belrazo.binder.ui.fileimport.FileImportFragment.class.getName(),
                    args);
        }
    }

    @Override
    public void showChatTab() {
        // Checking the chat button goes through onCheckedChanged, so the pager and child fragments
        // follow.
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void hideOwnerDelegate() {

    }

    @Override
    public void showError(int errorCode, String message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void showOwnerDelegate() {
        UiUtils2.showLongToastRes(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void callMember(BinderMember member) {
        if (null == member) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }

        // A call starts only when the meet preconditions pass. Otherwise it ends silently.
        MeetError err = MeetManager.getInstance().checkMeetPreconditions(null);
        if (err == null) {
            Bundle args = new Bundle();
            User peer = new User(member);
            args.putParcelable("call_peer_user", peer);

            Navigator.navigateToAudioCall(getActivity(), null, args);
        }
    }

    /**
     * Opens the join-meet screen with the given invitees and this binder as context.
     */
    @Override
    public void showCallMembers(ArrayList<EntityVO> invitees) {
        Bundle args = new Bundle();
        args.putInt(JoinMeetFragment.ARG_MEET_TYPE, 1);
        args.putInt("arg_start_meet_from", 1);
        args.putParcelable("invitees", Parcels.wrap(invitees));
        UserBinderViewItem vo = new UserBinderViewItem();
        vo.fromUserBinder(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        UiUtils2.startActivityWithTag(getActivity(), Navigator.getActivityClass(8), JoinMeetFragment.class.getName(), args, JoinMeetFragment.TAG);
    }

    /**
     * When nested, the parent fragment is used, so camera and picker results are delivered to the
     * fragment that receives the activity's results.
     */
    private Fragment getCallerFragment() {
        Fragment callee = this;
        Fragment parent = getParentFragment();
        if (parent != null) {
            callee = parent;
        }
        return callee;
    }

    /**
     * Scrolls chat to the feed when the chat tab exists. Otherwise the id is kept and handed to
     * the chat fragment's arguments when it is created.
     */
    public void showFeed(String feedId) {
        if (chatFragment != null) {
            Feed feed = new Feed();
            feed.setItemId(feedId);
            feed.setObjectId(binder.getBoardId());

            chatFragment.scrollToFeed(feed);
        } else {
            pendingFeedId = feedId;
        }
    }

    public void scheduleMeet() {
        if (presenter != null) {
            presenter.scheduleMeet();
        }
    }

    /**
     * Each member becomes a MemberVO with only its object and item ids. The schedule screen gets
     * them as invitees, with this binder's title as the topic and invitations turned off.
     */
    @Override
    public void showMeetSchedule(List<BinderMember> members) {

        if (binder != null) {
            ArrayList<EntityVO> invitees = new ArrayList<>();
            for (BinderMember m : members) {
                MemberVO binderMemberVO = new MemberVO();
                binderMemberVO.setObjectId(m.getObjectId());
                binderMemberVO.setItemId(m.getItemId());

                invitees.add(binderMemberVO);
            }

            Bundle args = new Bundle();
            args.putInt("schedule_type", 1);
            args.putString("original_binder_id", binder.getBoardId());
            args.putBoolean("invitation_feature_enabled", false);
            args.putParcelable("invitees", Parcels.wrap(invitees));
            UserBinderViewItem vo = new UserBinderViewItem();
            vo.fromUserBinder(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
            args.putString("input_topic", BinderUiUtils.getUserBinderTitle(binder));
            UiUtils2.startActivityWithFragmentClass(getActivity(), Navigator.getActivityClass(8), MeetScheduleFragment.class, args);
        }
    }

    /**
     * A config with tabs disabled overrides a request to enable swiping, while disabling is always
     * allowed.
     */
    @Override
    public void setSwipeEnabled(boolean isEnable) {
        if (isEnable && chatSessionConfig != null && !chatSessionConfig.isTabsEnabled()) {
            isEnable = false;
        }
        if (viewPager != null) {
            viewPager.setScrollEnable(isEnable);
        }
    }

    @Override
    public void refreshBinder() {

    }

    @Override
    public void updateCover(String path) {

    }

    @Override
    public void setCallButtonEnabled(boolean enable) {

    }

    /**
     * Dismisses only the dialog shown by showImportingDialog, and does nothing once that dialog was
     * cancelled.
     */
    @Override
    public void onUploadFinished() {
        // Dismisses the dialog by the listener shown with it. After a cancel the listener is null,
        // so there is nothing to dismiss.
        if (importingDialogCallback != null) {
            MXAlertDialog.dismissAlertByListener(importingDialogCallback);
        }
    }

    @Override
    public void closeBinder() {
        // Same rule as finishOnPhone. On tablets the activity stays open.
        if (UiUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void updateMemberCount(int count) {

    }

    /**
     * Pages are containers already present in the fragment layout. instantiateItem returns them
     * without adding them to the pager, and destroyItem leaves them in place, which keeps child
     * fragments attached.
     */
    private static class TabPagerAdapter extends PagerAdapter {
        private List<View> views;

        public TabPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Returns null for a null or empty list. Otherwise position must be within the list, or
         * get throws.
         */
        public View getViewAt(int position) {
            return (views != null && !views.isEmpty()) ? views.get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Do nothing
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check is enough because each page object is the view itself.
            return view == object;
        }
    }
}
