package com.belrazo.binder.proto;

/**
 * Adapts channel callbacks. Open, close, message and ping are posted through MainThreadExecutor,
 * while receive calls onData directly on the caller's thread.
 */
public abstract class ChannelListener {
	protected enum Event {
		OPEN, ERROR, CLOSE, READ_TIMEOUT
	}

    public void open() {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onEvent(Event.OPEN, ChannelListener.this);
            }
        });
    }

    public void close() {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onCloseEvent(Event.CLOSE, ChannelListener.this);
            }
        });
    }


    public void receive(byte[] recv) {
        // Null payloads are dropped.
        if(recv != null) {
            onData(recv, this);
        }
    }

    public void receiveMessage(final String message) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onMessage(message, ChannelListener.this);
            }
        });
    }

	public abstract void onEvent(Event ev, ChannelListener sink);
    public abstract void onPong(ChannelListener sink);
    public abstract void onData(byte[] pdu, ChannelListener sink);
    /**
     * Messages are ignored unless overridden.
     */
    public void onMessage(String message, ChannelListener sink){ }
    public abstract void onCloseEvent(Event ev, ChannelListener sink);

    public void ping() {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onPong(ChannelListener.this);
            }
        });
    }

}
