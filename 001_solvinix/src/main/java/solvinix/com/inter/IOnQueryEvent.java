/*
 * Delivers a query's TrainInfo list together with nested lists of CCItem attributes.
 */
package solvinix.com.inter;

import java.util.ArrayList;

import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.TrainInfo;

public interface IOnQueryEvent {
	void onCompleted(ArrayList<TrainInfo> Datas,ArrayList<ArrayList<CCItem>> cxAttrs);
}
