/*
 * Decodes an error object from JSON, keeping only its message, which is null when that property is
 * absent; other properties are ignored.
 */
package com.solveren.shared.web;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * The error carried by a WebApiErrorResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebApiError
{
	@Nullable
	public final String message;

	@JsonCreator
	public WebApiError(@JsonProperty("message") @Nullable String message)
	{
		this.message = message;
	}
}
