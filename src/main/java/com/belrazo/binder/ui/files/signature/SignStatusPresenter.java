/*
 * Presenter contract for the signing-status screen, adding setBinder to choose the binder whose
 * files are watched.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.BinderFileVO;

public interface SignStatusPresenter extends Presenter<SignStatusView, BinderFileVO> {
    void setBinder(Binder2 binder);
}
