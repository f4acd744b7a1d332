/*
 * Builds toasts that show text in the custom toast_sd layout instead of the platform's default
 * view. Both factories return a plain Toast with that view set.
 */
package solvinix.com.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import solvinix.com.R;

public class SDToast extends Toast {

	public SDToast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text,
			int duration) {
		Toast result = new Toast(context);
		LayoutInflater inflate = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.toast_sd, null);
		// Exception names passed as text are replaced with Chinese messages. The exact socket
		// timeout name becomes a cannot-connect message, and any text starting with the
		// unknown-host exception name, such as one followed by the host, becomes a host-not-found
		// message.
		if (text.equals(SOCKET_TIMEOUT)) {
			text = "无法连接到远程服务器";
		}
		if (text.toString().startsWith("java.net.UnknownHostException")) {
			text = "未找到与服务器名相关联的主机";
		}
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(text);
		result.setView(v);
		// Only this overload centers the toast vertically; the other keeps the default position.
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		return result;
	}
	static final String SOCKET_TIMEOUT = "java.net.SocketTimeoutException";

	public static Toast makeText(Context context, int resId, CharSequence text,
			int duration) {
		Toast result = new Toast(context);
		LayoutInflater inflate = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.toast_sd, null);
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(text);
		result.setView(v);
		return result;
	}
}
