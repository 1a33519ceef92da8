/*
 * Generic success body holding one "result" value, which Jackson serializes even when null.
 * Instances come only from the static factory, while Jackson can still deserialize through the
 * annotated private constructor.
 */
package com.solveren.shared.web;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WebApiResponse<TResultType> implements IWebApiResponse
{
	@JsonInclude(JsonInclude.Include.ALWAYS)
	@Nullable
	public TResultType result;

	private WebApiResponse(@JsonProperty("result") @Nullable TResultType result)
	{
		this.result = result;
	}

	/**
	 * Type parameter is inferred from the argument, so a null result needs an explicit type
	 * witness.
	 */
	@Nonnull
	public static <TResultType> WebApiResponse<TResultType> create(@Nullable TResultType result)
	{
		return new WebApiResponse<TResultType>(result);
	}
}
