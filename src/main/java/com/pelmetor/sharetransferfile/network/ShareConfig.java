/*
 * Holds shared constants: the app name from resources, a fixed host string and two Wi-Fi state
 * codes.
 */
package com.pelmetor.sharetransferfile.network;

import com.pelmetor.filemanager.R;
import com.pelmetor.sharetransferfile.SelectionManager;

public class ShareConfig {

    /**
     * Read once when the class loads, so the app context must already exist at first access.
     */
    public static final String APP_NAME = SelectionManager.getAppContext().getString(R.string.app_name);
    public static final String HOST = "192.168.43.1";

    public interface WifiState{
        int STATE_DISCONNECTED = 0;
        int STATE_CONNECTED = 1;

    }
}
