package com.belrazo.binder.ui.contacts2;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.base.FragmentViewCreator;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.List;

/**
 * Tab source made of StatusItem entries that are opened by position. getIconResId and
 * getLabelResId give an item's drawable and string resource, or 0.
 */
public interface ContactTabs extends FragmentViewCreator {
    public List<StatusItem> getItems();

    public void openItem(Context context, int position, Bundle args);

    public int getIconResId(StatusItem item);

    public int getLabelResId(StatusItem item);

}
