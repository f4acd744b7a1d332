/*
 * Keeps a fixed, ordered table of four ticket types, each pairing a display name with a string id.
 * The methods map between names and ids in either direction by linear search over that table.
 */
package solvinix.com.pojo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassengerTypes {

    private List<NameValuePair> mIdentityTyps;

    public PassengerTypes() {
        mIdentityTyps = new ArrayList<NameValuePair>();
        mIdentityTyps.add(new BasicNameValuePair("成人票", "1"));
        mIdentityTyps.add(new BasicNameValuePair("儿童票", "2"));
        mIdentityTyps.add(new BasicNameValuePair("学生票", "3"));
        mIdentityTyps.add(new BasicNameValuePair("残军票", "4"));
    }

    /**
     * getIdentityNames and getIdentityIds walk the same list in the same order, so index i of both
     * arrays belongs to one type; for example, index 2 gives 学生票 and 3.
     */
    public String[] getIdentityNames() {
        int len = mIdentityTyps.size();
        String rc[] = new String[len];
        for (int i = 0; i < len; i++) {
            rc[i] = mIdentityTyps.get(i).getName();
        }
        return rc;
    }

    public String[] getIdentityIds() {
        int len = mIdentityTyps.size();
        String rc[] = new String[len];
        for (int i = 0; i < len; i++) {
            rc[i] = mIdentityTyps.get(i).getValue();
        }
        return rc;
    }

    /**
     * Matches the name exactly and returns its id, so 儿童票 gives "2". An unknown name returns null,
     * and a null name throws NullPointerException.
     */
    public String getIdentityId(String name) {
        for (int i = 0; i < mIdentityTyps.size(); i++) {
            NameValuePair id = mIdentityTyps.get(i);
            if (name.equals(id.getName())) {
                return id.getValue();
            }
        }
        return null;
    }

    /**
     * Reverse lookup by id, so "4" gives 残军票. It has the same null result for an unknown id and
     * the same exception for a null one.
     */
    public String getIdentityName(String valueStr) {
        for (int i = 0; i < mIdentityTyps.size(); i++) {
            NameValuePair id = mIdentityTyps.get(i);
            if (valueStr.equals(id.getValue())) {
                return id.getName();
            }
        }
        return null;
    }
}
