/*
 * Loads and stores a JiFen points record as AES-encrypted JSON in the file awards.pt under a cache
 * directory from Common.getCacheDir. getPoints returns a fresh JiFen when the file is missing or
 * when decryption or parsing fails, and savePoints ignores any error.
 */
package solvinix.com.utils;

import android.content.Context;

import com.sm.utils.AESUtils;
import com.sm.utils.JSONFactory;

import java.io.File;

import solvinix.com.pojo.JiFen;

public class JiFenManager {

	public static int LV_0 = 500;
	public static int LV_1 = 700;
	public static int LV_2 = 1500;
	public static int LV_3 = 2000;

	public static JiFen getPoints(Context context) {

		JiFen jf = new JiFen();

		File jiFenFile = new File(Common.getCacheDir(context, 4102) + "awards.pt");

		if(jiFenFile.exists()){

			try {
				// Key and IV strings must match the ones in savePoints, or stored points can no
				// longer be read and a default JiFen is returned.
				String content = AESUtils.decrypt(Common.readFile(jiFenFile), "AES_KEY_PLACEHOLDER", "0102030405060708");
				jf = new JiFen(JSONFactory.safeParseJSONObject(content));
			} catch (Exception e) {
			}
		}

		return jf;
	}

	public static void savePoints(Context context, JiFen jifen) {

		File jiFenFile = new File(Common.getCacheDir(context, 4102) + "awards.pt");

		try {
			// The file is built from the same path as in getPoints, so both methods always address
			// one file.
			Common.writeFile(AESUtils.encrypt(jifen.getJSONObject().toString(), "AES_KEY_PLACEHOLDER", "0102030405060708"), jiFenFile, false, "utf-8");
		} catch (Exception e) {
		}
	}

}
