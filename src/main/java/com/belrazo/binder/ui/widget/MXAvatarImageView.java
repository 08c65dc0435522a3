/*
 * Shows a user avatar as three stacked children of a FrameLayout: a rounded image, a text view for
 * initials drawn over it, and a small presence indicator pinned to the bottom-right. On each
 * measure pass the image is made square, and circular for shape 0, and the initials view is
 * resized to match. layoutIndicator then places the indicator where the circle's edge meets the 45
 * degree line. The setAvatar family chooses between an image URL, the initials text and a default
 * picture, and hides whichever child is not used.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ImageSource;
import com.belrazo.binder.ui.util.ImageLoader;

/**
 * a view for holding an avatar
 */

public class MXAvatarImageView extends FrameLayout {
    public MXAvatarImageView(Context context) {
        super(context);
        initViews(context);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        //1. create a RoundedImageView as Avatar View
        avatarView = new RoundedImageView(context);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.addView(avatarView, avatarParams);

        avatarView.setBorderColor(Color.WHITE);
        avatarView.setBorderWidth(2);

        //2. add a TextView as initial indicator
        initialView = (TextView) LayoutInflater.from(context).inflate(R.layout.avatar_initial, null);
        FrameLayout.LayoutParams initialParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        super.addView(initialView, initialParams);


        //3. add a ImageView for presence indicator by default.
        indicatorView = new ImageView(context);
        // The indicator starts hidden until setIndicatorVisible shows it.
        indicatorView.setVisibility(View.GONE);
        setIndicatorImageResource(R.drawable.presence_indicator_online);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        super.addView(indicatorView, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //make sure it is a square
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Left and top padding are each counted twice, once for each side. A 100x120 view with
        // padding 10 gives 80 by 100, so the avatar side is 80, and a zero height falls back to
        // the width.
        int parent_width = getMeasuredWidth() - getPaddingLeft() * 2;
        int parent_height = getMeasuredHeight() - getPaddingTop() * 2;
        int avatar_size = Math.min(parent_width, parent_height);
        if (parent_height == 0) {
            avatar_size = parent_width;
        }

        if (avatarView != null) {
            // shapeType 0 measures the image as an exact square with a corner radius of half its
            // side, 40 for a side of 80. 1 keeps the measured size and uses a fixed radius of 6,
            // and any other value leaves the radius unchanged.
            switch (shapeType) {
                case 0: {
                    //Circle
                    avatarView.measure(
                            MeasureSpec.makeMeasureSpec(avatar_size, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(avatar_size, MeasureSpec.EXACTLY)
                    );
                    avatarView.setCornerRadius(avatar_size / 2);
                    break;
                }

                case 1: {
                    avatarView.setCornerRadius(6);
                }

            }
        }

        layoutIndicator();

        if (initialView != null) {
            // These sizes are written after super.onMeasure has already measured the children, so
            // they take effect on the next measure pass.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) initialView.getLayoutParams();
            params.width = avatar_size;
            params.height = avatar_size;
        }
    }

    /**
     * Uses the full measured size with no padding subtracted. The indicator side becomes s times
     * (0.5 minus 0.4 sin 45°), about 0.217 s, which is 21 for s = 100. The margins put the
     * indicator's centre on the circle at 45° toward the bottom-right, using the width measured on
     * the previous pass: with s = 100 and a measured width of 21, each margin is 50 - 35 - 10 = 5.
     * Large indicators give negative margins.
     */
    protected void layoutIndicator() {
        int parent_width = super.getMeasuredWidth();
        int parent_height = super.getMeasuredHeight();
        int avatar_size = Math.min(parent_width, parent_height);

        if (indicatorView != null) {
            int radius = avatar_size / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
            int width = (int) (avatar_size * 0.5f - avatar_size * 0.4f * Math.sin(Math.PI / 4));
            params.width = width;
            params.height = width;
            int radiusIndicator = indicatorView.getMeasuredWidth() / 2;
            int rightMargin = radius - (int) (radius * Math.cos(Math.PI / 4)) - radiusIndicator;
            int bottomMargin = radius - (int) (radius * Math.sin(Math.PI / 4)) - radiusIndicator;
            params.setMargins(0, 0, rightMargin, bottomMargin);
        }
    }

    public void setShapeType(int type) {
        boolean bChanged = (shapeType != type);
        shapeType = type;
        if (bChanged) {
            //force to re-layout
            int parent_width = getMeasuredWidth();
            int parent_height = getMeasuredHeight();
            super.measure(MeasureSpec.makeMeasureSpec(parent_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parent_height, MeasureSpec.EXACTLY));
        }
    }


    public RoundedImageView getAvatarView() {
        return avatarView;
    }

    public void setIndicatorImageResource(int resId) {
        indicatorView.setImageResource(resId);
    }

    public void setIndicatorColorFilter(ColorFilter color) {
        indicatorView.setColorFilter(color);
    }


    /**
     * Every setAvatar and setAvatarOrInitial overload ends in applyAvatar with the default avatar
     * resource, so they behave the same.
     */
    public void setAvatar(String url, String initialAvatarText) {
        setAvatar(url, initialAvatarText, false);
    }

    public void setAvatar(String url, String initialAvatarText, boolean skipCache) {
        applyAvatar(url, initialAvatarText, R.drawable.user_default_avatar, skipCache);
    }

    public void setAvatarOrInitial(String url, String initialAvatarText) {
        setAvatarOrInitial(url, initialAvatarText, false);
    }

    public void setAvatarOrInitial(String url, String initialAvatarText, boolean skipCache) {
        applyAvatar(url, initialAvatarText, R.drawable.user_default_avatar, skipCache);
    }

    public void setAvatarPictureResource(final int resId) {
        showAvatar(resId, null);
    }

    public void showAvatar(final int resId, String initialAvatarText) {
        //1. avatarview
        if (avatarView != null) {
            // A resId of 0 hides the image instead of loading it. Empty or null text hides the
            // initials, so setAvatarPictureResource always hides them.
            avatarView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
            if (resId != 0) {
                ImageLoader.loadResource(avatarView, resId);
            }
        }

        //2. initial view
        if (TextUtils.isEmpty(initialAvatarText)) {
            if (initialView != null) {
                initialView.setVisibility(View.GONE);
            }
        } else {
            if (initialView != null) {
                initialView.setVisibility(View.VISIBLE);
                initialView.setText(initialAvatarText);
            }
        }
    }

    /**
     * Chooses what to show in this order. A non-empty url is loaded as the avatar and the initials
     * are hidden. With no url, non-empty initials are shown and the image is cleared and hidden.
     * With neither, the default resource fills the image. For example, url null with text "AB"
     * shows only the initials.
     */
    private void applyAvatar(String url, String initialAvatarText, final int defaultAvatarResId, boolean skipCache) {
        if (TextUtils.isEmpty(url)) {
            //no avatar url now

            if (TextUtils.isEmpty(initialAvatarText)) {
                //show default avatar
                if (avatarView != null) {
                    avatarView.setVisibility(View.VISIBLE);
                    ImageLoader.loadResource(avatarView, defaultAvatarResId);
                }

                if (initialView != null) {
                    initialView.setVisibility(View.GONE);
                }
            } else {
                if (avatarView != null) {
                    avatarView.setImageResource(0);
                    avatarView.setVisibility(View.GONE);
                }

                if (initialView != null) {
                    initialView.setVisibility(View.VISIBLE);
                    initialView.setText(initialAvatarText);
                }
            }
        } else {
            //got avatar url
            if (avatarView != null) {
                avatarView.setVisibility(View.VISIBLE);

                ImageLoader.loadAvatar(avatarView, ImageSource.FILE.toUrl(url));
            }

            if (initialView != null) {
                initialView.setVisibility(View.GONE);
            }
        }
    }

    public void setAvatarPicture(String url) {
        // An empty url leaves both children as they are, unlike applyAvatar, which falls back to
        // the initials or the default picture.
        if (!TextUtils.isEmpty(url)) {
            if (avatarView != null) {
                avatarView.setVisibility(View.VISIBLE);
                ImageLoader.loadAvatar(avatarView, ImageSource.FILE.toUrl(url));
            }

            if (initialView != null) {
                initialView.setVisibility(View.GONE);
            }
        }
    }

    public void setIndicatorVisible(boolean bShow) {
        if (indicatorView != null) {
            indicatorView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set border
     *
     * @param radius the border width in pixels
     * @param color  border color
     */
    public void setBorder(int radius, int color) {
        // The first argument is the border width; a value of 0 or less changes neither the width
        // nor the color.
        if (radius > 0) {
            avatarView.setBorderWidth(radius);
            avatarView.setBorderColor(color);
        }
    }

    public void setBorderWidth(int width) {
        if (avatarView != null) {
            avatarView.setBorderWidth(width);
        }
    }

    public void setCornerRadius(int cornerRadius) {
        if (avatarView != null) {
            avatarView.setCornerRadius(cornerRadius);
        }
    }

    private RoundedImageView avatarView;
    private TextView initialView;

    protected ImageView indicatorView;
    /**
     * Starts at 0, the circle shape.
     */
    private int shapeType; // 0 : Circle, 1 : Rectangle
}
