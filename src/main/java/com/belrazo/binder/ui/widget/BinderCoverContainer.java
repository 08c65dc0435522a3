/*
 * Frame that shows a conversation or board cover image. setBinder and setInvitees each pick a URI
 * and pass it to setCover, which loads it into the thumbnail through ImageLoader. Covers for a
 * single member's picture are cropped to a circle and drawn without the cover background. Resource
 * covers are built from the package name captured at construction, and showBackground only affects
 * later setCover calls.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.bitmap.UriScheme;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.transform.CircleTransformation;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.vo.Invitee;

import java.util.ArrayList;
import java.util.List;

public class BinderCoverContainer extends FrameLayout {
    /**
     * Shared by all instances and passed only for circular covers.
     */
    private static CircleTransformation circleTransformation = new CircleTransformation();
    private ImageView thumbnailView;
    private ImageView orgIndicatorView;
    private ImageView orgForegroundView;
    private String packageName = null;
    private boolean showBackground = true;

    public BinderCoverContainer(Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        packageName = context.getPackageName();

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_binder_cover, this);
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up again when the view is inflated from XML; code-built views
        // rely on the lookup in init, as the framework does not call this for them.
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);

    }

    public void setCover(Uri uri) {
        setCover(uri, false);
    }

    /**
     * While a new cover is on its way the current one is shown dimmed.
     */
    public void setLoading(boolean loading) {
        // The alpha applies to the whole frame, background included.
        super.setAlpha(loading ? 0.5f : 1f);
    }

    public void setCover(Uri uri, boolean circle) {
        // A null URI leaves the current image and background unchanged.
        if (uri != null) {
            // The background shows only for square covers with showBackground on; 0 removes it.
            super.setBackgroundResource(
                    !circle && showBackground ? R.drawable.binder_cover_bg : 0);
            // The default thumb is given for both drawable arguments; the image is requested at
            // the small preview size and fitted inside the view.
            ImageLoader.displayUriImage(uri,
                    R.drawable.home_default_thumb_image,
                    R.drawable.home_default_thumb_image,
                    Constants.previewSizeSmall[0],
                    Constants.previewSizeSmall[1],
                    thumbnailView,
                    false,
                    true,
                    circle ? circleTransformation : null,
                    ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    public void setBinder(Userboard binder) {
        if (binder != null) {
            final Pair<Uri, Boolean> data = BinderUiUtils
                    .getBinderCoverUri(packageName, binder);
            // The helper's Boolean decides whether the cover is drawn as a circle.
            setCover(data.first, data.second);
        }
    }

    public void setInvitees(List<Invitee> invitees, boolean isPrivateConversation) {
        if (invitees != null) {
            // Works on a copy, so removing a member leaves the caller's list untouched.
            final List<Invitee> copyOfMembers = new ArrayList<>(invitees);
            Invitee myself = null;
            for (Invitee member : copyOfMembers) {
                // The first non-null active member is treated as the viewer and dropped from the
                // count; if none is active, nothing is removed.
                if (member != null && member.isActive()) {
                    myself = member;
                    break;
                }
            }
            if (myself != null) {
                copyOfMembers.remove(myself);
            }
            // Example: three invitees with one active leaves two, giving the group cover; two
            // invitees with one active leaves one.
            if (copyOfMembers.size() > 1) {// group conversation
                setCover(Uri.parse(UriScheme.ANDROID_RESOURCE.buildUri(
                        packageName + "/" + R.raw.binder_cover_group1)));
            } else if (copyOfMembers.size() == 1 && isPrivateConversation) {
                // Reached for one remaining member in a private conversation. A team gets the
                // square team avatar; otherwise the picture path, or the default avatar, is shown
                // as a circle.
                Invitee member = copyOfMembers.get(0);
                if (member != null) {
                    String avatar_path = member.getPicture();
                    if (member.isTeam()) {
                        setCover(Uri.parse(UriScheme.ANDROID_RESOURCE.buildUri(
                                packageName + "/" + R.drawable.mx_team_avatar)));
                    } else if (!TextUtils.isEmpty(avatar_path)) {
                        setCover(Uri.parse(UriScheme.FILE.buildUri(avatar_path)), true);
                    } else {
                        setCover(Uri.parse(UriScheme.ANDROID_RESOURCE.buildUri(
                                packageName + "/" + R.drawable.user_default_avatar)), true);
                    }

                }
            } else {
                // Any other case, such as no members left or a single member outside a private
                // conversation, gets the default thumb.
                setCover(Uri.parse(UriScheme.ANDROID_RESOURCE.buildUri(
                        packageName + "/" + R.drawable.home_default_thumb_image)));
            }

        }
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

}
