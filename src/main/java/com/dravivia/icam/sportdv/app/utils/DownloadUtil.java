/*
 * Fetches a URL over HTTP with OkHttp and streams the body to disk on OkHttp's callback thread,
 * reporting progress, success and failure through OnDownloadListener. download writes the whole
 * body to the path given as saveDir. downloadNew instead sends a Range header from a start offset
 * and writes into the constructor's file at that offset. Both use one client with 12-second
 * timeouts. totalDownload is static, so every instance shares it, and both the constructor and
 * downloadNew reset it to 0.
 */
package com.dravivia.icam.sportdv.app.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * The bytes the current request has written; each request starts it at 0, and the failure
     * callbacks report it.
     */
    private static long totalDownload;
    private final OkHttpClient okHttpClient;
    /**
     * Set by downloadNew to the call it enqueued, and replaced on each later call.
     */
    private Call call;
    /**
     * Written only by downloadNew. download writes to its saveDir argument instead.
     */
    private File mFile;

    /**
     * @param target 保存文件的路径
     */
    public DownloadUtil(File target) {
        mFile = target;
        totalDownload = 0;
        // Connect, read and write each time out after 12 seconds, and a timeout reaches onFailure.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(12, TimeUnit.SECONDS)
                .connectTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .build();
        okHttpClient.readTimeoutMillis();
    }

    /**
     * @param url 下载连接
     * @return 下载的文件名
     */
    private String getNameFromUrl(String url) {
        // Returns the text after the last slash. With no slash, lastIndexOf gives -1, so the whole
        // URL is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs also returns false when the directory already exists. In that case createNewFile
        // finds the path taken and returns false without changing it.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    private Call newCall(long startPoint,String url) {
        // An open-ended range such as "bytes=1024-" asks for everything from byte 1024 to the end
        // of the resource.
        Request request = new Request.Builder().url(url)
                // RANGE 使用http协议的特殊字段，作用是文件的读取范围。 单位为字节
                .header("RANGE", "bytes=" + startPoint + "-")
                .build();
        return okHttpClient.newCall(request);
    }

    /**
     * @param url          下载连接
     * @param saveDir      储存下载文件的路径
     * @param listener     下载监听
     * @param fileName
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener, final String fileName) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and the listener methods below run on OkHttp's background
        // thread, not the caller's.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed(fileName, totalDownload);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // Non-2xx responses are turned into an exception so they end in
                    // onDownloadFailed rather than being saved.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    is = response.body().byteStream();
                    response.body().contentLength();
                    File file = new File(saveDir);
                    // FileOutputStream truncates an existing file, and a missing parent directory
                    // makes it throw, which is reported as a failure.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 下载中
                        listener.onDownloading(sum, fileName);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(fileName, sum);
                } catch (Exception e) {
                    // This method never advances totalDownload, so the count reported is whatever
                    // the constructor or the last downloadNew left.
                    listener.onDownloadFailed(fileName, totalDownload);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Example: with startsPoint 1000 and a 500-byte body, bytes go to offsets 1000–1499, the file
     * length becomes 1500, and success reports 500. sum counts only this response's bytes, not the
     * offset.
     */
    public void downloadNew(final String url, final String saveDir, final OnDownloadListener listener, final String fileName, final long startsPoint) {
        totalDownload = 0;
        call = newCall(startsPoint, url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed(fileName, totalDownload);
            }
            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                RandomAccessFile tempFile = null;
                try {
                    long sum = 0;
                    is = response.body().byteStream();
                    // "rwd" writes content to the device synchronously on each write. The data is
                    // written to mFile at startsPoint, which assumes the server honored the range
                    // request; a complete body ends the file there.
                    tempFile = new RandomAccessFile(mFile, "rwd");
                    tempFile.seek(startsPoint);
                    byte[] buf = new byte[16384];
                    int len = 0;
                    //循环读取流
                    while ((len = is.read(buf)) != -1) {
                        //写入文件
                        tempFile.write(buf, 0, len);
                        sum = sum + len;
                        long currentProgress = sum;
                        // Kept current so a failure partway reports the bytes this request has
                        // already written.
                        totalDownload = currentProgress;
                        // 下载中
                        listener.onDownloading(currentProgress, fileName);
                    }
                    // whatever an older file held beyond the downloaded bytes goes
                    tempFile.setLength(startsPoint + sum);
                    // The finally block closes it again, and closing an already closed
                    // RandomAccessFile has no effect.
                    tempFile.close();
                    // 下载完成
                    listener.onDownloadSuccess(fileName, sum);
                } catch (Exception e) {
                    listener.onDownloadFailed(fileName, totalDownload);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (tempFile != null)
                            tempFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Callbacks arrive on OkHttp's thread. Progress is a byte count, widened from long to double,
     * not a fraction of the total.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String fileName, long totalDownload);

        /**
         * @param progress 下载进度
         */
        void onDownloading(double progress, String fileName);

        /**
         * 下载失败
         */
        void onDownloadFailed(String fileName, long totalDownload);
    }
}
