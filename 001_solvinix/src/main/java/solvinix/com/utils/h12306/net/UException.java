/*
 * Exception whose message is chosen by its constructor argument. An HTTP status maps to a fixed
 * Chinese text, any exception maps to one network-failure text, and a string is used unchanged.
 */
package solvinix.com.utils.h12306.net;

import java.net.UnknownHostException;

public class UException extends Exception {

    public UException(int statusCode) {
        super(getMessageByHttpResultCode(statusCode));
    }

    public UException(String message) {
        super(getMessageByHttpResultCode(message));
    }

    public UException(Exception e) {
        super(getMessageByException(e));
    }

    /**
     * Only 400, 401 and 403 have their own text; any other code, for example 404, gets the generic
     * text with the number appended.
     */
    static String getMessageByHttpResultCode(int statusCode) {
        switch (statusCode) {
            case 400:
                return "由于语法格式有误，服务器无法理解此请求";
            case 401:
                return "未经授权：访问由于凭据无效被拒绝";
            case 403:
                return "禁止访问：访问被拒绝";
            default:
                return "未被识别的一般性错误，代码：" + statusCode;
        }
    }

    /**
     * Every exception, UnknownHostException included, gives the same text, and the original
     * message is not kept.
     */
    static String getMessageByException(Exception e) {
        if (e instanceof UnknownHostException) {
        }
        return "网络不通畅或访问服务器发生故障";
    }

    static String getMessageByHttpResultCode(String content) {
        return content;
    }
}
