package com.talrivan.action.widget.lximage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Bitmap and photo helpers for the picker, the avatar crop and chat images.
 */
public class PhotoManager {

    /** Longest side, in px, of a picture decoded by compressionToBitmap. */
    private static final int MAX_SIDE = 1024;
    /** Longest side, in dp, of a chat image bubble. */
    private static final int CHAT_IMAGE_MAX_DP = 120;

    /**
     * Decodes a picture down-sampled (by powers of two) until its longest side is at most
     * 1024 px, and turned upright by its EXIF orientation. Null when the file cannot be decoded.
     */
    public static Bitmap compressionToBitmap(String path) {
        BitmapFactory.Options options = getImageOpinions(path);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degree = readPictureDegree(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Decodes a stored thumbnail, which is already small, at 2 bytes per pixel (RGB_565).
     */
    public static Bitmap compressionThumToBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Sizes a chat image view from the message size "w*h": the longer side becomes 120 dp and the
     * other follows the aspect ratio, but not below a third of that. A missing or zero size gives
     * a 120 dp square.
     */
    public static RelativeLayout.LayoutParams getImageLayoutParam(Context context, RelativeLayout.LayoutParams lp, String size) {
        int max = (int) (CHAT_IMAGE_MAX_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        int width = 0;
        int height = 0;
        String[] parts = size == null ? new String[0] : size.split("\\*");
        if (parts.length == 2) {
            width = Integer.parseInt(parts[0].trim());
            height = Integer.parseInt(parts[1].trim());
        }
        if (width <= 0 || height <= 0) {
            lp.width = max;
            lp.height = max;
        } else if (width >= height) {
            lp.width = max;
            lp.height = Math.max(max * height / width, max / 3);
        } else {
            lp.height = max;
            lp.width = Math.max(max * width / height, max / 3);
        }
        return lp;
    }

    /**
     * Reads only the picture's bounds: outWidth, outHeight and outMimeType of the result are set,
     * no pixels are decoded.
     */
    public static BitmapFactory.Options getImageOpinions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Clockwise rotation, 0, 90, 180 or 270, that the picture's EXIF orientation asks for. 0 when
     * the file has none or cannot be read.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * File path behind a picked picture's uri: the path itself for file uris (or uris without a
     * scheme), the MediaStore DATA column for content uris. Null when it cannot be found.
     */
    public static String getRealFilePath(Uri uri, Context context) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
