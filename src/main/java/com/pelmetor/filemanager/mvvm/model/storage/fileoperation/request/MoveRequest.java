package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request;

import com.pelmetor.filemanager.mvvm.fileoperation.Task;
import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.io.File;
import java.util.List;

/**
 * The items to move; the request's file is the destination folder.
 */
public class MoveRequest extends Task.Request {
    private final List<FileItem> items;

    public MoveRequest(List<FileItem> items, File destination) {
        super(destination);
        this.items = items;
    }

    public List<FileItem> getItems() {
        return items;
    }
}
