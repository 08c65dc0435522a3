/*
 * Base view for a table cell that listens to its own clicks and forwards them, with the cell's
 * IndexPath, to an OnCellClickListener. Subclasses supply the layout. initViews looks up an
 * optional accessory ImageView, refreshes the background and enlarges the accessory's touch area
 * once layout has run. The setAccessory overloads show or hide that image by enum, drawable or
 * resource id, and setInternalAccessoryListener wires its click and long-click to an
 * AccessoryListener. The setAccessory overloads need initViews to have found an accessory view,
 * because they dereference it directly.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.listener.AccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.item.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.item.IndexPath;

/**
 * This this a convenience View class that support accessory object and a click event listener.
 * 
 * @see AccessoryType
 */
public abstract class AbstractCellView extends TableCellView2 implements View.OnClickListener {

    protected ImageView accessoryView;
    protected OnCellClickListener cellClickListener;

    /**
     * Ctor
     * 
     * @param context
     */
    public AbstractCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // The view becomes its own click listener; onClick then relays each tap to
        // cellClickListener.
        super.setOnClickListener(this);
    }

    public void setOnCellClickListener(OnCellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click is dropped.
        if (cellClickListener != null) {
            cellClickListener.onCellClick(v, indexPath);
        }
    }

    @Override
    protected void initViews() {
        // The layout may lack this id, in which case no touch expansion is set up.
        accessoryView = (ImageView) findViewById(R.id.accessory);

        refreshBackground();

        if (accessoryView != null) {
            // Posted so the hit rect is read after layout, when it holds real bounds; each side
            // grows by 30 pixels.
            post(expandTouchArea(this, accessoryView, 30, 30, 30, 30));
        }
    }

    public void setAccessory(AccessoryType accessory) {
        // GONE rather than INVISIBLE, so a hidden accessory takes no space.
        if (accessory == AccessoryType.NONE) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);

            switch (accessory) {
                case DISCLOSURE: {
                    accessoryView.setImageResource(R.drawable.accessory_disclosure);
                    break;
                }
                case CHECKMARK: {
                    accessoryView.setImageResource(R.drawable.acessory_checkmark);
                    break;
                }
                // Unreachable with the three current constants; a new constant would show the view
                // with whatever image it last had.
                default:
                    break;
            }
        }
    }

    public void setAccessory(Drawable drawable) {
        // A null drawable hides the accessory instead of clearing its image.
        if (drawable == null) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageDrawable(drawable);
        }
    }

    public void setAccessory(int resId) {
        // Resource id 0 means no image and hides the accessory.
        if (resId == 0) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageResource(resId);
        }
    }

    @Override
    public void setInternalAccessoryListener(final AccessoryListener internalAccessoryListener) {
        // Listeners are attached only when both objects exist, but the field is stored in every
        // case, so passing null leaves any earlier listeners on the view.
        if (internalAccessoryListener != null && accessoryView != null) {
            accessoryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // indexPath is read at click time, so a tap reports the path from the latest
                    // setIndexPath.
                    internalAccessoryListener.onAccessoryClick(v, indexPath);
                }
            });

            accessoryView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return internalAccessoryListener.onAccessoryLongClick(v, indexPath);
                }
            });
        }
        this.internalAccessoryListener = internalAccessoryListener;
    }

    @Override
    public void setIndexPath(IndexPath indexPath) {
        super.setIndexPath(indexPath);
        // Redraws the background once the new path is stored, using the inherited color sets.
        drawBackground(defaultColors, pressedColors);
    }

    /**
     * Helper method that programatically Set the padding to include a certain clickable area for a view.
     */
    protected static Runnable expandTouchArea(final View parent, final View delegate, final int top, final int bottom, final int left, final int right) {
        // Returns a Runnable instead of acting at once, so the caller can post it after layout.
        return new Runnable() {

            @Override
            public void run() {
                final Rect r = new Rect();
                delegate.getHitRect(r);

                // Negative amounts are clamped to 0, so the area only grows; a hit rect of 100,10
                // to 140,50 with 30 on each side becomes 70,-20 to 170,80.
                r.top -= Math.max(0, top);
                r.bottom += Math.max(0, bottom);
                r.left -= Math.max(0, left);
                r.right += Math.max(0, right);

                final TouchDelegate touchDelegate = new TouchDelegate(r, delegate);

                // A View holds one touch delegate, so this replaces any earlier one on the parent.
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

}
