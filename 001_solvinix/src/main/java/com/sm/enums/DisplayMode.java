/*
 * Three display modes, AUTO, PAD and MOBILE, with no fields or behaviour.
 */
package com.sm.enums;

public enum DisplayMode
{
	AUTO, PAD, MOBILE
}
