package solvinix.com.inter;

import solvinix.com.pojo.SVRSettings;

/**
 * Delivers the server settings, or reports an error with no cause given.
 */
public interface OnSVRSettingListener {

    /**
     * 请求成功
     *
     * @param settings 各项设置
     */
    void onSuccess(SVRSettings settings);

    /**
     * 请求错误
     */
    void onError();

}
