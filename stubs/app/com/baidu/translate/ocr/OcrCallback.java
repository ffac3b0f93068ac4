// Stand-in for the Baidu translate OCR SDK (com.baidu.translate.ocr): only the members this app calls.
package com.baidu.translate.ocr;

import com.baidu.translate.ocr.entity.OcrResult;

public interface OcrCallback {
    void onOcrResult(OcrResult result);
}
