// Stand-in for xUtils 2 HttpUtils, which no registry serves: asynchronous HTTP requests and file
// downloads over HttpURLConnection, answering on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The network work runs on a small shared thread pool. onStart is posted to the main thread before
 * the work starts, then exactly one of onSuccess / onFailure. A status outside 2xx is a failure
 * with HttpException(status, reason) and the reason as message.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15000;
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** The time limit in milliseconds, for connecting and for each read. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * The params' body entity, if any, is written as the request body with its Content-Type (and
     * its content-encoding header, as given). ResponseInfo.result is the response body as text.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        postStart(mainHandler, callBack);
        EXECUTOR.execute(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(url);
                    connection.setRequestMethod(method.name());
                    HttpEntity entity = params == null ? null : params.getBodyEntity();
                    if (entity != null) {
                        connection.setDoOutput(true);
                        long length = entity.getContentLength();
                        if (length >= 0) {
                            connection.setFixedLengthStreamingMode(length);
                        }
                        Header contentType = entity.getContentType();
                        if (contentType != null) {
                            connection.setRequestProperty("Content-Type", contentType.getValue());
                        }
                        Header contentEncoding = entity.getContentEncoding();
                        if (contentEncoding != null) {
                            connection.addRequestProperty(contentEncoding.getName(), contentEncoding.getValue());
                        }
                        OutputStream out = connection.getOutputStream();
                        try {
                            entity.writeTo(out);
                        } finally {
                            out.close();
                        }
                    }
                    int status = connection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        String reason = connection.getResponseMessage();
                        postFailure(mainHandler, callBack, new HttpException(status, reason), String.valueOf(reason));
                        return;
                    }
                    String body = readText(connection);
                    postSuccess(mainHandler, callBack, new ResponseInfo<T>((T) body));
                } catch (Exception e) {
                    postFailure(mainHandler, callBack, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Saves the body of a GET of url to target. With autoResume and an existing target, only the
     * missing tail is asked for ("Range: bytes=N-") and appended when the server answers 206; a
     * 200 answer rewrites the whole file, and 416 means the file is already complete. The app
     * always passes autoRename false, so the file keeps the target name. ResponseInfo.result is
     * the written file.
     */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        postStart(mainHandler, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File file = new File(target);
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    connection = open(url);
                    if (existing > 0) {
                        connection.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int status = connection.getResponseCode();
                    if (existing > 0 && status == 416) {
                        postSuccess(mainHandler, callBack, new ResponseInfo<File>(file));
                        return;
                    }
                    if (status < 200 || status >= 300) {
                        String reason = connection.getResponseMessage();
                        postFailure(mainHandler, callBack, new HttpException(status, reason), String.valueOf(reason));
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file, status == 206);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                    postSuccess(mainHandler, callBack, new ResponseInfo<File>(file));
                } catch (Exception e) {
                    postFailure(mainHandler, callBack, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    /** The body as UTF-8 text (the backend answers in UTF-8). */
    private static String readText(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static <T> void postStart(Handler mainHandler, final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static <T> void postSuccess(Handler mainHandler, final RequestCallBack<T> callBack,
                                        final ResponseInfo<T> responseInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(responseInfo);
            }
        });
    }

    private static <T> void postFailure(Handler mainHandler, final RequestCallBack<T> callBack,
                                        final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
