/*
 * An inclusive range of dates that can check whether a date falls in it and can be looped over one
 * day at a time from start to end.
 */
package com.solveren.common.utils;

import java.util.Iterator;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class LocalDateRange implements Iterable<LocalDate> {
	@Nonnull
	private LocalDate startDate;
	@Nonnull
	private LocalDate endDate;

	public static LocalDateRange of(@Nonnull LocalDate startDate, @Nonnull LocalDate endDate) {
		return new LocalDateRange(startDate, endDate);
	}

	private LocalDateRange(@Nonnull LocalDate startDate, @Nonnull LocalDate endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public boolean isInRange(@Nonnull LocalDate other) {
		// Both endpoints are counted as inside the range.
		return !other.isBefore(startDate) && !other.isAfter(endDate);
	}

	@Override
	public Iterator<LocalDate> iterator() {
		// Each call begins a new walk from startDate. Jan 1 to Jan 3 gives three dates, and a
		// start later than the end gives none.
		return new Iterator<LocalDate>() {
			private LocalDate next = startDate;

			@Override
			public boolean hasNext() {
				return next.compareTo(endDate) <= 0;
			}

			@Override
			public LocalDate next() {
				LocalDate result = next;
				next = next.plusDays(1);
				return result;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Nonnull
	public LocalDate getStartDate() {
		return startDate;
	}

	@Nonnull
	public LocalDate getEndDate() {
		return endDate;
	}
}
