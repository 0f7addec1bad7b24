/*
 * Builds a MimeTypeResolver from an XML resource of type entries. parse stores the pull parser and
 * calls parseDocument, which creates a fresh resolver and walks events to the end of the document.
 * For each type start tag, addMimeType registers that tag's extension, MIME type and icon index.
 * The MimeTypes root tag and any other tags are skipped.
 */
package com.pelmetor.filemanager.android.browse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeParser {

    private static final String MIME_TYPES_TAG = "MimeTypes";
    private static final String TYPE_TAG = "type";
    private static final String EXTENSION_ATTR = "extension";
    private static final String MIMETYPE_ATTR = "mimetype";
    private static final String ICON_ATTR = "icon";
    @SuppressWarnings("unused")
    private String packageName;
    @SuppressWarnings("unused")
    private Resources resources;
    private XmlPullParser parser;
    private MimeTypeResolver result;

    public MimeTypeParser(Context ctx, String packageName) throws PackageManager.NameNotFoundException {
        this.packageName = packageName;
        // Throws NameNotFoundException when no application has packageName, so construction can
        // fail before any parsing.
        resources = ctx.getPackageManager().getResourcesForApplication(packageName);
    }

    protected MimeTypeResolver parse(Context context, XmlResourceParser xml) 
    throws XmlPullParserException, IOException{
        this.parser = xml;
        return parseDocument(context);
    }

    /**
     * Relies on parse having set parser first; each call replaces result, so resolvers returned by
     * earlier calls keep their own entries.
     */
    MimeTypeResolver parseDocument(Context ctx) throws XmlPullParserException, IOException {
        result = new MimeTypeResolver(ctx);
        int eventType = parser.getEventType();
        // getName is only used on tag events, where it is non-null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (!tagName.equals(MIME_TYPES_TAG)) {
                    if (tagName.equals(TYPE_TAG)) {
                        addMimeType();
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG && tagName.equals(MIME_TYPES_TAG)) {
                // done - nothing to do here
            }
            eventType = parser.next();
        }
        return result;
    }

    private void addMimeType() {
        String extension = parser.getAttributeValue(null, EXTENSION_ATTR);
        String type = parser.getAttributeValue(null, MIMETYPE_ATTR);
        String icon = parser.getAttributeValue(null, ICON_ATTR);
        // With no icon attribute the type gets index 0; icon="3" selects the fourth drawable in
        // MimeTypeResolver's table, and a non-numeric value throws NumberFormatException out of
        // parse. Icons are keyed by MIME type, so a later entry for the same type replaces its
        // icon.
        if (icon == null) {
            result.addTypeWithIcon(extension, type, 0); //default icon
        } else {
            int iconIndex = Integer.valueOf(icon);
            result.addTypeWithIcon(extension, type, iconIndex);
        }
    }

}
