/*
 * Callback for a 12306 lookup: a start message, a verification bitmap, an exception, three result
 * strings, or a request for traditional station arrays.
 */
package solvinix.com.inter;

import android.graphics.Bitmap;

public interface IOn12306GetZWDInfo {

    public void onRequestStart(String szInfo);
    public void onRequestVerfiyImageFinish(Bitmap imageBitmap) ;
    public void onRequestException(Exception ex) ;
    public void onRequestZWDInfoFinish(String ypInfoUrl, String leftTicketStr, String trainLocation) ;
    public void onNeedCHstationsArraysTraditionalMode();

}
