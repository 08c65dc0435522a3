package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface DialpadPresenter extends Presenter<DialpadCallListener, Void> {
    /**
     * Finds the contacts and called numbers that match the typed digits.
     */
    void search(String keyword, AsyncCallbacks.Callback<List<MatchedContactVO>> callback);

    /**
     * Calls the number; a null callee is looked up by the number.
     */
    void dial(String number, Contact callee);
}
