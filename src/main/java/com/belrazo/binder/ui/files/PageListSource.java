/*
 * Single-method source that returns a list of elements for a given page.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

public interface PageListSource {

    public List<Element> getPages(Page2 p);
}
