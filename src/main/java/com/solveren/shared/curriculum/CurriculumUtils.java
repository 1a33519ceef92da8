/*
 * Returns null when DateUtils finds the start after the date, else DateUtils' week count plus one,
 * so zero weeks reads as week 1.
 */
package com.solveren.shared.curriculum;

import com.solveren.common.utils.DateUtils;

import java.util.Calendar;

public class CurriculumUtils 
{
	public static Integer getCurriculumWeekNumber (Calendar curriculumStartDate, Calendar date)
	{
		return (DateUtils.isTimestampAfterDate (curriculumStartDate, date) ? null : DateUtils.getNumberOfWeeksBetween (curriculumStartDate, date)+1);
	}	
}
