package com.solveren.common;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * Tells the servers the device's language, so that they answer in it.
 */
public class AcceptLanguageInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept-Language", getLanguageTag(Locale.getDefault()))
                .build();
        return chain.proceed(request);
    }

    /**
     * For example "en-US", or "de" when the locale has no country.
     */
    private static String getLanguageTag(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
