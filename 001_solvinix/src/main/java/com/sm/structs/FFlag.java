package com.sm.structs;

/**
 * Twelve flag constants, declared in this order, so their ordinal() values follow it.
 */
public enum FFlag { 
	ZZCX, 
	CCCX,
	CZCX,
	YPCX,
	ZWD,
	SS,
	DMBK,
	GPTX,
	JPCX,
	JDCX,
	CPYD,
	FONTSIZE
}
