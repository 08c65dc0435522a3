/*
 * Binds a list of StatusItem entries into the cells of the file import picker and forwards cell
 * clicks to an ItemClickListener. The owner supplies the list through setEntries and must notify
 * the adapter itself. onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and
 * bindEntry. bindEntry picks an icon and title from the entry's status id. For an id with no
 * built-in look, it asks the file import provider of the app delegate's push factory. getEntry
 * lets the click handler map a position back to its entry.
 */
package com.belrazo.binder.ui.appmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to support file Import Funtion
 *
 */
public class FileImportAdapter  extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before setEntries is called.
     */
    private List<StatusItem> entries = new ArrayList<StatusItem>();
    private ItemClickListener itemClickListener;

    public FileImportAdapter(Context context,ItemClickListener itemClickListener){
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so a later sort or change to that list shows on
     * the next rebind. The list must not be null, because getItemCount calls size on it. Nothing
     * is redrawn until the caller notifies the adapter.
     */
    public void setEntries(List<StatusItem> sourceData){
        this.entries = sourceData;
    }

    /**
     * Every cell uses the same layout, so viewType is ignored, and each holder gets the shared
     * click listener.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_file_import_recycleview_cell,viewGroup,false);
        return new ItemViewHolder(view,itemClickListener);
    }

    public void bindEntry(ItemViewHolder itemHolder, int listPosition) {

        StatusItem entry = entries.get(listPosition);
        int statusId = entry.getStatusId();
        // Ids 0–9, 11 and 18 have built-in icons and titles. Every other id goes to the push
        // factory's file import provider.
        switch (statusId){
            case 0: {
                itemHolder.iconView.setImageResource(R.drawable.menu_add_gallery);
                itemHolder.titleView.setText(R.string.Gallery);
                break;
            }
            case 1: {
                itemHolder.iconView.setImageResource(R.drawable.menu_add_photo);
                itemHolder.titleView.setText(R.string.Camera);
                break;
            }
            case 2: {
                itemHolder.iconView.setImageResource(R.drawable.menu_add_local_sd);
                itemHolder.titleView.setText(R.string.Local);
                break;
            }
            case 3: {
                itemHolder.iconView.setImageResource(R.drawable.menu_add_newpage);
                itemHolder.titleView.setText(R.string.Whiteboard);
                break;
            }
            case 4:{
                itemHolder.iconView.setImageResource(R.drawable.menu_add_note);
                itemHolder.titleView.setText(R.string.Note);
                break;
            }
            case 5: {
                itemHolder.iconView.setImageResource(R.drawable.menu_add_todo);
                itemHolder.titleView.setText(R.string.To_Do_);
                break;
            }
            case 6:{
                itemHolder.iconView.setImageResource(R.drawable.menu_add_location);
                itemHolder.titleView.setText(R.string.Location);
                break;
            }
            case 7:{
                itemHolder.iconView.setImageResource(R.drawable.menu_add_browser);
                itemHolder.titleView.setText(R.string.web);
                break;
            }
            case 8: {
                itemHolder.iconView.setImageResource(R.drawable.menu_add_desktop);
                itemHolder.titleView.setText(R.string.Remote);
                break;
            }
            case 9:{
                itemHolder.iconView.setImageResource(R.drawable.menu_add_binderpage);
                itemHolder.titleView.setText(R.string.Binder);
                break;
            }
            case 11:{
                itemHolder.iconView.setImageResource(R.drawable.cloud_dropbox);
                itemHolder.titleView.setText(R.string.Dropbox);
                break;
            }
            case 18:{
                itemHolder.iconView.setImageResource(R.drawable.menu_add_more);
                itemHolder.titleView.setText(R.string.More);
                break;
            }
            default: {

                // Stays false when the push factory or its provider is null, or when either
                // resource id comes back as 0.
                boolean customized = false;

                MainComponentProvider pushFactory = BinderAppDelegate.getInstance().getPushFactory();
                if(pushFactory != null) {
                    ContactTabs fileImportProvider = pushFactory.getFileImportProvider();
                    if(fileImportProvider != null) {
                        // Both resources must be non-zero to apply the customization. Otherwise
                        // the title and icon are cleared.
                        int iconRes = fileImportProvider.getIconResId(entry);
                        int textRes = fileImportProvider.getLabelResId(entry);

                        if (iconRes != 0 && textRes != 0) {
                            itemHolder.iconView.setImageResource(iconRes);
                            itemHolder.titleView.setText(textRes);

                            customized = true;
                        }
                    }
                }

                // Cleared explicitly because holders are reused: without this, an id with no
                // customization would keep the icon and title of whatever entry the holder showed
                // before.
                if(!customized) {
                    itemHolder.iconView.setImageResource(0);
                    itemHolder.titleView.setText(null);
                }

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Follows the current list, so after setEntries the count changes only once the owner
        // notifies the adapter.
        return entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        // The cast holds because onCreateViewHolder only ever makes ItemViewHolder instances.
        bindEntry((ItemViewHolder)v,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup,i);
    }

    /**
     * Returns null when the list is null or the position is at or past its end, for example
     * position 3 in a list of 3, so a click on a stale position finds no entry.
     */
    public StatusItem getEntry(int position) {
        return entries != null && position < entries.size() ? entries.get(position) : null;
    }

    /**
     * ItemClickListener is called when a file item click.
     */
    public static interface ItemClickListener {
        /**
         * pos is the position of the clicked cell; FileImportFragment turns it back into an entry
         * with getEntry.
         */
        void onItemClick(View v, int pos);
    }

}
