/*
 * Helpers that turn content URIs, resource ids and web icon URLs into bitmaps, drawables, local
 * files or provider URIs, and grant or revoke read access on a URI for configured packages.
 * Drawable loading runs toFixedSizeDrawable through calculateInSampleSize and
 * createCenteredBitmap, and on a failed decode getFallbackDrawable goes through
 * scaleResourceDrawable and scaleBitmapDrawable. Provider data is copied to a file either in one
 * attempt by saveProviderUriToFile, or in a retry loop where saveProviderUriToFileDelay calls
 * saveProviderUriToFileIfComplete until enough bytes are available. Web icons are downloaded
 * through Glide and exposed as FileProvider URIs, with the static fileCache map, keyed by URL,
 * shared across calls. Many methods log errors and return null, false or their input instead of
 * throwing.
 */
package app.core;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import android.content.ContentProviderClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public abstract class UriBitmapUtils {
    /**
     * This class only reads and writes it in transformIconUrlToProviderUri; an entry whose file no
     * longer exists is overwritten by a fresh download.
     */
    public static final HashMap fileCache = new HashMap();

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request,
     * and 1 for an image already within it. Example: 4000x3000 with a 500x500 request halves to
     * 2000x1500; the check passes at 1 and 2, doubling each time, and stops at 4 because 1500/4 =
     * 375 < 500, so 4 is returned and the image decodes at 1000x750.
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        // Either side over the request starts sampling, but the loop stops as soon as either
        // halved side would fall short, so a 100 wide, 600 high image with a 500x500 request still
        // gets 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            inSampleSize = 1;
            while (true) {
                if (halfHeight / inSampleSize < reqHeight || halfWidth / inSampleSize < reqWidth) {
                    break;
                }
                inSampleSize *= 2;
            }
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    // Fits the bitmap into the target size, centers it on a transparent canvas and recycles the source.
    public static final Bitmap createCenteredBitmap(Bitmap bitmap, int width, int height) {
        float scaledHeightF;
        Bitmap scaledBitmap;
        // Zero or negative sizes are clamped to 1 so Bitmap.createBitmap never gets an empty
        // dimension.
        int targetWidth = RangesKt.coerceAtLeast(width, 1);
        int targetHeight = RangesKt.coerceAtLeast(height, 1);
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(result, "createBitmap(...)");
        Canvas canvas = new Canvas(result);
        // Clears to transparent (0), the colour the margins around the scaled image keep.
        canvas.drawColor(0);
        int sourceWidth = RangesKt.coerceAtLeast(bitmap.getWidth(), 1);
        int sourceHeight = RangesKt.coerceAtLeast(bitmap.getHeight(), 1);
        // Uniform scale that fits the whole source inside the target, shrinking or enlarging it; a
        // 400x400 source into 200x100 uses min(0.5, 0.25) = 0.25, giving 100x100.
        float scale = Math.min(targetWidth / (float) sourceWidth, targetHeight / (float) sourceHeight);
        int scaledWidth = RangesKt.coerceAtLeast((int) (sourceWidth * scale), 1);
        int scaledHeight = RangesKt.coerceAtLeast((int) (sourceHeight * scale), 1);
        // An unchanged size reuses the source instead of allocating a copy, which is why the
        // recycle below skips scaledBitmap when it is the source.
        if (scaledWidth == sourceWidth && scaledHeight == sourceHeight) {
            scaledHeightF = scaledHeight;
            scaledBitmap = bitmap;
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            Intrinsics.checkNotNullExpressionValue(scaledBitmap, "createScaledBitmap(...)");
            scaledHeightF = scaledHeight;
        }
        float targetHeightF = targetHeight;
        float half = 2;
        // Offsets are halved as floats to centre the image; the 100x100 example lands at (50, 0)
        // in the 200x100 target.
        canvas.drawBitmap(scaledBitmap, (targetWidth - scaledWidth) / half, (targetHeightF - scaledHeightF) / half, null);
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }
        // The caller's bitmap is recycled here, so it must not be drawn or reused after this call.
        bitmap.recycle();
        return result;
    }

    /**
     * Loads the file through Glide as a bitmap requested at size by size, skipping the disk cache,
     * and blocks on get() until done; any exception, including interruption, is logged and yields
     * null.
     */
    public static final Bitmap fileToBitmap(Context context, File file, int size) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(file, "file");
        try {
            return (Bitmap) com.bumptech.glide.Glide.with(context).asBitmap().load(file).diskCacheStrategy(DiskCacheStrategy.NONE).override(size).submit().get();
        } catch (Exception e) {
            Logger2.forest.errorWithTag("UriExt", "fileToBitmap error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Tries the resource scaled to width x height first, then the unscaled drawable, and throws
     * IllegalArgumentException only when getDrawable returns null, so callers such as
     * toFixedSizeDrawable propagate that exception rather than a null.
     */
    public static final Drawable getFallbackDrawable(Context context, int resId, int width, int height) {
        Drawable scaledDrawable = scaleResourceDrawable(context, resId, width, height);
        if (scaledDrawable != null) {
            return scaledDrawable;
        }
        Drawable drawable = context.getDrawable(resId);
        if (drawable != null) {
            return drawable;
        }
        throw new IllegalArgumentException("Default drawable not found");
    }

    /**
     * Grants read access (flag 1) on the URI to each package from the grant list; with a null
     * context it still logs each package but grants nothing, and an exception ends the loop,
     * leaving earlier grants in place.
     */
    public static final void grantUriPermissions(Uri uri, Context context) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        try {
            Iterator it = PackageConfig.INSTANCE.getGrantPackages().iterator();
            while (it.hasNext()) {
                String packageName = (String) it.next();
                Logger2.forest.debugWithTag("UriExt", "uri:" + uri + ", pkg:" + packageName);
                if (context != null) {
                    context.grantUriPermission(packageName, uri, 1);
                }
            }
        } catch (Exception e) {
            Logger2.forest.errorWithTag("grantUriPermission", "grant uri error! " + e.getMessage());
        }
    }

    /**
     * Case-sensitive prefix test, and null gives false.
     */
    public static final boolean isContentUri(String value) {
        return value != null && value.startsWith("content://");
    }

    /**
     * Case-sensitive and null-safe like isContentUri; unlike the bare "http" prefix the transform
     * methods use, it rejects a string such as "httpfoo".
     */
    public static final boolean isHttpUrl(String value) {
        return value != null && (value.startsWith("https://") || value.startsWith("http://"));
    }

    /**
     * Same loop as grantUriPermissions over the revoke package list; only the authority is logged,
     * and an exception ends the loop after logging.
     */
    public static final void revokeUriPermissions(Uri uri, Context context) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        try {
            Logger2.forest.debug("revokeUriPermission uri:" + uri.getAuthority());
            Iterator it = PackageConfig.INSTANCE.getRevokePackages().iterator();
            while (it.hasNext()) {
                String packageName = (String) it.next();
                if (context != null) {
                    context.revokeUriPermission(packageName, uri, 1);
                }
            }
        } catch (Exception e) {
            Logger2.forest.errorWithTag("revokeUriPermission", "revoke error ! " + e.getMessage());
        }
    }

    /**
     * Copies the provider data behind uriString into file in one attempt and returns true only
     * after a finished copy; web URLs, unparsable strings, a missing provider client, a null
     * descriptor or an exception during the copy return false.
     */
    public static final boolean saveProviderUriToFile(String uriString, Context context, File file) throws IOException {
        Intrinsics.checkNotNullParameter(uriString, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(file, "file");
        Logger2.Forest logger = Logger2.forest;
        logger.debugWithTag("UriExt", "saveProviderUri2LocalFile");
        if (isHttpUrl(uriString)) {
            logger.debugWithTag("UriExt", "saveProviderUri2LocalFile, this is net uri so return false");
            return false;
        }
        Uri uri = parseUri(uriString);
        if (uri != null) {
            FileInputStream stream = null;
            ContentProviderClient client = null;
            boolean copied = false;
            try {
                try {
                    // An unstable client lets a provider that dies surface here as an exception
                    // instead of taking this process down with it.
                    client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                    if (client == null) {
                        logger.warnWithTag("UriExt", "saveProviderUri2LocalFile: client is null by uri: " + uriString);
                    }
                    if (client != null) {
                        ParcelFileDescriptor descriptor = client.openFile(uri, "r");
                        if (descriptor != null) {
                            stream = new FileInputStream(descriptor.getFileDescriptor());
                            logger.debugWithTag("UriExt", "saveProviderUri2LocalFile inputStream available bytes: " + stream.available());
                            String absolutePath = file.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                            FileUtils.copyToFile(stream, absolutePath);
                            copied = true;
                        }
                    }
                } catch (Exception e) {
                    Logger2.forest.errorWithTag("UriExt", "saveProviderUri2LocalFile: " + uriString, e);
                }
            } catch (Throwable th) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception closeError) {
                        Logger2.forest.errorWithTag("UriExt", "saveProviderUri2LocalFile: " + uriString, closeError);
                    }
                }
                if (client != null) {
                    client.close();
                }
                throw th;
            }
            // On success the stream and client are closed directly, so a close failure here
            // propagates as IOException instead of being logged.
            if (copied) {
                stream.close();
                client.close();
                return true;
            }
            // Failure path: close whatever was opened, logging close errors rather than throwing,
            // then fall through to return false.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Logger2.forest.errorWithTag("UriExt", "saveProviderUri2LocalFile: " + uriString, e);
                }
            }
            if (client != null) {
                client.close();
            }
        }
        Logger2.forest.debugWithTag("UriExt", "saveProviderUri2LocalFile: " + uriString + ", return false");
        return false;
    }

    // Retries with a growing delay until the provider data reaches the length stored for the device type.
    public static final boolean saveProviderUriToFileDelay(String uriString, Context context, File file, int retryCount, long delayMillis, Integer secondaryType) throws RemoteException, InterruptedException {
        long requiredLength;
        Intrinsics.checkNotNullParameter(uriString, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(file, "file");
        // Each secondaryType code picks a stored length key in ImageLengthPreferences; 2000, null
        // and any unlisted code all read HEADSET_IMAGE_LENGTH, and a missing value reads as -1.
        if (secondaryType != null && secondaryType == 2000) {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "HEADSET_IMAGE_LENGTH", -1L);
        } else if (secondaryType != null && secondaryType == 2001) {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "A2DP_IMAGE_LENGTH", -1L);
        } else if (secondaryType != null && secondaryType == 2002) {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "CAR_IMAGE_LENGTH", -1L);
        } else if (secondaryType != null && secondaryType == 2003) {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "HANDLE_IMAGE_LENGTH", -1L);
        } else if (secondaryType != null && secondaryType == 2008) {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "HANDLE_ZK_IMAGE_LENGTH", -1L);
        } else if (secondaryType != null && secondaryType == 2004) {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "FLASH_IMAGE_LENGTH", -1L);
        } else {
            requiredLength = SharedPreferenceManager.INSTANCE.getLong(context, "ImageLengthPreferences", "HEADSET_IMAGE_LENGTH", -1L);
        }
        Logger2.forest.debugWithTag("UriExt", "saveProviderUri2LocalFileDelay, requiredLength: " + requiredLength + " secondaryType = " + secondaryType + " ");
        // Attempt n first sleeps n * delayMillis, so the first try is immediate; with retryCount 3
        // and delayMillis 500 the waits are 0, 500 and 1000 ms. A retryCount of 0 or less makes no
        // attempt and returns false, and an interrupt escapes as InterruptedException.
        for (int attempt = 0; attempt < retryCount; attempt++) {
            Thread.sleep(attempt * delayMillis);
            Logger2.forest.debugWithTag("UriExt", "saveProviderUri2LocalFileDelay, retry: " + attempt);
            // Since the check sits inside the loop, a web URL returns false on the first,
            // zero-delay attempt.
            if (isHttpUrl(uriString)) {
                Logger2.forest.debugWithTag("UriExt", "saveProviderUri2LocalFileDelay, this is net uri so return false");
                return false;
            }
            // A stored length of -1 lets any readable attempt pass the length check, because
            // available() is never negative, so the first successful open copies the data.
            if (saveProviderUriToFileIfComplete(context, uriString, file, requiredLength)) {
                return true;
            }
        }
        Logger2.forest.debugWithTag("UriExt", "saveProviderUri2LocalFileDelay: " + uriString + ", return false");
        return false;
    }

    // Copies the provider data only when at least requiredLength bytes are available.
    public static final boolean saveProviderUriToFileIfComplete(Context context, String uriString, File file, long requiredLength) throws RemoteException {
        Uri uri = parseUri(uriString);
        boolean saved = false;
        if (uri == null) {
            Logger2.forest.errorWithTag("UriExt", "Invalid URI: " + uriString);
            return false;
        }
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client == null) {
            return false;
        }
        InputStream stream = null;
        // Every exit from this try, including the null-descriptor return and a RemoteException
        // from openFile, which is not caught, runs the finally block that closes the stream and
        // the client.
        try {
            ParcelFileDescriptor descriptor = client.openFile(uri, "r");
            if (descriptor == null) {
                return false;
            }
            stream = new FileInputStream(descriptor.getFileDescriptor());
            // available() counts bytes readable without blocking, so a file still being written
            // reports fewer than requiredLength and nothing is copied, leaving the retry loop to
            // try again; 3000 available against 4096 required returns false.
            int available = stream.available();
            Logger2.forest.debugWithTag("UriExt", "saveProviderUri2LocalFileDelay inputStream available bytes: " + available + ", requiredLength = " + requiredLength);
            if (available >= requiredLength) {
                String absolutePath = file.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                FileUtils.copyToFile(stream, absolutePath);
                saved = true;
            }
        } catch (FileNotFoundException e) {
            Logger2.forest.errorWithTag("UriExt", "File not found: " + uriString, e);
        } catch (IOException e) {
            Logger2.forest.errorWithTag("UriExt", "IO error: " + uriString, e);
        } catch (SecurityException e) {
            Logger2.forest.errorWithTag("UriExt", "Security exception: " + uriString, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger2.forest.errorWithTag("UriExt", "Error closing input stream: " + uriString, e);
                }
            }
            client.close();
        }
        return saved;
    }

    /**
     * Decodes the resource as a bitmap and stretches it to width x height; a resource
     * BitmapFactory cannot decode gives null, fails the not-null check and returns null, which
     * sends getFallbackDrawable on to context.getDrawable.
     */
    public static final Drawable scaleResourceDrawable(Context context, int resId, int width, int height) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Intrinsics.checkNotNull(bitmap);
            return scaleBitmapDrawable(context, bitmap, width, height);
        } catch (Exception e) {
            Logger2.forest.errorWithTag("scaleDrawable", "scaleDrawable error ! " + e.getMessage());
            return null;
        }
    }

    /**
     * Any exception from Uri.parse becomes null instead of propagating.
     */
    public static final Uri parseUri(String value) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        try {
            return Uri.parse(value);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Stretches to the exact target size with separate x and y factors, so aspect ratio is not
     * kept: 100x50 to 200x200 scales by 2 and 4. The source bitmap is not recycled, and any
     * exception is logged and returns null.
     */
    public static final Drawable scaleBitmapDrawable(Context context, Bitmap bitmap, int targetWidth, int targetHeight) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            Intrinsics.checkNotNullExpressionValue(scaledBitmap, "createBitmap(...)");
            return new BitmapDrawable(context.getResources(), scaledBitmap);
        } catch (Exception e) {
            Logger2.forest.errorWithTag("scaleDrawable", "scaleDrawable error ! " + e.getMessage());
            return null;
        }
    }

    // Decodes the content URI downsampled to the target size; falls back to the default resource.
    public static final Drawable toFixedSizeDrawable(String uriString, Context context, int width, int height, int defaultResId) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null or empty string skips decoding and goes straight to the scaled default resource.
        if (uriString == null || uriString.length() == 0) {
            return getFallbackDrawable(context, defaultResId, width, height);
        }
        try {
            Uri uri = Uri.parse(uriString);
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                return getFallbackDrawable(context, defaultResId, width, height);
            }
            Drawable drawable;
            try {
                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels but
                // consumes this stream, which is why a second stream is opened for the real
                // decode; if the bounds cannot be read they stay -1 and the sample size comes out
                // as 1.
                boundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, boundsOptions);
                InputStream decodeStream = context.getContentResolver().openInputStream(uri);
                if (decodeStream == null) {
                    drawable = getFallbackDrawable(context, defaultResId, width, height);
                } else {
                    try {
                        // With the 4000x3000 example and a 500x500 target, sampling by 4 decodes
                        // 1000x750, which createCenteredBitmap scales by 0.5 to 500x375 and places
                        // at (0, 62.5).
                        int inSampleSize = calculateInSampleSize(boundsOptions, width, height);
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = inSampleSize;
                        Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
                        if (bitmap != null) {
                            Intrinsics.checkNotNull(bitmap);
                            // createCenteredBitmap recycles the decoded bitmap, so only the
                            // centred copy is kept.
                            Bitmap centered = createCenteredBitmap(bitmap, width, height);
                            drawable = new BitmapDrawable(context.getResources(), centered);
                        } else {
                            drawable = getFallbackDrawable(context, defaultResId, width, height);
                        }
                    } catch (Throwable th) {
                        // closeFinally closes the stream and attaches any close failure to the
                        // original throwable before it is rethrown.
                        CloseableKt.closeFinally(decodeStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(decodeStream, null);
                    if (drawable == null) {
                        drawable = getFallbackDrawable(context, defaultResId, width, height);
                    }
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(stream, th);
                throw th;
            }
            CloseableKt.closeFinally(stream, null);
            if (drawable != null) {
                return drawable;
            }
            return getFallbackDrawable(context, defaultResId, width, height);
        } catch (FileNotFoundException e) {
            Logger2.forest.errorWithTag("toFixedSizeDrawable", "File not found ! " + e.getMessage());
            return getFallbackDrawable(context, defaultResId, width, height);
        } catch (SecurityException e) {
            Logger2.forest.errorWithTag("toFixedSizeDrawable", "Security exception when accessing URI: " + uriString + ", error: " + e.getMessage());
            return getFallbackDrawable(context, defaultResId, width, height);
        }
    }

    /**
     * Downloads the URL to a file through Glide, blocking until done; strings not starting with
     * "http" and any exception return null.
     */
    public static final File transformIconUrlToFile(String url, Context context) {
        Intrinsics.checkNotNullParameter(url, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        if (!url.startsWith("http")) {
            return null;
        }
        try {
            return (File) com.bumptech.glide.Glide.with(context).asFile().load(url).submit().get();
        } catch (Exception e) {
            Logger2.forest.errorWithTag("UriExt", "transformIconUrl2FileProviderUri error: uri=" + url + ",cause=" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns a content URI string for the icon, served through FileProvider under the fixed
     * authority; non-http input and any exception, including one for a file outside the provider's
     * configured paths, return the input unchanged.
     */
    public static final String transformIconUrlToProviderUri(String url, Context context) {
        Intrinsics.checkNotNullParameter(url, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        if (!url.startsWith("http")) {
            return url;
        }
        try {
            File file = (File) fileCache.get(url);
            // A cached file is reused only while it still exists; otherwise the icon is downloaded
            // again and the map entry replaced.
            if (file != null && file.exists()) {
                String string = FileProvider.getUriForFile(context, "com.oplus.mydevices.fileprovider", file).toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                return string;
            }
            File downloadedFile = (File) com.bumptech.glide.Glide.with(context).asFile().load(url).submit().get();
            Intrinsics.checkNotNull(downloadedFile);
            fileCache.put(url, downloadedFile);
            String providerUri = FileProvider.getUriForFile(context, "com.oplus.mydevices.fileprovider", downloadedFile).toString();
            Intrinsics.checkNotNullExpressionValue(providerUri, "toString(...)");
            return providerUri;
        } catch (Exception e) {
            Logger2.forest.errorWithTag("UriExt", "transformIconUrl2FileProviderUri error: uri=" + url + ",cause=" + e.getMessage());
            return url;
        }
    }
}
