/*
 * Decodes an image stream with a caller-chosen subsampling factor and pixel format, so a smaller
 * bitmap is produced without decoding the full size first.
 */
package com.brivitor.sdk.libcommon.bizmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 按采样率和像素格式解码图片
 */
public final class CompressBitmapUtil {

    private CompressBitmapUtil() {
    }

    /**
     * @param inSampleSize 采样率，1 为原图
     * @param config       像素格式
     */
    public static Bitmap compressBitmap(InputStream inputStream, int inSampleSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inSampleSize 2, each dimension is halved, so a 4000x3000 source decodes to about
        // 2000x1500; 1 keeps the full size.
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }
}
