package com.belrazo.binder.ui.contacts2;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.base.FragmentViewCreator;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.List;

/**
 * Tab source made of StatusItem entries that are opened by position. indexOf and positionOf are
 * separate lookups for an item.
 */
public interface ContactTabs extends FragmentViewCreator {
    public List<StatusItem> getItems();

    public void openItem(Context context, int position, Bundle args);

    public int indexOf(StatusItem item);

    public int positionOf(StatusItem item);

}
