/*
 * Extends MediaItem with a drawable icon and a tag string, which are public fields and also have
 * getters and setters, and reports type code 4 from getType.
 */
package com.pelmetor.sharetransferfile.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.guo.duoduo.transfer.model.MediaItem;

public class AppItem extends MediaItem {
    public Drawable icon;
    public String tag;

    public AppItem() {
    }

    /**
     * Only what the MediaItem constructor reads from the parcel is restored, so icon and tag stay
     * null here.
     */
    protected AppItem(Parcel in) {
        super(in);
    }

    public AppItem(String path) {
        super(path);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int getType() {
        return 4;
    }
}
