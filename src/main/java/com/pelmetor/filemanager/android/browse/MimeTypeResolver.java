package com.pelmetor.filemanager.android.browse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import com.pelmetor.filemanager.R;
import com.pelmetor.filemanager.android.util.ErrorLogger;
import com.pelmetor.filemanager.android.util.FileUriProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Uses pre-loaded mime type data to find a mime type based on filename.<p>
 * 
 * Searches the extension map loaded from XML as fallback for extensions missing from Android's list.
 */
public class MimeTypeResolver {
    /**
     * mimetypes.xml refers to these by position. Reordering the array changes every icon, and an
     * index past the end throws in getIcon.
     */
    private static final Integer[] ICONS = {
            R.drawable.ic_item_file, // 0: default file
            R.drawable.ic_item_folder, // 1: folder
            R.drawable.ic_item_image, // 2: image
            R.drawable.ic_item_audio, // 3: audio
            R.drawable.ic_item_video, // 4: video
            R.drawable.ic_item_archive, // 5: archive
            R.drawable.ic_item_docs, // 6: documents
            R.drawable.ic_item_android_package, // 7: android package
            R.drawable.ic_item_sdcard, // 8: SD card
            // add more icons indexed in mimetypes.xml as necessary
    };
	private Map<String, String> mimeTypes = new HashMap<>();
    private Map<String, Integer> mimeTypeIcons = new HashMap<>();
	private Context appContext;

    /**
     * Returns null when the XML fails to parse. Those errors are only logged.
     */
    public static MimeTypeResolver loadFromXml(Context context) {
        MimeTypeResolver mimeTypes = null;
        MimeTypeParser parser = null;
        try {
            parser = new MimeTypeParser(context, context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // shouldn't happen.. we're requesting the package name for the same context
        }
        XmlResourceParser xml = context.getResources().getXml(R.xml.mimetypes);
        try {
            mimeTypes = parser.parse(context, xml);
        } catch (XmlPullParserException e) {
            ErrorLogger.logException(e);
        } catch (IOException e) {
            ErrorLogger.logException(e);
        } finally {
            xml.close();
        }

        return mimeTypes;
    }

	MimeTypeResolver(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public void addTypeWithIcon(String extension, String mimetype, int icon) {
        addType(extension, mimetype);
        // Icons are keyed by mime type, not by extension, so getIcon expects a mime type as its
        // data.
        mimeTypeIcons.put(mimetype, icon);
    }

	public void addType(String extension, String mimeType) {
		// Extension keys are stored as given while lookups lowercase them, so extensions in the
		// XML must be lowercase to be found.
		mimeType = mimeType.toLowerCase();
		mimeTypes.put(extension, mimeType);
	}
	
	/**
	 * @param name file name
	 * @return mime type or default if it could not be interpreted
	 */
	public String getMimeType(String name) {
        String extension = FileUriProvider.getExtension(name);
        if (extension.length() > 0) {
            // getExtension keeps a leading character, which substring(1) strips before asking
            // MimeTypeMap. Android's table takes precedence over the XML entries.
            String androidMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (androidMimeType != null) {
                return androidMimeType;
            }
        }
		extension = extension.toLowerCase();
		String deviceMimeType = mimeTypes.get(extension);
        return (deviceMimeType != null) ? deviceMimeType : "*/*"; //default mime type
	}

    private int getIconIndex(String data) {
        Integer index = mimeTypeIcons.get(data);
        return (index != null) ? index : 0;
	}

    public Drawable getIcon(Context context, String data) {
        return context.getDrawable(ICONS[getIconIndex(data)]);
    }
}
