package com.belrazo.mxtp;

/**
 * Parameters to join a transport session; MXTPProvider passes it to native code as given.
 */
public class MXTPConfConfig {
}
