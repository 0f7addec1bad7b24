// Stands in for the httpserver library's WebService (not served): a started service that serves
// external storage to a browser on port 5000 through NanoHTTPD.
package com.guo.duoduo.httpserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import fi.iki.elonen.NanoHTTPD;

/**
 * While created, a NanoHTTPD server on port 5000 answers a folder path of external storage with
 * an HTML list of links and a file path with the file's bytes; onDestroy stops it.
 */
public class WebService extends Service {

    private static final String TAG = "WebService";
    public static final int PORT = 5000;

    private FileServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        server = new FileServer(Environment.getExternalStorageDirectory());
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } catch (IOException e) {
            Log.e(TAG, "onCreate: the server did not start", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        server.stop();
        super.onDestroy();
    }

    private static class FileServer extends NanoHTTPD {

        private final File root;

        FileServer(File root) {
            super(PORT);
            this.root = root;
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                String rootPath = root.getCanonicalPath();
                File file = new File(root, session.getUri()).getCanonicalFile();
                if (!file.getPath().equals(rootPath)
                        && !file.getPath().startsWith(rootPath + File.separator)) {
                    return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
                }
                if (file.isDirectory()) {
                    return newFixedLengthResponse(Response.Status.OK, MIME_HTML,
                            listing(file, file.getPath().substring(rootPath.length())));
                }
                if (file.isFile()) {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                }
            } catch (IOException e) {
                Log.e(TAG, "serve: " + session.getUri(), e);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }

        /** One link per entry of the folder, by name; relative is the folder's path below root. */
        private String listing(File folder, String relative) throws UnsupportedEncodingException {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(relative.isEmpty() ? "/" : relative))
                    .append("</title></head><body><ul>");
            if (!relative.isEmpty()) {
                html.append("<li><a href=\"").append(href(relative.substring(0, relative.lastIndexOf('/') + 1)))
                        .append("\">..</a></li>");
            }
            String[] names = folder.list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    boolean isFolder = new File(folder, name).isDirectory();
                    html.append("<li><a href=\"").append(href(relative + "/" + name + (isFolder ? "/" : "")))
                            .append("\">").append(escape(name)).append(isFolder ? "/" : "").append("</a></li>");
                }
            }
            return html.append("</ul></body></html>").toString();
        }

        private static String href(String path) throws UnsupportedEncodingException {
            StringBuilder url = new StringBuilder();
            for (String part : path.split("/", -1)) {
                if (url.length() > 0 || !part.isEmpty()) {
                    url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
                }
            }
            return url.length() == 0 ? "/" : url.toString();
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
