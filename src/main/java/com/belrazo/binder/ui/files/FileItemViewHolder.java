/*
 * Binds one file-list row or tile to a FileSection and routes taps on it. The constructors look up
 * the child views once, wire click handlers to those present and hide some indicators. bind then
 * copies section state into them: name, page count, modified time, selection, upload progress,
 * comment count and signature status. It hands image loading to bindImage and signer rows to
 * bindSignees. bind stores the section and view mode in fields that onClick and bindImage read
 * later, so bind must run before either. Taps go to the FileActionListener, or, for plain cell
 * taps, toggle selection through the MultiSelector inherited from ActivatableHolder.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.util.FileUtils;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.PageCacheKey;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ThumbnailTransform;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;

public class FileItemViewHolder extends ActivatableHolder implements View.OnClickListener {

    private static final String TAG = FileItemViewHolder.class.getSimpleName();

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM yyyy");

    private final TextView nameText;
    private final TextView pageNumsText;
    public final ImageView iconView;
    public final ImageView thumbnailView;
    private final TextView detailsView;
    private final ImageView infoButton;
    private final ImageView viewModeButton;
    /**
     * Holds per-bind state in view tags: bindImage stores the page and its target ImageView on it
     * so onClick can load an animated GIF on demand.
     */
    private ImageView gifPlayButton;
    private final ImageView groupIndicator;
    private final ProgressBar uploadProgress;
    private final TextView commentsView;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final ImageView cancelButton;
    private final ImageView signIndicator;
    private final CheckBox checkBox;
    private final ImageView mediaPlayButton;
    private final TextView statusView;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;

    /**
     * May be null; every call site in onClick checks it before reporting an action.
     */
    private FileListAdapter.FileActionListener listener;

    /**
     * Null until the first bind; onClick ignores every tap while it is still null.
     */
    private FileSection section;
    /**
     * In bindImage, TILE loads page images into the views and any other mode shows a static
     * file-type icon.
     */
    private FileListAdapter.SortMode viewMode;
    private final boolean folderSelectable;
    private final boolean fileSelectable;
    /**
     * Its background is switched between the selected and plain border drawables by bind and
     * onClick.
     */
    private RelativeLayout fileLayout;

    private static Transformation thumbnailTransform = new ThumbnailTransform();

    /**
     * Delegates to the four-argument constructor, which passes folderSelectable false and
     * fileSelectable true to the main constructor.
     */
    public FileItemViewHolder(View itemView, MultiSelector multiSelector, FileListAdapter.FileActionListener listener, View.OnCreateContextMenuListener contextMenuListener) {
        this(itemView, multiSelector, false, listener);
    }

    /**
     * findViewById returns null when the inflated layout lacks an id, so most child fields are
     * null-checked before use. The item view itself gets this as its click listener, so taps
     * outside the wired buttons fall through to the last branches of onClick.
     */
    public FileItemViewHolder(View v, MultiSelector multiSelector, boolean folderSelectable, boolean fileSelectable, FileListAdapter.FileActionListener listener) {
        super(v, multiSelector);
        this.folderSelectable = folderSelectable;
        this.fileSelectable = fileSelectable;
        this.listener = listener;
        v.setOnClickListener(this);

        fileLayout = (RelativeLayout) v.findViewById(R.id.file_layout);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        pageNumsText = (TextView) v.findViewById(R.id.file_page_nums);

        viewModeButton = (ImageView) v.findViewById(R.id.iv_view_mode);
        if (viewModeButton != null) {
            viewModeButton.setOnClickListener(this);
        }

        iconView = (ImageView) v.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox);

        thumbnailView = (ImageView) v.findViewById(R.id.iv_thumbnail);

        infoButton = (ImageView) v.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }

        detailsView = (TextView) v.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) v.findViewById(R.id.group_indicator_container);
        uploadProgress = (ProgressBar) v.findViewById(R.id.pb_uploading);
        commentsView = (TextView) v.findViewById(R.id.tv_page_comments);
        if (commentsView != null) {
            // The branding color filter is set once here, and bind never touches this background
            // again.
            commentsView.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
        webIndicator = (ImageView) v.findViewById(R.id.web_indicator);
        if (webIndicator != null) {
            // Hidden at construction, and bind never shows it.
            webIndicator.setVisibility(View.GONE);
        }

        whiteboardIndicator = (ImageView) v.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            // Hidden at construction, and bind never shows it.
            whiteboardIndicator.setVisibility(View.GONE);
        }

        cancelButton = (ImageView) v.findViewById(R.id.iv_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        mediaPlayButton = (ImageView) v.findViewById(R.id.iv_media_play);
        gifPlayButton = (ImageView) v.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusView = (TextView) v.findViewById(R.id.tv_file_status);

        actionContainer = v.findViewById(R.id.action_container);
        signeeList = (LinearLayout) v.findViewById(R.id.list_signee);
        declineButton = (Button) v.findViewById(R.id.btn_decline);
        signButton = (Button) v.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }

        if (signButton != null) {
            signButton.setOnClickListener(this);
        }

        signIndicator = (ImageView) v.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) {
            // Starts hidden; bind shows it only for sign folders whose section reports
            // isSignIndicator.
            signIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Files stay selectable here, and only folder selectability is chosen by the caller.
     */
    public FileItemViewHolder(View v, MultiSelector multiSelector, boolean folderSelectable, FileListAdapter.FileActionListener listener) {
        this(v, multiSelector, folderSelectable, true, listener);
    }

    /**
     * A null or empty subtitle hides the details view, so no blank line is left under the name.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (detailsView != null) {
            detailsView.setText(subtitle);
            detailsView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Holders are recycled across sections, so most views are set to both visible and hidden
     * states here. A view that was only ever shown would stay visible for the next section bound
     * into this holder. canWrite gates the folder info button and the sign and decline buttons.
     */
    public void bind(FileSection s, int position, boolean canWrite, FileListAdapter.SortMode viewMode) {
        this.section = s;
        this.viewMode = viewMode;

        EntityBase src = section.getEntity();

        nameText.setText(s.getDisplayName());

        // The count appears only for two or more pages: a 1-page file hides the view, and a 5-page
        // file shows the _Pages string formatted with 5.
        if (pageNumsText != null && s.getFirstPage() != null && s.getFirstPage().getFile() != null) {
            int pages = s.getFirstPage().getFile().getPageCount();
            if (pages >= 2) {
                pageNumsText.setText(BinderAppDelegate.getAppContext().getString(R.string._Pages, pages));
                pageNumsText.setAlpha(0.6f);
                pageNumsText.setVisibility(View.VISIBLE);
            } else {
                pageNumsText.setVisibility(View.GONE);
            }
        }

        // The subtitle is the Modified string filled with the section's modified time, formatted
        // by UiUtils.
        StringBuffer buf = new StringBuffer();
        buf.append(BinderAppDelegate.getFormattedString(R.string.Modified,
                   new Object[]{UiUtils.formatDateTime(BinderAppDelegate.getAppContext(), s.getModifiedTime())}));

        setSubtitle(buf.toString());

        if (viewModeButton != null) {
            // The button shows the icon of the mode it switches to: the collection icon while in
            // LIST mode, and the list icon otherwise.
            viewModeButton.setImageResource(this.viewMode == FileListAdapter.SortMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }

        if (checkBox != null) {
            // A folder's box needs both folderSelectable and multi-select mode. A file also needs
            // a completed section and fileSelectable. Selection state is looked up by adapter
            // position, with 0 as the second argument.
            if (s.isFolder()) {
                checkBox.setVisibility(folderSelectable && multiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            } else {
                checkBox.setVisibility((multiSelector.isSelectable() && s.isCompleted() && fileSelectable) ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    fileLayout.setBackgroundResource(multiSelector.isSelected(position, 0) ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
            }
            checkBox.setChecked(multiSelector.isSelected(position, 0));
        }

        if (infoButton != null) {
            // The hide conditions apply only to folders, and files always show the button. The
            // signature switch below can still override this for signature sections.
            boolean isHidden = multiSelector.isSelectable() || !s.isCompleted() || s.isSignFolder();
            if (s.isFolder()) {
                infoButton.setVisibility(canWrite && !isHidden ? View.VISIBLE : View.GONE);
            } else {
                infoButton.setVisibility(View.VISIBLE);
            }
        }

        if (viewModeButton != null) {
            // Outside multi-select mode, the switch is shown only when the section allows changing
            // the view mode.
            viewModeButton.setVisibility(multiSelector.isSelectable() ? View.GONE : (s.isViewModelSwitch() ? View.VISIBLE : View.GONE));
        }

        if (mediaPlayButton != null) {
            mediaPlayButton.setVisibility(s.isCompleted() ? View.VISIBLE : View.GONE);
        }

        // Folders get a fixed drawable, while files go through bindImage. When both views exist,
        // the thumbnail call runs second, so its state for the shared GIF button is what remains.
        if (s.isFolder()) {
            if (iconView != null) {
                if (s.isSignFolder()) {
                    iconView.setImageResource(R.drawable.sign_folder);
                    signIndicator.setVisibility(s.isSignIndicator() ? View.VISIBLE : View.GONE);
                } else {
                    iconView.setImageResource(R.drawable.file_folder_indicator_large);
                    signIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (iconView != null) {
                bindImage(iconView, true);
            }

            if (thumbnailView != null) {
                bindImage(thumbnailView, false);
            }
        }

        if (uploadProgress != null) {
            if (!s.isCompleted()) {
                // Progress is updated even while the bar is hidden, so it is already current when
                // isUploading turns true.
                uploadProgress.setProgress((int) s.getProgress());
                uploadProgress.setVisibility(s.isUploading() ? View.VISIBLE : View.GONE);
            } else {
                uploadProgress.setVisibility(View.GONE);
            }
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(s.isUploading() ? View.VISIBLE : View.GONE);
        }

        if (commentsView != null) {
            // Show the page comment count only outside multi-select mode and only when it is positive
            boolean isSelectable = (checkBox != null && checkBox.getVisibility() == View.VISIBLE);
            if (!isSelectable) {
                Page2 page = null;
                // A BinderFile reports its first page's count, and a Page2 reports its own. Any
                // other entity leaves page null, which hides the count.
                if (src instanceof BinderFile) {
                    page = ((BinderFile) src).getFirstPage();
                } else if (src instanceof Page2) {
                    page = (Page2) src;
                }
                if (page != null && page.getCommentsCount() > 0) {
                    commentsView.setVisibility(View.VISIBLE);
                    commentsView.setText(String.valueOf(page.getCommentsCount()));
                } else {
                    commentsView.setVisibility(View.GONE);
                }
            } else {
                commentsView.setVisibility(View.GONE);
            }
        }

        // Only statuses 0, 20, 30 and 40 are handled. Any other status leaves the signee list,
        // status text, info button and action container as earlier code or a previous bind left
        // them.
        if (s.isSignature()) {
            // Relies on isSignature() implying the entity is a SignatureFile, otherwise the
            // cast throws.
            SignatureFile signatureFile = (SignatureFile) s.getEntity();
            // update action buttons and list
            switch (signatureFile.getStatus()) {
                case 0:
                // Statuses 0 and 40 are handled alike: the VOID text shows and the signer list and
                // actions are hidden.
                case 40:
                    if(signeeList != null)
                    {
                        signeeList.setVisibility(View.GONE);
                    }

                    if(statusView != null)
                    {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }

                    if(infoButton != null)
                    {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    if(actionContainer != null)
                    {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;

                // Shows the Signed text and the info button, and hides the signer list and
                // actions.
                case 30:
                    if(statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }

                    if(infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    if(signeeList != null)
                    {
                        signeeList.setVisibility(View.GONE);
                    }

                    if(actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                // Lists every signer, and turns the status text INVISIBLE so it keeps its layout
                // space. The info button appears only when the creator is the current user and
                // canWrite is true. The sign and decline buttons appear only when the pending
                // signer is the current user, and are enabled only with canWrite. The decline text
                // turns the danger color when enabled and mxCommon5 when not.
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        bindSignees(signatureFile);
                    }

                    if (statusView != null) {
                        statusView.setVisibility(View.INVISIBLE);
                    }

                    if (infoButton != null) {
                        infoButton.setVisibility(signatureFile.getCreator().isMyself()  && canWrite ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (actionContainer != null) {
                        actionContainer.setVisibility(signatureFile.getPendingSignee().getActor().isMyself() ? View.VISIBLE : View.GONE);
                        if(signatureFile.getPendingSignee().getActor().isMyself())
                        {
                            signButton.setEnabled(canWrite);
                            declineButton.setEnabled(canWrite);
                            declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), canWrite ? R.color.mxColorDanger : R.color.mxCommon5));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Removes the previous rows first; without this, each rebind would append a second copy of
     * every signer. Each row is inflated without attaching, filled, then added, so the list order
     * follows getSignees.
     */
    private void bindSignees(SignatureFile signatureFile) {
        signeeList.removeAllViews();
        for (Signee binderSignee : signatureFile.getSignees()) {
            // Signee view
            View convertView = LayoutInflater.from(signeeList.getContext()).inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView imageView = (MXAvatarImageView) convertView.findViewById(R.id.iv_icon);
            // The subtitle and decline reason start hidden on each fresh row; only the declined
            // and signed states below turn them on.
            imageView.setShapeType(0);
            imageView.setAvatar(binderSignee.getActor().getPicture(), NameUtils.getNameInitials(binderSignee.getActor()));
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(NameUtils.getDisplayName(binderSignee.getActor()));
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            TextView tvSubTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
            TextView tvDeclineReason = (TextView) convertView.findViewById(R.id.tv_decline_reason);

            tvSubTitle.setVisibility(View.GONE);
            tvDeclineReason.setVisibility(View.GONE);
            // Each state sets the status text from a fixed string. State 2 reads YOUR_TURN when
            // the signer is the current user and SIGNING otherwise. A state outside 0 to 5 leaves
            // the status text as inflated.
            switch (binderSignee.getSignatureState()) {
                case 0:
                    tvStatus.setText(R.string.VOID);
                    break;
                case 1:
                    tvStatus.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 2:
                    if (binderSignee.getActor().isMyself()) {
                        tvStatus.setText(R.string.YOUR_TURN);
                    } else {
                        tvStatus.setText(R.string.SIGNING);
                    }
                    break;
                case 3: {
                    tvStatus.setText(R.string.DECLINED);
                    tvSubTitle.setVisibility(View.VISIBLE);
                    tvDeclineReason.setVisibility(View.VISIBLE);
                    // The subtitle joins the Declined_to_sign string, a space and the signer's
                    // update time. The signer's message is then shown inside double quotes.
                    String subTitle = signeeList.getContext().getString(R.string.Declined_to_sign) + " " + UiUtils.formatDateTime(tvSubTitle.getContext(), binderSignee.getUpdatedTime());
                    tvSubTitle.setText(subTitle);
                    tvDeclineReason.setText("\"" + binderSignee.getMessage() + "\"");
                    break;
                }
                case 4: {
                    tvStatus.setText(R.string.Signed);
                    tvSubTitle.setVisibility(View.VISIBLE);
                    // Uses the same pattern as the declined case, with the Signed string and no
                    // reason line.
                    String subTitle = signeeList.getContext().getString(R.string.Signed) + " " + UiUtils.formatDateTime(tvSubTitle.getContext(), binderSignee.getUpdatedTime());
                    tvSubTitle.setText(subTitle);
                    break;
                }
                case 5: {
                    tvStatus.setText(R.string.CANCELED);
                    break;
                }
            }

            signeeList.addView(convertView);
        }
    }

    @Override
    public void onClick(View v) {
        // Routing is by view id. The info, cancel, view-mode, decline and sign buttons each call
        // one listener method, with the tapped view or position as argument.
        if (section != null) {
            if (v.getId() == R.id.iv_info) {
                if (listener != null) {
                    listener.onItemLongClick(infoButton, super.getLayoutPosition(), getItemId());
                }
            } else if (v.getId() == R.id.iv_cancel) {
                if (listener != null) {
                    listener.onItemMenuClick(itemView, super.getLayoutPosition(), getItemId());
                }
            } else if (v.getId() == R.id.iv_gif_play_btn) {
                // The button hides itself, then loads the page into the ImageView that bindImage
                // stored in its tags.
                v.setVisibility(View.GONE);
                Page2 page = (Page2) v.getTag(R.id.tag_key_1);
                ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
                PageUtils.loadThumbnailInto(page, imageView);
            } else if (v.getId() == R.id.iv_view_mode) {
                if (listener != null) {
                    listener.onItemDoubleTap(viewModeButton, super.getLayoutPosition(), getItemId());
                }
            } else if (v.getId() == R.id.btn_decline) {
                if (listener != null) {
                    listener.onHeaderClick(getLayoutPosition());
                }
            } else if (v.getId() == R.id.btn_sign) {
                if (listener != null) {
                    listener.onHeaderLongClick(getLayoutPosition());
                }
            } else if (!section.isFolder() || folderSelectable) {
                // When toggleHolder returns true, the check box and border follow the holder's new
                // activated state and the listener hears the change. Otherwise the tap is reported
                // as a plain cell click.
                if (multiSelector.toggleHolder(this)) {
                    if (checkBox != null) {
                        checkBox.setChecked(this.isItemActivated());
                    }
                    if (fileLayout != null) {
                        fileLayout.setBackgroundResource(this.isItemActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
                    }

                    if (listener != null) {
                        listener.onItemCheckChanged(itemView, super.getLayoutPosition(), getItemId(), this.isItemActivated());
                    }
                } else if (listener != null) {
                    listener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
                }

            } else {
                // Folders that cannot be selected always report a plain cell click.
                if (listener != null) {
                    listener.onFileCellClick(itemView, super.getLayoutPosition(), getItemId());
                }
            }
        }
    }

    /**
     * Picks the image from the section's first page and the current view mode. The GIF button is
     * reset first, so it shows only when a GIF branch below turns it on.
     */
    private void bindImage(ImageView img, boolean isCenterCrop) {
        Page2 page = section.getFirstPage();
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        if (viewMode == FileListAdapter.SortMode.TILE) {
            // With no page, a BinderFile shows the large variant of its file-type icon, and any
            // other entity shows the default large icon.
            if (page == null) {
                EntityBase src = section.getEntity();
                if (src instanceof BinderFile) {
                    img.setImageResource(FileUtils.getFileTypeIcon((BinderFile) src, true));
                } else {
                    img.setImageResource(R.drawable.file_type_default_large);
                }
            } else if (page.getPageType() == 0) {
                // Page type 0 is loaded through Glide with disk caching turned off. The
                // PageCacheKey signature becomes part of Glide's cache key. The placeholder from
                // PageUtils shows while loading.
                Drawable errorDrawable = PageUtils.createPlaceholder(page);
                RequestBuilder<Drawable> request = Glide.with(BinderAppDelegate.getAppContext()).asDrawable().load(page);
                // In Glide 4, apply merges the options into this same builder, so both option sets
                // take effect before into starts the load.
                request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                request.apply(RequestOptions.signatureOf(PageCacheKey.of(page)).centerCrop().placeholder(errorDrawable))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(img);
            } else {
                if (page.isAnimatedGif()) {
                    // Loads at once on Wi-Fi, when the original is already stored, when there is
                    // no original resource, or when its length is at most 2*1024*1024 = 2,097,152
                    // bytes. A 3,000,000-byte GIF on mobile data with no local original instead
                    // shows the play button and loads nothing until it is tapped.
                    if (UiUtils.isWifiConnected() || page.isOriginalImageExist() || page.getOriginalResource() == null || page.getOriginalResource().getContentLength() <= (2*1024*1024)) {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        PageUtils.loadThumbnailInto(page, img);
                    } else {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.VISIBLE);
                            // These tags are what onClick reads back when the play button is
                            // tapped.
                            gifPlayButton.setTag(R.id.tag_key_1, page);
                            gifPlayButton.setTag(R.id.tag_key_2, img);
                        }
                    }
                } else {
                    // Other non-GIF pages load the same way as page type 0 above, but without a
                    // placeholder.
                    RequestBuilder<Drawable> request = Glide.with(BinderAppDelegate.getAppContext()).asDrawable().load(page);
                    request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                    request.apply(RequestOptions.signatureOf(PageCacheKey.of(page)).centerCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img);
                }
            }

        } else {
            // Outside TILE mode, no page image is loaded. A BinderFile shows the small variant of
            // its file-type icon, and any other entity shows the default icon.
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            if (img != null) {
                EntityBase src = section.getEntity();
                if (src instanceof BinderFile) {
                    img.setImageResource(FileUtils.getFileTypeIcon((BinderFile) src, false));
                } else {
                    img.setImageResource(R.drawable.file_type_default);
                }
            }
        }
    }
}
