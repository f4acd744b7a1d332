/*
 * Holds an ordered list of name-value pairs built from a JSON object with its keys sorted
 * alphabetically. Callers can read, insert, replace and remove pairs by position, or look up
 * positions by name.
 */
package solvinix.com.utils.h12306.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DataPayload{
	/**
	 * Created lazily by getKeyValues, so every accessor works on a payload that is still empty.
	 */
	ArrayList<NameValuePair> keyValues=null;
	public DataPayload (){
	}
	public DataPayload (JSONObject dataPayLoad){
		if (dataPayLoad==null) {
			return;
		}
		// Sorting fixes the order regardless of the JSON object's own key order: keys "b" and "a"
		// give pairs a, then b.
		Iterator<String> aKey=sortKeys(dataPayLoad.keys(), true).iterator();
		while (aKey.hasNext()) {
			String bKey=aKey.next();
			// optString turns non-string values into text, so a number 5 is stored as "5".
			String cKey=dataPayLoad.optString(bKey);
			add(new BasicNameValuePair(bKey, cKey));
		}
	}
	
	public int size(){
		return getKeyValues().size();
	}
	public void add(NameValuePair e){
		getKeyValues().add(e);
	}
	public void add(NameValuePair value,int index){
		getKeyValues().add(index, value);
	}
	public void remove(int index){
		// Out-of-range indexes are ignored rather than thrown.
		if (index>=0&&index<getKeyValues().size()) {
			getKeyValues().remove(index);
		}
	}
	public NameValuePair get(int index){
		return getKeyValues().get(index);
	}
	public void set(int index,String value){
		if (index>=0) {
			// Keeps the existing name and replaces only the value.
			NameValuePair bNameValuePair=new BasicNameValuePair(getKeyValues().get(index).getName(), value);
			getKeyValues().set(index, bNameValuePair);
		}
	}
	public void set(int index,NameValuePair value){
		getKeyValues().set(index, value);
	}
	public String[] getKeys(){
		int keysLength=getKeyValues().size();
		String[] keys=new String[keysLength];
		for (int i = 0; i < keysLength; i++) {
			keys[i]=getKeyValues().get(i).getName();
		}
		return keys;
	}
	public String[] getValues(){
		int valuesLength=getKeyValues().size();
		String[] values=new String[valuesLength];	
		for (int i = 0; i < valuesLength; i++) {
			values[i]=getKeyValues().get(i).getValue();
		}
		return values;
	}
	public int getKeyIndex(String key){
		int keysLength=getKeyValues().size();
		int index=-1;
		// Returns the first position whose name matches, or -1 when none does.
		for (int i = 0; i < keysLength; i++) {
			if (key.equals(getKeyValues().get(i).getName())) {
				index=i;
				break;
			}
		}
		return index;
	}
	public HashMap<String, Integer> getKeyHashMap(){
		HashMap<String, Integer> bKeyMap=new HashMap<String,Integer>();
		for (int i = 0; i <getKeyValues().size(); i++) {
			// Later duplicates overwrite earlier ones: names a, b, a map a to 2.
			bKeyMap.put(getKeyValues().get(i).getName(), i);
		}
		return bKeyMap;
	}

	private ArrayList<String> sortKeys(Iterator<String> iterator,boolean isStringSort){
		ArrayList<String> keys = new ArrayList<String>();
		while (iterator.hasNext()) {
			keys.add(iterator.next());
		}
		// With false, the keys keep the iterator's order.
		if (isStringSort) {
			Collections.sort(keys);
		}
		return keys;
	}


    public ArrayList<NameValuePair> getKeyValues() {
        if (keyValues == null)
            keyValues = new ArrayList<NameValuePair>();
        return keyValues;
    }
}
