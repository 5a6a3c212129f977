// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.conversation.Msg: only its file download (URL -> local path).
package com.tencent.imsdk.conversation;

import com.tencent.imsdk.IMHttp;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class Msg {
    /** Downloads url into the file path (parent folders made); callbacks run on the main thread. */
    public static void downloadToFile(int type, final String url, final String path,
                                      final TIMValueCallBack<ProgressInfo> progress, final TIMCallBack cb) {
        IMHttp.background(new Runnable() {
            @Override
            public void run() {
                long total = 0;
                String error = null;
                File file = new File(path);
                try (Response response = IMHttp.client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; total += n) out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    file.delete();
                    error = String.valueOf(e);
                }
                final long size = total;
                final String err = error;
                IMHttp.main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) {
                            cb.onError(6012, err);
                            return;
                        }
                        // Progress gets a single call, at the end with current equal to total, in
                        // this stub, while the IM SDK reports progress during the download; the
                        // type argument is not used.
                        if (progress != null) progress.onSuccess(new ProgressInfo(size, size));
                        cb.onSuccess();
                    }
                });
            }
        });
    }
}
