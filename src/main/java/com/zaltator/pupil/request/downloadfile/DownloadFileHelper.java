/*
 * Runs each download as an asynchronous OkHttp call. The call streams the body into a .part file
 * and renames that file onto the target name once it is complete. Live calls sit in mCalls,
 * guarded by its own lock, so stopAll can cancel them, and each finishing call removes itself
 * first. Start, progress and success callbacks check isCanceled when they run on the main thread,
 * so a download cancelled by stopAll stops reporting them.
 */
package com.zaltator.pupil.request.downloadfile;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a folder under the URL's file name, on OkHttp's threads. Every callback of
 * the listener runs on the main thread.
 */
public class DownloadFileHelper {
    private static DownloadFileHelper instance;
    /**
     * A client of its own, separate from the OkHttpClientHelper one, with OkHttp's default
     * timeouts.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls that are enqueued but not yet finished or cancelled; always touched under
     * synchronized(mCalls) because OkHttp callbacks run on other threads.
     */
    private final List<Call> mCalls = new ArrayList<>();

    public static DownloadFileHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadFileHelper.class) {
                if (instance == null) {
                    instance = new DownloadFileHelper();
                }
            }
        }
        return instance;
    }

    public interface DownloadFileListener {
        void onStart();

        void onFailure(String errMsg);

        /** @param filePath the downloaded file */
        void onResponse(String filePath);

        void onProgress(long bytesRead, long contentLength);
    }

    /**
     * Downloads url to destFileDir/&lt;file name of the url&gt;, replacing a file of that name.
     */
    public void downloadFileWithoutToast(String url, final String destFileDir, final DownloadFileListener listener) {
        final Request request;
        // A malformed URL makes the builder throw IllegalArgumentException, which is reported as a
        // failure without creating a call or calling onStart.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailure(listener, "下载地址无效");
            return;
        }
        final Call call = mClient.newCall(request);
        // Registered before enqueue, so a stopAll that races the start still finds and cancels
        // this call.
        synchronized (mCalls) {
            mCalls.add(call);
        }
        // Posted before enqueue, so on the main thread onStart runs ahead of any progress or
        // result the call posts later.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    listener.onStart();
                }
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removes the call before reporting, so stopAll no longer tries to cancel a call
                // that has already ended.
                finished(call);
                // A failure caused by cancel stays silent, matching stopAll's promise of no
                // further callbacks.
                if (!call.isCanceled()) {
                    postFailure(listener, "下载失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                finished(call);
                try {
                    // An HTTP error posts a message that carries the status code; a 404, for
                    // example, ends in "(404)".
                    if (!response.isSuccessful()) {
                        postFailure(listener, "下载失败(" + response.code() + ")");
                        return;
                    }
                    // The file name comes from the last path segment of the URL as requested.
                    String path = save(response.body(), destFileDir, request.url().pathSegments(), call, listener);
                    postResponse(call, listener, path);
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        postFailure(listener, "下载失败");
                    }
                } finally {
                    // Closing here releases the connection whichever path the try took.
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels every download still running; their listeners hear nothing more.
     */
    public void stopAll() {
        synchronized (mCalls) {
            for (Call call : mCalls) {
                call.cancel();
            }
            mCalls.clear();
        }
    }

    private void finished(Call call) {
        synchronized (mCalls) {
            mCalls.remove(call);
        }
    }

    /**
     * Streams the body into name.part in 8 KiB chunks, then moves it onto name. For example,
     * .../a/book.zip lands as destFileDir/book.zip by way of book.zip.part. A URL ending in a
     * slash has an empty last segment and falls back to "download".
     */
    private String save(ResponseBody body, String destFileDir, List<String> segments, final Call call,
            final DownloadFileListener listener)
            throws IOException {
        File dir = new File(destFileDir);
        // Creates the folder when it is missing; failing that raises an IOException and so a
        // failure callback.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (name.isEmpty()) {
            name = "download";
        }
        File file = new File(dir, name);
        File part = new File(dir, name + ".part");
        // -1 when the server sent no length; it is passed to onProgress unchanged.
        final long total = body.contentLength();
        long read = 0;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                read += n;
                // Copied into a final local because the posted Runnable captures it; each chunk
                // read posts one progress update.
                final long done = read;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            listener.onProgress(done, total);
                        }
                    }
                });
            }
        } finally {
            // Both streams are closed before the rename, even when copying throws.
            out.close();
            in.close();
        }
        // An existing target is deleted first because renameTo may not overwrite it; a failed
        // delete or rename becomes an IOException.
        if (file.exists() && !file.delete() || !part.renameTo(file)) {
            throw new IOException("can't write " + file);
        }
        return file.getAbsolutePath();
    }

    private void postResponse(final Call call, final DownloadFileListener listener, final String path) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    listener.onResponse(path);
                }
            }
        });
    }

    /**
     * Posts the message unconditionally; any cancellation check is left to the caller.
     */
    private void postFailure(final DownloadFileListener listener, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(msg);
            }
        });
    }
}
