package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.service.SignatureManager.BinderListener;

import java.util.List;

public interface BinderSignatureApi extends AsyncCallbacks
{
    /**
     * The shown implementation reads this binder's object id in every request it sends, so this
     * call has to come first.
     */
    void setBinder(Binder2 binder, BinderListener callback);

    void setLocalMode(boolean local, final Callback<Void> callback);

    void createTodo(String title, Callback<Todo2> callback);

    /**
     * subscribeFiles and subscribePages share one open subscription; starting either one, or
     * calling unsubscribe, cancels the current one.
     */
    void subscribeFiles(final Folder2 folder, final Callback<List<EntityBase>> callback);

    void subscribePages(final SignatureFile file, final Callback<List<Page2>> callback);

    void unsubscribe();
}
