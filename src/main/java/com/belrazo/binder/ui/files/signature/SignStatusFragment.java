/*
 * Shows each signer of a signature file with their signing status as a list, and closes the screen
 * if the file is deleted. onCreate unwraps the "BinderFileVO" and "UserBinderViewItem" parcels
 * from the arguments. It builds the SignatureFile and a Binder2 that carries only the board id,
 * and hands both to a new SignStatusPresenterImpl. onViewCreated then attaches this view, which
 * starts the presenter's file subscription, and fills the SigneeAdapter from the file's signees.
 * The presenter calls back through showFileDeleted, and both that dialog and the left action bar
 * button end the activity through finishScreen.
 */
package com.belrazo.binder.ui.files.signature;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class SignStatusFragment extends PresenterSupportFragment<SignStatusPresenter>
        implements View.OnClickListener, ActionBarProvider, SignStatusView {

    /**
     * Created in onViewCreated and filled there once with one row per signee of the file.
     */
    private SigneeAdapter signeeAdapter;
    /**
     * Set in onCreate from the BinderFileVO argument and read later by onViewCreated and the
     * action bar title, so onCreate must have had arguments first.
     */
    private SignatureFile signatureFile;
    /**
     * Full name of the file's creator, not the file's own name; it is the value put into the
     * file-deleted message.
     */
    private String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before setBinder and initialize are called below and before
        // attachView in onViewCreated.
        presenter = new SignStatusPresenterImpl();
        BinderFileVO binderFileVO = null;
        if (getArguments() != null) {
            binderFileVO = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            signatureFile = binderFileVO.toSignatureFile();
            fileName = NameUtils.getFullName(signatureFile.getCreator());
        }

        // Get UserBinderViewItem model parameter
        UserBinderViewItem vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            Userboard userBinder = vo.toUserBinder();
            // Set binder on presenter
            Binder2 binder = new Binder2();
            // Only the object id is copied, so the presenter's loader works from a binder that
            // holds nothing else.
            binder.setObjectId(userBinder.getBoardId());
            presenter.setBinder(binder);
        }

        // initialize runs only when the file argument was present.
        if (binderFileVO != null) {
            presenter.initialize(binderFileVO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching starts the presenter's signature-file subscription, which uses the binder set
        // in onCreate, so onCreate's setBinder must come first.
        presenter.attachView(this);

        signeeAdapter = new SigneeAdapter(getContext());
        // The rows come from the file as passed in; they are not refreshed later, since the
        // presenter ignores file update events.
        signeeAdapter.addAll(signatureFile.getSigneesWithData());
        setListAdapter(signeeAdapter);
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionbar) {
                actionbar.setTitle(signatureFile.getName());
                actionbar.setLeftBackText(0);
                actionbar.showRight();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left text button is handled; any other view id falls through with no effect.
        switch (v.getId()) {
            case R.id.btn_left_text:
                finishScreen();
                break;
        }
    }

    private void finishScreen() {
        UiUtils2.finishWithTransition(getActivity());
    }

    @Override
    public void showFileDeleted() {
        // Reached when the presenter finds this file among deleted files; the dialog's cancel
        // listener leaves the screen instead of keeping a status view of a removed file.
        MXAlertDialog.showMessageWithPositive(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.CancelListener() {
            @Override
            public void onCancel() {
                finishScreen();
            }
        });
    }

    /**
     * newView builds each row and stores a SigneeViewHolder with the row's child views as the
     * view's tag; bindView reads that tag back, so every row it binds must have come from newView.
     */
    private class SigneeAdapter extends ObjectListAdapter<Signee> {
        public SigneeAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            Signee data = getItem(position);
            SigneeViewHolder viewHolder = (SigneeViewHolder) convertView.getTag();
            viewHolder.bind(data);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            SigneeViewHolder holder = new SigneeViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_signee_item, null);

            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
            holder.declineReasonView = (TextView) view.findViewById(R.id.tv_decline_reason);
            holder.statusView = (TextView) view.findViewById(R.id.tv_status);

            view.setTag(holder);
            return view;
        }

        private class SigneeViewHolder {
            MXAvatarImageView avatarView;
            TextView nameView;
            TextView subTitleView;
            TextView declineReasonView;
            TextView statusView;

            /**
             * Subtitle and decline reason are hidden first because a reused row may still show
             * them from an earlier signee; only the declined and signed cases turn them back on.
             */
            void bind(Signee binderSignee) {
                avatarView.setShapeType(0);
                avatarView.setAvatar(binderSignee.getActor().getPicture(), NameUtils.getNameInitials(binderSignee.getActor()));
                nameView.setText(NameUtils.getFullName(binderSignee.getActor()));

                subTitleView.setVisibility(View.GONE);
                declineReasonView.setVisibility(View.GONE);
                // signature states: 0 void, 1 waiting, 2 signing, 3 declined, 4 signed, 5 canceled
                switch (binderSignee.getSignatureState()) {
                    // A state outside 0 to 5 matches no case and leaves whatever status text the
                    // reused row last showed.
                    case 5:
                        statusView.setText(R.string.CANCELED);
                        break;
                    case 0:
                        statusView.setText(R.string.VOID);
                        break;
                    case 1:
                        statusView.setText(R.string.WAITING_TO_SIGN);
                        break;
                    case 2:
                        // The same signing state reads as the user's turn only when the signer is
                        // the current user.
                        if (binderSignee.getActor().isMyself()) {
                            statusView.setText(R.string.YOUR_TURN);
                        } else {
                            statusView.setText(R.string.SIGNING);
                        }
                        break;
                    case 3:
                        statusView.setText(R.string.DECLINED);
                        subTitleView.setVisibility(View.VISIBLE);
                        declineReasonView.setVisibility(View.VISIBLE);
                        // Example: for a declined signee, the subtitle is the Declined_to_sign
                        // string, two spaces, then the relative time from formatRelativeDateTime
                        // of the last update, and the reason line is the message wrapped in double
                        // quotes.
                        String msg = statusView.getContext().getString(R.string.Declined_to_sign) + "  " +
                                UiUtils.formatRelativeDateTime(subTitleView.getContext(), binderSignee.getUpdatedTime());
                        subTitleView.setText(msg);
                        declineReasonView.setText("\"" + binderSignee.getMessage() + "\"");
                        break;
                    case 4:
                        statusView.setText(R.string.Signed);
                        subTitleView.setVisibility(View.VISIBLE);
                        // Joined with one space, unlike the two in the declined subtitle, and no
                        // reason line is shown.
                        String signedText = statusView.getContext().getString(R.string.Signed) + " " +
                                UiUtils.formatRelativeDateTime(subTitleView.getContext(), binderSignee.getUpdatedTime());
                        subTitleView.setText(signedText);
                        break;
                }
            }
        }

    }
}
