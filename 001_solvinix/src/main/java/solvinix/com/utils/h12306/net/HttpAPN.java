/*
 * Returns the system default proxy host and the proxy port for the given context, as two strings.
 */
package solvinix.com.utils.h12306.net;

import android.content.Context;
import android.net.Proxy;

public class HttpAPN {
	static String[] getAPNstr(Context oContext){
		String[] oStrings=new String[2];
		oStrings[0]=Proxy.getDefaultHost();
		oStrings[1]=Integer.toString(Proxy.getPort(oContext));
		return oStrings;
	}
}
