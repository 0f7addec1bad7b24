package com.guo.duoduo.transfer.model;

import com.guo.duoduo.transfer.config.Constants;

/**
 * Stand-in for the transfer library's peer model (not served): one device taking part in a transfer,
 * by the name it shows and where its transfer server listens.
 */
public class PeerInfo {
    public String alias;
    public String ip;
    /** TCP port of the peer's transfer server; 0 picks a free one (a peer nobody has to find). */
    public int port = Constants.port();

    public PeerInfo() {
    }
}
