package com.guo.duoduo.transfer.listener;

import com.guo.duoduo.transfer.model.MediaItem;
import com.guo.duoduo.transfer.model.PeerInfo;

/**
 * Stand-in for the transfer library's transfer callbacks (not served); called on the main thread, on
 * the receiving side and, for progress, errors and the end of a send, on the sending side.
 */
public interface ReceiveListener {
    boolean onFilesOffered(PeerInfo sender, MediaItem[] files);

    void onFileProgress(MediaItem item);

    void onAllReceived();

    void onError(int code, String msg);

    void onFilesSent(PeerInfo receiver, MediaItem[] files);
}
