package com.guo.duoduo.transfer.listener;

import com.guo.duoduo.transfer.model.PeerInfo;

/**
 * Stand-in for the transfer library's peer callbacks (not served); called on the main thread.
 */
public interface PeerListener {
    void onPeerFound(PeerInfo peer);

    void onPeerLeft(PeerInfo peer);
}
