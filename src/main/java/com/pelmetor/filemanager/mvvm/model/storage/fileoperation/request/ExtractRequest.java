package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request;

import com.pelmetor.filemanager.mvvm.fileoperation.Task;
import com.pelmetor.filemanager.mvvm.model.FileItem;

import java.io.File;
import java.util.List;

/**
 * The zip archives to extract; the request's file is the destination folder.
 */
public class ExtractRequest extends Task.Request {
    private final List<FileItem> archives;

    public ExtractRequest(List<FileItem> archives, File destination) {
        super(destination);
        this.archives = archives;
    }

    public List<FileItem> getArchives() {
        return archives;
    }
}
