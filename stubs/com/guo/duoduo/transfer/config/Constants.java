package com.guo.duoduo.transfer.config;

import android.os.Environment;

/**
 * Stand-in for the transfer library's settings (not served): where received files go and the port a
 * receiver serves.
 */
public class Constants {
    public static final String RECEIVE_PATH = Environment.getExternalStorageDirectory() + "/FileTransfer";
    public static final int PORT = 48620;
}
