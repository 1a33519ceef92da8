package com.solveren.common.api;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

/**
 * Wrapper for OkHttp's FormEncodingBuilder.
 * FormEncodingBuilderWrapper skips adding key-value pairs if either key or value is null.
 */
public final class FormEncodingBuilderWrapper {
    private final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

    public FormEncodingBuilderWrapper() {}

    /**
     * A null name or value drops the pair without error. Empty strings are still added. Returns
     * this for chaining.
     */
    public FormEncodingBuilderWrapper add(String name, String value) {
        if (name != null && value != null) {
            formEncodingBuilder.add(name, value);
        }
        return this;
    }

    public RequestBody build() {
        return formEncodingBuilder.build();
    }
}
