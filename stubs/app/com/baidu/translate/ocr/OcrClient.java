// Stand-in for the Baidu translate OCR SDK (com.baidu.translate.ocr): only the members this app calls.
// There is no OCR/translation service here. getOcrResult answers on the main thread with a result
// that only reflects its input: one OcrContent covering the whole bitmap, src "" and dst
// "[from→to]" (e.g. "[jp→zh]"); error 0. A null or recycled bitmap gives error 1 and no contents.
package com.baidu.translate.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.translate.ocr.entity.OcrContent;
import com.baidu.translate.ocr.entity.OcrResult;

import java.util.Collections;

public class OcrClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String appId;

    OcrClient(String appId) {
        this.appId = appId;
    }

    public void getOcrResult(String from, String to, Bitmap bitmap, final OcrCallback callback) {
        final OcrResult result = new OcrResult();
        result.from = from;
        result.to = to;
        if (bitmap == null || bitmap.isRecycled()) {
            result.error = 1;
            result.errorMsg = "no image";
        } else {
            OcrContent content = new OcrContent();
            content.src = "";
            content.dst = "[" + from + "\u2192" + to + "]";
            content.rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            content.lineCount = 1;
            result.error = 0;
            result.errorMsg = "";
            result.contents = Collections.singletonList(content);
            result.sumSrc = content.src;
            result.sumDst = content.dst;
        }
        if (callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onOcrResult(result);
            }
        });
    }
}
