/*
 * Lists passengers with a name, an ID number and a checkbox image, tracking choices in a selected
 * list of Integers where 1 means selected. getSelectedIndex turns that list into the chosen
 * positions, so [1,0,1] yields [0,2].
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.h12306.beans.Passenger;

public class PassengerBaoXianAdapter extends BaseAdapter {
	
	Context mContext;
    ArrayList<Passenger> mArrays;
    ArrayList<Integer> selected;
    int mCount;
    
    public PassengerBaoXianAdapter(Context context, 
											ArrayList<Passenger> arrayList, boolean selectAll) {
		this.mContext = context;
		this.mArrays = arrayList;

        // Entries are added only when selectAll is true. Otherwise selected stays empty and must
        // get one entry per passenger, through getSelected() or setSelected(), before getView
        // runs, since getView calls get(position).
        if (selectAll && mArrays != null) {
            for (int i = 0; i < mArrays.size(); i++) {
                getSelected().add(1);
            }
        }
	}

	@Override
	public int getCount() {
		return mArrays != null ? mArrays.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.adapter_passenger_baoxian, null);

			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.checked = (ImageView) convertView.findViewById(R.id.iv_passenger_checked);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Passenger passenger = mArrays.get(position);

		holder.name.setText(String.format("%s", passenger.getName()));
		// The view held as mobile is filled with the passenger's ID number.
		holder.mobile.setText(String.format("%s", passenger.getIdNo()));

		int drawableId = (getSelected().get(position) == 1) ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected;
		holder.checked.setImageResource(drawableId);

		return convertView;
	}

	public ArrayList<Integer> getSelected() {
		
		if (selected == null) {
			selected = new ArrayList<>();
		}
		
		return selected;
	}

	/**
	 * Builds a new list on each call (the local variable hides the field) and scans the whole
	 * selected list, so entries beyond the passenger count are included too.
	 */
	public ArrayList<Integer> getSelectedIndex() {

		ArrayList<Integer> selected = new ArrayList<Integer>();

		for (int i = 0; i < getSelected().size(); i++) {
			if (getSelected().get(i) == 1) {
				selected.add(i);
			}
		}

		return selected;
	}

	public void setSelected(ArrayList<Integer> selected) {
		this.selected = selected;
	}
	
	public class ViewHolder {
		
		TextView name;
		TextView mobile;
		ImageView checked;
	}
}
