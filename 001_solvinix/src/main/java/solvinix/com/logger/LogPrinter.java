/*
 * Routes verbose-level android.util.Log output through a static debug flag, so nothing is logged
 * until debug is set to true. v joins its arguments with spaces and hands the text to v2 under the
 * shared TAG.
 */
package solvinix.com.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * 打印日志的类
 *
 */
public class LogPrinter {

	public static final String TAG = "fuck";

	public static boolean debug = false;

	public static void v2(String tag,String object) {
		if (debug) {
			Log.v(tag, object);
		}
	}

	/**
	 * 是否是Debug模式，打印一下数据
	 */
	public static void v(String... datas) {
		if (!debug) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (datas != null) {
			for (String data : datas) {
				String ss = null;
				if (data instanceof String) {
					ss = (String) data;
				} else if ((Object) data instanceof Integer) {
					ss = String.valueOf(data);
				} else if ((Object) data instanceof Float || (Object) data instanceof Double) {
					ss = String.valueOf(data);
				} else {
					ss = String.valueOf(data);
				}
				// Empty entries are dropped and each kept entry gets a trailing space, so v("a",
				// "", "b") logs "a b ".
				if (!TextUtils.isEmpty(ss)) {
					sb.append(ss + " ");
				}
			}
		} else {
			sb.append("null");
		}
		v2(TAG, sb.toString());
	}
}
