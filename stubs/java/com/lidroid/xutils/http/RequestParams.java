// Stand-in for xUtils 2 RequestParams, which no registry serves: carries the body entity that
// HttpUtils writes for a POST.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity bodyEntity;

    /**
     * The charset is for form parameters, which this stand-in does not carry; a body entity
     * brings its own encoding.
     */
    public RequestParams(String charset) {
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
