package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.request;

import com.pelmetor.filemanager.mvvm.fileoperation.Task;

import java.io.File;

/**
 * The folder to create; it is the request's file.
 */
public class CreateFolderRequest extends Task.Request {
    public CreateFolderRequest(File newFolder) {
        super(newFolder);
    }
}
