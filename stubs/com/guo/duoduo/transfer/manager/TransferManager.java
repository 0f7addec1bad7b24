package com.guo.duoduo.transfer.manager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.guo.duoduo.transfer.config.Constants;
import com.guo.duoduo.transfer.listener.PeerListener;
import com.guo.duoduo.transfer.listener.ReceiveListener;
import com.guo.duoduo.transfer.model.MediaItem;
import com.guo.duoduo.transfer.model.PeerInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the transfer library's manager (not served): finds peers and moves files over plain
 * sockets. A started manager listens on TCP and UDP on its own PeerInfo's port. Over UDP it answers
 * probes with its alias and port, and probes the discovery address on Constants.port() about once a
 * second; peers that answer are reported by onPeerFound. A sender connects over TCP, says hello and
 * offers its files (onPeerFound, onFilesOffered); the offer waits until startReceive() accepts it,
 * then the files are streamed into Constants.RECEIVE_PATH. Listener calls come on the main thread and
 * stop after stop().
 * <p>
 * The discovery address is the system property Constants.DISCOVERY_ADDRESS_PROPERTY when set, else
 * the broadcast address of the local network.
 */
public class TransferManager {

    /** The transfer server could not listen on its port. */
    public static final int ERROR_SERVER = 1;
    /** A received file could not be written. */
    public static final int ERROR_RECEIVE = 2;
    /** Sending failed: no connection, the receiver left or a file could not be read. */
    public static final int ERROR_SEND = 3;

    private static final String PROBE = "PROBE";
    private static final String ANSWER = "HERE";
    private static final String HELLO = "HELLO";
    private static final String ACCEPT = "ACCEPT";
    private static final String START = "START";
    private static final String DONE = "DONE";
    private static final int PROBE_INTERVAL_MS = 1000;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Tells this manager's own probes apart from other peers'. */
    private final String id = UUID.randomUUID().toString();
    /** Offers not accepted yet. */
    private final List<Incoming> offers = new ArrayList<>();
    /** Every connection a sender opened here. */
    private final List<Incoming> incoming = new ArrayList<>();
    private final List<Socket> outgoing = new ArrayList<>();
    /** ip:port of the peers already reported; main thread only. */
    private final Set<String> found = new HashSet<>();

    private volatile boolean stopped;
    private volatile int localPort;
    private PeerInfo self;
    private PeerListener peerListener;
    private ReceiveListener receiveListener;
    private ServerSocket server;
    private DatagramSocket discovery;
    private WifiManager.MulticastLock multicastLock;

    public TransferManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setReceiveListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    public void start(PeerInfo self, PeerListener listener) {
        this.self = self;
        this.peerListener = listener;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(self.port));
            localPort = server.getLocalPort();
            discovery = new DatagramSocket(self.port);
            discovery.setBroadcast(true);
        } catch (IOException e) {
            closeQuietly(server);
            error(ERROR_SERVER, e.getMessage());
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Many devices drop broadcast packets unless a multicast lock is held.
            multicastLock = wifiManager.createMulticastLock("transfer");
            multicastLock.acquire();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listenDiscovery();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                probe();
            }
        });
    }

    /** Accepts every offer that is waiting; their senders then stream the files. */
    public void startReceive() {
        final List<Incoming> accepted;
        synchronized (offers) {
            accepted = new ArrayList<>(offers);
            offers.clear();
        }
        for (final Incoming in : accepted) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        in.output.writeUTF(ACCEPT);
                        in.output.flush();
                    } catch (IOException e) {
                        // The reading thread sees the sender gone.
                    }
                }
            });
        }
    }

    /** Closes every connection a sender opened here. */
    public void stopReceive() {
        synchronized (offers) {
            offers.clear();
        }
        synchronized (incoming) {
            for (Incoming in : incoming) {
                in.close();
            }
            incoming.clear();
        }
    }

    /** Closes everything, the ports free again on return; no listener is called afterwards. */
    public void stop() {
        stopped = true;
        stopReceive();
        closeQuietly(server);
        if (discovery != null) {
            discovery.close();
        }
        synchronized (outgoing) {
            for (Socket socket : outgoing) {
                closeQuietly(socket);
            }
            outgoing.clear();
        }
        executor.shutdownNow();
        try {
            // A socket closed while a thread waits on it lets go of its port when that thread leaves.
            executor.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    /** Offers the files to the receiver and streams them once it accepts. */
    public void sendFiles(final PeerInfo receiver, final MediaItem[] files) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(receiver, files);
            }
        });
    }

    private void serve() {
        while (!stopped) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    receive(socket);
                }
            });
        }
    }

    private void receive(Socket socket) {
        Incoming in = new Incoming(socket);
        synchronized (incoming) {
            incoming.add(in);
        }
        PeerInfo sender = null;
        try {
            DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            in.output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            if (!HELLO.equals(input.readUTF())) {
                return;
            }
            sender = new PeerInfo();
            sender.alias = input.readUTF();
            sender.port = input.readInt();
            sender.ip = socket.getInetAddress().getHostAddress();
            final MediaItem[] items = new MediaItem[input.readInt()];
            for (int i = 0; i < items.length; i++) {
                // Only the last name part is kept, so an offer cannot write outside the folder.
                String name = new File(input.readUTF()).getName();
                items[i] = new MediaItem(new File(Constants.RECEIVE_PATH, name).getPath());
                items[i].name = name;
                items[i].size = input.readLong();
            }
            synchronized (offers) {
                offers.add(in);
            }
            final PeerInfo offeredBy = sender;
            post(in, new Runnable() {
                @Override
                public void run() {
                    if (peerListener != null) {
                        peerListener.onPeerFound(offeredBy);
                    }
                    if (receiveListener != null) {
                        receiveListener.onFilesOffered(offeredBy, items);
                    }
                }
            });
            // The sender writes nothing more until startReceive() accepted; an end of stream here
            // means it left.
            if (!START.equals(input.readUTF())) {
                throw new EOFException();
            }
            new File(Constants.RECEIVE_PATH).mkdirs();
            for (MediaItem item : items) {
                receiveFile(input, item, in);
            }
            in.output.writeUTF(DONE);
            in.output.flush();
            post(in, new Runnable() {
                @Override
                public void run() {
                    if (receiveListener != null) {
                        receiveListener.onAllReceived();
                    }
                }
            });
        } catch (WriteFailedException e) {
            error(in, ERROR_RECEIVE, e.getMessage());
        } catch (IOException e) {
            if (sender != null) {
                final PeerInfo left = sender;
                post(in, new Runnable() {
                    @Override
                    public void run() {
                        if (peerListener != null) {
                            peerListener.onPeerLeft(left);
                        }
                    }
                });
            }
        } finally {
            synchronized (offers) {
                offers.remove(in);
            }
            synchronized (incoming) {
                incoming.remove(in);
            }
            closeQuietly(socket);
        }
    }

    private void receiveFile(InputStream input, MediaItem item, Incoming in) throws IOException {
        File file = new File(item.path);
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            throw new WriteFailedException(e);
        }
        boolean complete = false;
        try {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int percent = -1;
            while (true) {
                int now = item.size == 0 ? 100 : (int) (done * 100 / item.size);
                if (now != percent) {
                    percent = now;
                    progress(in, item, percent);
                }
                if (done == item.size) {
                    break;
                }
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, item.size - done));
                if (read < 0) {
                    throw new EOFException();
                }
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    throw new WriteFailedException(e);
                }
                done += read;
            }
            complete = true;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                complete = false;
            }
            if (!complete) {
                // A part of a file is no received file.
                file.delete();
            }
        }
    }

    private void send(final PeerInfo receiver, final MediaItem[] files) {
        Socket socket = new Socket();
        synchronized (outgoing) {
            if (stopped) {
                return;
            }
            outgoing.add(socket);
        }
        try {
            socket.connect(new InetSocketAddress(receiver.ip, receiver.port), CONNECT_TIMEOUT_MS);
            DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            output.writeUTF(HELLO);
            output.writeUTF(String.valueOf(self.alias));
            output.writeInt(localPort);
            output.writeInt(files.length);
            long[] sizes = new long[files.length];
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i].path);
                sizes[i] = file.length();
                output.writeUTF(files[i].name != null ? files[i].name : file.getName());
                output.writeLong(sizes[i]);
            }
            output.flush();
            // Blocks until the receiver accepts.
            if (!ACCEPT.equals(input.readUTF())) {
                throw new EOFException();
            }
            output.writeUTF(START);
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < files.length; i++) {
                InputStream in = new FileInputStream(files[i].path);
                try {
                    long done = 0;
                    int percent = -1;
                    while (true) {
                        int now = sizes[i] == 0 ? 100 : (int) (done * 100 / sizes[i]);
                        if (now != percent) {
                            percent = now;
                            progress(null, files[i], percent);
                        }
                        if (done == sizes[i]) {
                            break;
                        }
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, sizes[i] - done));
                        if (read < 0) {
                            throw new EOFException(files[i].path + " got shorter");
                        }
                        output.write(buffer, 0, read);
                        done += read;
                    }
                } finally {
                    in.close();
                }
            }
            output.flush();
            if (!DONE.equals(input.readUTF())) {
                throw new EOFException();
            }
            post(null, new Runnable() {
                @Override
                public void run() {
                    if (receiveListener != null) {
                        receiveListener.onFilesSent(receiver, files);
                    }
                }
            });
        } catch (IOException e) {
            error(ERROR_SEND, e.toString());
        } finally {
            synchronized (outgoing) {
                outgoing.remove(socket);
            }
            closeQuietly(socket);
        }
    }

    private void listenDiscovery() {
        byte[] buffer = new byte[1024];
        while (!stopped) {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                discovery.receive(packet);
            } catch (IOException e) {
                return;
            }
            // type, id, alias, port
            String[] message = new String(packet.getData(), 0, packet.getLength(), UTF8).split("\n", -1);
            if (message.length != 4 || id.equals(message[1])) {
                continue;
            }
            if (PROBE.equals(message[0])) {
                sendDatagram(ANSWER, packet.getAddress(), packet.getPort());
            } else if (ANSWER.equals(message[0])) {
                final PeerInfo peer = new PeerInfo();
                peer.alias = message[2];
                peer.ip = packet.getAddress().getHostAddress();
                try {
                    peer.port = Integer.parseInt(message[3]);
                } catch (NumberFormatException e) {
                    continue;
                }
                post(null, new Runnable() {
                    @Override
                    public void run() {
                        if (found.add(peer.ip + ":" + peer.port) && peerListener != null) {
                            peerListener.onPeerFound(peer);
                        }
                    }
                });
            }
        }
    }

    private void probe() {
        while (!stopped) {
            try {
                sendDatagram(PROBE, InetAddress.getByName(discoveryAddress()), Constants.port());
            } catch (IOException e) {
                // No usable address right now; the next round tries again.
            }
            try {
                Thread.sleep(PROBE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void sendDatagram(String type, InetAddress address, int port) {
        byte[] data = (type + "\n" + id + "\n" + self.alias + "\n" + localPort).getBytes(UTF8);
        try {
            discovery.send(new DatagramPacket(data, data.length, address, port));
        } catch (IOException e) {
            // Discovery is retried every round.
        }
    }

    private static String discoveryAddress() throws SocketException {
        String address = System.getProperty(Constants.DISCOVERY_ADDRESS_PROPERTY);
        if (address != null && address.length() > 0) {
            return address;
        }
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null) {
                        return interfaceAddress.getBroadcast().getHostAddress();
                    }
                }
            }
        }
        return "255.255.255.255";
    }

    private void progress(Incoming in, final MediaItem item, final int percent) {
        post(in, new Runnable() {
            @Override
            public void run() {
                item.percent = percent;
                if (receiveListener != null) {
                    receiveListener.onFileProgress(item);
                }
            }
        });
    }

    private void error(int code, String msg) {
        error(null, code, msg);
    }

    private void error(Incoming in, final int code, final String msg) {
        post(in, new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) {
                    receiveListener.onError(code, msg);
                }
            }
        });
    }

    /** Runs on the main thread unless the manager, or the given connection, was closed by then. */
    private void post(final Incoming in, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && (in == null || !in.closed)) {
                    runnable.run();
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    private static class Incoming {
        final Socket socket;
        DataOutputStream output;
        volatile boolean closed;

        Incoming(Socket socket) {
            this.socket = socket;
        }

        void close() {
            closed = true;
            closeQuietly(socket);
        }
    }

    /** A received file could not be written (as opposed to the sender going away). */
    private static class WriteFailedException extends IOException {
        WriteFailedException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
