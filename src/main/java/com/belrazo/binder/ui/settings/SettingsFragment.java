package com.belrazo.binder.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.state.FragmentStateHelper;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.adapter.SearchableMenuAdapter;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.contacts2.IntentProvider;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Settings
 */
public class SettingsFragment extends BaseSupportFragment implements View.OnClickListener, ActionBarProvider, SettingsView {
    private final static String TAG = SettingsFragment.class.getSimpleName();
    private SettingsPresenter presenter;

    /**
     * Filled by the create*Item methods during onViewCreated; it is nulled in onDestroy, so
     * setAccountType then skips its notify.
     */
    private SearchableMenuAdapter adapter;

    private View profileHeaderView;

    /**
     * Filled only by showUserProfile; the email and phone views come from contactItemsView rather
     * than contentView, because those rows sit in the list header.
     */
    private MXAvatarImageView avatarView;
    private TextView nameView;
    private TextView orgTextView;
    private TextView emailView;
    private View phoneHolder;
    private TextView phoneView;
    private View workPhoneHolder;
    private TextView workPhoneView;
    private View extPhoneHolder;
    private TextView extPhoneView;

    private View copyrightView;

    /**
     * Set only when the owner's email is unverified at view creation, so removeResendConfirmation
     * must allow it to be null.
     */
    private View resendConfirmationView;

    private View contactItemsView;

    /**
     * Vertical header container holding the optional resend row followed by the contact items.
     */
    private LinearLayout listContainer;

    private MenuItem2 vibrateItem;
    private MenuItem2 categoriesItem;
    /**
     * Null when the plan row is not created; setAccountType then only notifies the adapter.
     */
    private MenuItem2 accountTypeItem;

    /**
     * Used only as a gate for the review action; launchReviewOnMarket fetches its own provider.
     */
    private IntentProvider appStoreService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);
        presenter = new SettingsPresenterImpl();
        // bindModel must run before attachView, because attachView reads the interactor that
        // bindModel sets.
        presenter.bindModel(null);

        MainComponentProvider factory = BinderAppDelegate.getInstance().getPushFactory();

        // With no push factory, appStoreService stays null and tapping the review row does
        // nothing.
        if (factory != null) {
            appStoreService = factory.getAppStoreIntentProvider();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        copyrightView = inflater.inflate(R.layout.row_copyright, null);
        contactItemsView = inflater.inflate(R.layout.layout_contact_items, null);
        contentView = inflater.inflate(R.layout.fragment_settings, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileHeaderView = contentView.findViewById(R.id.layout_my_profile_header);
        profileHeaderView.setOnClickListener(this);

        avatarView = (MXAvatarImageView) contentView.findViewById(R.id.iv_avatar);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        orgTextView = (TextView) contentView.findViewById(R.id.tv_org);
        emailView = (TextView) contactItemsView.findViewById(R.id.tv_email);
        phoneHolder = contactItemsView.findViewById(R.id.phone_holder);
        // Each phone holder gets its own context-menu id (101, 102, 103), which
        // onContextItemSelected maps back to the matching TextView.
        addCopyContextMenu(phoneHolder, 101);
        phoneView = (TextView) contactItemsView.findViewById(R.id.tv_phone);
        workPhoneHolder = contactItemsView.findViewById(R.id.work_phone_holder);
        // The work and extension rows start hidden; showUserProfile shows them only when the user
        // has such a number.
        workPhoneHolder.setVisibility(View.GONE);
        addCopyContextMenu(workPhoneHolder, 102);
        workPhoneView = (TextView) contactItemsView.findViewById(R.id.tv_work_phone);
        extPhoneHolder = contactItemsView.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setVisibility(View.GONE);
        addCopyContextMenu(extPhoneHolder, 103);
        extPhoneView = (TextView) contactItemsView.findViewById(R.id.tv_ext_phone);
        TextView version = (TextView) copyrightView.findViewById(R.id.tv_version);
        version.setText(buildVersionText());
        version.setVisibility(MeetUiSettings.isAppVersionForceInvisible() ? View.GONE : View.VISIBLE);
        TextView copyright = (TextView) copyrightView.findViewById(R.id.tv_copyright);
        copyright.setText(buildCopyrightText());
        copyright.setVisibility(MeetUiSettings.isCopyrightForceInvisible() ? View.GONE : View.VISIBLE);

        listContainer = new LinearLayout(getActivity());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding));

        // The adapter must exist before the create*Item calls below, because each of them adds to
        // it.
        adapter = new UsageSettingAdapter(getActivity());

        // Items are added in display order: categories (only when SIP is configured), plan,
        // vibrate, help items, then logout.
        if (MyProfileInteractorImpl.getInstance().isSipConfigured()) {
            createCategoriesItem();
        }

        if (!MeetUiSettings.isYourPlanForceInvisible() && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_plan_information)) {
            createPlanItem();
        }
        createVibrateItem();
        createHelpItems();
        createLogoutItem();

        // Header and footer views are added before the adapter is set.
        setupListHeader();
        setupListFooter();

        // ListView expects header and footer views to be added before setAdapter on older platform
        // levels, so the adapter is set last.
        super.setListAdapter(adapter);

        // Attaching comes last, because the presenter immediately calls showUserProfile and
        // setAccountType, which need the views and accountTypeItem created above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids here are the ones registered by addCopyContextMenu; each one copies the shown
        // number to the clipboard and consumes the event, while other ids fall through to super.
        switch (item.getItemId()) {
            case 101:
                if (phoneView != null) {
                    ClipboardUtils.copyToClipboard(getContext(), phoneView.getText());
                }
                break;
            case 102:
                if (workPhoneView != null) {
                    ClipboardUtils.copyToClipboard(getContext(), workPhoneView.getText());
                }
                break;
            case 103:
                if (extPhoneView != null) {
                    ClipboardUtils.copyToClipboard(getContext(), extPhoneView.getText());
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing the adapter makes any later setAccountType skip its notifyDataSetChanged.
        adapter = null;

        if (presenter != null) {
            // destroy clears the presenter's interactor, so the presenter is dropped as well.
            presenter.destroy();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showUserProfile(Contact user) {
        // The names are captured as finals so the download callbacks can build initials from them.
        final String firstName = user.getFirstName();
        final String lastName = user.getLastName();

        if (avatarView != null) {
            // The avatar loads asynchronously; on success the loaded value is used as the picture,
            // and on failure null is passed so only the initials show.
            user.downloadPicture2x(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String requestId, String value) {
                    avatarView.setAvatarOrInitial(value, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onPropertyFailed(String requestId, int errorCode, String errorMsg) {
                    avatarView.setAvatarOrInitial(null, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onPropertyProgress(String requestId, long value, long maxValue) {
                }
            });
        }

        if (nameView != null) {
            nameView.setText(user.getDisplayName());
        }

        String orgName = MyProfileInteractorImpl.getInstance().getOrgName();
        String titleName = user.getTitle();

        if (orgTextView != null) {
            // For org "Acme" and title "Engineer" the line reads "Acme | Engineer"; if only one of
            // them is set, that one is shown; if neither is set, the line is hidden.
            if (TextUtils.isEmpty(orgName) && TextUtils.isEmpty(titleName)) {
                orgTextView.setVisibility(View.GONE);
            } else {
                String str;
                if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(titleName)) {
                    str = String.format("%s | %s", orgName, titleName);
                } else if (!TextUtils.isEmpty(orgName)) {
                    str = String.format("%s", orgName);
                } else {
                    str = String.format("%s", titleName);
                }

                orgTextView.setText(str);
                orgTextView.setVisibility(View.VISIBLE);
            }
        }

        if (emailView != null) {
            emailView.setText(user.getEmail());
        }

        // Each phone row is shown only for a non-empty number; an empty one hides the row and
        // leaves the old text in place.
        if (phoneHolder != null && phoneView != null) {
            String phone = user.getPhoneNumber();
            if (!TextUtils.isEmpty(phone)) {
                phoneHolder.setVisibility(View.VISIBLE);
                phoneView.setText(phone);
            } else {
                phoneHolder.setVisibility(View.GONE);
            }
        }

        if (workPhoneHolder != null && workPhoneView != null) {
            String workPhone = user.getWorkPhoneNumber();
            if (!TextUtils.isEmpty(workPhone)) {
                workPhoneHolder.setVisibility(View.VISIBLE);
                workPhoneView.setText(workPhone);
            } else {
                workPhoneHolder.setVisibility(View.GONE);
            }
        }

        if (extPhoneHolder != null && extPhoneView != null) {
            String extPhoneNum = user.getExtensionPhoneNumber();
            if (!TextUtils.isEmpty(extPhoneNum)) {
                extPhoneHolder.setVisibility(View.VISIBLE);
                extPhoneView.setText(extPhoneNum);
            } else {
                extPhoneHolder.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Tag shared by showEmailEmptyDialog, getCustomView and onPositive to recognise this dialog.
     */
    private static final String EMAIL_EMPTY_DIALOG = "email_empty_dialog";

    @Override
    public void showEmailEmptyDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // Passing this as the custom-view source makes the dialog call getCustomView, which
        // inflates the dialog_with_edit layout for this tag.
        builder.setCustomView(this);
        builder.setTitleRes(R.string.Enter_Email);
        builder.setPositiveButtonRes(R.string.OK, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);

        super.showDialog(builder.create(), EMAIL_EMPTY_DIALOG);
    }

    /**
     * Display current account type.
     *
     * @param businessType business type.
     */
    @Override
    public void setAccountType(String businessType) {
        Log.i(TAG, "setAccountType(), businessType={}", businessType);
        if (accountTypeItem != null) {
            int type;
            // Maps the server title to a code: "belrazo-business-single" gives 0
            // (individual_free), "belrazo-business-free" gives 1 (business_free), and any other
            // string gives -1 (business_pro); a null businessType throws NullPointerException from
            // the string switch.
            switch (businessType) {
                default:
                    type = -1;
                    break;
                case "belrazo-business-single":
                    type = 0;
                    break;
                case "belrazo-business-free":
                    type = 1;
                    break;
            }
            switch (type) {
                default:
                    accountTypeItem.setSubtitle(getString(R.string.business_pro));
                    break;
                case 1:
                    accountTypeItem.setSubtitle(getString(R.string.business_free));
                    break;
                case 0:
                    accountTypeItem.setSubtitle(getString(R.string.individual_free));
                    break;
            }
        }
        // Notifying the adapter redraws the row so its new subtitle shows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAutoJoinAudio(boolean enabled) {
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        // The dialog tag decides the action: the email dialog submits an address, and the logout
        // confirmation logs out.
        String tag = dialog.getTag();

        if (EMAIL_EMPTY_DIALOG.equals(tag)) {
            // editText is the field inside dialog_with_edit, which getCustomView inflated for this
            // tag.
            EditText emailEt = (EditText) dialog.getDialog().findViewById(R.id.editText);
            final String email = emailEt.getText().toString();

            Log.i(TAG, "onClickPositive(), email={}", email);

            // An empty entry is ignored, and so is any entry after onDestroy has nulled the
            // presenter.
            if (!TextUtils.isEmpty(email) && presenter != null) {
                presenter.updateEmail(email);
            }
        } else if (LOGOUT_CONFIRM.equals(tag)) {
            performLogout();
        }
    }

    @Override
    public View getCustomView(AlertDialogFragment dialog) {
        View view = null;
        String tag = dialog.getTag();
        if (EMAIL_EMPTY_DIALOG.equals(tag)) {
            LayoutInflater inflator = getActivity().getLayoutInflater();
            view = inflator.inflate(R.layout.dialog_with_edit, null);
        } else {
            view = super.getCustomView(dialog);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching first makes the presenter's pending callbacks see a null view and do nothing.
        if (presenter != null) {
            presenter.detachView();
        }

        super.setListAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == R.id.btn_resend_confirmation) {
            onResendClicked();
        } else if (id == R.id.layout_my_profile_header) {
            openProfileEditor();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Header and footer views were added without data, so tapping them gives a null item,
        // which the check below skips.
        final MenuItem2 item = (MenuItem2) listView.getItemAtPosition(position);

        if (item != null) {
            int itemId = item.getItemId();
            // Item ids are dispatched as follows: FIRST opens billing, FIRST+1 the support URL,
            // FIRST+2 the help dialog, FIRST+3 the store review, FIRST+4 the logout confirmation,
            // and FIRST+5 the categories.
            if (itemId == Menu.FIRST + 2) {
                showHelpSupportDialog();
            } else if (itemId == Menu.FIRST + 3) {
                openReviewOnMarket();
            } else if (itemId == Menu.FIRST + 1) {
                openSupportUrl();
            } else if (itemId == Menu.FIRST + 4) {
                showLogoutConfirm();
            } else if (itemId == Menu.FIRST) {
                openAboutPage();
            } else if (itemId == Menu.FIRST + 5) {
                openCategories();
            }
        }
    }

    private void openCategories() {
        Navigator.navigateToCategories(getContext(), false);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Settings);
                actionbar.hideLeft();

                // The right text reads Close; onClick finishes the activity for a view with id
                // btn_right_text.
                actionbar.setRightText(R.string.Close);
            }
        };
    }

    private String buildVersionText() {
        // Joins the production name, the Version label, the version name and the version code in
        // parentheses, all separated by spaces; name 1.2 and code 45, for example, end with "1.2
        // (45)".
        StringBuffer version = new StringBuffer();
        // App Name
        version.append(BinderAppDelegate.getBrandedString(R.string.production_name));

        version.append(" ");
        // Version
        version.append(BinderAppDelegate.getBrandedString(R.string.Version));
        version.append(" ");
        version.append(BinderAppDelegate.getInstance().getUiFactory().getVersionInfo().getVersionName());
        version.append(String.format(" (%d)", BinderAppDelegate.getInstance().getUiFactory().getVersionInfo().getVersionCode()));
        return version.toString();
    }

    /**
     * Builds the copyright line shown in the list footer.
     */
    private String buildCopyrightText() {
        StringBuffer buf = new StringBuffer();
        buf.append(BinderAppDelegate.getBrandedString(R.string.Copyright));
        buf.append("\u00a92017"); // &copy;
        buf.append(" ");
        buf.append(BinderAppDelegate.getBrandedString(R.string.company_name));
        buf.append(" ");
        buf.append(BinderAppDelegate.getBrandedString(R.string.All_rights_reserved));
        return buf.toString();
    }

    private static final String LOGOUT_CONFIRM = "logout_confirm";

    public void showLogoutConfirm() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        String msg = BinderAppDelegate.getBrandedString(R.string.Are_you_sure_you_want_to_Logout);

        builder.setMessage(msg);
        builder.setPositiveButtonRes(R.string.Logout, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);

        // The tag lets onPositive route the Logout button to performLogout.
        builder.show(getFragmentManager(), LOGOUT_CONFIRM);
    }

    private void performLogout() {
        // An active meet only shows a toast here; otherwise presenter.logout runs its own meet
        // check and shows progress.
        if (MeetManager.isMeetInProgress()) {
            UiUtils2.showLongToastRes(getContext(), R.string.There_is_a_Meet_in_progress);
        } else if (presenter != null) {
            presenter.logout();
        }
    }

    private void openAboutPage() {
        // Reached from the plan row (Menu.FIRST).
        Navigator.navigateToBilling2(getContext());
    }

    private void onResendClicked() {
        if (presenter != null) {
            presenter.resendConfirmation();
        }
    }

    private void openReviewOnMarket() {
        // Only acts when onCreate obtained a store provider; the static launcher asks the factory
        // for a fresh intent.
        if (appStoreService != null) {
            launchReviewOnMarket(getContext());
        }
    }

    private void showHelpSupportDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Help_Support);
        // HELP_CENTER, CONTACT_SUPPORT, SUBMIT_FEEDBACK.
        SparseIntArray ids = new SparseIntArray();
        // The keys 1 to 3 are the action ids; Contact Support is always listed, and the other two
        // depend on feature flags.
        if (com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_help_center)) {
            ids.put(1, R.string.Help_Center);
        }
        ids.put(2, R.string.Contact_Support);
        if (FeatureFlags.getInstance().isSendFeedbackVisible()) {
            ids.put(3, R.string.Submit_Feedback);
        }
        // The click handler relies on this adapter reporting each entry's key as its item id.
        final ArrayAdapter<String> arrayAdapter = UiUtils.createListAdapter(getActivity(), ids);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // For example, with help center off and feedback on, the rows are Contact Support
                // and Submit Feedback; tapping the second gives id 3 if the adapter keeps key
                // order.
                int id = (int) arrayAdapter.getItemId(which);
                // 1: HELP_CENTER
                // 2: CONTACT_SUPPORT
                // 3: SUBMIT_FEEDBACK
                switch (id) {
                    case 1:
                        openSupportUrl();
                        break;
                    case 2:
                        UiUtils2.startActivityWithFragmentClass(
                                getActivity(),
                                Navigator.getActivityClass(8),
                                ContactSupportFragment.class,
                                null);
                        break;
                    case 3:
                        UiUtils2.startActivityWithFragmentClass(
                                getActivity(),
                                Navigator.getActivityClass(8),
                                SendFeedbackFragment.class,
                                null);
                        break;
                    default:
                        break;
                }
            }
        });

        builder.show();
    }

    private void openSupportUrl() {
        // A malformed branded URL only prints a stack trace, and nothing opens.
        URL url = null;
        try {
            url = new URL(BinderAppDelegate.getBrandedString(R.string.support_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url != null) {
            UiUtils2.openUrl(BinderAppDelegate.getInstance().getApplication(), url);
        }
    }

    private void openProfileEditor() {
        Bundle myArgs = new Bundle();
        // Both paths pass backStackEnabled=true to the profile editor.
        myArgs.putBoolean("backStackEnabled", true);

        // In two-pane layouts the editor is shown inside the current activity; otherwise a
        // separate activity hosts it.
        if (UiUtils.isTwoPanes(getContext())) {
            ProfileEditorFragment editorFragment = new ProfileEditorFragment();
            UiUtils2.showFragmentInstance(getActivity(), editorFragment, myArgs, true);
        } else {
            // Only one pane.
            UiUtils2.startActivityWithFragmentClass(
                    getActivity(),
                    Navigator.getActivityClass(8),
                    ProfileEditorFragment.class,
                    myArgs);
        }
    }

    private void setupListHeader() {
        // The owner's verification is checked only once, at view creation; afterwards the row is
        // dropped only through removeResendConfirmation.
        if (!MyProfileInteractorImpl.getInstance().getOwner().isEmailVerified()) {
            resendConfirmationView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_resend_confirmation, null);
            View btnResend = resendConfirmationView.findViewById(R.id.btn_resend_confirmation);
            btnResend.setOnClickListener(this);
            listContainer.addView(resendConfirmationView);
        }

        listContainer.addView(contactItemsView);

        // The container is added as a single header view, so the resend row and the contact items
        // scroll with the list.
        getListView().addHeaderView(listContainer);
    }

    private void setupListFooter() {
        super.getListView().addFooterView(copyrightView);
    }

    private void createPlanItem() {
        String accountType = getString(R.string.your_plan);
        // Id Menu.FIRST routes taps to openAboutPage; the last argument is 1 when SIP is
        // configured (a categories row then precedes it) and 4 otherwise.
        accountTypeItem = new MenuItem2(null, null, accountType, null, MyProfileInteractorImpl.getInstance().isSipConfigured() ? 1 : 4);
        accountTypeItem.setItemId(Menu.FIRST);
        accountTypeItem.setIconResId(R.dimen.profile_cell_padding);
        accountTypeItem.setBordered(true);
        adapter.add(accountTypeItem);
    }

    private void createVibrateItem() {
        vibrateItem = new MenuItem2(null, null, getString(R.string.FR_Vibrate), null, 4);
        vibrateItem.setIconResId(R.dimen.profile_cell_padding);
        vibrateItem.setBordered(false);
        vibrateItem.setWidgetType(MenuItem2.CellWidgetType.Switch);
        // The switch starts from the saved KEY_VIBRATE value, which defaults to true.
        vibrateItem.setChecked(PreferenceUtils.getBoolean("KEY_VIBRATE", true));
        // Listening to the Vibrate change.
        vibrateItem.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setBoolean("KEY_VIBRATE", isChecked);
                // the row shows the item's state again each time the list binds it
                vibrateItem.setChecked(isChecked);
            }
        });
        adapter.add(vibrateItem);
    }

    private void createCategoriesItem() {
        String categories = getString(R.string.Categories);
        // The last argument is 4 when the plan row is forced invisible and 0 otherwise.
        categoriesItem = new MenuItem2(null, null, categories, null, MeetUiSettings.isYourPlanForceInvisible() ? 4 : 0);
        categoriesItem.setItemId(Menu.FIRST + 5);
        categoriesItem.setIconResId(R.dimen.profile_cell_padding);
        categoriesItem.setBordered(true);
        adapter.add(categoriesItem);
    }

    private void createHelpItems() {
        // visible is fixed at true, so the review row always gets 0 and the help row is gated only
        // by its flag.
        boolean visible = true;
        boolean reviewVisible = FeatureFlags.getInstance().isAppReviewVisible();
        // The review row needs both the app-review visibility and the enable_review_option flag.
        if (reviewVisible && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_review_option)) {
            MenuItem2 menuItem = new MenuItem2(null, null, getString(R.string.Review_Belrazo_on_App_Store), null, visible ? 0 : 4);
            menuItem.setItemId(Menu.FIRST + 3);
            menuItem.setIconResId(R.dimen.profile_cell_padding);

            adapter.add(menuItem);
        }

        if (visible && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.enable_help_support)) {
            // The last argument is 1 when review is visible and 4 otherwise.
            MenuItem2 menuItem = new MenuItem2(null, null, getString(R.string.Help_Support), null, reviewVisible ? 1 : 4);
            menuItem.setItemId(Menu.FIRST + 2);
            menuItem.setIconResId(R.dimen.profile_cell_padding);
            adapter.add(menuItem);
        }
    }

    private void createLogoutItem() {
        String logout = getString(R.string.Logout);
        MenuItem2 menuLogout = new MenuItem2(null, null, logout, null, 4);
        // Drawn in red; id FIRST+4 opens the logout confirmation.
        menuLogout.setTextColor(Color.RED);
        menuLogout.setItemId(Menu.FIRST + 4);
        menuLogout.setIconResId(R.dimen.profile_cell_padding);
        adapter.add(menuLogout);

    }

    @Override
    public void showMeetInProgress() {
        // Uses the application context, so it does not depend on this fragment still being
        // attached.
        MXAlertDialog.showMessage(BinderAppDelegate.getAppContext(), BinderAppDelegate.getBrandedString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void removeResendConfirmation() {
        if (resendConfirmationView != null) {
            // Called by the presenter's onStopped; nothing happens if the row was never added.
            listContainer.removeView(resendConfirmationView);
        }
    }

    @Override
    public void showSendSuccess() {
        UiUtils2.showLongToastRes(getContext(), R.string.Send_successfully);
    }

    /**
     * Static, so it is callable without a fragment; it does nothing when the context or intent is
     * null, and it only prints a stack trace when no activity handles the intent.
     */
    public static void launchReviewOnMarket(Context context) {
        Log.i(TAG, "reviewOnMarket: context={}", context);
        Intent intent = null;
        MainComponentProvider factory = BinderAppDelegate.getInstance().getPushFactory();

        if (factory != null) {
            IntentProvider intentService = factory.getAppStoreIntentProvider();
            if (intentService != null) {
                intent = intentService.createIntent();
            }
        }
        Log.i(TAG, "reviewOnMarket: intent={}", intent);
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds a single Copy entry whose id is the caller's itemId, so one handler can serve all three
     * rows.
     */
    private void addCopyContextMenu(View view, final int itemId) {
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(Menu.NONE, itemId, Menu.NONE, R.string.Copy);
            }
        });
    }
}
