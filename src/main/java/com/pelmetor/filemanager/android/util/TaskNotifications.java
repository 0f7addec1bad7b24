/*
 * Builds and posts the file-task notifications on one low-importance channel: extract and paste
 * progress carry a determinate bar that alerts only once, while results carry a success or failure
 * title and the destination path. Every post and cancel is keyed by the task id, so a task's
 * updates overwrite each other and cancel clears whichever one is showing.
 */
package com.pelmetor.filemanager.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pelmetor.filemanager.R;

import java.io.File;

/**
 * Progress and result notifications of the file tasks; the notification id is the task id, so a
 * result replaces the progress of its task.
 */
public final class TaskNotifications {
    /**
     * The single channel for all task notifications; builder creates it under this id on Android O
     * and later.
     */
    private static final String CHANNEL_ID = "file_operations";

    private TaskNotifications() {
    }

    public static void cancel(int taskId, Context context) {
        NotificationManagerCompat.from(context).cancel(taskId);
    }

    /**
     * The bar runs from 0 to total with index filled, so index 1 of total 4 shows a quarter;
     * setOnlyAlertOnce keeps the repeated updates under the same id from alerting again.
     */
    public static void showExtractProgress(int index, int total, String entry, String archive,
                                           int taskId, Context context) {
        notify(taskId, context, builder(context)
                .setContentTitle(context.getString(R.string.extract_progress, archive))
                .setContentText(entry)
                .setProgress(total, index, false)
                .setOnlyAlertOnce(true));
    }

    /**
     * There is no setProgress here, so when this replaces the progress notification of the same
     * task, the bar goes away.
     */
    public static void showExtractResult(boolean success, int taskId, File destination, Context context) {
        notify(taskId, context, builder(context)
                .setContentTitle(context.getString(success ? R.string.extract_success : R.string.extract_failure))
                .setContentText(destination.getAbsolutePath()));
    }

    public static void showPasteProgress(int index, int total, String current, File destination,
                                         int taskId, Context context) {
        notify(taskId, context, builder(context)
                .setContentTitle(context.getString(R.string.paste_progress, destination.getName()))
                .setContentText(current)
                .setProgress(total, index, false)
                .setOnlyAlertOnce(true));
    }

    public static void showPasteResult(boolean success, int taskId, File destination, Context context) {
        notify(taskId, context, builder(context)
                .setContentTitle(context.getString(success ? R.string.paste_success : R.string.paste_failure))
                .setContentText(destination.getAbsolutePath()));
    }

    private static NotificationCompat.Builder builder(Context context) {
        // Channels exist only from Android O, and there a notification without a channel is not
        // shown, so the channel is created before each build; creating an existing id again keeps
        // that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.file_operations_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_file_operation);
    }

    private static void notify(int taskId, Context context, NotificationCompat.Builder builder) {
        NotificationManagerCompat.from(context).notify(taskId, builder.build());
    }
}
