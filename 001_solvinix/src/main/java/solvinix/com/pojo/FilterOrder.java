/*
 * Two sort orders; FilterExtend starts with OrderByCFSJ.
 */
package solvinix.com.pojo;

public enum FilterOrder {
	OrderByCFSJ, OrderByYXSJ
}
