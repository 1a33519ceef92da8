// Stand-in for Stetho's okhttp 2 network interceptor (not served): no debugging bridge here, so it passes
// each request on down the chain unchanged.
package com.facebook.stetho.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class StethoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
