package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request;

import com.pelmetor.filemanager.mvvm.fileoperation.Task;
import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.io.File;

/**
 * The items to delete; the request's file is the folder refreshed afterwards.
 */
public class DeleteRequest extends Task.Request {
    private final FileItem[] items;

    public DeleteRequest(FileItem[] items, File folderToRefresh) {
        super(folderToRefresh);
        this.items = items;
    }

    public FileItem[] getItems() {
        return items;
    }
}
