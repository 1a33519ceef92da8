/*
 * Wraps a WebApiError as the single "error" property of a JSON response body, which Jackson writes
 * even when it is null and fills through the constructor when reading.
 */
package com.solveren.shared.web;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class WebApiErrorResponse implements IWebApiResponse
{
	@JsonInclude(JsonInclude.Include.ALWAYS)
	@Nonnull
	public final WebApiError error;

	public WebApiErrorResponse(@JsonProperty("error") @Nonnull WebApiError error)
	{
		this.error = error;
	}
}
