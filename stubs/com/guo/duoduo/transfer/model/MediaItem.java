package com.guo.duoduo.transfer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the transfer library's item model (not served): one file offered, picked, queried or
 * transferred. Items are equal when their paths are, so a path-only item finds its twin in a list.
 * Type: 0 other, 1 image, 2 video, 3 audio, 4 apk, 5 document, 6 archive.
 */
public class MediaItem implements Parcelable {
    public String path;
    public String name;
    public String title;
    public long size;
    /** Transfer progress, 0 to 100. */
    public int percent;
    private int type;
    private int status;
    /** DATE_MODIFIED (or DATE_TAKEN) in seconds, as digits. */
    private String date;
    /** Milliseconds, as digits. */
    private String duration;
    private String album;

    public MediaItem() {
    }

    public MediaItem(String path) {
        this.path = path;
    }

    protected MediaItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        title = in.readString();
        size = in.readLong();
        percent = in.readInt();
        type = in.readInt();
        status = in.readInt();
        date = in.readString();
        duration = in.readString();
        album = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeLong(size);
        dest.writeInt(percent);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeString(album);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateModified(String dateModified) {
        this.date = dateModified;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;
        return path == null ? ((MediaItem) o).path == null : path.equals(((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
