// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: the request methods.
package com.lidroid.xutils.http.client;

/**
 * Holder of the HTTP methods HttpUtils.send takes.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
