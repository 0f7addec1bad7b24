package com.pelmetor.filemanager.android;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmetor.filemanager.android.browse.MimeTypeResolver;
import com.pelmetor.filemanager.android.browse.ThumbnailLoader;
import com.pelmetor.filemanager.android.util.Clipboard;
import com.pelmetor.sharetransferfile.SelectionManager;

/**
 * The application: holds the process-wide clipboard and the MIME table, and sets up the shared
 * selection's context and the thumbnail loader.
 */
public class FileManagerApplication extends Application {
    private final Clipboard clipboard = new Clipboard();
    private final IconResolver iconResolver = new IconResolver();
    private MimeTypeResolver mimeTypes;

    @Override
    public void onCreate() {
        super.onCreate();
        SelectionManager.setAppContext(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDecoder(ThumbnailLoader.getDecoder(this))
                .build());
        mimeTypes = MimeTypeResolver.loadFromXml(this);
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public MimeTypeResolver getMimeTypes() {
        return mimeTypes;
    }

    public IconResolver getIconResolver() {
        return iconResolver;
    }

    /**
     * The type icon of a MIME type, from the loaded MIME table.
     */
    public class IconResolver {
        public Drawable resolveIcon(Context context, String mimeType) {
            return mimeTypes.getIcon(context, mimeType);
        }
    }
}
