/*
 * Called with the TrainInfo list when a runnable finishes its work.
 */
package solvinix.com.inter;

import java.util.ArrayList;

import solvinix.com.pojo.TrainInfo;

public interface IOnRunnableCompleted {
	public void onCompleted(ArrayList<TrainInfo> traindata);
}
