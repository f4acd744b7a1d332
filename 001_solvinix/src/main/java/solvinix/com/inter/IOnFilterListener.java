/*
 * Receives the FilterCondition produced after filtering finishes.
 */
package solvinix.com.inter;

import solvinix.com.pojo.FilterCondition;

public interface IOnFilterListener {

    /**
     * 筛选结果，有筛选项为筛选项的结果，无筛选项为原输入的结果
     * @param result 筛选结果
     */
    void onFilterResult(FilterCondition result);
}
