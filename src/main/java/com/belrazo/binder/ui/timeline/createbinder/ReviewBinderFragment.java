/*
 * Runs the review screen shown before a binder is created, with a cover, an editable topic, a
 * category, an org-only switch, the invitee list and a list of similar binders. onCreate reads the
 * invitees and the invitee VO from the arguments and binds a ReviewPresenterImpl, which
 * onViewCreated attaches once the views exist; the presenter then fills in the category and
 * similar binders through the ReviewView callbacks. The topic text, the cover path and the change
 * flags decide whether Create opens a private chat or sends a create-binder intent to
 * MainActivity. The org-only switch scans the invitees and, when needed, asks the presenter for a
 * membership check whose result can turn the switch off and reflag invitees.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.category.CategoriesBackFragment;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.CategoryViewItem;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ReviewBinderFragment extends PresenterFragment<ReviewPresenter> implements View.OnClickListener, ActionBarProvider, ReviewView {
    private static final String TAG = ReviewBinderFragment.class.getSimpleName();
    /* package */ static final String KEY_COVER_PATH = "cover_image_path";

    private BinderCoverContainer coverContainer;

    private TextView topicView;
    private TextView categoryView;
    private TextView memberCountView;
    private BrandingSwitch orgOnlySwitch;

    private LinearListView memberList;
    private View similarBindersContainer;
    private LinearListView binderList;

    /**
     * Set once the topic editor returns text that differs from the shown topic, and never reset
     * afterwards. shouldSkipReview and createBinder read it.
     */
    private boolean topicChanged;
    /**
     * Reflects only the most recent cover pick, so choosing the same path again sets it back to
     * false.
     */
    private boolean coverImageChanged;
    private boolean categoryChanged;

    /**
     * Local file path of the chosen cover. When it is null or empty, updateCoverImage builds the
     * cover from the invitees instead.
     */
    private String coverImagePath;
    /**
     * Value of the "initial_topic" argument, or null. When it is empty, a topic is generated from
     * the invitees.
     */
    private String initialTopic;
    /**
     * The invitee list shared by the adapter, the cover, the default-topic builder and the
     * org-only checks.
     */
    private List<Invitee> invitees;
    /**
     * Holds the e-mail and user ID lists for the invitees. Deleting an invitee removes its
     * entries, and the object is passed on to the presenter, the private chat and the
     * create-binder intent.
     */
    private InviteesVO inviteeVO;
    /**
     * Null until the presenter reports a category through showCategory.
     */
    private Category2 category;
    /**
     * Created in onViewCreated, so code that can run earlier checks it for null.
     */
    private InvitedMemberAdapter inviteeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first launch takes the cover path from getCoverPath(). After recreation the
        // saved path wins, so a picked cover survives a rotation.
        if (savedInstanceState == null) {
            coverImagePath = FeatureFlags.getInstance().getCoverPath();
        } else {
            coverImagePath = savedInstanceState.getString(KEY_COVER_PATH, null);
        }
        initialTopic = readInitialTopic();
        // Unwraps the Parceler-wrapped "invitees" argument and converts its elements into Invitee
        // objects.
        invitees = Invitee.toInvitees((List<Object>) Parcels.unwrap(getArguments().getParcelable("invitees")));

        inviteeVO = getArguments().getParcelable("invitee_vo");
        // The presenter is bound to the model here but attached only at the end of onViewCreated,
        // because attaching starts requests whose callbacks touch the views.
        presenter = new ReviewPresenterImpl();
        presenter.bindModel(inviteeVO);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_COVER_PATH, coverImagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_review, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // cover
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.layout_cover);

        // topic
        topicView = (TextView) view.findViewById(R.id.tv_topic);
        String topic = initialTopic;
        // A null or empty initial topic falls back to generateDefaultTopic. For example, with
        // three invitees the topic becomes their joined names.
        if (TextUtils.isEmpty(topic)) {
            topic = generateDefaultTopic();
        }
        topicView.setText(topic);
        View rowTopic = view.findViewById(R.id.row_topic);
        rowTopic.setOnClickListener(this);

        View rowCoverImage = view.findViewById(R.id.row_cover_image);
        rowCoverImage.setOnClickListener(this);

        // category
        View rowCategory = view.findViewById(R.id.row_category);
        rowCategory.setOnClickListener(this);

        // org only
        View rowOrgOnly = view.findViewById(R.id.row_org_only);
        String orgId = MyProfileInteractorImpl.getInstance().getName();
        // The org-only row is visible only when the profile interactor's getName returns a
        // non-empty value.
        rowOrgOnly.setVisibility(TextUtils.isEmpty(orgId) ? View.GONE : View.VISIBLE);
        orgOnlySwitch = (BrandingSwitch) view.findViewById(R.id.switch_org_only);
        // checkOrgOnlyInvitees reads isChecked, so it asks the presenter for a check only while
        // the switch is on.
        orgOnlySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrgOnlyInvitees();
            }
        });
        categoryView = (TextView) view.findViewById(R.id.tv_category);

        // members
        memberCountView = (TextView) view.findViewById(R.id.tv_member_count);
        memberList = (LinearListView) view.findViewById(R.id.member_list);

        // similar binders container
        similarBindersContainer = view.findViewById(R.id.similar_binders_container);
        // The section stays hidden until showSimilarBinders receives a non-empty list.
        similarBindersContainer.setVisibility(View.GONE);

        binderList = (LinearListView) view.findViewById(R.id.binder_list);

        // The adapter must exist before updateCoverImage runs, because shouldSkipReview reads the
        // adapter's count.
        inviteeAdapter = new InvitedMemberAdapter(getActivity(), invitees);
        updateCoverImage();
        memberList.setAdapter(inviteeAdapter);
        // Tapping a member offers to remove it. confirmRemoveInvitee ignores invitees that are not
        // removable.
        memberList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                if (inviteeAdapter != null) {
                    Invitee invitee = inviteeAdapter.getItem(position);
                    confirmRemoveInvitee(invitee);
                }
            }
        });

        // members size
        memberCountView.setText(BinderAppDelegate.getQuantityString(R.plurals.members, inviteeAdapter.getCount(), inviteeAdapter.getCount()));

        // Attached last, because the presenter's requests start immediately and their callbacks
        // use the views found above.
        presenter.attachView(this);
    }

    @Override
    public void showSimilarBinders(List<Userboard> userBinders) {
        // A null or empty result leaves the section hidden and no adapter set.
        if (userBinders == null || userBinders.isEmpty()) {
            return;
        }
        similarBindersContainer.setVisibility(View.VISIBLE);
        final SimilarBindersAdapter similarAdapter = new SimilarBindersAdapter(getActivity());
        similarAdapter.addAll(userBinders);
        binderList.setAdapter(similarAdapter);
        binderList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // Opens the tapped similar binder through the Navigator.
                Navigator.navigateToUserBinder(ReviewBinderFragment.this.getActivity(), similarAdapter.getItem(position));
            }
        });
    }

    private void updateCoverImage() {
        // A non-empty path is shown as a file URI. Otherwise the cover is built from the invitees,
        // with shouldSkipReview as a flag, which is why setTopic refreshes the cover.
        if (!TextUtils.isEmpty(coverImagePath)) {
            coverContainer.setCover(Uri.parse(ImageSource.FILE.toUriString(coverImagePath)));
        } else {
            coverContainer.setInvitees(invitees, shouldSkipReview());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Handles the left and right text buttons together with the three rows registered in
        // onViewCreated.
        if (id == R.id.btn_left_text) {
            UiUtils2.finishWithTransition(getActivity());
        } else if (id == R.id.btn_right_text) {
            createBinder();
        } else if (id == R.id.row_topic) {
            showTopicEditor();
        } else if (id == R.id.row_cover_image) {
            openCoverImagePicker(v);
        } else if (id == R.id.row_category) {
            openCategoryPicker(v);
        }
    }

    /**
     * True only for an untouched two-member review: no initial topic, exactly 2 adapter items, and
     * neither the topic nor the cover changed. Example: with 2 invitees and nothing edited it
     * returns true, and one topic edit makes it false for the rest of the screen.
     */
    private boolean shouldSkipReview() {
        int size = 0;
        if (inviteeAdapter != null) {
            size = inviteeAdapter.getCount();
        }
        return (TextUtils.isEmpty(initialTopic)
            && size == 2
            && !topicChanged
            && !coverImageChanged);
    }

    private void createBinder() {
        String topic = topicView.getText().toString();
        int count = 0;
        if (inviteeAdapter != null) {
            count = inviteeAdapter.getCount();
        }
        Contact userObject = null;
        if (invitees != null) {
            for (Invitee invitee : invitees) {
                // Keeps the last invitee that is not flagged as an org member, is not active and
                // wraps a Contact. It stays null when there is none.
                if (invitee != null && !invitee.getOrgMember() && !invitee.isActive() && invitee.getObject() instanceof Contact) {
                    userObject = (Contact) invitee.getObject();
                }
            }
        }
        Log.d(TAG, "createButtonPressed(), count={}", count);
        Log.d(TAG, "createButtonPressed(), mIsTopicChanged={}", topicChanged);
        Log.d(TAG, "createButtonPressed(), mIsCoverImgChanged={}", coverImageChanged);
        Log.d(TAG, "createButtonPressed(), mIsCategoryChanged={}", categoryChanged);

        // The private-chat path needs both the skip conditions and such a contact. Otherwise a
        // binder is created.
        if (shouldSkipReview() && userObject != null) {
            Navigator.navigateToNewPrivateChat(getActivity(), inviteeVO);
        } else {
            // The topic is replaced when it was not edited and there is more than one member, or
            // when the text is empty. Example: with 3 members, an untouched topic and initial
            // "Team", the topic sent is "Team"; with no initial topic, the names are generated
            // again.
            if ((!topicChanged && count > 1) || TextUtils.isEmpty(topic)) {
                if (TextUtils.isEmpty(initialTopic)) {
                    topic = generateDefaultTopic();
                } else {
                    topic = initialTopic;
                }
            }
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setAction("com.belrazo.action.CREATE_BINDER");
            // If MainActivity is already in the task, the activities above it are finished and
            // that instance receives this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle args = new Bundle();
            args.putString("topic_for_create_binder", topic);
            args.putString("cover_path_create_binder", coverImagePath);
            // Org-only is sent as false when the switch is missing.
            args.putBoolean("org_member_only", orgOnlySwitch != null && orgOnlySwitch.isChecked());
            CategoryViewItem categoryItem = new CategoryViewItem();
            // The item is filled from the current category, which is null until showCategory has
            // run.
            categoryItem.fromUserCategory(category);
            args.putParcelable("UserCategoryVO", Parcels.wrap(categoryItem));
            args.putParcelable("invitee_vo", inviteeVO);
            intent.putExtras(args);
            super.startActivity(intent);
        }
    }

    private void openCategoryPicker(View v) {
        // Passes the current category, when there is one, to the picker. A category posted on the
        // event bus with id 130 reaches showCategory through the presenter.
        CategoriesBackFragment fragment = new CategoriesBackFragment();
        Bundle args = new Bundle();
        if (category != null) {
            CategoryViewItem categoryItem = new CategoryViewItem();
            categoryItem.fromUserCategory(category);
            args.putParcelable("UserCategoryVO", Parcels.wrap(categoryItem));
        }
        UiUtils2.showFragmentInstanceWithTag(getActivity(), fragment, args, true, "select_category_fragment");
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Review);
                actionBarView.setLeftBackText(R.string.Back);
                actionBarView.setRightTextBold(R.string.Create);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request codes 101, 102 and 103 are handled. 103 is the code
        // openCoverImagePicker registers on the picker.
        if (resultCode == Activity.RESULT_OK && (requestCode == 101 ||
                requestCode == 102 ||
                requestCode == 103)) {
            // Pops the top fragment through UiUtils2 before the returned URI is read.
            UiUtils2.popFragment(getActivity());
            Uri path = data.getData();
            Log.d(TAG, "onActivityResult(), path = " + path);
            if (path != null) {
                String newPath = null;
                String scheme = path.getScheme();
                if (scheme != null) {
                    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        newPath = MediaUtils.getFilePathFromUri(BinderAppDelegate.getAppContext(), path);
                    } else {
                        newPath = path.getPath();
                    }
                } else {
                    newPath = path.getPath();
                }
                // Compares against the previous path. Example: picking A after none gives true,
                // and picking A again gives false.
                coverImageChanged = !TextUtils.equals(coverImagePath, newPath);
                coverImagePath = newPath;
                // An empty resolved path is stored, but the cover on screen is left unchanged.
                if (!TextUtils.isEmpty(newPath)) {
                    coverContainer.setCover(Uri.parse(ImageSource.FILE.toUriString(newPath)));
                }
            }
        }
    }

    /**
     * topicChanged is set once an edit differs from the current text, and re-entering the same
     * text keeps it. The cover is refreshed because shouldSkipReview depends on this flag.
     */
    private void setTopic(String topic) {
        if (topicView != null) {
            CharSequence oldTopic = topicView.getText();
            topicChanged = topicChanged || !TextUtils.equals(oldTopic, topic);
            topicView.setText(topic);
        }
        updateCoverImage();
    }

    private void showTopicEditor() {
        // Removes any topic editor still registered under the same tag before showing a new one,
        // and puts the transaction on the back stack.
        FragmentManager fragmentMgr = getFragmentManager();
        FragmentTransaction fragmentTx = fragmentMgr.beginTransaction();
        Fragment prev = fragmentMgr.findFragmentByTag(TopicEditorFragment.TAG);
        if (prev != null) {
            fragmentTx.remove(prev);
        }
        fragmentTx.addToBackStack(null);

        TopicEditorFragment newFragment = new TopicEditorFragment();
        // The editor's Done button casts its target fragment back to this class and calls
        // setTopic.
        newFragment.setTargetFragment(this, 0);

        Bundle args = new Bundle();
        // The editor starts with the text currently shown, not with initialTopic.
        args.putString(TopicEditorFragment.KEY_TOPIC, topicView.getText().toString());
        newFragment.setArguments(args);

        newFragment.show(fragmentTx, TopicEditorFragment.TAG);
    }

    private void openCoverImagePicker(View view) {
        Fragment fragment = Fragment.instantiate(getActivity(), ImagePickerFragment.class.getName(), null);
        // Request code 103 matches one of the codes onActivityResult accepts.
        fragment.setTargetFragment(this, 103);
        UiUtils2.showFragmentInstance(getActivity(), fragment, null, false);
    }

    private String readInitialTopic() {
        // Null when there are no arguments or no "initial_topic" key.
        return (super.getArguments() != null) ? super.getArguments().getString("initial_topic", null) : null;
    }

    @Override
    public void showCategory(Category2 category) {
        // Stores the category for createBinder and openCategoryPicker, and shows its name.
        this.category = category;
        categoryView.setText(BinderUiUtils.getBinderCategoryName(category));
    }

    @Override
    public void onOrgCheckResult(boolean onlyOrgUser, InviteesVO inviteeVO) {
        // Acts when the check reports the invitees are not all in the same org, or when any
        // invitee is still flagged. It reflags the invitees from the returned VO, shows the error
        // and turns the switch off. Otherwise the switch stays on.
        if (!onlyOrgUser || hasExternalMembers()) {
            updateInviteeSelection(inviteeVO);
            showExternalMembersError();
            if (orgOnlySwitch != null) {
                orgOnlySwitch.setChecked(false);
            }
        }
    }

    private String generateDefaultTopic() {
        // Uses invitee names only with more than one invitee. With one or none it falls back to
        // createTopicTitle.
        return invitees.size() > 1 ? BinderUiUtils.buildInviteeNames(invitees) : BinderUiUtils.createTopicTitle();
    }

    private void checkOrgOnlyInvitees() {
        // Skips null invitees. An invitee with getOrgMember set only marks the flag, and active
        // invitees are skipped. For Contact invitees it collects the e-mail, or getUserId2 when
        // the e-mail is empty.
        boolean hasExternalMember = false;
        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        if (invitees != null) {
            for (Invitee invitee : invitees) {
                if (invitee == null) {
                    continue;
                }
                if (invitee.getOrgMember()) {
                    hasExternalMember = true;
                    continue;
                }

                if (invitee.isActive()) {
                    continue;
                }

                Object entity = invitee.getObject();
                if (entity instanceof Contact) {
                    Contact contact = (Contact) entity;
                    if (TextUtils.isEmpty(contact.getEmail())) {
                        if (!TextUtils.isEmpty(contact.getUserId2())) {
                            userIds.add(contact.getUserId2());
                        }
                    } else {
                        emails.add(contact.getEmail());
                    }
                }
            }
        }

        // Collected contacts take priority. When any exist, only the presenter check runs, so
        // flagged invitees are reported through onOrgCheckResult rather than here.
        if (emails.size() > 0 || userIds.size() > 0) {
            if (orgOnlySwitch != null && orgOnlySwitch.isChecked() && presenter != null) {
                presenter.checkOrgMembership();
            }
        } else if (hasExternalMember) {
            updateInviteeSelection(null);
            showExternalMembersError();
            if (orgOnlySwitch != null) {
                orgOnlySwitch.setChecked(false);
            }
        }
    }

    /**
     * Returns true when any non-null invitee has getOrgMember set.
     */
    private boolean hasExternalMembers() {
        boolean hasExternal = false;
        if (invitees != null) {
            for (Invitee invitee : invitees) {
                if (invitee == null) {
                    continue;
                }
                if (invitee.getOrgMember()) {
                    hasExternal = true;
                    continue;
                }
                if (invitee.isActive()) {
                }
            }
        }
        return hasExternal;
    }

    private void showExternalMembersError() {
        // Message-only dialog whose OK button just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MXAlertDialog);
        builder.setMessage(R.string.Oops_external_members_in_the_invitee_list);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * With a VO, each invitee is flagged non-org if its email is in the emails, or, lacking an email, its
     * user ID is in the userIds. The current user is always cleared, and invitees with neither keep their
     * flag. A null VO clears every flag.
     */
    private void updateInviteeSelection(InviteesVO inviteeVO) {
        if (inviteeAdapter != null) {
            if (inviteeVO != null) {
                List<String> emails = inviteeVO.getEmails();
                List<String> userIds = inviteeVO.getUserIds();
                int count = inviteeAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Invitee invitee = inviteeAdapter.getItem(i);
                    if (invitee == null) {
                        continue;
                    }
                    if (invitee.isActive()) {
                        invitee.setOrgMember(false);
                        continue;
                    }

                    String email = invitee.getEmail();
                    String userId = invitee.getUserId();

                    if (!TextUtils.isEmpty(email)) {
                        invitee.setOrgMember(emails != null && emails.contains(email));
                    } else if (!TextUtils.isEmpty(userId)) {
                        invitee.setOrgMember(userIds != null && userIds.contains(userId));
                    }
                }
            } else {
                int count = inviteeAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Invitee invitee = inviteeAdapter.getItem(i);
                    if (invitee != null && invitee.getOrgMember()) {
                        invitee.setOrgMember(false);
                    }
                }
            }
            // Redraws the list so the changed flags become visible.
            inviteeAdapter.notifyDataSetChanged();
        }
    }

    private void confirmRemoveInvitee(final Invitee invitee) {
        // Null or non-removable invitees get no dialog.
        if (invitee == null || !invitee.isRemovable()) {
            // do nothing if the invitee isn't removable
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.do_you_want_to_delete_this_invitee);
        builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the invitee's e-mail and user ID from the VO lists, so later org checks
                // and the created binder leave it out. List.remove(Object) removes the first
                // match, if there is one.
                if (inviteeVO != null) {
                    List<String> emails = inviteeVO.getEmails();
                    if (emails != null) {
                        emails.remove(invitee.getEmail());
                    }
                    List<String> userIds = inviteeVO.getUserIds();
                    if (userIds != null) {
                        userIds.remove(invitee.getUserId());
                    }
                }
                if (inviteeAdapter != null) {
                    inviteeAdapter.remove(invitee);
                    if (memberCountView != null) {
                        // The member count label is refreshed from the adapter after the removal.
                        memberCountView.setText(BinderAppDelegate.getQuantityString(R.plurals.members, inviteeAdapter.getCount(), inviteeAdapter.getCount()));
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.show();
    }

    /**
     * Dialog that edits the topic. Its target fragment must be a ReviewBinderFragment, because
     * Done casts to that type. showTopicEditor sets the target.
     */
    public static class TopicEditorFragment extends DialogFragment {
        private static final String TAG = "topic_editor";
        /**
         * Argument key for the starting text. A missing value gives an empty field.
         */
        private static String KEY_TOPIC = "topic";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            builder.setTitle(R.string.Edit);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View contentView = inflater.inflate(R.layout.dialog_with_edit, null);
            final EditText editView = (EditText) contentView.findViewById(R.id.editText);
            editView.setText(super.getArguments().getString(KEY_TOPIC, ""));
            // Selects all the text so typing replaces the whole topic.
            editView.selectAll();
            builder.setView(contentView);

            builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReviewBinderFragment parent = (ReviewBinderFragment) getTargetFragment();
                    // Null when no target fragment is set, in which case the edit is dropped.
                    if (parent != null) {
                        parent.setTopic(editView.getText().toString());
                    }
                    // Both buttons hide the soft keyboard opened for the field.
                    UiUtils2.hideSoftKeyboard(getActivity(), editView);
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UiUtils2.hideSoftKeyboard(getActivity(), editView);
                }
            });

            return builder.create();
        }
    }

}
