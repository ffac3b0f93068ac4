// Stand-in for the Baidu translate OCR SDK (com.baidu.translate.ocr): only the members this app calls.
package com.baidu.translate.ocr;

import android.content.Context;

public final class OcrClientFactory {
    private OcrClientFactory() {
    }

    public static OcrClient create(Context context, String appId, String appKey) {
        return new OcrClient(appId);
    }
}
