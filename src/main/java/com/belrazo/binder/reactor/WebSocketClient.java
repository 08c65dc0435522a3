/*
 * Wraps a library WebSocket and relays its events to a ChannelListener sink, with a repeating ping
 * timer driven by the Reactor. connect stores the sink, builds a connect config with an optional
 * proxy and optional handshake headers, then opens the socket. onOpen starts the ping timer;
 * onClose and onError stop it and close the sink. detachSink clears the sink so later observer
 * callbacks stop reaching it, then posts the socket close to the reactor thread. A failed connect,
 * including an invalid proxy setting, schedules a one-shot timer that closes the sink about 3
 * seconds later.
 */
package com.belrazo.binder.reactor;

import com.belrazo.binder.proto.ChannelListener;
import com.belrazo.util.Log;
import com.unitt.framework.websocket.HandshakeHeader;
import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketClientConnection;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketHandshake;
import com.unitt.framework.websocket.WebSocketObserver;
import com.unitt.framework.websocket.simple.NetworkSocket;
import com.unitt.framework.websocket.simple.SimpleSocketFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WebSocketClient {
	private static final String TAG = WebSocketClient.class.getSimpleName();
    /**
     * Written on every onReceiveData through setLastReceiveTime.
     */
    private long lastReceiveTime = 0;
    /**
     * Every observer callback checks this for null, so once detachSink clears it, events are
     * dropped instead of delivered.
     */
    private ChannelListener sink = null;

    /**
     * Times of 0 become unlimited runs (-1 never reaches 0), every 15 s. The first fire time
     * counts from this field's creation, so with construction at t and onOpen at t+20 s, the first
     * ping goes out on the next reactor pass.
     */
    private ReactorTimer pingTask = new ReactorTimer("Ping", 15*1000, 0) {
		@Override
		public void onFire() {
			sendPing();
		}
	};

    private WebSocket socket = null;

	public void detachSink() {
		// Cleared before the close is posted, so the onClose that ws.close may trigger does not
		// call sink.close again.
		sink = null;
		Reactor.getInstance().unschedule(pingTask);
		// Closed on the reactor thread, after the sends already posted there (a stop or leave).
		final WebSocket ws = socket;
		if (ws != null)
			Reactor.getInstance().post(new NamedEvent("closeSocket") {
				@Override
				public void run() {
					ws.close();
				}
			});
	}

	private WebSocketObserver observer = new WebSocketObserver() {

		@Override
		public void onClose(int aStatusCode, String aMessage, Exception aException) {
			Log.d(TAG, "On Close: status=" + aStatusCode + ", message=" + aMessage + ", exception=" + aException);

            // schedule ignores a timer already listed, so a later onOpen re-adds exactly one ping
            // timer.
            Reactor.getInstance().unschedule(pingTask);

            // in case channel is not disconnected properly
			if (sink != null)
				sink.close();
		}

		@Override
		public void onError(Exception exc) {
			Log.e(TAG, "onError, e=" + exc.getMessage(), exc);
			// Status -1 routes errors through the same cleanup as a normal close.
			onClose(-1, "onError", exc);
		}

		@Override
		public void onOpen(String aProtocol, List<String> aExtensions) {
			if (sink != null) {
				sink.open();
			}

			 // Repeated opens keep a single ping timer because schedule skips duplicates.
			 Reactor.getInstance().schedule(pingTask);

		}

		@Override
		public void onPong(String message) {
			Log.d(TAG, "pong, msg=" + message + ", websocket=" + WebSocketClient.this);

			// Pong payloads are handed to the sink as text through receiveMessage.
			if (sink != null)
				sink.receiveMessage(message);
		}

		@Override
		public void onPing(String message) {
			Log.d(TAG, "ping, msg=" + message + ", websocket=" + WebSocketClient.this);
		}

		@Override
		public void onReceiveData() {
			Log.d(TAG, "receiving, websocket=" + WebSocketClient.this);
			setLastReceiveTime(System.currentTimeMillis());
		}

		@Override
		public void onBinaryMessage(byte[] data) {
			Log.d(TAG, "On Binary Message: " + data.length+", websocket="+WebSocketClient.this);

			if (sink != null)
				sink.receive(data);
		}

		// Text frames are dropped; only binary frames and pongs reach the sink.
		@Override
		public void onTextMessage(String message) {
		}

		@Override
	    public void onProxyAuthFailed() {
			Log.e(TAG, "PROXY:websocket proxy authorization failed");
	        if (sink != null) {
	            // Proxy authorization failure is reported to the sink through ping rather than
	            // close.
	            sink.ping();
	        }
	    }
	};

	public void connect(final String url, final ChannelListener sink, Map<String,String> map) {
		// Stored first, so the failure timers below close this same sink.
		this.sink = sink;

		try {

			WebSocketConnectConfig config = new WebSocketConnectConfig();
			config.setVerifySecurityKey(true);
			config.setUrl(new URI(url));
			Log.d(TAG, "CROSS DC: connecting to server url:"+url);
			if (ProxyConfig.proxyEnabled) {
				// With the defaults (empty host, port 0), enabling the proxy without setting a
				// host lands here.
				if (ProxyConfig.proxyHost == null || ProxyConfig.proxyHost.length() == 0 || ProxyConfig.proxyPort <= 0) {
					Log.e(TAG, "PROXY:websocket proxy server is null or invalid proxy port");
					// Trigger connection suffer to reconnect
					ReactorTimer task = new ReactorTimer("onDisconnect", 3000, 1) {
						@Override
						public void onFire() {
							if (WebSocketClient.this.sink != null)
								WebSocketClient.this.sink.close();
						}
					};
					Reactor.getInstance().schedule(task);
					// socket is left unchanged on this path.
					return;
				}
				Log.d(TAG, "PROXY: stablish websocket connection with proxy server " + ProxyConfig.proxyHost +
						":" + ProxyConfig.proxyPort + " username:" + ProxyConfig.proxyUserName);
				config.setProxyHost(ProxyConfig.proxyHost);
				config.setProxyPort(ProxyConfig.proxyPort);
				// Credentials are set only for a non-empty user name; the password is passed even
				// when empty.
				if (ProxyConfig.proxyUserName != null && ProxyConfig.proxyUserName.length() > 0) {
					config.setProxyUserName(ProxyConfig.proxyUserName);
					config.setProxyPassword(ProxyConfig.proxyPassword);
				}
			}
			boolean enabledSecretKey = true;
			if (map != null && map.size() > 0) {
				List<HandshakeHeader> headers = new ArrayList<HandshakeHeader>();
				Iterator<Entry<String, String>> keyValuePairs = map.entrySet().iterator();
				// Runs map.size() times, pulling one entry per step in the map's iteration order.
				for (int i = 0; i < map.size(); i++) {
					Entry<String, String> entry = keyValuePairs.next();
					HandshakeHeader header = new HandshakeHeader(entry.getKey(), entry.getValue());
					headers.add(header);
				}
				// A caller-supplied Sec-WebSocket-Key switches to the custom connection below,
				// whose handshake returns that key instead of the one the library would use; the
				// key is also still sent among the client headers.
				if (map.containsKey("Sec-WebSocket-Key")) {
					enabledSecretKey = false;
				}
				config.setClientHeaders(headers);
			}
			if (enabledSecretKey) {
				socket = SimpleSocketFactory.create(config, observer);
			} else {
				// map and config are captured by the anonymous handshake, so getClientSecKey reads
				// the key from the caller's map at handshake time.
				socket = new WebSocketClientConnection(observer, new NetworkSocket(), config) {
					@Override
					protected WebSocketHandshake getHandshake() {

						return new WebSocketHandshake(config) {
							@Override
							protected String getClientSecKey() {
								return map.get("Sec-WebSocket-Key");
							}

							@Override
							public WebSocketConnectConfig getServerConfig() {
								return config;
							}
						};
					}
				};
			}
			// Errors thrown while opening fall into the catch below and trigger the delayed sink
			// close.
			socket.open();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

			// Trigger connection suffer to reconnect
			ReactorTimer task = new ReactorTimer("onDisconnect", 3000, 1) {
				@Override
				public void onFire() {
					if (WebSocketClient.this.sink != null)
						WebSocketClient.this.sink.close();
				}
			};
			Reactor.getInstance().schedule(task);
		}
	}

	public int send(byte[] data) {
		if (data != null) {
			// Locking on the socket object serializes sendMessage here with ping in sendPing
			// across threads. The result is always 0 whether or not data was sent.
			synchronized (socket) {
				socket.sendMessage(data);
			}
		}
		return 0;
	}

    /**
     * Called from pingTask.onFire, which the Reactor runs on its own thread.
     */
    private synchronized void sendPing() {
		synchronized (socket) {
			socket.ping("");
		}
    }

    public void setLastReceiveTime(long lastReceivingDataTime) {
        this.lastReceiveTime = lastReceivingDataTime;
    }

}
