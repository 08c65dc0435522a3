package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * Presenter interface for creating a Category
 */
public interface CategoryAddPresenter extends Presenter<CategoryAddView, Category2> {

    /**
     * Set the topic of a new Category to create when saving
     */
    public void setInitialTopic(String topic);

    /**
     * Assign the selected Binders to the Category
     */
    public void saveBinders(List<Userboard> binders);

}
