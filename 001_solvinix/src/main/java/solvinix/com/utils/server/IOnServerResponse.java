package solvinix.com.utils.server;

import solvinix.com.pojo.SVRSettings;

/**
 * @描述 处理本地设置或者服务端的回调
 */
public interface IOnServerResponse {
    /**
     * 成功的获取到服务器设置时触发回调
     * @param setting SVRSettings 一些列的数据都保存在SVRSettings这个类的对象中
     */
    void onReceiveServerData(SVRSettings setting);

    /**
     * 出现异常时的回调
     */
    void onException(Exception e);
}
