/*
 * Signals the end of a request as success or error, without data.
 */
package solvinix.com.inter;

public interface OnWorkListener {

    /**
     * 请求成功
     */
    void onSuccess();

    /**
     * 请求错误
     */
    void onError();

}
