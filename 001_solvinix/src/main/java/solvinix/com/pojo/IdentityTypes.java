/*
 * Maps identity document labels to their id codes, using a fixed list built in the constructor.
 * The two array getters return names and ids in the same order, so index i in both arrays
 * describes one entry. The lookup methods scan the list in order and return the first match, or
 * null when nothing matches.
 */
package solvinix.com.pojo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IdentityTypes {
	private List<NameValuePair> mIdentityTyps;

	public IdentityTypes() {
		mIdentityTyps = new ArrayList<NameValuePair>();
		mIdentityTyps.add(new BasicNameValuePair("二代身份证", "1"));
		mIdentityTyps.add(new BasicNameValuePair("一代身份证", "2"));
		mIdentityTyps.add(new BasicNameValuePair("港澳通行证", "C"));
		mIdentityTyps.add(new BasicNameValuePair("台湾通行证", "G"));
		mIdentityTyps.add(new BasicNameValuePair("护照", ""));
	}

	public String[] getIdentityNames() {
		String[] data = new String[mIdentityTyps.size()];
		for (int i = 0; i < data.length; i++) {

			data[i] = mIdentityTyps.get(i).getName();

		}
		return data;
	}

	public String[] getIdentityIds() {
		String[] data = new String[mIdentityTyps.size()];
		for (int i = 0; i < data.length; i++) {

			data[i] = mIdentityTyps.get(i).getValue();

		}
		return data;
	}

	/**
	 * name must be non-null, since equals is called on it; getIdentityName has the same rule for
	 * id.
	 */
	public String getIdentityId(String name) {
		for (int i = 0; i < mIdentityTyps.size(); i++) {
			NameValuePair temp = mIdentityTyps.get(i);
			if (name.equals(temp.getName())) {
				return temp.getValue();
			}
		}
		return null;
	}

	public String getIdentityName(String id) {
		for (int i = 0; i < mIdentityTyps.size(); i++) {
			NameValuePair temp = mIdentityTyps.get(i);
			if (id.equals(temp.getValue())) {
				return temp.getName();
			}
		}
		return null;
	}
}
