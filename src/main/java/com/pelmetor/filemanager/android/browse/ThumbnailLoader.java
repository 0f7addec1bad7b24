/*
 * Displays file thumbnails through Universal Image Loader, using a custom decoder that picks a
 * picture for each kind of file. displayFile and displayPath build a URI, attach the FileItem or
 * path as the downloader extra, and hand both to the shared ImageLoader with options from one
 * lazily built builder. The decoder from getDecoder reads that extra as a FileItem. Image files
 * become rounded-corner thumbnails, APK archives show their own app icon, and other files show the
 * icon of the app that would open them. Directories get no bitmap.
 */
package com.pelmetor.filemanager.android.browse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.pelmetor.filemanager.android.util.ErrorLogger;
import com.pelmetor.filemanager.android.util.FileManagerUtils;
import com.pelmetor.filemanager.android.util.FileUriProvider;
import com.pelmetor.filemanager.mvvm.model.FileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * UniversalImageLoader extensions to display app icons and round images.
 */
public class ThumbnailLoader {
    private static final int FADE_DURATION_MS = 400;
    private static DisplayImageOptions.Builder optionsBuilder;
    /**
     * Created once by getDecoder and reused for every later call.
     */
    private static ImageDecoder decoder;

    public static void displayFile(FileItem item, ImageView view) {
        Uri uri = Uri.fromFile(item.getFile());
        // The FileItem rides along as the downloader extra so the decoder can read its file and
        // MIME type.
        final DisplayImageOptions options = getOptionsBuilder().extraForDownloader(item).build();
        // Uri.decode turns percent-escapes back into characters, such as %20 into a space, before
        // the string is passed as the image URI.
        String decodedUri = Uri.decode(uri.toString());
        ImageLoader.getInstance().displayImage(decodedUri, view, options);
    }

    public static void displayPath(String path, ImageView view) {
        Uri uri = Uri.parse(path);
        // Here the extra is the path string rather than a FileItem.
        final DisplayImageOptions options = getOptionsBuilder().extraForDownloader(path).build();
        String decodedUri = Uri.decode(uri.toString());
        ImageLoader.getInstance().displayImage(decodedUri, view, options);
    }

    private static Drawable resolveAppIcon(FileItem item, Context context) {
        Drawable drawable = null;
        PackageManager pm = context.getPackageManager();
        Intent mediaIntent = FileUriProvider.getOpenIntent(item, context);
        ResolveInfo defaultApp = pm.resolveActivity(mediaIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // When hasNoDefaultApp reports no default for the resolved activity, the icon of the last
        // matching activity is used; three matches give the third one's icon.
        if (FileUriProvider.hasNoDefaultApp(defaultApp)) { //query for external app
            if (!item.getMimeType().equals("*/*")) {
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mediaIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    ResolveInfo info = resolveInfos.get(resolveInfos.size() - 1);
                    return info.loadIcon(pm);
                }
            }
        }
        else {
            // A default handler exists, so its icon is used.
            drawable = defaultApp.loadIcon(pm);
        }
        return drawable;
    }

    private static final Drawable getApkIcon(FileItem item, Context context) {
        Drawable appIcon = null;
        PackageManager pm = context.getPackageManager();
        String path = item.getFile().getPath();
        // Reads package info from the archive file without installing it; the result is null if
        // the file can't be read as a package.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // Pointing both source dirs at the archive makes loadIcon read the icon from that
                // file's resources.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
            }
            appIcon = appInfo.loadIcon(pm);
        }
        return appIcon;
    }

    /**
     * Same lookup as getApkIcon, for callers that hold a path instead of a FileItem.
     */
    public static final Drawable getApkIconFromPath(String path, Context context) {
        Drawable appIcon = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
            }
            appIcon = appInfo.loadIcon(pm);
        }

        return appIcon;
    }

    public static ImageDecoder getDecoder(final Context context) {
        if (decoder == null) {
            // The anonymous decoder captures the context passed on the first call, so later calls
            // with another context still use that first one.
            decoder = new ImageDecoder() {
                // Does the actual bitmap reading for image files.
                private BaseImageDecoder delegate = new BaseImageDecoder(false);

                @Override
                public Bitmap decode(ImageDecodingInfo info) throws IOException {
                    Bitmap bitmap = null;
                    // The extra must be the FileItem attached by displayFile.
                    FileItem item = (FileItem) info.getExtraForDownloader();
                    if (!item.getFile().isDirectory()) {
                        if (FileManagerUtils.isImageMimeType(item.getMimeType())) {
                            try {
                                // Re-decodes with CROP scaling and fresh options, so the source is
                                // scaled to cover the target size before the corners are rounded.
                                ImageDecodingInfo newInfo = new ImageDecodingInfo(info.getImageKey(),
                                        info.getImageUri(), info.getOriginalImageUri(), info.getTargetSize(),
                                        ViewScaleType.CROP, info.getDownloader(), getOptionsBuilder().build());
                                Bitmap sourceBitmap = delegate.decode(newInfo);
                                if (sourceBitmap == null) {
                                    // A picture that cannot be decoded gets no thumbnail.
                                    return null;
                                }
                                // corner radius of the rounded thumbnail
                                int cornerRadius = 10;
                                int height = info.getTargetSize().getHeight();
                                int width = info.getTargetSize().getWidth();
                                int halfWidth = width / 2;
                                // A 100x80 target gives a 100x80 ARGB bitmap; the shader paints
                                // the source into a rounded rectangle with 10-pixel corners,
                                // leaving the corners transparent, and CLAMP repeats edge pixels
                                // wherever the source is smaller.
                                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                Canvas canvas = new Canvas(bitmap);
                                final Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                paint.setShader(shader);
                                canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius, paint);
                                // Recycled once drawn, since only the rounded copy is returned.
                                sourceBitmap.recycle();
                            } catch (FileNotFoundException e) {
                                ErrorLogger.logException(e);
                                return null;
                            }
                        } else if (FileManagerUtils.isApkMimeType(item.getMimeType())) {
                            Drawable appIcon = getApkIcon(item, context);
                            if (appIcon != null) {
                                // toBitmap fits non-bitmap icons to the target size, so an
                                // adaptive icon with a 96x96 target is drawn at 96x96.
                                bitmap = toBitmap(appIcon, info.getTargetSize());
                            }
                        } else {
                            Drawable appIcon = resolveAppIcon(item, context);
                            if (appIcon != null) {
                                bitmap = toBitmap(appIcon, info.getTargetSize());
                            }
                        }
                    }
                    // Directories, and files for which no icon was found, return null.
                    return bitmap;
                }
            };
        }
        return decoder;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other icon, such as an adaptive or vector one, is
     * drawn into a bitmap of the target size.
     */
    private static Bitmap toBitmap(Drawable drawable, ImageSize size) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // After setBounds the drawable fills the whole new bitmap, so a 96x96 size yields a 96x96
        // rendering.
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static DisplayImageOptions.Builder getOptionsBuilder() {
        if (optionsBuilder == null) {
            // Fades in over 400 ms, caches decoded bitmaps only in memory, waits 125 ms before
            // loading and scales to exactly the target size; each caller builds its own options
            // from this one shared builder.
            optionsBuilder = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(FADE_DURATION_MS, true, true, false))
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .delayBeforeLoading(125)
                    .imageScaleType(ImageScaleType.EXACTLY);
        }
        return optionsBuilder;
    }

    /**
     * Prefers resolvePackageName, then the activity's package, then the service's, then the
     * provider's.
     */
    private static String getPackageName(ResolveInfo info) {
        if (info.resolvePackageName == null) {
            if (info.activityInfo != null) {
                return info.activityInfo.packageName;
            }
            else if (info.serviceInfo.packageName != null) {
                return info.serviceInfo.packageName;
            }
            else {
                return info.providerInfo.packageName;
            }
        }
        else {
            return info.resolvePackageName;
        }
    }

}
