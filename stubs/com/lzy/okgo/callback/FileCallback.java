// Stand-in for OkGo's com.lzy.okgo.callback.FileCallback: writes the downloaded body to destFileDir/destFileName.
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            // Here the name comes only from the URL's last path segment, whereas OkGo first looks
            // at the Content-Disposition header.
            name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, name);
        File part = new File(dir, name + ".tmp");
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        }
        if (file.exists()) file.delete();
        if (!part.renameTo(file)) throw new java.io.IOException("cannot write " + file);
        return file;
    }
}
