package com.guo.duoduo.transfer.config;

import android.os.Environment;

/**
 * Stand-in for the transfer library's settings (not served): where received files go, the port a
 * receiver serves and discovery probes go to, and two system properties: where probes go (unset: the
 * broadcast address of the local network) and a port in place of PORT (unset: PORT).
 */
public class Constants {
    public static final String RECEIVE_PATH = Environment.getExternalStorageDirectory() + "/FileTransfer";
    public static final int PORT = 48620;
    public static final String DISCOVERY_ADDRESS_PROPERTY = "transfer.discovery.address";
    public static final String PORT_PROPERTY = "transfer.port";

    /** PORT, or the port the PORT_PROPERTY system property names. */
    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, PORT);
    }
}
