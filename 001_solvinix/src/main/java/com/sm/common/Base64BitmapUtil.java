/*
 * Converts between Bitmap images and Base64 text. Encoding compresses to JPEG at quality 100, and
 * decoding accepts either bare Base64 or a data-URI string whose payload follows a comma.
 */
package com.sm.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64BitmapUtil {


    /**
     * bitmap to base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap skips all the work, and the method returns null.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Reading the bytes after close still works, because closing a
                // ByteArrayOutputStream leaves its buffer intact.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64 to bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {

        // Removes a prefix such as "data:image/jpeg;base64," by keeping the text after the first
        // comma. Input with no comma is decoded whole.
        String[] splitData = base64Data.split(",");
		 if(splitData.length > 1){
			 base64Data =splitData[1];
		 }

        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
