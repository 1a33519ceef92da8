/*
 * Retrofit body converter built on Jackson and configured with the project's JsonMapper.
 */
package com.solveren.common.android.utils;

import com.solveren.common.utils.JsonMapper;

import retrofit.converter.JacksonConverter;

public class NoomJacksonConverter extends JacksonConverter {
    public NoomJacksonConverter() {
        super(new JsonMapper());
    }
}
