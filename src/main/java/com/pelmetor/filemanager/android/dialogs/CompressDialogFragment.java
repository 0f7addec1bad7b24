/*
 * Zips the chosen files in the background and reports the result. The dialog proposes a name from
 * the first item, and OK passes the items and a name ending in ".zip" to compress. compress picks
 * a free file name on the main thread, then a worker thread writes the archive with zip and
 * addEntry. The result goes back to the main looper for a toast and, on success, a media scan and
 * a refresh of the lists showing that folder.
 */
package com.pelmetor.filemanager.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.fragment.FileListFragment;
import com.pelmetor.filemanager.android.util.ErrorLogger;
import com.pelmetor.filemanager.android.util.MediaScanHelper;
import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Asks a name and zips the items of "org.openintents.extra.DIALOG_FILE" into that .zip, in the
 * folder of the first item. Folders are stored with their contents.
 */
public class CompressDialogFragment extends DialogFragment {
    /**
     * Size of the copy buffer used for each file's bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<FileItem> items =
                getArguments().getParcelableArrayList("org.openintents.extra.DIALOG_FILE");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_compress, null);
        final EditText nameText = view.findViewById(R.id.etZipName);
        // An empty list leaves the name field blank, and OK then does nothing.
        if (!items.isEmpty()) {
            String name = items.get(0).getName();
            // Drops only the last extension, and only when the dot is not the first character:
            // "photo.jpg" becomes "photo", "a.b.txt" becomes "a.b", and ".hidden" stays ".hidden".
            int dot = name.lastIndexOf('.');
            nameText.setText(dot > 0 ? name.substring(0, dot) : name);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.compress_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameText.getText().toString().trim();
                        // A blank name or no items closes the dialog without compressing; "backup"
                        // and "backup.zip" both become "backup.zip".
                        if (!items.isEmpty() && !name.isEmpty()) {
                            compress(items, name.endsWith(".zip") ? name : name + ".zip");
                        }
                    }
                })
                .create();
    }

    private void compress(final List<FileItem> items, String name) {
        // The application context outlives this fragment, so the toast can still be shown after
        // the dialog and activity are gone.
        final Context context = getActivity().getApplicationContext();
        final File folder = items.get(0).getFile().getParentFile();
        File target = new File(folder, name);
        // The name always ends in ".zip", so cutting four characters leaves the stem: with "a.zip"
        // and "a (1).zip" present, the loop tries "a (1).zip", then "a (2).zip", and uses that
        // one.
        for (int n = 1; target.exists(); n++) {
            target = new File(folder, name.substring(0, name.length() - 4) + " (" + n + ").zip");
        }
        final File zipFile = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = zip(items, zipFile);
                // Toast and the list refresh must run on the main thread, so the worker posts the
                // outcome there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, success ? R.string.compress_success
                                : R.string.compress_failure, Toast.LENGTH_SHORT).show();
                        if (success) {
                            MediaScanHelper.scanFile(context, zipFile);
                            FileListFragment.notifyDirectoryChanged(context, folder);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean zip(List<FileItem> items, File zipFile) {
        // try-with-resources closes the stream before the catch block runs, so the delete below
        // acts on a closed file.
        try (ZipOutputStream out =
                     new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (FileItem item : items) {
                addEntry(out, item.getFile(), item.getName());
            }
            return true;
        } catch (IOException e) {
            ErrorLogger.log(e);
            // A half-written archive is not left behind.
            zipFile.delete();
            return false;
        }
    }

    /**
     * Adds a file or, for a folder, a "name/" entry and then each child beneath it, with the
     * parent's path as prefix: folder "docs" with "a.txt" gives "docs/" and "docs/a.txt".
     */
    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles returns null when the folder cannot be read; then only the folder's own
            // entry is written.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // Copies the file in chunks of at most BUFFER_SIZE bytes until read stops returning a
            // positive count.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }
}
