/*
 * Generic completion callback that carries a single untyped result object.
 */
package solvinix.com.inter;

public interface OnBaseListener {
	public void finish(Object object);
}
