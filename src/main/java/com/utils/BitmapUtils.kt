/*
 * Finds a bitmap's most frequent color: it shrinks the image, collects each pixel's opaque RGB
 * value except two excluded values, tallies every value in a map and returns the one with the
 * highest count.
 */
package com.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix

object BitmapUtils {

    /**
     * 缩放bitmap
     */
    private fun compressBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // Both sides shrink to a quarter, so a 400×200 bitmap yields 100×50 = 5000 pixels;
        // filtering may blend neighbouring pixels into new colors.
        matrix.postScale(0.25f, 0.25f) //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 获取位图的所有像素数组
     */
    private fun getPicturePixel(bitmap: Bitmap): ArrayList<Int> {
        //获取颜色数组
        var width = bitmap.width
        var height = bitmap.height
        var pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var mColorList = ArrayList<Int>()
        for (color in pixels) {
            // Color.rgb sets full alpha, so pixels that differ only in transparency are counted
            // together.
            var color = Color.rgb(Color.red(color), Color.green(color), Color.blue(color))
            if (color != -1 && color != -16777216) {
                mColorList.add(color)
            }
        }
        return mColorList
    }

    /**
     * 获取图中的主要颜色
     */
    fun getMostColor(bitmap: Bitmap): Int {
        val bitmap = compressBitmap(bitmap)
        val pixels = getPicturePixel(bitmap)
        var colormap: HashMap<Int, Int> = HashMap()
        for (color in pixels) {
            if (colormap.containsKey(color)) {
                val count = colormap[color]!!
                colormap.remove(color)
                colormap.put(color, count + 1)
            } else {
                colormap[color] = 1
            }
        }
        var changeichef = 0
        var changeCount = 0
        // Only a strictly higher count replaces the winner, so ties keep the first entry in
        // HashMap order, and an empty map returns 0.
        for (it in colormap) {
            val num = it.value
            if (changeCount < num) {
                changeCount = num
                changeichef = it.key
            }
        }

        return changeichef
    }
}
