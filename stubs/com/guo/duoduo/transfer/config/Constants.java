package com.guo.duoduo.transfer.config;

import android.os.Environment;

/**
 * Stand-in for the transfer library's settings (not served): where received files go, the port a
 * receiver serves, and the system property naming where discovery probes go (unset: the broadcast
 * address of the local network).
 */
public class Constants {
    public static final String RECEIVE_PATH = Environment.getExternalStorageDirectory() + "/FileTransfer";
    public static final int PORT = 48620;
    public static final String DISCOVERY_ADDRESS_PROPERTY = "transfer.discovery.address";
}
