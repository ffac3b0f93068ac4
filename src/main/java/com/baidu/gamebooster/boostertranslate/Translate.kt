/*
 * Turns a bitmap into translated text regions by wrapping an OCR-and-translate client's callback
 * in a suspending call. `init` must run before `translate`, because `client` is `lateinit` and is
 * assigned only there. `translate` reads the shared `sourceLanguage` (set through
 * `updateSourceLanguage`), always asks for "zh" as the target, and maps each returned content to
 * an item holding the translated text and its rectangle. It yields null when the callback reports
 * no contents or nothing arrives within 5 seconds. The to-string helpers only build text for the
 * debug log.
 */
package com.baidu.gamebooster.boostertranslate

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.baidu.translate.ocr.OcrCallback
import com.baidu.translate.ocr.OcrClient
import com.baidu.translate.ocr.OcrClientFactory
import com.baidu.translate.ocr.entity.OcrContent
import com.baidu.translate.ocr.entity.OcrResult
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

object Translate {

    private val release_appId = "YOUR_APP_ID"
    private val release_appKey = "YOUR_APP_KEY"

    /**
     * Source language code sent with every request; starts as "jp" and changes only through
     * `updateSourceLanguage`.
     */
    private var sourceLanguage:String = "jp"

    /**
     * Assigned only in `init`; calling `translate` before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var client: OcrClient

    fun init(context: Context){
        client = OcrClientFactory.create(
            context, release_appId,
            release_appKey
        )
    }

    suspend fun translate(bitmap: Bitmap): TranslateResult?{
        // If the callback has not resumed within 5000 ms, the inner coroutine is cancelled and
        // `translate` returns null, the same value as the no-contents case, so callers cannot tell
        // the two apart.
        return withTimeoutOrNull(5000) {
            suspendCancellableCoroutine { continuation ->
                client.getOcrResult(
                    sourceLanguage,
                    "zh",
                    bitmap,
                    object : OcrCallback {
                        override fun onOcrResult(ocrResult: OcrResult) {
                            Log.d("######", "ocrResult:" + toResultString(ocrResult))
                            Log.d("######", "errorCode: " + ocrResult.error)
                            Log.d("######", "errorMessage: " + ocrResult.errorMsg)

                            val result = TranslateResult()
                            // A null contents list resumes with null and discards
                            // `error`/`errorMsg`, while an empty non-null list gives a result with
                            // no items but with the error fields copied.
                            if (ocrResult.contents == null) {
                                continuation.resume(null)
                            } else {
                                for (item in ocrResult.contents) {
                                    val _item = TranslateResult.TranslateResultItem()
                                    // Only the translated text (`dst`) and its rectangle are kept;
                                    // the source text is not carried into the result.
                                    _item.content = item!!.dst
                                    _item.rect = item.rect
                                    result.items.add(_item)
                                }
                                result.error = ocrResult.error
                                result.errorMsg = ocrResult.errorMsg
                                continuation.resume(result)
                            }
                        }
                    })

            }
        }
    }

    /**
     * Matching is exact against three display labels; any other string leaves the current code
     * unchanged without error.
     */
    fun updateSourceLanguage(sourceLanguage:String){
        when (sourceLanguage) {
            "日语" -> {
                Translate.sourceLanguage = "jp"
            }
            "韩语" -> {
                Translate.sourceLanguage = "kor"
            }
            "英语" -> {
                Translate.sourceLanguage = "en"
            }
        }

    }

    /**
     * Used only for the `Log.d` call in `onOcrResult`; the text has no other consumer.
     */
    private fun toResultString(ocrResult: OcrResult): String {
        return """OcrResult{
                   error=${ocrResult.error},
                   errorMsg=${ocrResult.errorMsg},
                   from='${ocrResult.from},
                   to='${ocrResult.to},
                   contents=${toContentsString(ocrResult.contents)},
                   sumSrc='${ocrResult.sumSrc},
                   sumDst='${ocrResult.sumDst}
                }"""
    }

    /**
     * Null or empty gives "[]"; otherwise elements are joined with ", " inside brackets, e.g. two
     * contents give "[c1, c2]", and the loop ends through the return after the last element.
     */
    private fun toContentsString(contents: List<OcrContent>?): String {
        if (contents == null) {
            return "[]"
        }
        val it: Iterator<OcrContent> = contents.iterator()
        if (!it.hasNext()) {
            return "[]"
        }
        val sb = StringBuilder()
        sb.append('[')
        while (true) {
            val e: OcrContent = it.next()
            sb.append(toContentString(e))
            if (!it.hasNext()) {
                return sb.append(']').toString()
            }
            sb.append(',').append(' ')
        }
    }

    private fun toContentString(c: OcrContent): String {
        return "\n            OcrContent{src='" + c.src + ", dst='" + c.dst + ", rect=" + c.rect + ", lineCount=" + c.lineCount + "}"
    }
}
