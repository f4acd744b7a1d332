/*
 * Callback for a train query: the TrainInfo results, or an error message.
 */
package solvinix.com.inter;

import java.util.ArrayList;

import solvinix.com.pojo.TrainInfo;

public interface onZZCXListener {

    public void onZZCXFinish(ArrayList<TrainInfo> data);
    public void onError(String Info);
}
