package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request;

import com.pelmetor.filemanager.mvvm.fileoperation.Task;

import java.io.File;

/**
 * The file to rename; the request's file is the new name.
 */
public class RenameRequest extends Task.Request {
    private final File source;

    public RenameRequest(File source, File newFile) {
        super(newFile);
        this.source = source;
    }

    public File getSource() {
        return source;
    }
}
