/*
 * Shows a grid of image thumbnails from a media-store cursor and remembers which cells are
 * selected, keyed by cursor position with the file path as value. The adapter also listens to the
 * grid's scrolling: while the list moves, bindView() gives Picasso an empty path, and once
 * scrolling stops, notifyDataSetChanged() rebinds the visible rows with real paths. selectedPaths
 * is filled and emptied from outside, and bindView() draws the tick and the dimmed thumbnail from
 * it.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.bitmap.UriScheme;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

    /**
     * Starts true so the first binding loads real thumbnails before any scroll event arrives.
     */
    private boolean idle = true;
    private final DisplayMetrics displayMetrics;

    public HashMap<Integer, String> selectedPaths;
    /**
     * Taken once from the cursor passed to the constructor and reused for every later row and for
     * getPathAt().
     */
    private final int dataColumnIndex;
    /**
     * Inflater of the Activity this adapter was created for.
     */
    private final LayoutInflater inflater;

    private final int thumbSize;

    @Override
    public Object getItem(int position) {
        // Returns the file path rather than the cursor, moving the shared cursor to that position
        // as a side effect.
        return getPathAt(position);
    }

    public ImageGridAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataColumnIndex = cursor.getColumnIndex(Media.DATA);
        this.selectedPaths = new HashMap<>();
        displayMetrics = context.getResources().getDisplayMetrics();

        // thumbnail size in dp
        int sizeInDp = 110;
        // 110 dp converted to pixels for the current density; for example, at density 2.0 this
        // gives 220, used as both width and height for Picasso's resize and center crop.
        thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeInDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) row.getTag();
        String path = "";
        if (idle) {
            path = cursor.getString(dataColumnIndex);
        }
        holder.thumbnail.setTag(path);
        // The tick keeps the row's cursor position, the same key used in selectedPaths.
        holder.tick.setTag(cursor.getPosition());

        Picasso.with(context)
                .load(UriScheme.FILE.wrap(path))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .resize(thumbSize, thumbSize)
                .centerCrop()
                .into(holder.thumbnail);

        // Selected cells are shown at half opacity with the tick visible; the else branch resets
        // both, because recycled rows may still carry the state of an earlier position.
        if (selectedPaths.containsKey(cursor.getPosition())) {
            holder.thumbnail.setAlpha(0.5f);
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setAlpha(1f);
            holder.tick.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.adapter_select_photos, null);
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.imageViewThumb);
        holder.tick = (ImageView) view.findViewById(R.id.imageViewTick);
        // set tick icon as branding icon
        holder.tick.setImageDrawable(BrandingManager.getInstance().getBrandingIcon());
        view.setTag(holder);
        // Registers the row so the activity can recycle every tracked view for this adapter in
        // onDestroy().
        ViewRecycler.trackView(this, view);
        return view;
    }

    public String getPathAt(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's own cursor; CursorAdapter positions the cursor again before each
        // bind, so this does not disturb row drawing.
        cursor.moveToPosition(position);
        return cursor.getString(dataColumnIndex);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                idle = true;
                notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                idle = false;
                break;
        }

    }

    /**
     * Copies the map's values into a new list; the order follows the HashMap, not the order in
     * which images were picked.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> photos = new ArrayList<>();
        for (String p : selectedPaths.values()) {
            photos.add(p);
        }
        return photos;
    }

    public boolean hasSelection() {
        return (selectedPaths.size() > 0);
    }

    public static class ViewHolder {
        public ImageView thumbnail;
        public ImageView tick;
    }
}
