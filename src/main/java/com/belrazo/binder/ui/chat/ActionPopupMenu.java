/*
 * Builds a popup menu from a bitmask of action flags and reports clicks back together with an
 * attached tag. addMenuItems tests the bits in a fixed order and calls addMenuItem, which adds an
 * item whose id is the flag bit itself, so onMenuItemClick can pass item.getItemId() straight to
 * OnActionListener.onAction along with the tag. Some entries are conditional: the pin and favorite
 * entries need a FeedWrapper tag, one needs a feature flag and one needs mounted external storage.
 * Call setTag before addMenuItems, because those titles are chosen from the tag at the moment the
 * items are added.
 */
package com.belrazo.binder.ui.chat;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.FeedWrapper;

public class ActionPopupMenu extends PopupMenu implements
        PopupMenu.OnMenuItemClickListener {
    /**
     * Handed back unchanged with every click and read by addMenuItem to pick pin and favorite
     * titles; it stays null until setTag is called.
     */
    private Object tag = null;
    private OnActionListener listener = null;

    /**
     * itemId is the flag bit the clicked item was added for, so a caller can switch on the same
     * values it put into addMenuItems.
     */
    public interface OnActionListener {
        public void onAction(int itemId, Object tag);
    }

    public ActionPopupMenu(View v) {
        super(v.getContext(), v);
        // The menu acts as its own click handler, so every item click goes through
        // onMenuItemClick.
        setOnMenuItemClickListener(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Items appear in the order of these checks, not in bit order: actions = 0x1 | 0x2000 | 0x4000
     * adds the 0x2000 entry first, then 0x1, and 0x4000 last. A zero mask adds nothing.
     */
    public void addMenuItems(int actions) {
        if ((actions & 0x2000) != 0) {
            addMenuItem(0x2000);
        }
        if ((actions & 0x8000) != 0) {
            addMenuItem(0x8000);
        }
        if ((actions & 0x1) != 0) {
            addMenuItem(0x1);
        }
        if ((actions & 0x2) != 0) {
            addMenuItem(0x2);
        }
        if ((actions & 0x800) != 0) {
            addMenuItem(0x800);
        }
        if ((actions & 0x80) != 0) {
            // Both the bit and the feature flag are needed; with the flag off the bit is silently
            // dropped.
            if (FeatureFlags.getInstance().isTodoVisible())
                addMenuItem(0x80);
        }
        if ((actions & 0x200) != 0) {
            // Storage state is checked once, while the menu is built, not when the item is
            // clicked.
            if (UiUtils2.isExternalStorageMounted(BinderAppDelegate
                    .getAppContext()))
                addMenuItem(0x200);
        }
        if ((actions & 0x1000) != 0) {
            addMenuItem(0x1000);
        }
        if ((actions & 0x4) != 0) {
            addMenuItem(0x4);
        }
        if ((actions & 0x8) != 0) {
            addMenuItem(0x8);
        }
        if ((actions & 0x400) != 0) {
            addMenuItem(0x400);
        }
        if ((actions & 0x10) != 0) {
            addMenuItem(0x10);
        }
        if ((actions & 0x40) != 0) {
            addMenuItem(0x40);
        }

        if ((actions & 0x4000) != 0) {
            addMenuItem(0x4000);
        }
    }

    /**
     * Adds with group 0 and order 0, so entries keep insertion order. A value with no case adds
     * nothing.
     */
    private void addMenuItem(int itemToAdd) {
        switch (itemToAdd) {
        case 0x8000:
            getMenu().add(0, 0x8000, 0,
                    R.string.copy_address);
            break;
        case 0x1:
            getMenu().add(0, 0x1, 0,
                    R.string.Share);
            break;
        case 0x2:
            getMenu().add(0, 0x2, 0,
                    R.string.Copy_to);
            break;
        case 0x800:
            getMenu().add(0, 0x800, 0,
                    R.string.Save_to_Album);
            break;
        case 0x80:
            getMenu().add(0, 0x80, 0,
                    R.string.Add_a_To_Do);
            break;
        case 0x100:
            getMenu().add(0, 0x100, 0,
                    R.string.Rotate);
            break;
        case 0x200:
            getMenu().add(0, 0x200, 0,
                    R.string.Download);
            break;
        case 0x400:
            getMenu().add(0, 0x400, 0, R.string.Edit);
            break;
        case 0x4:
            getMenu().add(0, 0x4, 0,
                    R.string.Delete);
            break;
        case 0x8:
            getMenu().add(0, 0x8, 0,
                    R.string.Annotation);
            break;
        case 0x10:
            getMenu().add(0, 0x10, 0,
                    R.string.Comments);
            break;
        case 0x40:
            getMenu().add(0, 0x40, 0, R.string.Meet);
            break;
        case 0x1000:
            // With a tag that is not a FeedWrapper the bit is set but no item is added; the title
            // follows the feed's current pinned state and is resolved through getBrandedString.
            if (tag instanceof FeedWrapper) {
                Feed feed = ((FeedWrapper) tag).getFeed();
                boolean pinned = feed.isPinned();
                String title = BinderAppDelegate
                        .getBrandedString(pinned ? R.string.Unpin_to_This_Binder
                                : R.string.Pin_to_This_Binder);
                getMenu().add(0, 0x1000, 0, title);
            }
            break;
        case 0x4000:
            getMenu().add(0, 0x4000, 0, R.string.Play);
            break;
        case 0x2000:
            // Same tag requirement as the pin entry; the title toggles on the feed's favorite
            // state.
            if (tag instanceof FeedWrapper) {
                Feed feed = ((FeedWrapper) tag).getFeed();
                boolean saved = feed.isFavorite();
                getMenu().add(0, 0x2000, 0,
                        saved ? R.string.Unfavorite : R.string.Favorite);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A click with no listener is still reported as handled by returning true.
        if (listener != null)
            listener.onAction(item.getItemId(), tag);
        return true;
    }

}
