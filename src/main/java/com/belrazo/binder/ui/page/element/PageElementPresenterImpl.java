/*
 * Presents the elements and base image of one page: it keeps a cache of the page's elements,
 * forwards the view's create, update and delete requests to a BinderItemApi model, and pushes
 * model change events back to the view. setPage must run first, because it builds the model that
 * attachView and every annotation call use, and attachContext must run before an animated GIF is
 * loaded, because the Wi-Fi check reads the context. Data flows in two directions: model events
 * (onAdded, onUpdated, onRemoved) update the cache and then the view, while view requests read the
 * cache by element id and reply through AsyncCallbacks. Signature-type elements take different
 * model calls depending on the sign stage held in AnnotationSettings.
 */
package com.belrazo.binder.ui.page.element;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Model events arrive through the ItemChangeListener methods, and the page screen's requests
 * arrive through the ImagePageCallback methods. Both paths share the element cache and the view
 * field, which is null between detachView and the next attachView, so every asynchronous reply
 * checks it before touching the view.
 */
public class PageElementPresenterImpl implements BinderItemApi.ItemChangeListener, ImagePageCallback {

    /**
     * Every log call here uses this tag, which is taken from the ImagePageCallback interface name
     * rather than from this class.
     */
    private static final String TAG = ImagePageCallback.class.getSimpleName();

    /**
     * Created anew by each setPage call, and released and set to null by destroy. The load,
     * create, update and delete paths all call through it, so they need a setPage after any
     * destroy.
     */
    private BinderItemApi model;
    /**
     * Set by attachView and cleared by detachView. Replies that arrive after a detach find it null
     * and skip all view updates.
     */
    private PageElementView view;
    /**
     * Read only by isWifiConnected, which loadPageImage calls for animated GIFs.
     */
    private Context context;
    /**
     * Never null once setPage has run, because a blank Page2 replaces a null argument. This lets
     * loadPageImage and onPageUpdated call getPageType without a check.
     */
    private Page2 page;
    /**
     * Path of the last successfully downloaded page image, from either the background or the
     * original download. It stays null until one succeeds, and onPageUpdated reuses it to redraw
     * without downloading again.
     */
    private String resultPath;
    /**
     * Cache of this page's elements keyed by getItemId(). fetchElements and onAdded/onUpdated fill
     * it, onRemoved trims it, and detachView empties it. updateElement, deleteElement and
     * fetchResourcePath look elements up here by id.
     */
    private Map<String, Element> elements = new HashMap<>();

    /**
     * The null guard applies only to the page field. The listener is registered with the argument
     * exactly as passed, and subscribe follows setListener so events reach this presenter from the
     * start.
     */
    @Override
    public void setPage(Page2 item) {
        page = item;
        if (page == null) {
            page = new Page2();
        }
        model = new PageElementManager();
        model.setListener(item, this);
        model.subscribe();
    }

    /**
     * Context is dropped together with the model, so a later animated-GIF load also needs
     * attachContext again.
     */
    @Override
    public void destroy() {
        if (model != null) {
            model.cleanup();
            model = null;
        }
        context = null;
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * The view is stored before loading starts so the completion handler can show the elements;
     * the handler reads the field again rather than the parameter, so a detach while loading stops
     * the display.
     */
    @Override
    public void attachView(final PageElementView view) {
        this.view = view;

        model.loadEntities(new AsyncCallbacks.Callback() {
            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, error);
            }

            @Override
            public void onCompleted(Object response) {
                // The raw callback hands back an Object, which is cast on the assumption that
                // loadEntities delivers a List of Element.
                handleElements((List<Element>) response);
            }

            void handleElements(List<Element> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Each element is cached by its item id, and a later entry with the same id
                // overwrites an earlier one. Caching happens even if the view was detached while
                // loading.
                for (Element element : response) {
                    elements.put(element.getItemId(), element);
                }
                // An empty result list leaves the view untouched instead of calling showElements
                // with nothing.
                if (PageElementPresenterImpl.this.view != null && response != null && !response.isEmpty()) {
                    PageElementPresenterImpl.this.view.showElements(response);
                }
            }
        });
    }

    /**
     * Picks one of three cases: a page of type 0 shows the empty state with no download, an
     * animated GIF goes to the original image (possibly only after the user asks), and every other
     * page downloads the background image.
     */
    @Override
    public void loadPageImage() {
        if (page.getPageType() == 0) {
            if (view != null) {
                view.showEmpty();
            }
            return;
        }

        if (page.isAnimatedGif()) {
            // The download is deferred only when all four conditions hold: not on Wi-Fi, no local
            // original yet, a known original resource, and a length above 2 * 1024 * 1024 =
            // 2,097,152 bytes. For example, a 3,000,000-byte GIF on mobile data with no local copy
            // sets download-required. The same GIF on Wi-Fi, or any GIF of 2,097,152 bytes or
            // less, loads at once.
            if (!isWifiConnected() && !page.isOriginalImageExist() && page.getOriginalResource() != null &&
                    page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                // Don't auto download the higher resolution if file size more than 2M
                if (view != null) {
                    view.setDownloadRequired(true);
                }
            } else {
                if (view != null) {
                    view.setDownloadRequired(false);
                }
                // loadOriginalImage shows the loading state itself, so this branch does not call
                // showLoading.
                loadOriginalImage();
            }
        } else {
            if (view != null) {
                view.showLoading();
            }
            // The loaded path is stored before drawing, and the view receives the rotation and
            // isForceUpdate false.
            page.downloadBackground(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String requestId, String resultPath) {
                    // The path is kept so onPageUpdated can redraw the same image later.
                    PageElementPresenterImpl.this.resultPath = resultPath;
                    if (PageElementPresenterImpl.this.view != null) {
                        // The rotation is reduced modulo 360 and then cast to int. For example,
                        // 450 becomes 90, and with Java's remainder -90 stays -90.
                        PageElementPresenterImpl.this.view.showPageImage(resultPath,
                                (int) (page.getRotate() % 360), page.isAnimatedGif(), false);
                        PageElementPresenterImpl.this.view.hideLoading();
                    }
                }

                @Override
                public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
                }

                @Override
                public void onPropertyFailed(String id, int errorCode, String error) {
                    // A failed background download only logs and hides the loading state, and
                    // resultPath keeps its previous value.
                    Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + error + "]");
                    if (PageElementPresenterImpl.this.view != null) {
                        PageElementPresenterImpl.this.view.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Called both from loadPageImage and directly when the user requests the full GIF; unlike the
     * background path it passes isForceUpdate true to showPageImage.
     */
    @Override
    public void loadOriginalImage() {
        if (page != null) {
            if (view != null) {
                view.showLoading();
            }
            page.downloadOriginalImage(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyFailed(String requestId, int resultCode, String errorMessage) {
                }

                @Override
                public void onPropertyLoaded(String requestId, String resultPath) {
                    // Overwrites any background path, so onPageUpdated afterwards redraws the
                    // original image.
                    PageElementPresenterImpl.this.resultPath = resultPath;
                    if (PageElementPresenterImpl.this.view != null) {
                        PageElementPresenterImpl.this.view.showPageImage(resultPath,
                                (int) (page.getRotate() % 360), page.isAnimatedGif(), true);
                        PageElementPresenterImpl.this.view.hideLoading();
                    }
                }

                @Override
                public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
                }
            });
        }
    }

    /**
     * Emptying the cache means updateAnnotation and fetchFileUrl find no element by id, and
     * deleteAnnotation answers 404, until the next attachView reloads the elements.
     */
    @Override
    public void detachView() {
        elements.clear();
        view = null;
    }

    /**
     * New elements are cached by id before the view is told, so requests the view makes in
     * response can find them.
     */
    @Override
    public void onAdded(List<Element> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        for (Element element : elements) {
            this.elements.put(element.getItemId(), element);
        }
        if (view != null) {
            view.addElements(elements);
        }
    }

    /**
     * Only elements whose drawing changed are passed on. For example, if cached A has svg tag "t1"
     * and an update brings A with "t1", A is skipped; A with "t2", or an id not yet cached, is
     * stored and sent to the view.
     */
    @Override
    public void onUpdated(List<Element> elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        List<Element> newElements = new ArrayList<>();
        for (Element element : elements) {
            // The comparison calls equals on the cached element's svg tag, so a cached element is
            // expected to have a non-null tag.
            if (this.elements.containsKey(element.getItemId()) && this.elements.get(element.getItemId()).getSvgTag().equals(element.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", element.getItemId());
                continue;
            }
            this.elements.put(element.getItemId(), element);
            newElements.add(element);
        }
        // The view is not called when every incoming element was skipped.
        if (view != null && !newElements.isEmpty()) {
            view.updateElements(newElements);
        }

    }

    /**
     * Ids missing from the cache are ignored by remove, but the view still receives the full list.
     */
    @Override
    public void onRemoved(List<Element> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for (Element element : elements) {
            this.elements.remove(element.getItemId());
        }
        if (view != null) {
            view.removeElements(elements);
        }
    }

    /**
     * Redraws from the stored path without downloading, and only when a view is attached, the page
     * type is not 0 and the sign stage is 0. If no download has finished yet, the path passed is
     * null.
     */
    @Override
    public void onPageUpdated() {
        if (view != null && (page.getPageType() != 0) && AnnotationSettings.getInstance().getSignStage()
                == 0) {
            view.showPageImage(resultPath, (int) (page.getRotate() % 360), page.isAnimatedGif(), false);
        }
    }

    /**
     * This presenter does not act on page deletion, vector or feed events.
     */
    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onVectorUpdated() {

    }

    @Override
    public void onFeedsAdded(List<Feed> list) {

    }

    @Override
    public void onFeedsUpdated(List<Feed> list) {

    }

    @Override
    public void onFeedsRemoved(List<Feed> list) {

    }

    /**
     * The id is the view's own id for the new drawing; on success, replaceElementId swaps it for
     * the id the model returns. Without a view or network, the request fails through handleError
     * with code 3000, which shows the offline error. Special types go through
     * createSignatureElement plus a stage-dependent follow-up, and the others go through
     * createElement.
     */
    @Override
    public void createAnnotation(final String id, final String svgTag, int elementType, final List<String> names, final List<String> paths,
                              final AsyncCallbacks.Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgTag + "], elementType = ["
                + elementType + "], names = [" + names + "], paths = [" + paths + "]");
        if (view == null || !view.isNetworkConnected()) {
            // page view is not ready
            handleError(3000, null, callback);
        } else {
            if (PageFileUtils.isSpecialType(elementType)) {
                // The assignee is always a non-null Contact. It carries the item and object ids of
                // the assignee in AnnotationSettings when one is set, and stays empty otherwise,
                // which the stage 1 check below treats as having no one to assign.
                final Contact assignee = new Contact();
                // get assignee
                if (AnnotationSettings.getInstance().getAssignee() != null) {
                    assignee.setItemId(AnnotationSettings.getInstance().getAssignee().getItemId());
                    assignee.setObjectId(AnnotationSettings.getInstance().getAssignee().getObjectId());
                }
                model.createSignatureElement(svgTag, elementType, new AsyncCallbacks.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        handleError(errorCode, errorMessage, callback);

                    }

                    @Override
                    public void onCompleted(Object response) {
                        handleElement((Element) response);
                    }

                    private void handleElement(final Element response) {
                        Log.i(TAG, "createSignatureElement() - onCompleted called with: response = {}", response);

                        // The view swaps ids before any follow-up call, so later requests from the
                        // view use the model's id.
                        if (view != null) {
                            view.replaceElementId(id, response.getItemId());
                        }
                        // Kept final so the nested assign and sign callbacks can use the model's
                        // id after response is shadowed by their own parameters.
                        final String elementUniqueId = response.getItemId();
                        // In stage 1, assignment is attempted only for an element that has no
                        // recorded assignee. When the assignee Contact has no item id, the request
                        // completes without an assign call.
                        if (AnnotationSettings.getInstance().getSignStage() == 1
                                && AnnotationSettings.getInstance().getAssigneeFor(elementUniqueId) == null) {
                            // assign
                            if (assignee != null && !StringUtil.isNullOrEmpty(assignee.getItemId())) {
                                // assign the element
                                model.assignSignatureElement(response, assignee, new AsyncCallbacks.Callback() {
                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode,
                                                errorMessage);
                                        handleError(errorCode, errorMessage, callback);
                                    }

                                    @Override
                                    public void onCompleted(Object response) {
                                        handleResult((Void) response);
                                    }

                                    private void handleResult(Void response) {
                                        // The assignee is recorded only after the model confirms,
                                        // so a failed assign leaves getAssigneeFor returning null
                                        // for this element.
                                        AnnotationSettings.getInstance().putAssignee(elementUniqueId, assignee);
                                        Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}",
                                                response);
                                        if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    }
                                });
                            } else if (callback != null) {
                                callback.onCompleted(null);
                            }
                        } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
                            // Stage 4 signs right after creating: only the first name and first
                            // path are used, and further entries are ignored.
                            String name = null;
                            String path = null;
                            if (names != null && names.size() > 0) {
                                name = names.get(0);
                            }
                            if (paths != null && paths.size() > 0) {
                                path = paths.get(0);
                            }
                            final SignatureElement element = response.toSignatureElement();
                            // The checked state is looked up with the view's original id, not the
                            // new element id.
                            element.setSignCompleted(AnnotationSettings.getInstance().isChecked(id));

                            // Final copies are needed because the nested anonymous callbacks
                            // capture them.
                            final String finalName = name;
                            final String finalPath = path;
                            model.assignSignatureElement(element, assignee, new AsyncCallbacks.Callback() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode,
                                            errorMessage);
                                    handleError(errorCode, errorMessage, callback);
                                }

                                @Override
                                public void onCompleted(Object response) {
                                    handleResult((Void) response);
                                }

                                private void handleResult(Void response) {
                                    Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}",
                                            response);
                                    // Signing is chained inside the assign success handler, so it
                                    // runs only after assignment succeeds; an error at either step
                                    // goes to handleError and ends the chain.
                                    model.signElement(element, svgTag, finalName, finalPath, new AsyncCallbacks.Callback() {
                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode,
                                                    errorMessage);
                                            handleError(errorCode, errorMessage, callback);
                                        }

                                        @Override
                                        public void onCompleted(Object response) {
                                            handleResult((Void) response);
                                        }

                                        private void handleResult(Void response) {
                                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}",
                                                    response);
                                            // The view marks the element signed only when both a
                                            // name and a path were supplied, but the caller's
                                            // callback completes either way.
                                            if (view != null && finalName != null && finalPath != null) {
                                                view.onElementSigned(elementUniqueId);
                                            }
                                            if (callback != null) {
                                                callback.onCompleted(null);
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (callback != null) {
                            // Any other sign stage finishes right after creation and the id swap.
                            callback.onCompleted(null);
                        }
                    }
                });
            } else {
                // Non-special types are created with createElement. On success only the view's
                // element id is replaced.
                model.createElement(svgTag, elementType, names, paths, new AsyncCallbacks.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        handleError(errorCode, errorMessage, callback);
                    }

                    @Override
                    public void onCompleted(Object response) {
                        handleElement((Element) response);
                    }

                    private void handleElement(Element response) {
                        Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                        if (view != null) {
                            view.replaceElementId(id, response.getItemId());
                        }
                    }
                });
            }
        }
    }

    /**
     * The element is looked up in the cache by the id the view passes. Offline or viewless
     * requests fail through handleError with code 3000.
     */
    @Override
    public void updateAnnotation(final String id, String svgTag, int elementType, final List<String> names,
                              List<String> paths, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",
                id, svgTag, elementType, names, paths);
        if (view == null || !view.isNetworkConnected()) {
            // page view is not ready
            handleError(3000, null, callback);
        } else {
            List<String> newNames = new ArrayList<>();
            List<String> newPaths = new ArrayList<>();
            // Filtering runs only when both lists are non-empty; otherwise both filtered lists
            // stay empty. Example: paths ["a.png", "x/binder.data/b.png"] with names ["n1", "n2"]
            // gives newPaths ["a.png"] and newNames ["n1"]. nextIndex is read before next so each
            // kept path takes the name at the same index.
            if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
                ListIterator<String> iterator = paths.listIterator();
                while (iterator.hasNext()) {
                    int index = iterator.nextIndex();
                    String path = iterator.next();
                    // Paths containing "binder.data" are dropped together with their names.
                    if (!path.contains("binder.data")) {
                        newPaths.add(path);
                        newNames.add(names.get(index));
                    }
                }
            }
            Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}", id, svgTag, newNames, newPaths);
            // Special types branch on sign stages 1, 2 and 4; for any other stage this method
            // makes no model call.
            if (PageFileUtils.isSpecialType(elementType)) {
                if (AnnotationSettings.getInstance().getSignStage() == 1) {
                    // Only sign stage 1 and the non-special branch pass the filtered lists on.
                    // Stage 2 calls signElementOffline and stage 4 calls signElement.
                    model.updateSignatureElement(elements.get(id), svgTag, newNames, newPaths, new AsyncCallbacks.Callback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            handleError(errorCode, errorMessage, callback);
                        }

                        @Override
                        public void onCompleted(Object response) {
                            handleResult((Void) response);
                        }

                        private void handleResult(Void response) {
                            Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }
                    });
                } else if (AnnotationSettings.getInstance().getSignStage() == 2) {
                    // Stage 2 takes the first entries of the unfiltered names and paths. A
                    // non-empty names list is taken to mean that paths has at least one entry too,
                    // since paths.get(0) is read without a check.
                    final SignatureElement element = elements.get(id).toSignatureElement();
                    element.setSignCompleted(AnnotationSettings.getInstance().isChecked(id));
                    if (names != null && names.size() > 0) {
                        // The checked state set on the SignatureElement copy travels with it into
                        // signElementOffline.
                        model.signElementOffline(element, svgTag, names.get(0), paths.get(0), new AsyncCallbacks.Callback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                handleError(errorCode, errorMessage, callback);
                            }

                            @Override
                            public void onCompleted(Object response) {
                                handleResult((Void) response);
                            }

                            private void handleResult(Void response) {
                                Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.onElementSigned(element.getItemId());
                                }
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    } else {
                        // Without a name, signing goes ahead with null name and path and the view
                        // is not told the element was signed.
                        model.signElementOffline(element, svgTag, (String) null, (String) null, new AsyncCallbacks.Callback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                handleError(errorCode, errorMessage, callback);
                            }

                            @Override
                            public void onCompleted(Object response) {
                                handleResult((Void) response);
                            }

                            private void handleResult(Void response) {
                                Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    }
                } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
                    // Stage 4 follows the same steps as stage 2, calling signElement instead of
                    // signElementOffline.
                    final SignatureElement element = elements.get(id).toSignatureElement();
                    element.setSignCompleted(AnnotationSettings.getInstance().isChecked(id));
                    if (names != null && names.size() > 0) {
                        model.signElement(element, svgTag, names.get(0), paths.get(0), new AsyncCallbacks.Callback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                handleError(errorCode, errorMessage, callback);
                            }

                            @Override
                            public void onCompleted(Object response) {
                                handleResult((Void) response);
                            }

                            private void handleResult(Void response) {
                                Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.onElementSigned(element.getItemId());
                                }
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    } else {
                        model.signElement(element, svgTag, (String) null, (String) null, new AsyncCallbacks.Callback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                handleError(errorCode, errorMessage, callback);
                            }

                            @Override
                            public void onCompleted(Object response) {
                                handleResult((Void) response);
                            }

                            private void handleResult(Void response) {
                                Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });
                    }
                }
            } else {
                // Non-special elements are updated with the filtered lists, and the caller's
                // callback completes without the returned element being used.
                model.updateElement(elements.get(id), svgTag, newNames, newPaths, new AsyncCallbacks.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        handleError(errorCode, errorMessage, callback);
                    }

                    @Override
                    public void onCompleted(Object response) {
                        handleElement((Element) response);
                    }

                    private void handleElement(Element response) {
                        Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Used by both signature branches of deleteAnnotation. It completes the caller's callback on
     * success and routes failures through handleError.
     */
    private void deleteSignatureElement(Element element, final AsyncCallbacks.Callback<Void> callback) {
        // deleteSignatureElements takes a list, so the element is wrapped in a one-entry list.
        List<Element> elementsToDelete = new ArrayList<>(1);
        elementsToDelete.add(element);
        model.deleteSignatureElements(elementsToDelete, new AsyncCallbacks.Callback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                handleError(errorCode, errorMessage, callback);
            }

            @Override
            public void onCompleted(Object response) {
                handleResult((Void) response);
            }

            private void handleResult(Void response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Three guards run in order: no view or no network fails with 3000, an id missing from the
     * cache answers 404, and otherwise the element is deleted according to its type and sign
     * stage.
     */
    @Override
    public void deleteAnnotation(final String id, final int elementType, final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);
        if (view == null || !view.isNetworkConnected()) {
            // page view is not ready
            handleError(3000, null, callback);
        } else if (elements.containsKey(id)) {
            if (PageFileUtils.isSpecialType(elementType)) {
                if (AnnotationSettings.getInstance().getSignStage() == 1) {
                    // unassign the element, then delete it
                    model.unassignSignatureElement(elements.get(id), new AsyncCallbacks.Callback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            handleError(errorCode, errorMessage, callback);
                        }

                        @Override
                        public void onCompleted(Object response) {
                            handleResult((Void) response);
                        }

                        private void handleResult(Void response) {
                            Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                            deleteSignatureElement(elements.get(id), callback);
                        }
                    });
                } else {
                    // Every sign stage other than 1 deletes the signature element without
                    // unassigning it first.
                    deleteSignatureElement(elements.get(id), callback);
                }
            } else {
                // Non-special elements are removed with deleteItem, and the cache entry stays
                // until the model reports the removal through onRemoved.
                model.deleteItem(elements.get(id), new AsyncCallbacks.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        handleError(errorCode, errorMessage, callback);
                    }

                    @Override
                    public void onCompleted(Object response) {
                        handleResult((Void) response);
                    }

                    private void handleResult(Void response) {
                        Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                });
            }
        } else if (callback != null) {
            // Not in the model: answered as not found, which keeps the element removed.
            callback.onError(404, null);
        }

    }

    /**
     * Resolves a named resource of a cached element to a path. The callback is called directly
     * here, so it must not be null.
     */
    @Override
    public void fetchFileUrl(String id, String name, final AsyncCallbacks.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + id + "], name = [" + name + "]");
        Element element = elements.get(id);
        // An unknown id fails with 3000 straight to the callback, without handleError, so the view
        // shows no error for it.
        if (element == null) {
            callback.onError(3000, null);
            return;
        }
        // Both the error and the resolved path are passed to the caller unchanged.
        element.getResourcePath(name, new AsyncCallbacks.Callback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onCompleted(Object response) {
                handleResourcePath((String) response);
            }

            private void handleResourcePath(String response) {
                callback.onCompleted(response);
            }
        });
    }

    /**
     * Checks only the Wi-Fi network type through ConnectivityManager; attachContext must have run
     * first, because the context is read here.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device with no Wi-Fi network info counts as not connected.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * Maps the error code to a view message and then forwards it to the caller.
     */
    private void handleError(int errorCode, String errorMessage, AsyncCallbacks.Callback<Void> callback) {
        if (view != null) {
            // Code 3000, which the offline guards in this class pass, shows the offline error, and
            // every other code shows the generic error.
            if (errorCode == 3000) {
                view.showOfflineError();
            } else {
                view.showError();
            }
            // The caller hears about the error only while a view is attached, since this call sits
            // inside the view check.
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
        }
    }
}
