package com.belrazo.binder.ui.pageview.chooser;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SignerListView extends BaseView {

    /**
     * Replaces the listed signers.
     */
    void showSigners(List<Contact> users);
}
