// Stand-in for the Baidu translate OCR SDK (com.baidu.translate.ocr): only the members this app calls.
package com.baidu.translate.ocr.entity;

import android.graphics.Rect;

/** One recognised text block: source text, translation and where it is in the image. */
public class OcrContent {
    public String src;
    public String dst;
    public Rect rect;
    public int lineCount;
}
