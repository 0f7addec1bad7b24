/*
 * Groups a list of MediaItem files under a name and a path, and makes the group Parcelable so it
 * can be passed between Android components. writeToParcel writes the list, then the name, then the
 * path, and the Parcel constructor reads them back in that same order. CREATOR rebuilds each
 * element through MediaItem.CREATOR, so every item comes back as whatever that creator produces.
 * The getters return the stored list itself, so changes made through it show up in the group.
 */
package com.pelmetor.sharetransferfile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.guo.duoduo.transfer.model.MediaItem;

import java.util.ArrayList;

public class FileGroup implements Parcelable {
    private ArrayList<MediaItem> files;
    private String name;
    private String path;

    public FileGroup(ArrayList<MediaItem> files, String name, String path) {
        this.files = files;
        this.name = name;
        this.path = path;
    }

    /**
     * The read order must match writeToParcel exactly: typed list, then name, then path. If either
     * side is reordered, later strings are read from the wrong position.
     */
    protected FileGroup(Parcel in) {
        files = in.createTypedArrayList(MediaItem.CREATOR);
        name = in.readString();
        path = in.readString();
    }

    public ArrayList<MediaItem> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<MediaItem> files) {
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * writeTypedList also records a null list, so createTypedArrayList gives null back for a group
     * that was built with null files.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(files);
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static field to be named CREATOR to recreate FileGroup instances from a
     * Parcel.
     */
    public static final Creator<FileGroup> CREATOR = new Creator<FileGroup>() {
        @Override
        public FileGroup createFromParcel(Parcel in) {
            return new FileGroup(in);
        }

        @Override
        public FileGroup[] newArray(int size) {
            return new FileGroup[size];
        }
    };
}
