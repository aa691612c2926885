// Stand-in for xUtils 2 ResponseInfo, which no registry serves: the outcome of a successful
// HttpUtils request (the body text for send, the written File for download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
