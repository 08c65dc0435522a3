/*
 * Manages one board page through the SDK client: each operation builds a JsonRequest, sends it,
 * and turns the JsonResponse into Callback.onCompleted or onError. Most requests are addressed by
 * the page's item and object ids, and setListener must run first because most methods read page
 * without a null check. Three long requests stay open under stored ids: the page subscription, the
 * element list and the file-activity list. Their handlers keep elementsById and feedsById in step
 * with the server's ADD, UPDATE and DELETE operations and report the changes to the
 * ItemChangeListener. Signature flows chain requests, either signee lookup, then creation, then
 * assignment, or resource upload, then a state update, and cleanup cancels the list requests and
 * unsubscribes.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.util.FileUtils;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class PageElementManager implements BinderItemApi {
    private static final String LOG_TAG = PageElementManager.class.getSimpleName();
    /**
     * Taken from SdkProvider once, when the manager is constructed. Every request and listener
     * registration in this class goes through this instance, while the temp-folder lookups in
     * createElement, updateSignatureElement, updateElement and createComment ask SdkProvider
     * again.
     */
    private BelrazoSdk client = SdkProvider.getSdk();

    /**
     * The page that requests are addressed to. It stays null until setListener runs. Only
     * unassignSignatureElement, the upload and offline-update helpers, the signee helpers and
     * unsubscribe check it for null, so every other public method throws a NullPointerException
     * when it is called first.
     */
    private Page2 page;
    /**
     * Receives element, feed and page-event changes from the long-request handlers, and a null
     * listener simply drops those notifications. It is a different object from the per-call
     * Callback parameters, which shadow this field inside most methods.
     */
    private ItemChangeListener callback;

    /**
     * Cache keyed by element item id, so repeated list and update responses hand back the same
     * Element instance for an id. It is cleared at the start of loadEntities, shrunk by DELETE
     * updates, and read by createElement and updateElement so they can return an already cached
     * element.
     */
    private Map<String, Element> elementsById = new HashMap<>();
    private Map<String, ChatMessage> commentsById = new HashMap<>();
    /**
     * Cache keyed by feed id, filled by file-activity lists and ADD updates. Only DELETE updates
     * remove entries, so a later retrieveFileActivities call reuses the Feed objects created by
     * earlier ones.
     */
    private Map<String, Feed> feedsById = new HashMap<>();

    /**
     * Ids of the open long requests. Each is set when its request is registered, and the matching
     * cancel method or unsubscribe unregisters it and sets it back to null.
     */
    private String elementsRequestId;
    private String subscribeRequestId;
    private String activitiesRequestId;

    @Override
    public void setListener(Page2 page, ItemChangeListener listener) {
        this.page = page;
        this.callback = listener;
    }

    /**
     * subscribe to the current page's events
     */
    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");
        // The subscribe id is generated and its handler registered only while
        // StringUtils.isEmpty(subscribeRequestId) holds. Later calls resend the request under the same id, so the
        // one handler registered here keeps receiving page events. unsubscribe clears the id, so
        // the next call registers a fresh handler.
        if (StringUtils.isEmpty(subscribeRequestId)) {
            subscribeRequestId = UUID.randomUUID().toString();
            client.registerSubscribeListener(subscribeRequestId, new BelrazoSdk.ProgressHandler() {
                // Progress events are ignored here. Only onResponse passes page events on to
                // handlePageUpdated.
                @Override
                public void onProgress(JsonResponse response, String requestId) {

                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handlePageUpdated(response);
                }
            });
        }
        req.setRequestId(subscribeRequestId);
        // Both ids are read from page, so this line throws a NullPointerException if setListener
        // has not run.
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        Log.i(LOG_TAG, "subscribe(), req={}", req);
        // The request is sent as a long request, the same kind that unsubscribe later removes with
        // unregisterLongRequest under this id.
        client.sendLongRequest(req);
    }

    @Override
    public void loadEntities(final Callback<List<Element>> callback) {
        // Clearing first makes the coming list rebuild every Element from scratch. Listeners that
        // still hold elements from an earlier load keep objects that are no longer in the cache.
        elementsById.clear();

        // Unregisters the handler of any earlier element-list request, so two handlers never feed
        // elementsById at the same time.
        this.cancelElementsRequest();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        elementsRequestId = UUID.randomUUID().toString();
        client.registerSubscribeListener(elementsRequestId, new BelrazoSdk.ProgressHandler() {
            // Progress events carry the full list to this call's own callback, while final
            // responses are treated as incremental changes and go to the listener field. Because
            // the callback is captured per call, each load reports only to the caller that started
            // it.
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleElementsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleElementsUpdate(response);
            }
        });

        req.setRequestId(elementsRequestId);
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        // Selects the page's element list. retrieveFileActivities uses the same RETRIEVE_LIST type
        // with file_activities instead.
        req.putData("property", "elements");
        // With subscribed set, the same request id keeps receiving changes after the initial list,
        // and those changes reach handleElementsUpdate.
        req.setSubscribed(true);

        client.sendLongRequest(req);
    }

    /**
     * retrieve the file activities of the current page
     */
    @Override
    public void retrieveFileActivities(boolean isFirstPage, final Callback<List<Feed>> callback) {
        // Replaces any earlier activities request, so only the newest call's callback receives
        // lists from here on.
        this.cancelActivitiesRequest();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        activitiesRequestId = UUID.randomUUID().toString();
        client.registerSubscribeListener(activitiesRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleActivitiesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCommentsUpdate(response);
            }
        });

        req.setRequestId(activitiesRequestId);
        // The list is addressed to the page's file when one exists. Without a file no item id is
        // set, and only the object id identifies the target.
        BinderFile file = page.getFile();
        if (file != null) {
            req.setItemId(file.getItemId());
        }
        req.setObjectId(page.getObjectId());
        req.putData("property", "file_activities");
        // A first-page call omits page_id. Any later call passes the page's own item id as
        // page_id.
        if (!isFirstPage) {
            req.putData("page_id", page.getItemId());
        }
        req.setSubscribed(true);
        client.sendLongRequest(req);
    }

    /**
     * delete a single element on current page
     */
    @Override
    public void deleteItem(Element element, final Callback<Void> callback) {
        // The single element is wrapped in a one-entry list. A null element throws a
        // NullPointerException when deleteElements reads its id.
        deleteElements(Arrays.asList(element), callback);
    }

    /**
     * delete elements on current page
     *
     * @param elements the elements need to be deleted
     * @param callback the completion callback
     */
    public void deleteElements(List<Element> elements, final Callback<Void> callback) {
        // A null or empty list is rejected before any request is built, and the callback is never
        // called.
        if (elements == null || elements.isEmpty()) {
            Log.w(LOG_TAG, "deleteElements(), <elements> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        // Only item ids are sent. For elements a and b the data holds elements = [a, b], and
        // elementsById is left unchanged here.
        List<String> elementIds = new ArrayList<String>();
        for (Element element : elements) {
            elementIds.add(element.getItemId());
        }
        req.putData("elements", elementIds);

        Log.i(LOG_TAG, "deleteElements(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success the callback receives null. The cache is not touched in this handler;
                // only handleElementsUpdate removes entries, when a DELETE operation arrives on
                // the element-list request.
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * create element on current page
     *
     * @param svgTag          the element's tag
     * @param resourceNames   resource names
     * @param resourcePaths   resource file paths
     * @param callback        the completion callback
     */
    @Override
    public void createElement(String svgTag, int elementType, List<String> resourceNames, List<String> resourcePaths,
                             final Callback<Element> callback) {
        // A null or empty tag returns without a request or a callback, so callers cannot count on
        // a callback for every call.
        if (StringUtils.isEmpty(svgTag)) {
            Log.w(LOG_TAG, "createElement(), <svgTag> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("CREATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        // When the SDK reports the page's binder as off, the request is marked silent.
        // createSignatureElement and createComment apply the same rule.
        if (client.isBinderOff(page.getBinderId())) {
            req.setSilent(true);
        }
        req.putData("svg_tag", svgTag);
        // The integer element type is passed through without any check of its range.
        req.putData("type", elementType);
        if (resourceNames != null) {
            req.putData("resource_names", resourceNames);
        }
        // Each non-empty path is copied with FileUtils.copyFileToFolder, and the
        // request carries the copies' absolute paths. Skipped entries make resource_paths shorter
        // than resource_names. For example, three names and paths where one path is empty give
        // three names and two paths.
        List<String> dstFiles = new ArrayList<String>();
        if (resourcePaths != null) {
            for (String path : resourcePaths) {
                if (!StringUtils.isEmpty(path)) {
                    File file = FileUtils.copyFileToFolder(path, SdkProvider.getSdk().getUserTmpFolder());
                    dstFiles.add(file.getAbsolutePath());
                }
            }
        }
        // The key is sent even when the list is empty, so resource_paths is always present in the
        // request.
        req.putData("resource_paths", dstFiles);
        Log.i(LOG_TAG, "createElement(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    // The response carries only an item id. If the element list already delivered
                    // that id, the cached Element is returned. Otherwise a new Element is built
                    // and not cached, so a later ADD update for the same id creates a second
                    // instance. A success without data completes with null.
                    Element element = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("item_id");
                        element = elementsById.get(id);
                        if (element == null) {
                            element = new Element();
                            element.setItemId(id);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * create signature element on current page without uploading resources
     * @param svgTag          the element's tag
     * @param elementType     the element's type
     * @param callback        the completion callback
     */
    @Override
    public void createSignatureElement(String svgTag, int elementType, final Callback<Element> callback) {
        // Only null is rejected here, not the empty string as in createElement, so an empty tag is
        // still sent.
        if (svgTag == null) {
            Log.w(LOG_TAG, "createSignatureElement: no svg tag!");
            return;
        }
        JsonRequest req = new JsonRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        if (client.isBinderOff(page.getBinderId())) {
            req.setSilent(true);
        }
        req.putData("svg_tag", svgTag);
        req.putData("type", elementType);
        Log.i(LOG_TAG, "createSignatureElement(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    SignatureElement element = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        // The id is read from element_id, not item_id as in createElement. When
                        // data is present, the result is a fresh SignatureElement that is never
                        // put in elementsById.
                        String id = data.getString("element_id");
                        element = new SignatureElement();
                        element.setItemId(id);
                        element.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * update signature element tag and signature resources.
     *
     * @param element         the element need to be updated
     * @param svgTag          the element's latest tag
     * @param resourceNames   the sign-off resource name
     * @param resourcePaths   the sign-off resource file path.
     * @param callback        the callback to receive response.
     */
    @Override
    public void updateSignatureElement(Element element, String svgTag, List<String> resourceNames, List<String> resourcePaths,
                           final Callback<Void> callback) {
        // A null element or tag returns without a request or a callback.
        if (element == null || svgTag == null) {
            Log.w(LOG_TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The request is addressed by the element's item id rather than the page's. The page
        // supplies only the object id.
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("svg_tag", svgTag);
        // resource_names is sent even when null. resource_paths follows the copy rule used in
        // createElement.
        req.putData("resource_names", resourceNames);

        List<String> dstFiles = new ArrayList<String>();
        if (resourcePaths != null) {
            for (String path : resourcePaths) {
                if (!StringUtils.isEmpty(path)) {
                    File file = FileUtils.copyFileToFolder(path, SdkProvider.getSdk().getUserTmpFolder());
                    dstFiles.add(file.getAbsolutePath());
                }
            }
        }
        req.putData("resource_paths", dstFiles);

        Log.i(LOG_TAG, "updateSignatureElement(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Update signature state even if not uploading the signature resource.
     *
     * @param element         the signature element to be signed.
     * @param svgTag          the element's new tag
     * @param isLocalSigned   whether the element has been signed
     * @param callback        get the result
     */
    private void updateSignatureElementState(Element element, String svgTag, boolean isLocalSigned,
                                             final Callback<Void> callback) {
        Log.i(LOG_TAG, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element == null || svgTag == null) {
            Log.w(LOG_TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        // Shares its request type with updateSignatureElement, but sends only the tag and the
        // is_signed flag and no resources.
        JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("svg_tag", svgTag);
        // The flag comes from the caller. signElement passes element.isSignCompleted() directly,
        // and the upload path passes the same value again after the upload succeeds.
        req.putData("is_signed", isLocalSigned);
        Log.i(LOG_TAG, "updateSignatureElement(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delete signature elements on current page
     * @param elements
     * @param callback
     */
    @Override
    public void deleteSignatureElements(List<Element> elements, final Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(LOG_TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        // Mirrors deleteElements with the signature request type. Ids are collected in the order
        // the list gives them, and a null or empty list is rejected before this point without a
        // callback.
        List<String> deletedItems = new ArrayList<String>();
        for (Element element : elements) {
            deletedItems.add(element.getItemId());
        }
        req.putData("elements", deletedItems);
        Log.i(LOG_TAG, "deleteSignatureElements(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    /**
     * assign this signature element to a contact
     * @param element     the signature element to be assigned.
     * @param member      the contact for assignation
     * @param callback
     */
    @Override
    public void assignSignatureElement(final Element element, final Contact member, final Callback<Void> callback) {
        // Only a null contact is rejected here. A null element passes this check and is caught
        // later in assignSignatureElementToSignee, which returns without calling the callback.
        if (member == null) {
            Log.w(LOG_TAG, "assignSignatureElementTo: no signee!");
            return;
        }

        // The first lookup only yields a usable signee if its response handler has already filled
        // the item id. Otherwise getOrCreateSignee looks the signee up again and, failing that, creates
        // one.
        Signee signee = getSigneeByMember(member);
        if (signee != null && !StringUtil.isNullOrEmpty(signee.getItemId())) {
            assignSignatureElementToSignee(element, signee, callback);
        } else {
            getOrCreateSignee(member, new Callback<Signee>() {
                @Override
                public void onCompleted(Signee response) {
                    Log.i(LOG_TAG, "onCompleted");
                    // A null signee ends the chain quietly, and the caller's callback gets neither
                    // completion nor error. This happens when createSignee succeeds without data.
                    if (response != null) {
                        assignSignatureElementToSignee(element, response, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "onError: errorCode={}, message={}", errorCode, message);
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * cancel assignSignatureElementToSignee
     * @param element     signature element need to be cancelled.
     * @param callback
     */
    @Override
    public void unassignSignatureElement(Element element, final Callback<Void> callback) {
        // Both guards return without a request or a callback.
        if (element == null) {
            Log.w(LOG_TAG, "unassignSignatureElement: no element!");
            return;
        }
        if (page == null) {
            Log.w(LOG_TAG, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The element's own id identifies what to unassign. No signee id is sent.
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sign current element offline
     *
     * @param element       the element needs to be ready for sending
     * @param svgTag        the element's tag to be refreshed
     * @param resourceName  the first resourceName needs to be uploaded
     * @param resourcePath  the first resourcePath needs to be uploaded
     * @param callback      the completion callback
     */
    @Override
    public void signElementOffline(SignatureElement element, String svgTag, String resourceName, String resourcePath,
                             Callback<Void> callback) {
        Log.i(LOG_TAG, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);
        if (element == null) {
            Log.w(LOG_TAG, "signElementOffline: no signature element");
            return;
        }
        // When the name or the path is empty, nothing is uploaded. The signed flag
        // comes from element.isSignCompleted() but is forced to false when svgTag is null. The
        // local update is still sent in that case, just without svg_tag.
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) { // not need upload resource
            boolean isLocalSigned = element.isSignCompleted();
            if (svgTag == null) {
                isLocalSigned = false;
            }

            // This goes to the local LOCAL_UPDATE_SIGNATURE_ELEMENT request rather than
            // UPDATE_PAGE_SIGNATURE_ELEMENT. For example, a resource name with an empty path lands
            // here with the element's own signed flag, and nothing is uploaded.
            updateSignatureElementOffline(element, svgTag, isLocalSigned, callback);
            return;
        }

        // With both name and path present, the resource is uploaded first. The offline state
        // update then runs from the upload's response, because isOffline is true.
        uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, true, callback);
    }

    /**
     * Sign current element for the current contact
     *
     * @param element       the element needs to be ready for sending
     * @param svgTag        the element's tag to be refreshed
     * @param resourceName  the first resourceName needs to be uploaded
     * @param resourcePath  the first resourcePath needs to be uploaded
     * @param callback      the completion callback
     */
    @Override
    public void signElement(SignatureElement element, String svgTag, String resourceName, String resourcePath,
                              Callback<Void> callback) {
        Log.i(LOG_TAG, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);
        if (element == null) {
            Log.w(LOG_TAG, "signElementOffline: no signature element");
            return;
        }
        // Unlike signElementOffline, a null svgTag is not handled here.
        // updateSignatureElementState then returns without a request or a callback.
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) { // not need upload resource
            updateSignatureElementState(element, svgTag, element.isSignCompleted(), callback);
            return;
        }

        // Same chain as the offline path, but with isOffline false, so a successful upload is
        // followed by UPDATE_PAGE_SIGNATURE_ELEMENT instead of the local update.
        uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, false, callback);
    }

    /**
     * upload signature element resource
     *
     * @param element       the signature element to be signed.
     * @param resourceName the first resourceName needs to be uploaded
     * @param resourcePath the first resourcePath needs to be uploaded
     * @param isOffline    whether sign this element offline
     * @param callback     the callback of upload signature resource
     */
    private void uploadSignatureElementResource(final SignatureElement element, final String svgTag, String resourceName, String resourcePath,
                                                 final boolean isOffline, final Callback<Void> callback) {
        Log.i(LOG_TAG, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svgTag, resourceName, resourcePath, isOffline, callback);

        // Without a bound page this returns without a request or a callback, and the follow-up
        // state update never runs.
        if (page == null) {
            Log.w(LOG_TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        // The upload is addressed to the page, not the element. The element matters only for the
        // follow-up update chosen in the response handler.
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        // Both public callers reach this method only with a non-empty name and path, so on those
        // paths both keys are always set.
        if (!StringUtils.isEmpty(resourceName)) {
            req.putData("resource_name", resourceName);
        }
        if (!StringUtils.isEmpty(resourcePath)) {
            req.putData("resource_path", resourcePath);
        }
        Log.i(LOG_TAG, "uploadSignatureElementResource(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The signed flag is read from element when the response arrives, not when the
                // upload started. On failure the state update is skipped and the error goes
                // straight to the callback.
                if (response.getResultType() == ResultType.SUCCESS) {
                    if (isOffline) {
                        updateSignatureElementOffline(element, svgTag, element.isSignCompleted(), callback);
                    } else {
                        updateSignatureElementState(element, svgTag, element.isSignCompleted(), callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * update signature element status in offline mode
     *
     * @param element     the element needs to be ready for sending
     * @param svgTag      the element's tag to be refreshed
     * @param isSigned    whether this element has been signed.
     * @param callback    the completion callback
     */
    private void updateSignatureElementOffline(Element element, String svgTag, boolean isSigned,
                                                final Callback<Void> callback) {
        Log.i(LOG_TAG, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", element, svgTag, isSigned, callback);

        // Both guards return without a request or a callback.
        if (element == null) {
            Log.w(LOG_TAG, "updateSignatureElementOffline: no page element!");
            return;
        }
        if (page == null) {
            Log.w(LOG_TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // Like the other signature updates, this is addressed by the element's item id, with the
        // page supplying the object id.
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        // svg_tag is left out when StringUtils.isEmpty(svgTag) holds. is_signed is always sent.
        if (!StringUtils.isEmpty(svgTag)) {
            req.putData("svg_tag", svgTag);
        }
        req.putData("is_signed", isSigned);
        Log.i(LOG_TAG, "updateSignatureElementOffline: req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }



    /**
     * update element
     *
     * @param element         the element need to be updated
     * @param svgTag          the element's latest tag
     * @param resourceNames   resource names
     * @param resourcePaths   resource file paths
     * @param callback        the completion callback
     */
    @Override
    public void updateElement(Element element, String svgTag, List<String> resourceNames, List<String> resourcePaths,
                          final Callback<Element> callback) {
        // A null element or tag returns without a request or a callback. An empty tag is still
        // sent.
        if (element == null || svgTag == null) {
            Log.w(LOG_TAG, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The element's id addresses the request, so the element need not be in elementsById for
        // the update to be sent.
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("svg_tag", svgTag);
        // resource_names is sent even when null. Paths are copied as in createElement.
        req.putData("resource_names", resourceNames);

        List<String> dstFiles = new ArrayList<String>();
        if (resourcePaths != null) {
            for (String path : resourcePaths) {
                if (!StringUtils.isEmpty(path)) {
                    File file = FileUtils.copyFileToFolder(path, SdkProvider.getSdk().getUserTmpFolder());
                    dstFiles.add(file.getAbsolutePath());
                }
            }
        }
        req.putData("resource_paths", dstFiles);
        Log.i(LOG_TAG, "updateElement(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Uses the same result rule as createElement: the cached Element for the returned
                // item_id, otherwise a new uncached one, or null for a success without data.
                Element element = null;
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("item_id");
                        element = elementsById.get(id);
                        if (element == null) {
                            element = new Element();
                            element.setItemId(id);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * create comment
     *
     * @param text     the comment's content
     * @param mediaPath the voice-recording file's path
     * @param mediaDuration the duration of recorded voice
     * @param callback  the completion callback
     */
    @Override
    public void createComment(String text, String mediaPath, long mediaDuration, final Callback<ChatMessage> callback) {
        // A non-empty mediaPath selects the upload variant. For example, a media path with empty
        // text sends UPLOAD_PAGE_COMMENT with path and duration, while an empty path with empty
        // text throws before anything is sent.
        JsonRequest req = new JsonRequest(StringUtils.isEmpty(mediaPath) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        if (StringUtils.isNotEmpty(mediaPath)) {
            // The voice file is copied into the user temp folder, and the copy's absolute path is
            // sent, as in the resource handling of createElement. The duration is forwarded
            // unchanged.
            File file = FileUtils.copyFileToFolder(mediaPath, SdkProvider.getSdk().getUserTmpFolder());

            req.putData("path", file.getAbsolutePath());
            req.putData("duration", mediaDuration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }

        // Text is attached whenever StringUtils.isNotEmpty(text) holds, for both voice and text-only comments.
        if (StringUtils.isNotEmpty(text)) {
            req.putData("text", text);
        }

        if (client.isBinderOff(page.getBinderId())) {
            req.setSilent(true);
        }
        Log.i(LOG_TAG, "createComment(), req={}", req);
        // This uses sendRequestSilently rather than sendRequestWithHandler, as updateComment does.
        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ChatMessage comment = null;
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("item_id");
                        // On success the comment comes back as a fresh ChatMessage that holds only
                        // the returned item id and the page's object id.
                        comment = new ChatMessage();
                        comment.setItemId(id);
                        comment.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * update comment
     *
     * @param comment    the comment to be updated
     * @param text     the comment's content
     * @param callback the completion callback
     */
    @Override
    public void updateComment(ChatMessage comment, String text, final Callback<Void> callback) {
        // A null comment throws an IllegalArgumentException, while empty text only logs and
        // returns without calling the callback.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(LOG_TAG, "updateComment(), <text> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.setItemId(comment.getItemId());
        req.putData("text", text);
        Log.i(LOG_TAG, "updateComment(), req={}", req);

        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * delete comment
     *
     * @param comment    the comment to be deleted
     * @param callback the completion callback
     */
    @Override
    public void deleteComment(ChatMessage comment, final Callback<Void> callback) {
        // A null comment throws. Here the page ids address the request and the comment's id
        // travels in the data as comment_id.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        JsonRequest req = new JsonRequest("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("comment_id", comment.getItemId());

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * rotate current page
     *
     * @param degree    the degree needs to rotate
     * @param callback the completion callback
     */
    @Override
    public void rotate(long degree, final Callback<Void> callback) {
        // Shares UPDATE_PAGE with rename, and only the rotate key differs. The degree is sent as
        // given, with no range check or normalisation.
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("rotate", degree);
        Log.i(LOG_TAG, "rotate(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * update the page's vector
     *
     * @param filePath     the vector's file path
     * @param generateFeed the flag which indicate vector change
     * @param callback     the completion callback
     */
    @Override
    public void updateVector(String filePath, boolean generateFeed, final Callback<Void> callback) {
        // When StringUtils.isEmpty(filePath) holds, the method returns before copying and never calls the
        // callback.
        if (StringUtils.isEmpty(filePath)) {
            Log.w(LOG_TAG, "updateVector(), <filePath> cannot be empty!");
            return;
        }
        // The copy is made synchronously before the request is built, and the request carries the
        // copy's absolute path rather than the caller's path.
        File file = FileUtils.copyFileToFolder(filePath, client.getUserTmpFolder());

        JsonRequest req = new JsonRequest("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("file_path", file.getAbsolutePath());
        // The generate_feed flag is forwarded unchanged for the receiver to interpret.
        req.putData("generate_feed", generateFeed);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * request page editor lock
     *
     * @param callback the completion callback
     */
    @Override
    public void requestEditorLock(final Callback<Void> callback) {
        // Success only completes the callback with null. The lock state itself is not stored
        // anywhere in this class.
        JsonRequest req = new JsonRequest("REQUEST_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        Log.i(LOG_TAG, "requestPageEditor(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * remove page editor lock
     *
     * @param callback the completion callback
     */
    @Override
    public void removeEditorLock(final Callback<Void> callback) {
        // Same shape as requestEditorLock. Nothing in this class checks that the lock was held
        // before it is removed.
        JsonRequest req = new JsonRequest("REMOVE_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * rename current page
     *
     * @param name     the new name of current page
     * @param callback the completion callback
     */
    @Override
    public void rename(String name, final Callback<Void> callback) {
        // An empty name returns without a request or a callback.
        if (StringUtils.isEmpty(name)) {
            Log.w(LOG_TAG, "<name> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        // new_name is the only data key, so this UPDATE_PAGE request changes only the name, while
        // rotate uses the same type with its own key.
        req.putData("new_name", name);

        Log.i(LOG_TAG, "rename(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Cancel pending requests and unsubscribe from the current page
     */
    @Override
    public void cleanup() {
        // The two list requests are cancelled before unsubscribing. unsubscribe needs page, so if
        // no page is bound only the two cancels take effect. elementsById and feedsById keep their
        // entries.
        cancelElementsRequest();
        cancelActivitiesRequest();
        unsubscribe();
    }

    /**
     * handle page elements response content.
     *
     * @param response the response content
     * @param callback the reloading callback
     */
    private void handleElementsResponse(JsonResponse response, Callback<List<Element>> callback) {
        // A null response is logged and the callback is not called.
        if (response == null) {
            Log.w(LOG_TAG, "handleElementsResponse(), no response content!");
            return;
        }

        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Element> elements = new ArrayList<Element>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataElements = data.getDataList("elements");
                if (dataElements != null) {
                    // The list is built in server order, reusing cached elements by id and caching
                    // new ones. For example, if the cache holds a and the response lists a then c,
                    // the callback gets the cached a and a new c, and c is now cached.
                    for (JsonData elementData : dataElements) {
                        String id = elementData.getString("id");
                        Element element = elementsById.get(id);
                        if (element == null) {
                            element = new Element();
                            element.setItemId(id);
                            element.setObjectId(page.getObjectId());

                            elementsById.put(id, element);
                        }
                        elements.add(element);
                    }
                }
            }

            // A success without data or without an elements key still completes, with an empty
            // list.
            if (callback != null) {
                callback.onCompleted(elements);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * handle page elements update.
     *
     * @param response the response content
     */
    private void handleElementsUpdate(JsonResponse response) {
        // A null response is logged and dropped. Non-success responses are dropped without any
        // listener call.
        if (response == null) {
            Log.w(LOG_TAG, "handleElementsUpdate(), no response content!");
            return;
        }

        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Element> updatedArray = new ArrayList<Element>();
            List<Element> addedArray = new ArrayList<Element>();
            List<Element> deletedArray = new ArrayList<Element>();

            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> values = data.getDataList("elements");
                if (values != null) {
                    for (JsonData item : values) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a cached element or creates and caches one. UPDATE reports
                        // only ids that are already cached. DELETE removes the id and reports it
                        // only if it was cached. Other operation values, including a missing one,
                        // are ignored.
                        if ("ADD".equals(operation)) {
                            Element element = elementsById.get(id);
                            if (element == null) {
                                element = new Element();
                                element.setItemId(id);
                                element.setObjectId(page.getObjectId());

                                elementsById.put(id, element);
                            }
                            addedArray.add(element);
                        } else if ("UPDATE".equals(operation)) {
                            Element element = elementsById.get(id);
                            if (element != null) {
                                updatedArray.add(element);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Element element = elementsById.remove(id);
                            if (element != null) {
                                deletedArray.add(element);
                            }
                        }
                    }
                }
            }

            // Listener calls come in a fixed order of added, updated, removed, and empty groups
            // are skipped. Example: ADD x, UPDATE y (cached) and DELETE z (not cached) give
            // onAdded([x]) and onUpdated([y]) only.
            if (callback != null) {
                if (!addedArray.isEmpty()) {
                    callback.onAdded(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onRemoved(deletedArray);
                }
            }
        }
    }

    /**
     * Handles responses from the page subscription registered in subscribe. Only the name field of
     * each event entry is read.
     */
    private void handlePageUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handlePageUpdated(), no response content!");
            return;
        }

        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            JsonData data = response.getData();
            if (data != null) {
                // Events sit in a list under the event key. Missing data or a missing list means
                // no listener method fires.
                List<JsonData> values = data.getDataList("event");
                if (values != null) {
                    for (JsonData eventData : values) {
                        String event = eventData.getString("name");
                        // Each event name maps to one listener method. PAGE_VECTOR_UPDATED calls
                        // onVectorUpdated, PAGE_UPDATED calls onPageUpdated, and PAGE_DELETED calls
                        // onPageDeleted. A name that appears twice in one response fires twice.
                        // Non-success responses are dropped without a log.
                        if ("PAGE_VECTOR_UPDATED".equals(event)) {
                            if (callback != null) {
                                callback.onVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(event)) {
                            if (callback != null) {
                                callback.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(event)) {
                            if (callback != null) {
                                callback.onPageDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same shape as handleElementsResponse, but over file_activities and feedsById. A null
     * response is logged and the callback is not called.
     */
    private void handleActivitiesResponse(JsonResponse response, Callback<List<Feed>> callback) {
        if (response == null) {
            Log.w(LOG_TAG, "handleActivitisResponse(), no response content!");
            return;
        }

        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Feed> feeds = new ArrayList<Feed>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> values = data.getDataList("file_activities");
                if (values != null) {
                    for (JsonData activityData : values) {
                        // Feeds are reused by id from earlier pages and calls, because this
                        // handler only adds to feedsById. A success without data still completes
                        // with an empty list.
                        String id = activityData.getString("id");
                        Feed feed = feedsById.get(id);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setItemId(id);
                            feed.setObjectId(page.getObjectId());

                            feedsById.put(id, feed);
                        }
                        feeds.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * handle page comments update.
     *
     * @param response the response content
     */
    private void handleCommentsUpdate(JsonResponse response) {
        // A null response is logged and dropped. Non-success responses produce no listener call.
        if (response == null) {
            Log.w(LOG_TAG, "handleCommentsUpdate(), no response content!");
            return;
        }

        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Feed> updatedArray = new ArrayList<Feed>();
            List<Feed> addedArray = new ArrayList<Feed>();
            List<Feed> deletedArray = new ArrayList<Feed>();

            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> values = data.getDataList("file_activities");
                if (values != null) {
                    for (JsonData item : values) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // This follows the same rules as handleElementsUpdate. ADD reuses a
                        // cached feed, UPDATE for an unknown id is dropped, DELETE removes the
                        // entry from the cache, and unknown operations are ignored.
                        if ("ADD".equals(operation)) {
                            Feed feed = feedsById.get(id);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setItemId(id);
                                feed.setObjectId(page.getObjectId());

                                feedsById.put(id, feed);
                            }
                            addedArray.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            Feed feed = feedsById.get(id);
                            if (feed != null) {
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Feed feed = feedsById.remove(id);
                            if (feed != null) {
                                deletedArray.add(feed);
                            }
                        }
                    }
                }
            }

            // Listener order is added, updated, removed, using the onFeeds methods, and empty
            // groups are skipped.
            if (callback != null) {
                if (!addedArray.isEmpty()) {
                    callback.onFeedsAdded(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onFeedsUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onFeedsRemoved(deletedArray);
                }
            }
        }
    }

    /**
     * Unsubscribe current page
     */
    private void unsubscribe() {
        // Without a page, nothing is sent and nothing is unregistered.
        if (page == null) {
            Log.w(LOG_TAG, "unsubscribe(), no page object!");
            return;
        }
        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());

        Log.i(LOG_TAG, "unsubscribe(), req={}", req);
        // Sent with a null handler, so the outcome of the unsubscribe request is not observed
        // here.
        client.sendRequestWithHandler(req, null);

        // The subscribe id is handed to client.unregisterLongRequest and then set to null. This
        // is what lets a later subscribe() register a new handler. When page is null this method
        // returns early, and subscribeRequestId keeps its value.
        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            client.unregisterLongRequest(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Cancel current Activities request
     */
    private void cancelActivitiesRequest() {
        // The method only acts when the stored id is not empty. Resetting the id to null makes a
        // repeated call do nothing further.
        if (StringUtils.isNotEmpty(activitiesRequestId)) {
            client.unregisterLongRequest(activitiesRequestId);
            activitiesRequestId = null;
        }
    }

    /**
     * Cancel current Elements request
     */
    private void cancelElementsRequest() {
        // The method only acts when the stored id is not empty. Resetting the id to null makes a
        // repeated call do nothing further.
        if (StringUtils.isNotEmpty(elementsRequestId)) {
            client.unregisterLongRequest(elementsRequestId);
            elementsRequestId = null;
        }
    }

    /** A signee request for the member on the page's file, by user id or else by email. */
    private JsonRequest signeeRequest(String type, Contact member) {
        // page.getFile() is dereferenced without a check. Every caller in this class checks for a
        // file first.
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getItemId());
        req.setObjectId(page.getObjectId());
        // An empty user id falls back to email. A contact without a user id sends only email,
        // while one with a user id sends only user_id.
        if (StringUtils.isEmpty(member.getUserId2())) {
            req.putData("email", member.getEmail());
        } else {
            req.putData("user_id", member.getUserId2());
        }
        return req;
    }

    /**
     * get signee by member
     * @param member   The member
     * @return  the signee.
     */
    private Signee getSigneeByMember(final Contact member) {
        Signee signee = null;
        if (page != null && page.getFile() != null) {
            if (member == null) {
                Log.w(LOG_TAG, "getSigneeByUserId: <member> cannot be null!");
            } else {
                // The returned Signee is created before the request is sent and is filled in only
                // by the response handler. A failed or data-less response leaves its item id
                // empty. Without a page, file or member, null is returned.
                final Signee signeeRef = signee = new Signee();
                client.sendRequestWithHandler(signeeRequest("GET_SIGNEE", member), new BelrazoSdk.ResponseHandler() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        if (response.getResultType() == ResultType.SUCCESS) {
                            JsonData data = response.getData();
                            if (data != null) {
                                signeeRef.setItemId(data.getString("signee_id"));
                                signeeRef.setObjectId(page.getObjectId());
                            } else {
                                Log.w(LOG_TAG, "onResponse: no data!");
                            }
                        }
                    }
                });
            }
        } else {
            Log.w(LOG_TAG, "getSigneeByUserId: cannot get file object!");
        }
        return signee;
    }

    /**
     * get signee by member
     *
     * @param member   the member needs to get into signee information
     * @param callback the completion callback
     */
    @Override
    public void getOrCreateSignee(final Contact member, final Callback<Signee> callback) {
        // A null member returns without calling the callback, and so does a page without a file.
        if (member == null) {
            Log.w(LOG_TAG, "createSignee: no member object!");
            return;
        }
        if (page != null && page.getFile() != null) {

            // If the lookup response has an item id, the existing signee is returned and no create
            // request is sent.
            client.sendRequestWithHandler(signeeRequest("GET_SIGNEE", member), new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // A failed lookup and a lookup without signee_id are handled alike: both fall
                    // through to createSignee. For example, an error response to GET_SIGNEE leads
                    // to a create request rather than onError.
                    JsonData data = response.getResultType() == ResultType.SUCCESS ? response.getData() : null;
                    String id = data != null ? data.getString("signee_id") : null;
                    if (!StringUtil.isNullOrEmpty(id)) {
                        Log.i(LOG_TAG, "No need to create signee as it was existed.");
                        Signee binderSignee = new Signee();
                        binderSignee.setItemId(id);
                        binderSignee.setObjectId(page.getObjectId());
                        // The found signee carries only the returned id and the page's object id.
                        callback.onCompleted(binderSignee);
                    } else {
                        createSignee(member, callback);
                    }
                }
            });
        } else {
            Log.w(LOG_TAG, "getSigneeByUserId: cannot get file object!");
        }
    }

    /**
     * Creates a signee for the member on the page's file and completes with it. A success without
     * data completes with null, and a missing page or file returns without calling the callback.
     */
    private void createSignee(final Contact member, final Callback<Signee> callback) {
        if (page != null && page.getFile() != null) {
            JsonRequest req = signeeRequest("CREATE_SIGNATURE_SIGNEE", member);
            Log.i(LOG_TAG, "createSignee: req={}", req);

            client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getResultType() == ResultType.SUCCESS) {
                        Signee signee = null;
                        JsonData data = response.getData();
                        if (data != null) {
                            String id = data.getString("signee_id");
                            signee = new Signee();
                            signee.setItemId(id);
                            signee.setObjectId(page.getObjectId());
                        }
                        if (callback != null) {
                            callback.onCompleted(signee);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(LOG_TAG, "getSigneeByUserId: cannot get file object!");
        }
    }

    /**
     * Last step of assignSignatureElement. Each guard below returns without a request or a
     * callback.
     */
    private void assignSignatureElementToSignee(final Element element, Signee signee, final Callback<Void> callback) {
        if (element == null) {
            Log.w(LOG_TAG, "assignSignatureElementTo: no element!");
            return;
        }
        if (signee == null) {
            Log.w(LOG_TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        if (page == null) {
            Log.w(LOG_TAG, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getItemId());
        req.setObjectId(page.getObjectId());
        // The signee is identified to the server only by its item id, and the element's id
        // addresses the request.
        req.putData("signee_id", signee.getItemId());
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
