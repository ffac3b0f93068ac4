/*
 * Fetches an image captcha of the given type and shows it in the ImageView. The TextView serves as
 * the failure message, and the ProgressBar is a loading indicator hidden once the request ends.
 */
package com.brivitor.sdk.basic.data.http.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.API_URLs;
import com.brivitor.sdk.libcommon.bizmaputil.CompressBitmapUtil;
import com.brivitor.sdk.libnetwork.NetworkManager;

import java.io.InputStream;

import okhttp3.ResponseBody;

public final class CaptchaImageLoader {

    /**
     * 加载图片验证码
     */
    @SuppressLint("CheckResult")
    public static void loadImageCode(int type, ImageView imageView,
                                     ProgressBar progressBar, TextView textView) {
        DataManager.instance();
        // The type goes as a query parameter, and the body is taken raw rather than parsed, so the
        // image bytes reach the decoder.
        NetworkManager.getInstance().<ResponseBody>getResponseBody().query("type", String.valueOf(type))
                .url(API_URLs.URL_VERIFY_IMAGE).execute()
                .subscribe(body -> {
                    try {
                        if (body != null) {
                            InputStream istr = body.byteStream();
                            // Decoded through CompressBitmapUtil as RGB_565, which uses two bytes
                            // per pixel and has no alpha.
                            Bitmap bitmap = CompressBitmapUtil.compressBitmap(istr, 1, Bitmap.Config.RGB_565);
                            // imageView is used here without a null check. A null view throws
                            // inside the try, so the catch shows the text view instead.
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                            body.close();
                        } else {
                            // A null body shows the text view and leaves the image view as it was.
                            if (textView != null) {
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs after both the success path and the caught-failure path, so the spinner
                    // stops for every emitted item.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // On a request error all three views are null-checked; the text is shown, and
                    // both the spinner and the image are hidden.
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                });
    }
}
