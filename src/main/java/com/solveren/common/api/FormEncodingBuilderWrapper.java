package com.solveren.common.api;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * Wrapper for OkHttp's FormEncodingBuilder.
 * FormEncodingBuilderWrapper skips adding key-value pairs if either key or value is null.
 */
public final class FormEncodingBuilderWrapper {
    private final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
    private boolean isEmpty = true;

    public FormEncodingBuilderWrapper() {}

    /**
     * A null name or value drops the pair without error. Empty strings are still added. Returns
     * this for chaining.
     */
    public FormEncodingBuilderWrapper add(String name, String value) {
        if (name != null && value != null) {
            formEncodingBuilder.add(name, value);
            isEmpty = false;
        }
        return this;
    }

    public RequestBody build() {
        // okhttp 2.3.0 refuses to build a form without fields; a post with no fields sends an empty form.
        return isEmpty ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new byte[0])
                : formEncodingBuilder.build();
    }
}
