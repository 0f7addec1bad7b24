package com.pelmetor.filemanager.mvvm.model;

import java.util.List;

/**
 * What a DirectoryScanner found in one folder, already sorted: the folders, the files that passed
 * the filters, the external storage root when it is a child, and whether a .nomedia file is there.
 */
public class ScanResult {
    public List<FileItem> folders;
    public List<FileItem> matchingFiles;
    public List<FileItem> rootFolders;
    public boolean hasNoMedia;
}
