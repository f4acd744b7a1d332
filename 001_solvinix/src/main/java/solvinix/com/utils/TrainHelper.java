/*
 * Merges two train lists into one list sorted by time in minutes: trains from the first list are
 * keyed by DD1 and trains from the second by KD. Each train is tagged with isZZH, false for the
 * first list and true for the second. The tag is written onto the shared TrainInfo objects, so the
 * input trains are changed too.
 */
package solvinix.com.utils;

import java.util.ArrayList;
import java.util.Collections;

import solvinix.com.pojo.SortAssist;
import solvinix.com.pojo.TrainInfo;

public class TrainHelper {

    public static ArrayList<TrainInfo> transferTrainSort(
            ArrayList<TrainInfo> mTrainList, ArrayList<TrainInfo> mOtherTrainList) {

        int count = mTrainList.size();

        ArrayList<SortAssist> sortAssistArrayList = new ArrayList<>();

        for (int i = 0; i < mTrainList.size(); i++) {
            // Each SortAssist pairs a sort key with a combined index. Indices 0 to count-1 point
            // into mTrainList, and count onward point into mOtherTrainList; for example, with 3
            // primary trains, other train 1 gets index 4.
            sortAssistArrayList.add(new SortAssist(
                    Common.getMinutes(mTrainList.get(i).DD1), i));
        }

        for (int i = 0; i < mOtherTrainList.size(); i++) {
            sortAssistArrayList.add(new SortAssist(
                    Common.getMinutes(mOtherTrainList.get(i).KD), mTrainList.size() + i));
        }

        // Sorts ascending by time. Collections.sort is stable, so on equal times primary trains
        // stay ahead of other trains and each list keeps its original order.
        Collections.sort(sortAssistArrayList, (first, second) -> {

            if ((Integer) second.getSortField() < (Integer) first.getSortField()) {
                return 1;
            }

            if ((Integer) second.getSortField() > (Integer) first.getSortField()) {
                return -1;
            }

            return 0;
        });

        ArrayList<TrainInfo> mSortedPrimaryTrainList = new ArrayList<>();

        for (int i = 0; i < sortAssistArrayList.size(); i++) {
            int pos = sortAssistArrayList.get(i).getIndex();

            // The output gains one item per iteration, so get(i) is always the train just added.
            if (pos < mTrainList.size()) {
                mSortedPrimaryTrainList.add(mTrainList.get(pos));
                mSortedPrimaryTrainList.get(i).isZZH = false;
            } else {
                mSortedPrimaryTrainList.add(mOtherTrainList.get(pos - count));
                mSortedPrimaryTrainList.get(i).isZZH = true;
            }
        }

        return mSortedPrimaryTrainList;
    }
}
