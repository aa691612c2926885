// Stand-in for xUtils 2 HttpException, which no registry serves: a failed HttpUtils request,
// either a non-2xx answer (status code and reason in the message) or an I/O error (the cause).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int statusCode, String reason) {
        super(statusCode + " " + reason);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
