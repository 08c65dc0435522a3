/*
 * Shows a file's name, formatted size and type icon for pages that have no dedicated viewer. The
 * base constructor inflates the layout, this constructor then looks up the three child views, and
 * the text and icon are filled in on each attach from the BinderFile stored as the view's tag.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.util.FileUtils;

public class UnknownPageView extends BasePageView {

    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileIconView;

    public UnknownPageView(@NonNull Context context) {
        super(context);

        // The base constructor has already inflated the layout from getLayoutRes, so the lookups
        // find their views; the base initViews is private, so this is a separate method, not an
        // override.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Object tag = getTag();
        // A tag of any other type, such as a Page2, leaves the views as the layout defines them.
        if (tag instanceof BinderFile) {
            if (fileNameView != null) {
                fileNameView.setText(((BinderFile) tag).getName());
            }

            if (fileSizeView != null) {
                Resource resource = ((BinderFile) tag).getOriginalResource();
                // Without an original resource, the size text is not set.
                if (resource != null) {
                    long size = resource.getContentLength();
                    // Turns the byte count into a short readable size with a unit.
                    fileSizeView.setText(Formatter.formatFileSize(getContext(), size));
                }
            }

            if (fileIconView != null) {
                fileIconView.setImageResource(FileUtils.getFileTypeIcon((BinderFile) tag, true));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected @LayoutRes int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    protected void initViews() {
        // A missing id gives null, which onAttachedToWindow checks before each use.
        fileNameView = (TextView) super.findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) super.findViewById(R.id.tv_file_size);
        fileIconView = (ImageView) super.findViewById(R.id.files_unknown_big);
    }
}
