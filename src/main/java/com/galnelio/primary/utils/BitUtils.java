package com.galnelio.primary.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Bitmap helpers. The desired size is passed through static fields, so concurrent decodes can
 * overwrite each other's target size.
 */
public class BitUtils {

    private static int mDesiredWidth;
    private static int mDesiredHeight;

    /**
     * 功能描述: 根据图片加载地址,返回图片 BITMAP
     *
     * @param url
     * @return Bitmap
     */
    public static Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resourceId, int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);

        // The argument order matters: getBestOptions sets mDesiredWidth and mDesiredHeight before
        // they are read as the later arguments.
        return createScaleBitmap(
                BitmapFactory.decodeResource(res, resourceId,
                        getBestOptions(options, maxWidth, maxHeight)),
                mDesiredWidth, mDesiredHeight);
    }


    public static Bitmap decodeSampledBitmapFromFile(String filePath,
                                                     int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        return createScaleBitmap(
                BitmapFactory.decodeFile(filePath,
                        getBestOptions(options, maxWidth, maxHeight)),
                mDesiredWidth, mDesiredHeight);
    }

    private static BitmapFactory.Options getBestOptions(BitmapFactory.Options options, int maxWidth,
                                                        int maxHeight) {
        final int actualWidth = options.outWidth;
        final int actualHeight = options.outHeight;
        // Then compute the dimensions we would ideally like to decode to.
        mDesiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth,
                actualHeight);
        mDesiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight,
                actualWidth);

        // Decode to the nearest power of two scaling factor.
        //first,use inJustDecodeBounds decode the bitmap,only get the bitmap size,but not the bitmap.
        //second,use the inSampleSize compress the bitmap
        options.inJustDecodeBounds = false;

        options.inSampleSize = calculateBestInSampleSize(actualWidth, actualHeight, mDesiredWidth, mDesiredHeight);

        return options;
    }

    /**
     * Scales one side of a rectangle to fit aspect ratio. 根据目标宽和目标高，图片实际宽高，
     * 得到最接近原图片的宽高比的目标宽高
     *
     * @param maxPrimary      Maximum size of the primary dimension (i.e. width for
     *                        max width)
     * @param maxSecondary    Maximum size of the secondary dimension
     * @param actualPrimary   Actual size of the primary dimension
     * @param actualSecondary Actual size of the secondary dimension
     * @return
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary,
                                           int actualPrimary, int actualSecondary) {
        double ratio = (double) actualSecondary / actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * Returns the largest power-of-two divisor not greater than the smaller of the
     * width and height ratios. Calculated power-of-two is the inSampleSize of Bitmap. A
     * power-of-two value is calculated because the decoder uses a final round, down
     * to the nearest power of two, as per the inSampleSize document description.
     * <p/>
     * 根据原图片宽高和缩放的宽与高，得到最接近原图的缩放宽高比，由缩放比来得到缩放尺寸
     *
     * @param actualWidth
     * @param actualHeight
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    private static int calculateBestInSampleSize(int actualWidth,
                                                 int actualHeight, int desiredWidth, int desiredHeight) {

        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Only shrinks. A smaller bitmap is returned unchanged. When scaling happens, the input bitmap
     * is recycled and must not be used afterwards. A null input returns null.
     */
    public static Bitmap createScaleBitmap(Bitmap bitmap, int width,
                                           int height) {
        if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
            bitmap.recycle();
            return newBmp;
        }
        return bitmap;
    }

}
