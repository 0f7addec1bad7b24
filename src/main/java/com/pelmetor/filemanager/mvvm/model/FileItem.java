package com.pelmetor.filemanager.mvvm.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.pelmetor.filemanager.android.FileManagerApplication;
import com.pelmetor.filemanager.android.util.FileManagerUtils;
import com.pelmetor.sharetransferfile.SelectionManager;
import com.util.file.FileUtils;

import java.io.File;

/**
 * A file or folder as the lists show it: the file, its MIME type and its type icon. Items sort by
 * name. A parcel carries the path and the MIME type; the icon is derived again on the other side.
 */
public class FileItem implements Parcelable, Comparable<FileItem> {
    private final File file;
    private final String mimeType;
    private Drawable icon;

    public FileItem(File file, Context context) {
        this(file, ((FileManagerApplication) context.getApplicationContext()).getMimeTypes()
                .getMimeType(file.getName()), null);
        icon = FileManagerUtils.getItemIcon(context, mimeType, file);
    }

    public FileItem(File file, String mimeType, Drawable icon) {
        this.file = file;
        this.mimeType = mimeType;
        this.icon = icon;
    }

    protected FileItem(Parcel in) {
        this(new File(in.readString()), in.readString(), null);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getMimeType() {
        return mimeType;
    }

    public Drawable getIcon() {
        if (icon == null) {
            icon = FileManagerUtils.getItemIcon(SelectionManager.getAppContext(), mimeType, file);
        }
        return icon;
    }

    /**
     * The last-modified date and time.
     */
    public String getDetail(Context context) {
        return DateUtils.formatDateTime(context, file.lastModified(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public String getSizeText(Context context, boolean si) {
        return FileUtils.formatSize(file.length(), si);
    }

    /**
     * The MIME type, so that a type sort groups files of one kind.
     */
    public String getType() {
        return mimeType;
    }

    @Override
    public int compareTo(@NonNull FileItem other) {
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file.getAbsolutePath());
        dest.writeString(mimeType);
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
