/*
 * Network callback: success with an untyped result, or failure with an exception.
 */
package solvinix.com.inter;

public interface OnGenralNetWorkListener {

	public void onSuccess(Object result);

	public void onFaile(Exception ex);
}
