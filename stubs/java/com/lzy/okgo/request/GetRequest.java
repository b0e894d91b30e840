/*
 * Stand-in for OkGo's GetRequest (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() {
        return new okhttp3.Request.Builder().get();
    }
}
