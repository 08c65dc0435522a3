package com.belrazo.binder.callback;

/**
 * Checked errors of the chat SDK calls.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    /**
     * No account manager is set, so no user can be acted for.
     */
    public static class InvalidAccountManagerException extends ApiException {
        public InvalidAccountManagerException() {
            super("Invalid account manager");
        }
    }

    /**
     * A chat is to be opened in a fragment, but no chat listener is set to receive it.
     */
    public static class MissingChatListenerException extends ApiException {
        public MissingChatListenerException() {
            super("Missing chat listener");
        }
    }
}
