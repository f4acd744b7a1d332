/*
 * Builds and applies a filter over trains by their DDJ value. getAllDDJlistFromTrainList collects
 * each distinct DDJ once, labels it from the DataCenter DDJ map and marks it selected. filterByDDJ
 * removes trains whose DDJ is unselected or absent from the condition's list. needFilterByDDJ
 * reports whether any entry is unselected, so callers can skip filtering otherwise.
 */
package solvinix.com.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.h12306.datacenter.DataCenter;

public class DDJFilterUntils {

	public static ArrayList<KeyValueTypeSelectable> getAllDDJlistFromTrainList(DataCenter dataCenter, ArrayList<TrainInfo> trainList){
		
		ArrayList<KeyValueTypeSelectable> ddjList = new ArrayList<>();
		
		HashSet<String> ddjCache = new HashSet<>();
		
		
		for (TrainInfo ti : trainList) {
			
			// The set skips repeats while the list keeps first-seen order: DDJ values A, B, A
			// yield two entries, A then B.
			if (!ddjCache.contains(ti.DDJ)) {
					
					ddjList.add(new KeyValueTypeSelectable(ti.DDJ, dataCenter.getDDJ().get(ti.DDJ), true));
					ddjCache.add(ti.DDJ);
			}
		}
		
		return ddjList;
	}
	
	public static ArrayList<TrainInfo> filterByDDJ(ArrayList<TrainInfo> trainList, FilterCondition filterCondition){
		
		HashMap<String, Boolean> checkedDDJCache = new HashMap<>();
		
		for (KeyValueTypeSelectable ddj : filterCondition.getDdjFilter()) {
			
			// If a key appears twice in the filter list, the selected flag of its last occurrence
			// wins.
			checkedDDJCache.put(ddj.getKey(), ddj.isSelected());
		}
		
		// Removal goes through the iterator, so trainList is changed in place and the same list is
		// returned.
		Iterator<TrainInfo> it = trainList.iterator();
		
		while(it.hasNext()){
			
			TrainInfo ti = it.next();
			
			if(checkedDDJCache.containsKey(ti.DDJ)){
				
				if(!checkedDDJCache.get(ti.DDJ)){
					
					it.remove();
				}
			}else{
				
				// A train whose DDJ is missing from the filter list is dropped as well.
				it.remove();
			}
		}
		
		
		return trainList;
	}
	
	public static boolean needFilterByDDJ(FilterCondition filterCondition){
		
		boolean needFilter = false;
		
		for (int i = 0; i < filterCondition.getDdjFilter().size(); i++) {
			
			KeyValueTypeSelectable ddj = filterCondition.getDdjFilter().get(i);
			
			if(!ddj.isSelected()){
				
				needFilter = true;
			}
		}
		
		return needFilter;
	}
}
