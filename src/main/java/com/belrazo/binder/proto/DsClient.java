/*
 * Runs a DS session over a WebSocket. connect posts socket creation onto the Reactor. Each request
 * method builds a BinderProto.DataMessage with a fresh random UUID token and the current dsId, and
 * sendRequest posts its serialized bytes to the Reactor for sending. Incoming binary frames reach
 * onData, are parsed, and are dispatched by message type: start, stop, join and leave replies go
 * to their own handlers, while other successful messages fan out by the fields they carry. Results
 * reach the registered DsListener. startDs and joinDs record dsId, and until one of them does,
 * stopDs, leaveDs and requestCaches send nothing.
 */
package com.belrazo.binder.proto;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.belrazo.binder.proto.BinderProto.DataMessage;
import com.belrazo.binder.proto.BinderProto.DataType;
import com.belrazo.binder.proto.DsModels.DsBlock;
import com.belrazo.binder.proto.DsModels.DsCache;
import com.belrazo.binder.proto.DsModels.DsCommand;
import com.belrazo.binder.proto.DsModels.MouseInfo;
import com.belrazo.binder.proto.DsModels.ServerConfig;
import com.belrazo.binder.proto.DsModels.SharingInfo;
import com.belrazo.binder.reactor.NamedEvent;
import com.belrazo.binder.reactor.Reactor;
import com.belrazo.binder.reactor.ReactorEvent;
import com.belrazo.binder.reactor.WebSocketClient;
import com.belrazo.mxtp.MXNetworkProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Acts as its own socket's ChannelListener. initSocket passes this to WebSocketClient.connect, so
 * the socket's callbacks land in onEvent, onCloseEvent, onData and onPong below.
 */
public class DsClient extends ChannelListener {

    private static String TAG = DsClient.class.getSimpleName();
    /**
     * Created on the Reactor by initSocket and cleared by release or onCloseEvent. Because connect
     * only posts the creation, the field can still be null right after connect returns, and
     * requests made then are dropped.
     */
    private WebSocketClient socket;
    /**
     * Set by connect. initSocket reads serverAddr and buildHeaders reads rosterId and token, so
     * both must only run after connect has stored it.
     */
    private ServerConfig config;
    private DsListener listener = null;
    /**
     * Id of the DS in use. startDs and joinDs set it only after a request was handed to
     * sendRequest, and nothing in this class clears it, so it still holds the old id after stopDs
     * or leaveDs.
     */
    private String dsId;

    /**
     * Each callback handler checks this field, so passing null silences all later callbacks.
     */
    public void setListener (DsListener sink) { listener = sink; }

    /**
     * Detaching before clearing the field stops further callbacks. With socket null, later
     * sendRequest calls log and return early until connect creates a new socket.
     */
    public void release() {
        listener = null;
        if (socket != null)
          socket.detachSink();
        socket = null;
    }

    /**
     * Stores the config and defers socket creation to the Reactor thread, so it returns true at
     * once without knowing the outcome. Success arrives later as onConnected, and a close arrives
     * as onCodeResult.
     */
    public boolean connect(ServerConfig dsConfig, MXNetworkProxy proxyInfo) {
        config = dsConfig;
        ReactorEvent event = new NamedEvent("initClientSocket") {
            @Override
            public void run() { initSocket(); }
        };
        Reactor.getInstance().post(event);
        return true;
    };

    // Starts a DS with the given id; true once the request has been sent.
    public boolean startDs(String dsId) {
        boolean result = false;
        Log.w(TAG, "DSStart dsId=" + dsId);
        // A null id sends nothing and returns false.
        if (dsId != null) {
            BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
            cliReqBuilder.setType(BinderProto.DataType.DS_DATA_START);
            cliReqBuilder.setDsid(dsId);
            cliReqBuilder.setToken(UUID.randomUUID().toString());
            BinderProto.DataMessage clientRequest = cliReqBuilder.build();
            Log.w(TAG, "DSStart request=" + clientRequest.toByteString());
            // The id is recorded and true returned only when a socket exists to send on. Otherwise
            // the id is discarded and false is returned.
            if (socket != null) {
                sendRequest(clientRequest);
                this.dsId = dsId;
                result = true;
            }
        }
        return result;
    }

    // Stops the current DS; false only if there is a DS but no socket.
    public boolean stopDs() {
        // Starts true, so stopping with no DS recorded counts as success and sends no message.
        boolean result = true;

        Log.w(TAG, "DSStop mDsId=" + dsId);
        if (dsId != null) {
            BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
            cliReqBuilder.setType(BinderProto.DataType.DS_DATA_STOP);
            cliReqBuilder.setDsid(dsId);
            cliReqBuilder.setToken(UUID.randomUUID().toString());
            BinderProto.DataMessage clientRequest = cliReqBuilder.build();
            Log.w(TAG, "DSStop request=" + clientRequest.toByteString());
            if (socket != null)
                sendRequest(clientRequest);
            else
                result = false;
        }
        return result;
    }

    // Joins the DS with the given id.
    public boolean joinDs(String dsId) {
        Log.w(TAG, "DSTpJoin dsId=" + dsId);

        // Unlike startDs, a null id is not rejected, and true is returned even without a socket.
        // In that case nothing is sent and dsId keeps its previous value.
        BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
        cliReqBuilder.setType(BinderProto.DataType.DS_DATA_JOIN);
        cliReqBuilder.setDsid(dsId);
        cliReqBuilder.setToken(UUID.randomUUID().toString());

        BinderProto.DataMessage clientRequest = cliReqBuilder.build();
        Log.w(TAG, "DSTpJoin request=" + clientRequest.toByteString());

        if (socket != null) {
            sendRequest(clientRequest);
            this.dsId = dsId;
        }
        return true;
    }

    // Leaves the current DS.
    public boolean leaveDs() {
        Log.w(TAG, "DSTpLeave mDsId=" + dsId);

        // Always returns true. With no DS recorded or no socket nothing is sent, and dsId keeps
        // its value after leaving.
        if (dsId != null) {
            BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
            cliReqBuilder.setType(BinderProto.DataType.DS_DATA_LEAVE);
            cliReqBuilder.setDsid(dsId);
            cliReqBuilder.setToken(UUID.randomUUID().toString());
            BinderProto.DataMessage clientRequest = cliReqBuilder.build();
            Log.w(TAG, "DSTpLeave request=" + clientRequest.toByteString());

            if (socket != null)
                sendRequest(clientRequest);
        }
        return true;
    }

    // Requests caches for the given blocks; the reply comes through onGetCaches.
    public boolean requestCaches(DsBlock[] arrBlocks, int blkCnt) {
        boolean result = true;

        Log.w(TAG, "DSTpRequestCaches blkCnt=" + blkCnt + " mDsId=" + dsId);
        // Without a DS the request is not built and false is returned.
        if (dsId == null)
            result = false;
        else {
            BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
            cliReqBuilder.setType(BinderProto.DataType.DS_DATA_GET_CACHES);
            cliReqBuilder.setToken(UUID.randomUUID().toString());
            cliReqBuilder.setDsid(dsId);
            // Only the first blkCnt entries of arrBlocks are read, so blkCnt must not exceed the
            // array length. A count of zero sends a request with no blocks.
            for(int i = 0; i < blkCnt; i++) {
                BinderProto.UsageStats.Builder blkBuilder = BinderProto.UsageStats.newBuilder();
                blkBuilder.setBlockIndex(arrBlocks[i].blockIndex);
                blkBuilder.setPduId(arrBlocks[i].pduId);
                blkBuilder.setPosition(arrBlocks[i].position);
                blkBuilder.setCacheIndex(arrBlocks[i].cacheIndex);
                blkBuilder.setDataSize(arrBlocks[i].dataSize);
                blkBuilder.setFlags(arrBlocks[i].flags);
                // The block rectangle is packed as left, top, width, height, the same layout
                // buildRect produces. For example, left 10, top 20, right 110, bottom 70 becomes
                // usage 10, delta 20, limit 100, resetTime 50.
                BinderProto.Quota.QuotaBuilder dsRectBuilder = BinderProto.Quota.newBuilder();
                Rect rcBlock = arrBlocks[i].rcBlock;
                dsRectBuilder.setUsage(rcBlock.left);
                dsRectBuilder.setDelta(rcBlock.top);
                dsRectBuilder.setLimit(rcBlock.right - rcBlock.left);
                dsRectBuilder.setResetTime(rcBlock.bottom - rcBlock.top);
                blkBuilder.setDetail(dsRectBuilder);

                cliReqBuilder.addKeyframe(blkBuilder.build());
            }
            BinderProto.DataMessage clientRequest = cliReqBuilder.build();
            // There is no socket check here. sendRequest logs and drops the message when the
            // socket is gone, yet true is still returned.
            sendRequest(clientRequest);
        }
        return result;
    }

    // Sends the local sharing info and its monitors to the current DS.
    public boolean sendSharingInfo(SharingInfo dsSharingInfo) {
        // dsSharingInfo must be non-null, since it is dereferenced for the log before anything
        // else.
        Log.w(TAG, "DSSendSharingInfo dsSharingInfo=" + dsSharingInfo.toString() + " mDsId=" + dsId);

        BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
        cliReqBuilder.setType(BinderProto.DataType.DS_DATA_CREATE_SHARINGINFO);
        cliReqBuilder.setToken(UUID.randomUUID().toString());
        cliReqBuilder.setDsid(dsId);

        BinderProto.BinderSummary.BinderSummaryBuilder sharingInfoBuilder = BinderProto.BinderSummary.newBuilder();
        // sharingId travels in count and the desktop flag travels as 1 or 0 in limit.
        // SharingInfo.update on the receiving side reads back only the rectangle and the monitors.
        sharingInfoBuilder.setCount(dsSharingInfo.sharingId);
        sharingInfoBuilder.setLimit(dsSharingInfo.isDesktopSharing ? 1L : 0L);
        sharingInfoBuilder.setQuota(buildRect(dsSharingInfo.sharedRect));
        // Only the first monitors.count slots of the fixed array are sent.
        for(int i = 0; i < dsSharingInfo.monitors.count; i++)
            sharingInfoBuilder.addRecord(buildMonitor(dsSharingInfo.monitors.monitors[i]));

        cliReqBuilder.setSharingInfo(sharingInfoBuilder.build());

        BinderProto.DataMessage clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);
        return true;
    }

    /**
     * Maps Monitor onto ItemInfo: index to size, primary to count, id to version, deviceName to
     * name and rect to details. The Monitor(ItemInfo) constructor reads back id, name, primary and
     * rect.
     */
    private BinderProto.ItemInfo buildMonitor(DsModels.Monitor mon) {
        BinderProto.ItemInfo.ItemInfoBuilder monBuilder = BinderProto.ItemInfo.newBuilder();
        monBuilder.setSize(mon.index);
        monBuilder.setCount(mon.primary);
        monBuilder.setVersion(mon.id);
        monBuilder.setName(mon.deviceName);
        monBuilder.setDetails(buildRect(mon.rect));
        return monBuilder.build();
    }

    /**
     * Encodes a Rect as origin plus extent. Rect(5, 5, 25, 15) becomes usage 5, delta 5, limit 20,
     * resetTime 10, and DsModels.toRect turns it back by adding the extent to the origin.
     */
    private BinderProto.Quota buildRect(Rect rect) {
        BinderProto.Quota.QuotaBuilder builder = BinderProto.Quota.newBuilder();
        builder.setUsage(rect.left);
        builder.setDelta(rect.top);
        builder.setLimit(rect.width());
        builder.setResetTime(rect.height());
        return builder.build();
    }

    // Adds caches to the current DS.
    public boolean createCaches(ArrayList<DsCache> caches) {
        BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
        cliReqBuilder.setType(BinderProto.DataType.DS_DATA_CREATE_CACHES);
        cliReqBuilder.setToken(UUID.randomUUID().toString());
        cliReqBuilder.setDsid(dsId);

        // Each DsCache becomes one CachedImageList holding a single CachedImage built from type1,
        // dataSize1 and data. type2 and dataSize2 are not written.
        for(DsCache aCache : caches) {
            BinderProto.CachedImageList.CachedImageListBuilder cacheBuilder = BinderProto.CachedImageList.newBuilder();
            cacheBuilder.setTotal(aCache.cacheIndex);
            cacheBuilder.setOffset(aCache.pduId);

            // build cachedImage into this cache
            BinderProto.CachedImage.CachedImageBuilder cachDataBuilder = BinderProto.CachedImage.newBuilder();

            // When forNumber yields null for an undefined number, the image is still added without
            // a format and the raw value is logged.
            BinderProto.CacheType type = BinderProto.CacheType.forNumber(aCache.type1);
            if (type != null)
                cachDataBuilder.setFormat(type);
            else
                Log.e(TAG, "DsCacheType = " + aCache.type1);
            cachDataBuilder.setVersion(aCache.dataSize1);
            // copyFrom copies the array, so later changes to aCache.data do not alter the queued
            // message.
            cachDataBuilder.setData(ByteString.copyFrom(aCache.data));
            cacheBuilder.addImages(cachDataBuilder.build());

            cliReqBuilder.addItem(cacheBuilder.build());
        }
        BinderProto.DataMessage clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);
        return true;
    }

    // Adds blocks to the current DS.
    public boolean createBlocks(ArrayList<DsBlock> blocks) {
        BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
        cliReqBuilder.setType(BinderProto.DataType.DS_DATA_CREATE_BLOCKS);
        cliReqBuilder.setToken(UUID.randomUUID().toString());
        cliReqBuilder.setDsid(dsId);

        // Uses the same field mapping as requestCaches, but sends the whole list and encodes the
        // rectangle through buildRect.
        for(DsBlock aBlock : blocks) {
            BinderProto.UsageStats.Builder blockBuilder = BinderProto.UsageStats.newBuilder();
            blockBuilder.setBlockIndex(aBlock.blockIndex);
            blockBuilder.setPduId(aBlock.pduId);
            blockBuilder.setCacheIndex(aBlock.cacheIndex);
            blockBuilder.setDataSize(aBlock.dataSize);
            blockBuilder.setFlags(aBlock.flags);
            blockBuilder.setPosition(aBlock.position);
            blockBuilder.setDetail(buildRect(aBlock.rcBlock));
            cliReqBuilder.addKeyframe(blockBuilder.build());
        }

        BinderProto.DataMessage clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);
        return true;
    }

    // Sends a command, with optional annotation points, to the current DS.
    public boolean sendCommand(DsCommand cmd) {
        BinderProto.DataMessage.DataMessageBuilder cliReqBuilder = BinderProto.DataMessage.createBuilder();
        cliReqBuilder.setType(BinderProto.DataType.DS_DATA_COMMAND);
        cliReqBuilder.setToken(UUID.randomUUID().toString());
        cliReqBuilder.setDsid(dsId);

        BinderProto.MouseInfo.MouseInfoBuilder commandBuilder = BinderProto.MouseInfo.newBuilder();
        // cmd.type must be non-null, because its numeric value is read here rather than its
        // ordinal.
        commandBuilder.setType(cmd.type.getValue());
        commandBuilder.setText(cmd.text);
        commandBuilder.setText2(cmd.text2);
        if (cmd.payload != null) {

        }

        // Annotation fields are packed into a Report: event value to count, color to min,
        // fillColor to max and strokeWidth to sum.
        if (cmd.annotation != null) {
            BinderProto.Report.ReportBuilder annoBuilder = BinderProto.Report.newBuilder();

            annoBuilder.setCount(cmd.annotation.event.getValue());
            annoBuilder.setMin(cmd.annotation.color);
            annoBuilder.setMax(cmd.annotation.fillColor);
            annoBuilder.setSum(cmd.annotation.strokeWidth);
            // The null check sits in the loop condition, so a null point list yields an annotation
            // with no points. Each Point goes out as a Range with x in offset and y in length.
            for (int i = 0; cmd.annotation.points != null && i < cmd.annotation.points.size(); i++) {
                BinderProto.Range.Builder ptBuilder = BinderProto.Range.newBuilder();
                Point pt = cmd.annotation.points.get(i);
                ptBuilder.setOffset(pt.x);
                ptBuilder.setLength(pt.y);
                annoBuilder.addItems(ptBuilder.build());
            }

            commandBuilder.setAnnotation(annoBuilder.build());
        }

        cliReqBuilder.setMouseInfo(commandBuilder.build());
        BinderProto.DataMessage clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);
        return true;
    }

    /**
     * Runs on the Reactor thread, posted by connect. The null check makes a repeated connect reuse
     * the existing socket instead of opening another, and it always returns true.
     */
    private boolean initSocket() {
        Log.w(TAG, "initClientSocket");
        if(null == socket){
            socket = new WebSocketClient();
            socket.connect(config.serverAddr, this, buildHeaders());
        }
        return true;
    }

    /**
     * Drops the message with only a log line when no socket exists.
     */
    private void sendRequest(final DataMessage request){
        if(null == socket){
            Log.e(TAG,"mDSClientSocket is null");
            return;
        }
        // Captures the socket into a final local before posting. The send then uses the socket
        // present at call time even if release or onCloseEvent clears the field first, and
        // serialization happens when the event runs on the Reactor.
        final WebSocketClient webSocket = socket;
        ReactorEvent event = new NamedEvent("initClientSocket") {
            @Override
            public void run() {
                if(webSocket != null){
                    webSocket.send(request.toByteArray());
                }
            }
        };
        Reactor.getInstance().post(event);
    }

    /**
     * Handshake headers: a fixed User-Agent, the roster id as a sessionid cookie, and the config
     * token as Authorization. Being protected, a subclass can override it to change them.
     */
    protected HashMap<String, String> buildHeaders() {
        HashMap<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("User-Agent", "Belrazo-DS:Android");
        httpHeaders.put("Cookie", "sessionid=" + config.rosterId);
        httpHeaders.put("Authorization", config.token);

        return httpHeaders;
    }

    /**
     * Callbacks
     */
    @Override
    public void onEvent(Event reason, ChannelListener sink) {
        // The event is reported as onConnected whatever its reason; the reason is only logged.
        Log.w(TAG, "onConnect reason=" + reason );
        if(listener != null)
            listener.onConnected();
    }
    @Override
    public void onCloseEvent(Event reason, ChannelListener sink) {
        Log.w(TAG, "onDisconnect reason=" + reason );
        // The close reason reaches the listener as its enum ordinal, so the number depends on the
        // declaration order of Event.
        if(listener != null)
            listener.onCodeResult(reason.ordinal());
        // Clearing the socket makes later requests drop out in sendRequest. It also lets the next
        // connect create a fresh socket in initSocket.
        socket = null;
    }
    @Override
    public void onData(byte[] data, ChannelListener sink){
        DataMessage rep;
        // A frame that fails to parse is printed and dropped, and no listener callback reports it.
        try {
            rep = DataMessage.fromBytes(data);
            handleDataResponse(rep);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    private void handleDataResponse( DataMessage rep ){
        // Replies to the four session requests are routed by type whatever their status, so their
        // handlers also see failures. Every other type counts as a notification and is passed on
        // only when its code is success.
        switch ( rep.getType() ){
            case DS_DATA_START:
                onStartedResp( rep );
                break;
            case DS_DATA_STOP:
                onStopResp( rep );
                break;
            case DS_DATA_JOIN:
                onJoinedResp( rep );
                break;
            case DS_DATA_LEAVE:
                onLeftResp( rep );
                break;
            default:
                if (rep.getCode() == BinderProto.StatusCode.DS_CODE_SUCCESS)
                    handleNotify( rep );
                else
                    Log.e(TAG, "handleDataResponse error, type=" + rep.getType() + " code=" + rep.getCode());
                break;
        }
    }

    private void onStartedResp( DataMessage rep ){
        Log.d(TAG, "onStartedResp code=" + rep.getCode() );
        if(listener == null)
            return;
        // Success maps to 0, and any other status is passed as its StatusCode ordinal. For
        // example, a code declared third reaches onStarted as 2.
        if(rep.getCode() == BinderProto.StatusCode.DS_CODE_SUCCESS)
            listener.onStarted(0);
        else
            listener.onStarted(rep.getCode().ordinal());
    }

    private void onStopResp( DataMessage rep ){
        Log.d(TAG, "onStopResp code=" + rep.getCode() );
        // The code is only logged, so the listener hears onStopped whether or not the stop
        // succeeded.
        if(listener != null)
            listener.onStopped();
    }

    private void onJoinedResp( DataMessage rep ){
        Log.w(TAG, "onJoinedResp code=" + rep.getCode() );
        if(listener == null)
            return;
        // Uses the same code mapping as onStartedResp.
        if(rep.getCode() == BinderProto.StatusCode.DS_CODE_SUCCESS)
            listener.onJoined(0);
        else
            listener.onJoined(rep.getCode().ordinal());
    }

    private void onLeftResp( DataMessage rep ){
        Log.w(TAG, "onLeftResp code=" + rep.getCode() );
        // As with stop, the listener hears onLeft whatever the code was.
        if(listener != null)
            listener.onLeft();
    }

    private void handleNotify( DataMessage rep ){
        // The checks are independent, so one message with several parts triggers several callbacks
        // in this order: sharing info, caches, blocks, mouse info.
        if(rep.hasMeta()) onSharingInfo(rep);
        if (rep.getItemCount() > 0) onCaches( rep );
        if (rep.getSubItemCount() > 0) onBlocks( rep );
        if (rep.hasCache()) onMouseInfo( rep );
    }

    private void onSharingInfo( DataMessage rep ){
        Log.w(TAG, "onSharingInfo");
        BinderProto.BinderSummary dsSharingInfo = rep.getMeta();
        SharingInfo dsKeSharingInfo = new SharingInfo();
        // update fills only sharedRect and monitors. isDesktopSharing and sharingId keep their
        // defaults of false and 0.
        dsKeSharingInfo.update(dsSharingInfo);

        if(listener != null)
            listener.onSharingInfo(dsKeSharingInfo );
    }

    private void onCaches( DataMessage rep ){
        int cacheCounts = rep.getItemCount();
        // Repeats the count check from handleNotify, so a direct call on a message without items
        // does nothing. DsCache objects are built only when a listener exists.
        if (cacheCounts <= 0)
            return;
        if(listener != null){
            DsCache[] caches = new DsCache[cacheCounts];
            for(int i = 0; i< cacheCounts; i++){
                caches[i] = new DsCache(rep.getItem(i));
            }
            listener.onCaches(caches, cacheCounts );
        }
    }

    private void onBlocks( DataMessage rep ){
        int blocksCnt = rep.getSubItemCount();
        if (blocksCnt <= 0)
            return;
        if(listener != null){
            DsBlock[] blocks = new DsBlock[blocksCnt];
            for(int i = 0; i< blocksCnt; i++){
                blocks[i] = new DsBlock(rep.getKeyframe(i));
            }
            DataType type = rep.getType() ;
            // Blocks in a DS_DATA_GET_CACHES message answer requestCaches and go to onGetCaches.
            // Blocks in any other message go to onBlocks.
            if (type == DataType.DS_DATA_GET_CACHES)
                listener.onGetCaches(blocks, blocksCnt);
            else
                listener.onBlocks(blocks, blocksCnt );
        }
    }

    private void onMouseInfo( DataMessage rep ){
        Log.w(TAG, "onMouseInfo");
        // Reached when the message has a cache field. Its Page2 content is decoded into pointer
        // position, buttons and zone by MouseInfo.
        BinderProto.Page2 dsMouse = rep.getCache();
        MouseInfo mouseInfo =  new MouseInfo(dsMouse);

        if(listener != null)
            listener.onMouseInfo(mouseInfo );
    }

    @Override
    public void onPong(ChannelListener sink) {
        // A pong from the channel is reported to the listener as onProxyAuthFailed.
        Log.w(TAG, "onProxyAuthFailed");
        if(listener != null)
            listener.onProxyAuthFailed();
    }
}
