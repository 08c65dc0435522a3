package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.util.PageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing the attachments of a todo, headed by an add file row.
 */
public class AttachmentsAdapter extends BaseAdapter {

    /**
     * This interface is used to notify the registered receiver of the various events related to the adapter
     * of this {@link AttachmentsAdapter}.
     */
    public interface FileClickListener {
        /**
         * Called when the add file header is clicked
         *
         * @param headerView The add file header view
         */
        void onAddFileClick(View headerView);

        /**
         * Called when a file row is clicked.
         *
         * @param binderFile The clicked file
         */
        void onFileClick(BinderFile binderFile);

        /**
         * Called when a page row is clicked.
         *
         * @param page The clicked page
         */
        void onPageClick(Page2 page);

        /**
         * @return {@code true} if the fragment is not writable right now
         */
        boolean isReadOnly();
    }

    /**
     * Recycled rows are bound to new positions, so position is rewritten on every bind.
     */
    private static class ItemViewHolder {
        // The layout position for the card view
        public int position;

        // View for file name
        public TextView nameView;

        // View containing the file thumbnail image
        public ImageView thumbnailView;
    }

    /**
     * Click listeners are wired once, when the row is created, and recycled rows keep them.
     */
    public class FileViewHolder extends ItemViewHolder {

        public FileViewHolder(View convertView, View.OnClickListener onClickListener,
                              View.OnLongClickListener onLongClickListener) {
            super();
            thumbnailView = (ImageView) convertView.findViewById(R.id.iv_file_thumbnail);
            nameView = (TextView) convertView.findViewById(R.id.tv_file_name);

            convertView.setOnClickListener(onClickListener);
            convertView.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Holder for the add file row, which is always the first row.
     */
    private static class HeaderViewHolder {
        // View for the add file
        public TextView addFileText;
        // View containing the file thumbnail image
        public ImageView thumbnailView;

        public HeaderViewHolder(View convertView, View.OnClickListener clickListener) {
            addFileText = (TextView) convertView.findViewById(R.id.add_file_text_view);
            convertView.setOnClickListener(clickListener);
            thumbnailView = (ImageView) convertView.findViewById(R.id.iv_file_thumbnail);
        }
    }

    /**
     * This flag only affects the header row. File rows ask listener.isReadOnly() instead.
     */
    private boolean readOnly;

    /**
     * The list of items (files or objects) that this adapter is tracking.
     */
    private List<TodoReference> items;

    /**
     * Click listener to notify when the user clicks a the add file view.
     */
    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddFileClick(v);
            }
        }
    };

    /**
     * Click listener to notify when the user clicks a file's card view.
     */
    private final View.OnClickListener fileRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in createView, and its position is kept current by bindView.
            FileViewHolder holder = (FileViewHolder) v.getTag();

            // getItem shifts by one for the header, so it returns null for the header or an
            // out-of-range row.
            TodoReference ref = (TodoReference) getItem(holder.position);
            if (ref == null
                    || ref.getFiles() == null
                    || ref.getFiles().isEmpty())
                return;

            // Only the first entity of a reference opens. A file and a page go to different
            // callbacks, and any other type is ignored.
            EntityBase entity = ref.getFiles().get(0);

            if (entity != null && listener != null) {
                if (entity instanceof BinderFile) {
                    listener.onFileClick((BinderFile) entity);
                } else if (entity instanceof Page2) {
                    listener.onPageClick((Page2) entity);
                }
            }
        }
    };

    /**
     * Callback for long click events on a file row. Long clicks are not handled.
     */
    private final View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    private FileClickListener listener;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Constructs an adapter that notifies the given listener.
     *
     * @param listener The listener to notify of events when managing the list.
     */
    public AttachmentsAdapter(FileClickListener listener) {
        this.listener = listener;
        this.items = new ArrayList<TodoReference>();
    }

    public void setItems(List<TodoReference> items) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen. A null list clears the adapter.
        this.items.clear();
        if (items != null)
            this.items.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * This accounts for the extra add file header shown as the first row of the list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        // One extra row for the add file header, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        if (items != null) {
            // Position 0 is the header, so row 3 maps to items index 2.
            position--;
            if (position >= 0 && position < items.size()) {
                item = items.get(position);
            }
        }

        return item;
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Create a view first (if needed)
        if (convertView == null) {
            // A recycled convertView always has the same view type as the row, so its tag holds
            // the matching holder class.
            convertView = createView(parent.getContext(), position, parent);
        }

        // Bind the view for display
        bindView(convertView, parent.getContext(), position);

        return convertView;
    }

    /**
     * Bind the file being represented by the view.
     *
     * @param view    The view that will show the file content.
     * @param context The Android context where the view will be shown.
     */
    private void bindView(View view, Context context, int position) {
        // Type 0 is a file row and type 1 is the header.
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                FileViewHolder fileViewHolder = (FileViewHolder) view.getTag();
                // The position is refreshed because a recycled view may now show a different row.
                fileViewHolder.position = position;
                TodoReference ref = (TodoReference) getItem(position);
                // A reference with no files clears the row's name and icon and returns early.
                if (ref.getFiles() == null || ref.getFiles().size() <= 0) {
                    fileViewHolder.nameView.setText("");
                    fileViewHolder.thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    return;
                }
                EntityBase entity = ref.getFiles().get(0);
                String name = null;
                if (entity != null) {
                    Page2 firstPage = null;

                    // For a file, the first page is only used as a fallback for the label.
                    if (entity instanceof BinderFile) {
                        BinderFile file = (BinderFile) entity;
                        firstPage = file.getFirstPage();
                        name = file.getName();
                    } else if (entity instanceof Page2) {
                        firstPage = (Page2) entity;
                        name = firstPage.getName();
                    }

                    // Set the file type icon
                    if (entity instanceof BinderFile) {
                        BinderFile f = (BinderFile) entity;
                        fileViewHolder.thumbnailView.setImageResource(com.belrazo.binder.model.util.FileUtils.getFileTypeIcon(f, false));
                    } else if (entity instanceof Page2) {
                        firstPage = (Page2) entity;
                        BinderFile f = firstPage.getFile();
                        // A page with no owning file falls back to the unknown file icon.
                        if (f != null)
                            fileViewHolder.thumbnailView.setImageResource(com.belrazo.binder.model.util.FileUtils.getFileTypeIcon(f, false));
                        else
                            fileViewHolder.thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }

                    // If there is no name, the page type label of the first page is used instead.
                    if (TextUtils.isEmpty(name)) {
                        name = PageUtils.getPageTypeLabel(firstPage);
                    }
                } else {
                    fileViewHolder.thumbnailView.setImageResource(R.drawable.file_unknownfile);
                }

                if (!TextUtils.isEmpty(name)) {
                    fileViewHolder.nameView.setText(name);
                } else {
                    // Empty text is set explicitly so a recycled row does not keep the previous
                    // name.
                    fileViewHolder.nameView.setText("");
                }
                // The enabled state of file rows comes from the listener, which must be non-null
                // here.
                fileViewHolder.nameView.setEnabled(!listener.isReadOnly());
                break;
            }
            case 1: {
                // The header is enabled only when both the adapter flag and the listener allow
                // writing.
                view.setEnabled(!readOnly);
                HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
                if (holder.addFileText != null && listener != null) {
                    if (readOnly) {
                        holder.addFileText.setEnabled(false);
                    } else {
                        holder.addFileText.setEnabled(!listener.isReadOnly());
                    }
                }
                break;
            }
        }
    }

    /**
     * Creates a row view for the specified row. This is either a file row or the add file header.
     *
     * @param context  The Android context where the view will be shown.
     * @param position The row position to create the view for.
     * @return The view that was created for the row.
     */
    private View createView(Context context, int position, ViewGroup parent) {
        View view = null;

        int type = getItemViewType(position);

        switch (type) {
            case 0: {
                LayoutInflater li = LayoutInflater.from(context);
                // Inflated with no parent, so the root layout params of the XML are not applied.
                view = li.inflate(R.layout.task_attachment_file, null);
                FileViewHolder holder = new FileViewHolder(view, fileRowClickListener, rowLongClickListener);

                // The row's click listener reads this position to find its item.
                holder.position = position;
                view.setTag(holder);
                break;
            }
            case 1: {
                LayoutInflater li = LayoutInflater.from(context);
                view = li.inflate(R.layout.task_attachment_file_header, null);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(view, addFileClickListener);
                view.setTag(headerViewHolder);
                break;
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Returned values must stay within 0 and getViewTypeCount() minus 1.
        return (position == 0) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
