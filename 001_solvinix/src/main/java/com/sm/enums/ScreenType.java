/*
 * Three screen size classes, from small to large, carrying no data.
 */
package com.sm.enums;

public enum ScreenType
{
	SmallScreen, NormalScreen, LargeScreen
}
