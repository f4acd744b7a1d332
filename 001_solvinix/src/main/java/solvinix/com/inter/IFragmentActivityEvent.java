/*
 * Lets a component ask its host to display the given AdAccount.
 */
package solvinix.com.inter;

import solvinix.com.pojo.AdAccount;

public interface IFragmentActivityEvent {
    /**
     * 显示广告
     * @param ad
     */
    void showAd(AdAccount ad);
}
