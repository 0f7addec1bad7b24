package com.pelmetor.sharetransferfile.network.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * The device's address on the local network, under which the transfer server is reached.
 */
public class TransferServer {

    public interface TransferListener {
        void onProgress(int progress);
    }

    /**
     * The first site-local IPv4 address of an interface that is up, null when there is none.
     */
    public static String getLocalIpAddress() throws UnknownHostException {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            throw new UnknownHostException(e.getMessage());
        }
        return null;
    }
}
