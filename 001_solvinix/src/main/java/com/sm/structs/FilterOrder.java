/*
 * Two ordering constants, used as the sort choice in FilterExtend.OrderBy.
 */
package com.sm.structs;

//按发车时间或运行时间排列
public enum FilterOrder { 
	OrderByCFSJ, 
	OrderByYXSJ 
}
