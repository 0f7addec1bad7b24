package com.pelmetor.filemanager.mvvm.model.storage.fileoperation.progress;

import java.io.File;

/**
 * Progress and outcome of a copy or move into a destination folder; taskId tells the tasks apart.
 */
public interface ProgressNotifier {
    void onProgress(int taskId, File destination, File current, int index, int total);

    void onSuccess(int taskId, File destination);

    void onFailure(int taskId, File destination);
}
