package com.pelmetor.sharetransferfile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.util.file.FileUtils;

import java.io.File;

/**
 * Title, album, duration and embedded art of a media file, read once when constructed.
 */
public class MediaMetadata {

    private String title;
    private String album;
    private String duration;
    private byte[] art;

    public MediaMetadata(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            art = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The embedded picture, or null when the file has none.
     */
    public Bitmap getAlbumArt() {
        return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * The duration formatted by FileUtils.formatDuration, "0s" when unknown.
     */
    public String getDuration() {
        return FileUtils.formatDuration(duration == null ? 0 : Long.parseLong(duration));
    }
}
