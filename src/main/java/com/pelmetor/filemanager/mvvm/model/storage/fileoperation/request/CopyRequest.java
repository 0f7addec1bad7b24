/*
 * Carries the list of items to copy together with the destination folder, which the base request
 * holds.
 */
package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request;

import com.pelmetor.filemanager.mvvm.fileoperation.Task;
import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.io.File;
import java.util.List;

/**
 * The items to copy; the request's file is the destination folder.
 */
public class CopyRequest extends Task.Request {
    private final List<FileItem> items;

    /**
     * Private, so create is the only way to build one.
     */
    private CopyRequest(List<FileItem> items, File destination) {
        super(destination);
        // The list is stored as given.
        this.items = items;
    }

    public static CopyRequest create(List<FileItem> items, File destination) {
        return new CopyRequest(items, destination);
    }

    public List<FileItem> getItems() {
        return items;
    }
}
