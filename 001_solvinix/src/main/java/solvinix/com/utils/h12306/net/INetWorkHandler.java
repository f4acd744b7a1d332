/*
 * Callback interface for network calls; HttpActions invokes only onStart, onSuccess and onFailure
 * from it.
 */
package solvinix.com.utils.h12306.net;

import org.apache.http.HttpResponse;

public interface INetWorkHandler {
	public void onCancel();

	public void onSuccess(HttpResponse responseLogin);

	public void onFailure(Exception e);

	public void onFinish(ActionMsg action);

	public void onPause();

	public void onResume();

	public void onStart();
}
