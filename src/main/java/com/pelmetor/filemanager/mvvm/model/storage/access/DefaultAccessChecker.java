package com.pelmetor.filemanager.mvvm.model.storage.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelmetor.filemanager.mvvm.model.storage.StorageAccessHelper;

import java.io.File;

/**
 * Plain file access where the parent folder is writable; elsewhere a document tree the user picks
 * (ACTION_OPEN_DOCUMENT_TREE) and the app keeps.
 */
public class DefaultAccessChecker implements AccessChecker {
    private final Context context;

    public DefaultAccessChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasAccess(File file) {
        File parent = file.getParentFile();
        return (parent != null && parent.canWrite())
                || StorageAccessHelper.findTreeUri(context, file) != null;
    }

    @Override
    public boolean usesDocumentFile() {
        return !context.getContentResolver().getPersistedUriPermissions().isEmpty();
    }

    /**
     * Only an activity can show the tree picker; from any other context access is denied.
     */
    @Override
    public void requestAccess(File file, final Callback callback) {
        if (!(context instanceof FragmentActivity)) {
            callback.onDenied();
            return;
        }
        final FragmentActivity activity = (FragmentActivity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TreeRequestFragment fragment = new TreeRequestFragment();
                fragment.callback = callback;
                activity.getSupportFragmentManager().beginTransaction()
                        .add(fragment, TreeRequestFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Opens the tree picker, keeps the picked tree and answers the callback off the main thread,
     * where the task runs again.
     */
    public static class TreeRequestFragment extends Fragment {
        private static final int REQUEST_TREE = 42;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            final Uri tree = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            if (tree != null) {
                getContext().getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // The callback is lost when the activity was recreated meanwhile.
            if (callback == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (tree != null) {
                        callback.onDocumentAccessGranted();
                    } else {
                        callback.onDenied();
                    }
                }
            }).start();
        }
    }
}
