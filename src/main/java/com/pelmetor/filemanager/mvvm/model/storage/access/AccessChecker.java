package com.pelmetor.filemanager.mvvm.model.storage.access;

import java.io.File;

/**
 * Tells whether a file may be written, and asks the user for access where it may not.
 */
public interface AccessChecker {
    boolean hasAccess(File file);

    /**
     * True when writes can go through a granted document tree.
     */
    boolean usesDocumentFile();

    void requestAccess(File file, Callback callback);

    interface Callback {
        void onGranted();

        void onDenied();

        void onDocumentAccessGranted();
    }
}
