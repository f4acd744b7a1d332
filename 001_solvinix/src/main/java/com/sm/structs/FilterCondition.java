/*
 * Pairs a date string with a FilterExtend carrying the ordering and restriction flags.
 */
package com.sm.structs;

//筛选条件
public class FilterCondition
{
	public String    DATE;
	public FilterExtend   FilterEx;
}
