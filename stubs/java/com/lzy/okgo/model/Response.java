/*
 * Stand-in for OkGo's Response (see com.lzy.okgo.OkGo): the body, null when the call failed.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
