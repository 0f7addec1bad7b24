/*
 * Keeps folder lists in step with file operations through a local broadcast carrying the changed
 * folder's absolute path. Each list registers its receiver in onViewCreated and removes it in
 * onDestroyView, so subclasses must call super in both. On a match the receiver calls the
 * subclass's refresh.
 */
package com.pelmetor.filemanager.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.io.File;

/**
 * Base of the fragments that list a folder. A file operation that changed a folder calls
 * notifyDirectoryChanged (from any thread); every list showing that folder then rescans.
 */
public abstract class FileListFragment extends Fragment {
    private static final String ACTION_DIRECTORY_CHANGED = "com.pelmetor.filemanager.DIRECTORY_CHANGED";
    private static final String EXTRA_PATH = "path";

    /**
     * Callable from worker threads; the local broadcast is delivered to receivers on the main
     * thread, so refresh runs there.
     */
    public static void notifyDirectoryChanged(Context context, File dir) {
        Intent intent = new Intent(ACTION_DIRECTORY_CHANGED);
        intent.putExtra(EXTRA_PATH, dir.getAbsolutePath());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    private final BroadcastReceiver directoryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File shown = getDirectory();
            // Paths are compared as absolute path strings, not canonical ones, so two spellings of
            // one folder do not match. Nothing happens when no folder is shown yet.
            if (shown != null && shown.getAbsolutePath().equals(intent.getStringExtra(EXTRA_PATH))) {
                refresh();
            }
        }
    };

    /** The folder the list shows. */
    protected abstract File getDirectory();

    /** Scans the shown folder again. */
    protected abstract void refresh();

    /**
     * Registering here and unregistering in onDestroyView ties the receiver to the view, so
     * refresh is never called while the list's views are gone.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(view.getContext().getApplicationContext()).registerReceiver(
                directoryChangedReceiver, new IntentFilter(ACTION_DIRECTORY_CHANGED));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .unregisterReceiver(directoryChangedReceiver);
        super.onDestroyView();
    }
}
