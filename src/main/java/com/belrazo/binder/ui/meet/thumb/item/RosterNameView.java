/*
 * Shows a roster's name on one line, with an optional presenter icon before it. The icon is a
 * square of side nameHeight, and the text height in pixels is also nameHeight, so the two match.
 * The name takes the rest of the width and is cut off with an ellipsis. updateNameColor recolours
 * the text for a small, medium or large video tier.
 */
package com.belrazo.binder.ui.meet.thumb.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.widget.MeetImageView;

public class RosterNameView extends LinearLayout {
    private TextView nameText;
    private MeetImageView presenterIcon;
    /**
     * Read from the app context when the class loads. ActiveSpeakerView also uses it through
     * getNameHeight to place the tag above the video's bottom edge.
     */
    private static final int nameHeight = BinderAppDelegate.getAppContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);

    public RosterNameView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        presenterIcon = new MeetImageView(getContext());
        presenterIcon.setImageResource(R.drawable.liveshare_presenter_indicator);
        LayoutParams lps = new LayoutParams(nameHeight, nameHeight);
        presenterIcon.setLayoutParams(lps);
        presenterIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(presenterIcon);

        // A width of 0 with weight 1 lets the text fill whatever space the icon leaves.
        LayoutParams lpsName = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lpsName.weight = 1;

        nameText = new TextView(getContext());
        addView(nameText);
        nameText.setLayoutParams(lpsName);
        nameText.setTextColor(Color.WHITE);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // Turning off font padding keeps the text close to nameHeight tall, so it lines up with
        // the icon.
        nameText.setIncludeFontPadding(false);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight);
    }

    public void setNameAndPresenter(String name, boolean isPresenterOrHost) {
        nameText.setText(name);
        // A GONE icon takes no space, so the name moves to the left edge.
        if (isPresenterOrHost) {
            presenterIcon.setVisibility(View.VISIBLE);
        } else {
            presenterIcon.setVisibility(View.GONE);
        }
    }

    public void updateNameColor(int videoSize) {
        // videoSize = 0 small
        // videoSize = 1 medium
        // videoSize = 2 large
        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize=" + videoSize);
        // Tier 2 is green and tier 1 is white. Any other value, including negative ones, falls
        // through to red.
        if (videoSize == 2) {
            nameText.setTextColor(Color.GREEN);
        } else if (videoSize == 1) {
            nameText.setTextColor(Color.WHITE);
        } else {
            nameText.setTextColor(Color.RED);
        }
    }

    public static int getNameHeight() {
        return nameHeight;
    }
}
