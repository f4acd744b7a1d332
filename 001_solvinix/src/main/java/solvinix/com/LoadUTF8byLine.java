/*
 * Reads one bundled asset as text and splits it into lines at carriage returns. At most 34000
 * bytes are read; the byte count is written into two leading bytes so that DataInputStream.readUTF
 * can decode the buffer, a leading byte-order mark is dropped, and any failure yields null.
 */
package solvinix.com;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class LoadUTF8byLine {
	public Vector<String> ReadUTF8byLine(String fileName, Context context) {

		Vector<String> RtnVec = null;

		DataInputStream dis;
		InputStream is = null;
		int maxLen;
		try {
			context.getAssets();
			is = context.getAssets().open(fileName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		StringBuffer stringbuffer = new StringBuffer();
		StringBuffer s_orig = new StringBuffer();
		RtnVec = new Vector<String>();
		maxLen = 34000;
		byte[] buffer = new byte[maxLen + 2];
		try {
			// 强制为UTF8,前两个字节为UTF8的长度，在安卓下需要添加UTF8文件长度
			int RL = is.read(buffer, 2, maxLen);
			is.close();
			// Stores the count big-endian in bytes 0 and 1, the length prefix readUTF expects; for
			// example, RL 300 gives 0x01 and 0x2C.
			buffer[0] = (byte) ((0x00FF00 & RL) >> 8);
			buffer[1] = (byte) (0x0000FF & RL);

			dis = new DataInputStream(new ByteArrayInputStream(buffer, 0,
					RL + 2));
			s_orig.append(dis.readUTF());

			dis.close();
			int iLoop = 0;
			// 65279 is U+FEFF, the byte-order mark, which is skipped.
			if (s_orig.charAt(0) == 65279)
				iLoop = 1;
			while (iLoop < s_orig.length()) {

				while (iLoop < s_orig.length() && s_orig.charAt(iLoop) != 13) {
					stringbuffer.append(s_orig.charAt(iLoop));
					iLoop++;
				}
				// Steps over the CR and the one character after it, taken to be the LF of a CRLF
				// pair.
				iLoop += 2;
				RtnVec.add(stringbuffer.toString());
				stringbuffer.delete(0, stringbuffer.length());
			}

		} catch (Exception ex) {
			RtnVec = null;
		}
		return RtnVec;
		
	}
}
