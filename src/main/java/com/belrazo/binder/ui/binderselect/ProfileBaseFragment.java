/*
 * Shows one contact's profile: avatar, name, organization and title, email, phone rows, shared
 * binders, and buttons to message, meet or call. onCreate rebuilds the contact from the vo
 * argument and binds it into an InvitePresenter. onViewCreated looks up the views and then
 * attaches this fragment to the presenter, and the InviteView callbacks such as showContact,
 * showBinders and startAudioCall fill or act on the screen. Phone taps lead either to an in-app
 * call through makeCall or to a system call through dialPhone. Either one may stop to ask for a
 * runtime permission and resume in onRequestPermissionsResult.
 */
package com.belrazo.binder.ui.binderselect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

/**
 * Subclasses adjust behaviour through showRemoveButton, toContact, provideActionBar and
 * finishActivity. presenter and binderAdapter are protected so subclasses can reach them.
 */
public abstract class ProfileBaseFragment extends BaseFragment2 implements
        View.OnClickListener, ActionBarProvider, InviteView {

    /**
     * Set in onCreate and nulled in onDestroy. Each use in this class and in
     * ContactProfileFragment checks it for null first.
     */
    protected ProfilePresenter presenter;
    /**
     * Built in onCreate. showBinders fills it, and refreshBinderList inflates its rows into
     * binderContainer one by one instead of handing the adapter to a list view.
     */
    protected BinderListAdapter binderAdapter;

    private LinearLayout binderContainer;
    private View.OnClickListener binderClickListener;
    private TextView removeFromContactsView;
    private View sharedBinderTitle;
    private TextView nameView;
    private TextView emailView;
    private TextView statusView;
    private TextView phoneView;
    private TextView workPhoneView;
    private TextView extPhoneView;
    private View contactActionLayout;
    private MXAvatarImageView avatarView;

    private FancyButton messageButton;
    private TextView messageLabel;
    private FancyButton meetButton;
    private TextView meetLabel;
    private FancyButton callButton;
    private TextView callLabel;

    private View callContainer;
    private View chatContainer;
    private View meetContainer;

    /**
     * Null when there are no arguments or no vo. It holds only the object id and item id copied
     * from the vo.
     */
    private Contact mUserObject;
    private View phoneHolder;
    private View workPhoneHolder;
    private View extPhoneHolder;
    private View emailHolder;

    /**
     * Request code for the record-audio prompt raised by makeCall. A grant resumes the parked
     * call. Code 114 is the CALL_PHONE prompt raised by dialPhone.
     */
    private static final int REQUEST_PERMISSIONS_RECORD_AUDIO_CALL = 104;
    /**
     * Call target parked by makeCall while the record-audio permission is pending. A grant replays
     * it and clears both fields. A denial leaves them as they were.
     */
    private String pendingPhoneNumber;
    private Contact pendingPeer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EntityVO contactVO = null;
        if (getArguments() != null) {
            // Unwrap the contact vo from the arguments
            contactVO = Parcels.unwrap(getArguments().getParcelable("vo"));
        }
        // Convert to contact
        mUserObject = toContact(contactVO);

        // Create presenter
        presenter = new InvitePresenter();
        // Bind model
        presenter.bindModel(mUserObject);

        // Calls the overridable showRemoveButton, so a subclass decides from its own arguments
        // here, before any view exists.
        binderAdapter = new BinderListAdapter(getContext(), showRemoveButton());
    }

    /**
     * A null vo yields a null contact. Otherwise the new Contact carries only the vo's object id
     * and item id.
     */
    protected Contact toContact(EntityVO contactVO) {
        return contactVO != null ? new Contact(contactVO.getObjectId(), contactVO.getItemId()) : null;
    }

    /**
     * The base screen offers no remove action. The same value is passed to BinderListAdapter in
     * onCreate.
     */
    protected boolean showRemoveButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to
        // container. The inherited rootView field is what onViewCreated searches.
        rootView = inflater.inflate(R.layout.fragment_member_profile, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callContainer = rootView.findViewById(R.id.call_container);
        chatContainer = rootView.findViewById(R.id.chat_container);
        meetContainer = rootView.findViewById(R.id.meet_container);

        avatarView = (MXAvatarImageView) rootView.findViewById(R.id.iv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        statusView = (TextView) rootView.findViewById(R.id.tv_status);

        emailView = (TextView) rootView.findViewById(R.id.tv_email);

        // If there is an email app installed, do this so that people know it's clickable.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // The address is never opened. It only tests whether some activity can resolve a mailto
        // VIEW intent.
        emailIntent.setData(Uri.parse("mailto:xxxxxxxxxx@xxxxxxx.xxx"));
        boolean canSendEmail = UiUtils2.canResolveIntent(getActivity(), emailIntent);
        if (canSendEmail) {
            emailView.setLinksClickable(true);
            emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            emailView.setLinksClickable(false);
        }
        emailHolder = rootView.findViewById(R.id.email_holder);
        phoneHolder = rootView.findViewById(R.id.phone_holder);
        // Each phone row takes a tap to call and a long press that opens a one-item Copy menu. The
        // menu ids 101, 102 and 103 are mapped back to the matching text view in
        // onContextItemSelected.
        phoneHolder.setOnClickListener(this);
        registerCopyMenu(phoneHolder, 101);

        workPhoneHolder = rootView.findViewById(R.id.work_phone_holder);
        workPhoneHolder.setOnClickListener(this);
        registerCopyMenu(workPhoneHolder, 102);

        extPhoneHolder = rootView.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setOnClickListener(this);
        registerCopyMenu(extPhoneHolder, 103);

        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        workPhoneView = (TextView) rootView.findViewById(R.id.tv_work_phone);
        extPhoneView = (TextView) rootView.findViewById(R.id.tv_ext_phone);

        binderContainer = (LinearLayout) rootView.findViewById(R.id.binder_container);
        removeFromContactsView = (TextView) rootView.findViewById(R.id.tv_remove_from_contacts);
        // Hidden by default. ContactProfileFragment shows it after this method returns.
        removeFromContactsView.setVisibility(View.GONE);
        sharedBinderTitle = rootView.findViewById(R.id.shared_binder_title);
        // Must run before showBinders adds rows, because addBinderView gives each row this
        // listener.
        initBinderClickListener();

        // call chat meet actionbar with fancy buttons
        callButton = (FancyButton) rootView.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);
        callLabel = (TextView) rootView.findViewById(R.id.tv_call);
        callLabel.setTextColor(BinderAppDelegate.getColor(R.color.fab_green));

        messageButton = (FancyButton) rootView.findViewById(R.id.btn_message);
        messageButton.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        messageButton.setOnClickListener(this);
        messageLabel = (TextView) rootView.findViewById(R.id.tv_message);
        messageLabel.setTextColor(BrandingManager.getInstance().getBrandingColor());

        meetButton = (FancyButton) rootView.findViewById(R.id.btn_meet);
        meetButton.setBackgroundColor(BrandingManager.getInstance().getMeetColor());
        meetButton.setOnClickListener(this);
        meetLabel = (TextView) rootView.findViewById(R.id.tv_meet);
        meetLabel.setTextColor(BrandingManager.getInstance().getMeetColor());

        contactActionLayout = rootView.findViewById(R.id.contact_profile_action_layout);

        // Your own profile gets no message, call or meet area. A null contact leaves the area
        // visible.
        if (mUserObject != null && mUserObject.isMyself()) {
            contactActionLayout.setVisibility(View.GONE);
        }
        // Attached last so presenter callbacks such as showContact find every view bound.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                ClipboardUtils.copyToClipboard(getContext(), phoneView.getText());
                return false;
            case 102:
                ClipboardUtils.copyToClipboard(getContext(), workPhoneView.getText());
                return false;
            case 103:
                ClipboardUtils.copyToClipboard(getContext(), extPhoneView.getText());
                return false;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only detached here. The presenter lives until onDestroy, so it outlasts a view being
        // torn down and rebuilt and is attached again in onViewCreated.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The null checks in onClick, requestCall and ContactProfileFragment.onPositive depend
            // on this field being nulled after destroy.
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.setLeftBackText(R.string.Back);
                actionbar.hideRight();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // One listener serves the action-bar buttons, the three action buttons and the three phone
        // rows, told apart by view id. The three action-bar ids all close the screen through
        // finishActivity, which a subclass may override.
        int viewId = v.getId();
        if (R.id.btn_left_image == viewId) {
            finishActivity();
        } else if (R.id.btn_right_text == viewId) {
            finishActivity();
        } else if (R.id.btn_left_text == viewId) {
            finishActivity();
        } else if (R.id.btn_message == viewId) {
            // A user-profile chat listener registered on ChatClientImpl takes over the message
            // button when present. Only without it does the presenter start a chat. The meet
            // button below follows the same rule and calls startCall(false).
            if (ChatClientImpl.getInstance().getUserProfileChatActionListener() != null) {
                ChatClientImpl.getInstance().getUserProfileChatActionListener().onAction(messageButton,
                        new ChatClient.UserProfileData(mUserObject.getUniqueId(), mUserObject.getGroupId()));
            } else if (presenter != null) {
                presenter.startChat();
            }
        } else if (R.id.btn_meet == viewId) {
            if (ChatClientImpl.getInstance().getUserProfileMeetActionListener() != null) {
                ChatClientImpl.getInstance().getUserProfileMeetActionListener().onAction(meetButton,
                        new ChatClient.UserProfileData(mUserObject.getUniqueId(), mUserObject.getGroupId()));
            } else if (presenter != null) {
                presenter.startCall(false);
            }
        } else if (R.id.phone_holder == viewId) {
            // Tapping your own mobile row does nothing. Otherwise startSipCall decides between an
            // in-app call and a system call.
            if (mUserObject != null && !mUserObject.isMyself()) {
                startSipCall();
            }
        } else if (R.id.btn_call == viewId) {
            onCallClicked(v);
        } else if (R.id.work_phone_holder == viewId) {
            if (mUserObject != null && !mUserObject.isMyself()) {
                // When CallManager allows an in-app call to this contact, the number goes to
                // makeCall with the contact as peer. Otherwise dialPhone places a system call.
                // This row does not check the SIP setting that the mobile row checks.
                if (CallManager.getInstance().canCallContact(mUserObject)) {
                    makeCall(mUserObject, mUserObject.getWorkPhoneNumber());
                } else {
                    dialPhone(mUserObject.getWorkPhoneNumber());
                }
            }
        } else if (R.id.ext_phone_holder == viewId) {
            if (mUserObject != null && !mUserObject.isMyself()) {
                if (CallManager.getInstance().canCallContact(mUserObject)) {
                    makeCall(mUserObject, mUserObject.getExtensionPhoneNumber());
                } else {
                    dialPhone(mUserObject.getExtensionPhoneNumber());
                }
            }
        }
    }

    /**
     * Logs a warning and returns when no contact was supplied. Otherwise requestCall asks the
     * presenter for startCall(true).
     */
    private void onCallClicked(View v) {
        if (mUserObject == null) {
            Log.w("member_profile_fragment", "clickOnCall: mUserObject is null!");
            return;
        }
        requestCall();
    }

    private void requestCall() {
        if (presenter != null) {
            presenter.startCall(true);
        }
    }

    /**
     * Does nothing until onViewCreated has bound the view.
     */
    public void setRemoveButtonVisibility(int visibility) {
        if (removeFromContactsView != null) {
            removeFromContactsView.setVisibility(visibility);
        }
    }

    /**
     * A null listener is ignored and does not clear an existing one.
     */
    public void setRemoveClickListener(View.OnClickListener listener) {
        if (removeFromContactsView != null && listener != null) {
            removeFromContactsView.setOnClickListener(listener);
        }
    }

    /**
     * A disabled contact gets all three action buttons disabled and grey labels. For any other
     * contact only Call depends on the data. For example, an empty userId2 disables Call and greys
     * its label, and Message and Meet are left as this branch found them.
     */
    @Override
    public void showContact(Contact user) {

        loadAvatar(user);
        setNameText(NameUtils.getUserName(user), user.isDisabled());
        setStatusText(user.getGroupName(), user.getTitle());
        setMyselfVisibility(user.isMyself());

        // disable meet, chat and call for a disabled user
        if (user.isDisabled()) {
            messageButton.setEnabled(false);
            callButton.setEnabled(false);
            meetButton.setEnabled(false);
            messageLabel.setTextColor(BinderAppDelegate.getColor(R.color.mxCommon5));
            meetLabel.setTextColor(BinderAppDelegate.getColor(R.color.mxCommon5));
            callLabel.setTextColor(BinderAppDelegate.getColor(R.color.mxCommon5));
        } else {
            boolean enabled = !TextUtils.isEmpty(user.getUserId2());
            if (callButton != null) {
                callButton.setEnabled(enabled);
            }

            if (callLabel != null) {
                callLabel.setTextColor(BinderAppDelegate.getColor(enabled ? R.color.fab_green : R.color.mxCommon5));
            }
        }

        // Each setter hides its whole row when the value is empty instead of showing a blank
        // field.
        setEmail(user.getEmail());
        setPhone(user.getPhoneNumber());
        setWorkPhone(user.getWorkPhoneNumber());
        // The extension row shows only when the contact's group id equals the profile name and the
        // profile has SIP configured. Otherwise it stays hidden even when a number exists.
        if (!TextUtils.isEmpty(user.getGroupId()) && TextUtils.equals(user.getGroupId(), MyProfileInteractorImpl.getInstance().getName()) && MyProfileInteractorImpl.getInstance().isSipConfigured()) {
            setExtPhone(user.getExtensionPhoneNumber());
        } else if (extPhoneHolder != null) {
            extPhoneHolder.setVisibility(View.GONE);
        }

        // The avatar's online indicator shows only for an owner, and only when FeatureChecks
        // allows meet collaboration.
        boolean showMeetOnline = user.isOwner() && FeatureChecks.isMeetCollaborationAllowed();
        setOnlineStatus(showMeetOnline);
        setContactType(user.getMemberType());
    }

    /**
     * Closes the screen through finishActivity, which ReadOnlyProfileFragment overrides with an
     * empty body.
     */
    @Override
    public void onContactRemoved() {
        finishActivity();
    }

    @Override
    public void setAccountVerified(boolean verified) {
        setVerifiedVisible(verified);
    }

    /**
     * The error code is ignored. The result is the same as setAccountVerified(true).
     */
    @Override
    public void showError(int errCode) {
        setVerifiedVisible(true);
    }

    /**
     * At most five binders show at first. With more than five, the VIEW_ALL sentinel is appended
     * to the adapter as an extra last row. For example, 8 binders give an adapter count of 9, and
     * refreshBinderList(5) draws rows 0 to 4 and then row 8, the View All row. A null or empty
     * list only hides the section title.
     */
    @Override
    public void showBinders(List<Userboard> binders) {
        if(binders != null && !binders.isEmpty()) {
            if (sharedBinderTitle != null) {
                sharedBinderTitle.setVisibility(View.VISIBLE);
            }

            int shownBinders = 5;
            if(binderAdapter != null) {
                binderAdapter.setBinders(binders);
                if (binders.size() > shownBinders) {
                    binderAdapter.add(BinderListAdapter.VIEW_ALL);
                }
            }

            refreshBinderList(binders.size() <= shownBinders?binders.size():shownBinders);
        } else {
            if (sharedBinderTitle != null) {
                sharedBinderTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the container and draws the first num adapter rows. If more than one row lies past
     * them, it also draws the last row. After View All is tapped num is count - 1, so every binder
     * is drawn and the View All row is not, because count - 1 < count - 1 is false.
     */
    private void refreshBinderList(int num) {
        if (binderAdapter == null || binderContainer == null) {
            return;
        }


        binderContainer.removeAllViews();
        int count = binderAdapter.getCount();
        for (int i = 0; i < num; i++) {
            addBinderView(i);
        }

        if (num < count - 1) {
            addBinderView(count - 1);
        }
    }

    private void addBinderView(int idx) {
        if (binderAdapter == null) {
            return;
        }

        int count = binderAdapter.getCount();
        // Out-of-range indexes are skipped, so a num larger than the adapter count draws only the
        // rows that exist.
        if (idx < 0 || idx >= count) {
            return;
        }

        // No convertView is passed, so every row is a new view. The click listener expects the
        // row's tag to hold a BinderListAdapter.ViewHolder.
        View view = binderAdapter.getView(idx, null, binderContainer);
        view.setOnClickListener(binderClickListener);
        binderContainer.addView(view, binderContainer.getChildCount());
    }

    private void initBinderClickListener() {
        // The VIEW_ALL row is matched by identity and expands the list in place. A binder with a
        // non-empty board id opens its chat through the SDK's open-chat listener if one is set.
        // Otherwise it goes through the MeetUiSettings bundle callback, after which the activity
        // is finished. With neither listener set, the tap does nothing.
        binderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binderAdapter == null) {
                    return;
                }

                BinderListAdapter.ViewHolder holder = (BinderListAdapter.ViewHolder) v.getTag();
                Userboard binder = holder.binder;
                if (binder instanceof Userboard) {
                    if (binder == BinderListAdapter.VIEW_ALL) {
                        refreshBinderList(binderAdapter.getCount() - 1);
                    } else if (!TextUtils.isEmpty(binder.getBoardId())) {
                        if (ChatClientImpl.getInstance().getOpenChatActionListener() != null) {
                            ChatClientImpl.getInstance().getOpenChatActionListener().onAction(v,
                                    DataMapper.mapUserBinderToChat(binder));
                        } else if (MeetUiSettings.getOpenChatEventListener() != null) {
                            Bundle bundle = new Bundle();
                            // The open-chat callback receives the board id along with this bundle,
                            // which holds target view 0 and the wrapped UserBinderViewItem.
                            bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                            UserBinderViewItem viewItem = new UserBinderViewItem();
                            viewItem.fromUserBinder(binder);
                            bundle.putParcelable("UserBinderVO", Parcels.wrap(viewItem));
                            MeetUiSettings.getOpenChatEventListener().onBundleCallback(binder.getBoardId(), bundle);

                            UiUtils2.finishWithTransition(getActivity());
                        }
                    }
                }
            }
        };

    }


    /**
     * An empty grantResults, which Android delivers when a request is interrupted, counts as a
     * denial. A record-audio grant replays the parked makeCall only when a number was parked. A
     * CALL_PHONE grant reruns startSipCall, which uses the contact's mobile number whichever row
     * raised the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_RECORD_AUDIO_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!TextUtils.isEmpty(pendingPhoneNumber)) {
                        makeCall(pendingPeer, pendingPhoneNumber);
                        pendingPhoneNumber = null;
                        pendingPeer = null;
                    }
                }
                break;
            }
            case 114: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSipCall();
                }
                break;
            }
        }
    }

    //////////////////////////////////////
    // Private methods
    /////////////////////////////////////
    private void setMyselfVisibility(boolean isMyself) {
        // Only the call and chat containers follow isMyself. The meet container keeps its layout
        // visibility.
        callContainer.setVisibility(isMyself ? View.GONE : View.VISIBLE);
        chatContainer.setVisibility(!isMyself ? View.VISIBLE : View.GONE);
    }

    private void startSipCall() {
        // A profile with SIP configured makes an in-app call with no peer. Otherwise the number is dialed
        // through the system.
        if (MyProfileInteractorImpl.getInstance().isSipConfigured())
            makeCall(null, mUserObject.getPhoneNumber());
        else {
            Log.w("member_profile_fragment", "onMakeAPhoneCall: SIP disabled!");
            dialPhone(mUserObject.getPhoneNumber());
        }
    }

    /**
     * onClick's action-bar branches and onContactRemoved close the screen through this hook. The
     * binder-row handler finishes the activity directly instead.
     */
    protected void finishActivity() {
        UiUtils2.finishWithTransition(getActivity());
    }

    /**
     * A null contact clears both the picture and the initials. An empty picture4x URL falls back
     * to the initials alone.
     */
    private void loadAvatar(Contact user) {
        if (avatarView != null) {
            if (user == null) {
                avatarView.setAvatarOrInitial(null, null);
                return;
            }
            String picture4x = user.getPicture4x();
            if (TextUtils.isEmpty(picture4x)) {
                avatarView.setAvatarOrInitial(null, NameUtils.getNameInitials(user));
            } else {
                avatarView.setAvatarOrInitial(picture4x, NameUtils.getNameInitials(user));
            }
        }
    }

    private void setVerifiedVisible(boolean bShow) {
    }

    /**
     * A disabled contact's name is greyed and placed into the disabled string resource.
     */
    private void setNameText(String name, boolean isDisabled) {
        if (nameView != null) {
            if (isDisabled) {
                nameView.setTextColor(BinderAppDelegate.getColor(R.color.mxCommon5));
                nameView.setText(getResources().getString(R.string.disabled, name));
            } else {
                nameView.setText(name);
            }
        }
    }

    /**
     * Joins organization and title with " | " when both exist, shows whichever one exists
     * otherwise, and hides the view when both are empty. For example, org "Sales" with an empty
     * title shows "Sales".
     */
    private void setStatusText(String org, String title) {
        if (statusView != null) {
            if (TextUtils.isEmpty(org) && TextUtils.isEmpty(title)) {
                statusView.setVisibility(View.GONE);
            } else {
                String status;
                if (!TextUtils.isEmpty(org) && !TextUtils.isEmpty(title)) {
                    status = String.format("%s | %s", org, title);
                } else if (!TextUtils.isEmpty(org)) {
                    status = String.format("%s", org);
                } else {
                    status = String.format("%s", title);
                }
                statusView.setText(status);
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setEmail(String email) {
        if (emailHolder != null) {
            if (TextUtils.isEmpty(email)) {
                emailHolder.setVisibility(View.GONE);
            } else {
                emailHolder.setVisibility(View.VISIBLE);
                emailView.setText(email);
            }
        }
    }

    private void setPhone(String phone) {
        if (phoneHolder != null) {
            if (TextUtils.isEmpty(phone)) {
                phoneHolder.setVisibility(View.GONE);
            } else {
                phoneHolder.setVisibility(View.VISIBLE);
                phoneView.setText(phone);
            }
        }
    }

    private void setWorkPhone(String phone) {
        if (workPhoneHolder != null) {
            if (TextUtils.isEmpty(phone)) {
                workPhoneHolder.setVisibility(View.GONE);
            } else {
                workPhoneHolder.setVisibility(View.VISIBLE);
                workPhoneView.setText(phone);
            }
        }
    }

    /**
     * Reached only when showContact's group-id and SIP checks pass. Otherwise the row is hidden
     * there.
     */
    private void setExtPhone(String extPhone) {
        if (extPhoneHolder != null) {
            if (TextUtils.isEmpty(extPhone)) {
                extPhoneHolder.setVisibility(View.GONE);
            } else {
                extPhoneHolder.setVisibility(View.VISIBLE);
                extPhoneView.setText(extPhone);
            }
        }
    }

    private void setContactType(int type) {
    }

    /**
     * Shows or hides the avatar's indicator from the owner-and-collaboration result computed in
     * showContact.
     */
    private void setOnlineStatus(boolean online) {
        if (avatarView != null) {
            avatarView.setIndicatorVisible(online);
        }
    }

    /////////////////////////////////
    // InviteView
    /////////////////////////////////
    @Override
    public void showInvitees(InviteesVO inviteesVO, Contact user) {
        // Opens a new private chat screen for the given invitees.
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    @Override
    public void startAudioCall(Contact peer) {
        // A non-null peer starts an audio call, with the peer passed as call_peer_user, but only
        // when the meet preconditions pass. A null peer opens live meet with no precondition
        // check.
        if (peer != null) {
            MeetError err = MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.CancelListener) null);
            if (err == null) {
                Bundle extras = new Bundle();
                extras.putParcelable("call_peer_user", new User(peer));
                Navigator.navigateToAudioCall(getContext(), (Meet) null, extras);
            }
        } else {
            Navigator.navigateToLiveMeet(getContext(), (Bundle) null);
        }
    }

    //////////////////////////////////////
    // Call methods
    ///////////////////////////////////////
    private void makeCall(Contact peer, String number) {
        // Meet preconditions are checked before the record-audio permission. A failed precondition
        // drops the call with nothing parked. When checkRecordAudioPermission returns false, the
        // peer and number are parked for onRequestPermissionsResult. A null peer, as startSipCall
        // passes, sends only call_peer_number.
        MeetError error = MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.CancelListener) null);
        if (error == null) {
            if (!UiUtils.checkRecordAudioPermission(getActivity(), this, REQUEST_PERMISSIONS_RECORD_AUDIO_CALL)) {
                pendingPeer = peer;
                pendingPhoneNumber = number;
                return;
            }
            Log.i("member_profile_fragment", "makeCall(), peer={}, number={}", peer, number);
            Bundle extras = new Bundle();
            if (peer != null) {
                extras.putParcelable("call_peer_user", new User(peer));
            }
            extras.putString("call_peer_number", number);
            Navigator.navigateToUCCall(getContext(), (Call) null, extras);
        }
    }

    //////////////////////////////////////
    // Private methods
    ///////////////////////////////////////
    private void dialPhone(String number) {
        // ACTION_CALL places the call at once instead of opening the dialer, so CALL_PHONE must
        // already be granted. Without it, a request with code 114 is made and the number is not
        // remembered.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+number.trim()));
            startActivity(intent);
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 114);
        }
    }

    /**
     * Adds a one-item Copy menu whose item id is menuId, in group 0 at order 0.
     */
    private void registerCopyMenu(View target, final int menuId) {
        target.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(0, menuId, 0, R.string.Copy);
            }
        });
    }
}
