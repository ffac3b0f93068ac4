// Stand-in for the Baidu translate OCR SDK (com.baidu.translate.ocr): only the members this app calls.
package com.baidu.translate.ocr.entity;

import java.util.List;

public class OcrResult {
    /** 0 = success. */
    public int error;
    public String errorMsg;
    public String from;
    public String to;
    /** null when recognition failed. */
    public List<OcrContent> contents;
    public String sumSrc;
    public String sumDst;
}
