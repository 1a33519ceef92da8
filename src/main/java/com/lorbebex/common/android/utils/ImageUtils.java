package com.lorbebex.common.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
    private static final int JPEG_QUALITY = 85;

    /**
     * What a picture file holds, read from its header without decoding the pixels.
     */
    public static class ImageInfo {
        private final int width;
        private final int height;
        private final String mimeType;

        private ImageInfo(int width, int height, String mimeType) {
            this.width = width;
            this.height = height;
            this.mimeType = mimeType;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * Throws IOException when the file is not a picture.
     */
    public static ImageInfo getImageInfo(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + file);
        }
        return new ImageInfo(options.outWidth, options.outHeight, options.outMimeType);
    }

    /**
     * Writes the picture, scaled down to at most maxWidth pixels wide, as a JPEG into a new file in
     * the app's cache folder. Returns null when the picture cannot be read or written.
     */
    public static File downsamplePictureAndSaveInTemp(String picturePath, int maxWidth, Context context) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, boundsOptions);
        if (boundsOptions.outWidth <= 0) {
            return null;
        }

        // Decodes at the largest power-of-two reduction that stays at least maxWidth wide, then
        // scales the rest of the way.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        while (boundsOptions.outWidth / (decodeOptions.inSampleSize * 2) >= maxWidth) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > maxWidth) {
            int scaledHeight = Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, scaledHeight), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        OutputStream outputStream = null;
        try {
            File tempFile = File.createTempFile("picture", ".jpg", context.getCacheDir());
            outputStream = new FileOutputStream(tempFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)) {
                tempFile.delete();
                return null;
            }
            return tempFile;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Nothing more to do with the file.
                }
            }
        }
    }
}
