/*
 * Presents the settings screen for a board or conversation and reacts to its table rows and action
 * buttons. The presenter pushes a Userboard into showUserBinder, which updates the header views
 * and shows or hides the duplicate and delete/leave buttons. It then feeds the category name,
 * notification choice and write access into the NotificationSettingsTable before reloading the
 * table view. Cell clicks are routed by the row ID the table reports, and delete/leave goes
 * through a confirmation dialog whose positive button reaches presenter.deleteBinder. Several
 * methods cast presenter to ConversationSettingsDataProvider, so the presenter must implement that
 * type.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.category.CategoriesBackFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.CategoryViewItem;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import app.state.FragmentStateHelper;

public class ConversationSettingsFragment extends BinderSettingsFragment implements OnCellClickListener {

    /**
     * Created in createSettingsAdapter; until then it is null, which showUserBinder checks before
     * using it.
     */
    protected NotificationSettingsTable settingsTable;
    String title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores state after super.onCreate. This pairs with FragmentStateHelper.saveInstanceState in
        // onSaveInstanceState.
        FragmentStateHelper.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // editBinderInfo is empty here; an override runs each time the view is created, after the
        // base class has set the view up.
        editBinderInfo();
    }

    protected void editBinderInfo() {

    }

    /**
     * Returning true makes showUserBinder show the board's category name; an override returning
     * false clears it instead.
     */
    protected boolean getBinderVO() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected BinderSettingsAdapter createSettingsAdapter() {
        // The presenter is cast to ConversationSettingsDataProvider, so a presenter of any other
        // type fails here with a ClassCastException.
        settingsTable = new NotificationSettingsTable((ConversationSettingsDataProvider) presenter);
        return settingsTable;
    }

    @Override
    protected int getInviteType() {
        return 4;
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        // The keyboard is hidden on every click, including rows the switch below does not handle.
        UiUtils.hideKeyboard(BinderAppDelegate.getInstance().getApplication(), view);

        // The switch uses the accessory IDs the table assigns to its cells; IDs not listed, such
        // as 10, do nothing here.
        int rowId = settingsTable.getRowId(indexPath);
        switch (rowId) {
            case 2:
                showAllMembers();
                break;
            case 7:
                // Duplication starts only if checkCanCopyOrShare allows it for the current
                // activity.
                if (checkCanCopyOrShare(getActivity())) {
                    duplicateBinder();
                }
                break;
            case 8:
                deleteBinder();
                break;
            // Both notification rows go through setNotificationsEnabled, which also writes the
            // send-notification-off flag to the data provider.
            case 3: // all activities
                setNotificationsEnabled(true);
                break;
            case 4: // nothing
                setNotificationsEnabled(false);
                break;
            case 11:
                onDeleteClick();
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentStateHelper.saveInstanceState(this, outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showUserBinder(Userboard userBinder) {
        // Both the data and the adapter are needed; with either missing, the call only logs and
        // leaves every view unchanged.
        if (userBinder == null || settingsTable == null) {
            Log.e("binder_settings", "updateChildItems(), userBinder or mAdapter is null");
            return;
        }

        // Conversations hide the name section and skip updateBinder, so their title, description
        // and cover are not set here.
        if (userBinder.isConversation()) {
            // For conversation, we hide name section
            if (nameLayout != null) {
                nameLayout.setVisibility(View.GONE);
            }
        } else {

            updateBinder(userBinder);

        }

        // With the edit flag off, a board that is not a conversation loses both buttons; a
        // conversation always reaches updateActionButtons, whatever the flag.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_binder) && !userBinder.isConversation()) {
            if (duplicateBinderView != null) {
                duplicateBinderView.setVisibility(View.GONE);
            }
            if (deleteBinderView != null) {
                deleteBinderView.setVisibility(View.GONE);
            }
        } else {
            updateActionButtons(userBinder);
        }

        if (getBinderVO()) {
            settingsTable.setCategoryName(BinderUiUtils.getBinderCategoryName(userBinder.getCategory()));
            if (tableView != null) {
                tableView.reload();
            }
        } else {
            settingsTable.setCategoryName(null);
        }

        // Notification-off maps to the Nothing row: isNotificationOff true gives
        // selectAllActivities(false), which checks Nothing and unchecks All Activities.
        settingsTable.selectAllActivities(!userBinder.isNotificationOff());
        settingsTable.setCanWrite(userBinder.hasFullAccess());
        if (tableView != null) {
            tableView.reload();
        }
    }


    @Override
    public void updateBinder(Userboard userBinder) {
        if (binderNameView != null)
            binderNameView.setText(BinderUiUtils.getUserBinderTitle(userBinder));

        // The presenter's description wins; only when it is null or empty is a fallback built from
        // the owner's display name (empty string if missing) and the creation date with its year.
        String binderDesc = ((ConversationSettingsDataProvider) presenter).getBinderDescription();
        if (TextUtils.isEmpty(binderDesc)) {
            String creatorName = userBinder.getInnerBinderOwner().getDisplayName();
            String createdTime = DateUtils.formatDateTime(BinderAppDelegate.getInstance().getApplication(), userBinder.getCreatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            binderDesc = BinderAppDelegate.getFormattedString(R.string.This_conversation_was_initiated_by,
                    TextUtils.isEmpty(creatorName) ? "" : creatorName, createdTime);
        }
        if (binderDescView != null)
            binderDescView.setText(binderDesc);
        // Clears the loading state before the board's cover is shown.
        if (coverContainer != null) {
            coverContainer.setLoading(false);
            coverContainer.setBinder(userBinder);
        }

    }

    /**
     * Needs both button views; if either is missing nothing changes. Delete/leave starts visible
     * and may be hidden below: a board that is not a conversation, seen by a non-owner while
     * hasNoDelegateMember is false, hides it, and if that check is true it reads Leave.
     */
    private void updateActionButtons(Userboard userBinder) {
        if (duplicateBinderView != null && deleteBinderView != null) {
            deleteBinderView.setVisibility(View.VISIBLE);
            if (!userBinder.isConversation()) {
                // show Duplicate/Delete button
                if (FeatureChecks.isDuplicateChatAllowed() && userBinder.hasFullAccess()
                        && userBinder.isOwner()) {
                    duplicateBinderView.setVisibility(View.VISIBLE);
                } else {
                    duplicateBinderView.setVisibility(View.GONE);
                }

                if (userBinder.isOwner()) {
                    deleteBinderView.setText(R.string.Delete);
                } else {
                    // show leave button
                    if (((ConversationSettingsDataProvider) presenter).hasNoDelegateMember()) {
                        deleteBinderView.setText(R.string.Leave);
                    } else {
                        deleteBinderView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Conversations show Delete to the owner and Leave to everyone else, with no
                // delegate check.
                if (userBinder.isOwner()) {
                    deleteBinderView.setText(R.string.Delete);
                } else {
                    deleteBinderView.setText(R.string.Leave);
                }
            }
        }
    }

    @Override
    public void onPositive(AlertDialogFragment dialog) {
        super.onPositive(dialog);
        // Positive presses from any other dialog only reach the superclass handler.
        String tag = dialog.getTag();
        // This tag must match the one passed to show in showDeleteConfirm.
        if ("delete_binder_confirm".equals(tag)) {
            if (presenter != null) {
                presenter.deleteBinder();
            }
        }
    }

    @Override
    public void showDeleteConfirm(Userboard binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String msg;
        int positiveBtnResId;
        // Owners get Delete with the permanent-deletion message and anyone else gets Leave; the
        // answer comes back through onPositive because this fragment is the positive listener.
        if (binder.isOwner()) {
            positiveBtnResId = R.string.Delete;
            msg = BinderAppDelegate.getBrandedString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
        } else {
            positiveBtnResId = R.string.Leave;
            msg = BinderAppDelegate.getBrandedString(R.string.Do_you_want_to_leave_chat);
        }

        builder.setMessage(msg);
        builder.setPositiveButtonRes(positiveBtnResId, this);
        builder.setNegativeButtonTextRes(R.string.Cancel);
        builder.show(getFragmentManager(), "delete_binder_confirm");
    }

    /**
     * Opens CategoriesBackFragment under the tag select_category_fragment; the current category,
     * when set, is passed as a Parceler-wrapped CategoryViewItem under the key UserCategoryVO,
     * otherwise the bundle stays empty.
     */
    private void showAllMembers() {
        CategoriesBackFragment categoriesFragment = new CategoriesBackFragment();

        Bundle args = new Bundle();

        if (category != null) {
            CategoryViewItem categoryVO = new CategoryViewItem();
            categoryVO.fromUserCategory(category);
            args.putParcelable("UserCategoryVO", Parcels.wrap(categoryVO));
        }

        UiUtils2.showFragmentInstanceWithTag(getActivity(), categoriesFragment, args, true, "select_category_fragment");

    }

    protected void onDeleteClick() {
        // Only asks the presenter to run loadEmailAddress; nothing is shown from here directly.
        if (presenter != null) {
            presenter.loadEmailAddress();
        }
    }

    private void setNotificationsEnabled(boolean enabled) {
        // Ignored until the adapter exists; otherwise the selection and the provider flag change
        // and the table is redrawn.
        if (settingsTable != null) {
            settingsTable.selectAllActivities(enabled);
            tableView.reload();
        }
    }

    @Override
    protected void onDoneClick() {
        // The base class handles the done action first, then this screen closes.
        super.onDoneClick();
        close();
    }

    @Override
    public void updateBinderName(String title) {
        if(binderNameView != null){
            binderNameView.setText(title);
        }
    }

    @Override
    public void updateCoverPath(String cover) {
        if(coverContainer != null) {
            coverContainer.setLoading(false);
            // The cover path is turned into a file URI through ImageSource.FILE before it is
            // shown.
            coverContainer.setCover(Uri.parse(ImageSource.FILE.toUriString(cover)));
        }
    }
}
