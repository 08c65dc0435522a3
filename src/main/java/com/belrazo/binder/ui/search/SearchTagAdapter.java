/*
 * Renders icon menu items as search tag rows, each with an icon and a title. newView inflates a
 * row and caches its views in a holder stored as the tag. bindView reads that holder back and
 * fills it for the item at the position. Row ids come from each item's own id.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.vo.IconMenuItem;

public class SearchTagAdapter extends ObjectListAdapter<IconMenuItem> {
    public SearchTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int pos) {
        IconMenuItem iconItem = super.getItem(pos);
        // Relies on newView having set the holder as the tag.
        TagViewHolder holder = (TagViewHolder) view.getTag();
        holder.icon.setImageResource(iconItem.getIconResId());
        holder.title.setText(iconItem.getTitle());
    }

    @Override
    protected View newView(Context context, int pos, ViewGroup parent, int resId) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_tag, null);
        TagViewHolder holder = new TagViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.avatar);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        IconMenuItem item = super.getItem(position);
        // Reports the item's own id rather than its position.
        return item.getId();
    }

    private class TagViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
