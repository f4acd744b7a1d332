/*
 * Shows each passenger with a checkbox and, under it, a radio group of the seat labels in
 * mSumarys. Per row it records whether the passenger is chosen (mSelecteds) and which label index
 * is picked (mSelecedIds). The constructor sizes both to the passenger count and preselects the
 * label that getLowestSeatIndex ranks lowest in its fixed seat table. getView restores each row's
 * state, and the two shared listeners write user changes back using the position stored in the
 * view tags. getSelectedPassengers and getSelectedSeatTags both walk the checked rows in the same
 * order, so their results line up by index.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import solvinix.com.R;
import solvinix.com.utils.h12306.beans.Passenger;

public class PassengerWithTicketsAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Passenger> mArrays;
    ArrayList<String> mSumarys;
    ArrayList<Boolean> mSelecteds;
    int[] mSelecedIds;
    int defaultSeatIndex = 0;
    int mCount;

    /**
     * arrayList must not be null because its size is read here. The state arrays are sized once,
     * so the passenger list must not grow afterwards.
     */
    public PassengerWithTicketsAdapter(Context context,
                                       ArrayList<Passenger> arrayList, ArrayList<String> arrayList1) {
        mContext = context;

        mArrays = arrayList;
        mSumarys = arrayList1;
        mCount = arrayList.size();

        mSelecteds = new ArrayList<Boolean>();
        for (int i = 0; i < mCount; i++) {
            mSelecteds.add(false);
        }

        mSelecedIds = new int[mCount];

        // 默认选中最低的席别
        if (mSumarys != null && mSumarys.size() > 0) {
            defaultSeatIndex = getLowestSeatIndex(mSumarys);
        }
        // Every row starts on the same default label index, which is 0 when mSumarys is null or
        // empty.
        Arrays.fill(mSelecedIds, defaultSeatIndex);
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
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_passenger_with_tickets, null);

            holder = new ViewHolder();
            holder.mName = (TextView) convertView
                    .findViewById(R.id.tv_passenger_name);
            holder.mIdType = (TextView) convertView
                    .findViewById(R.id.tv_passenger_id_type);
            holder.mIdNumber = (TextView) convertView
                    .findViewById(R.id.tv_passenger_id_number);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox_contact);
            holder.mRadioGroup = (RadioGroup) convertView
                    .findViewById(R.id.radioGroup);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Passenger passenger = mArrays.get(position);

        holder.mName.setText(passenger.getName());
        holder.mIdType.setText(passenger.getIdTypeName());
        holder.mIdNumber.setText(passenger.getIdNo());

        // The tag is set before the listener and setChecked. If setChecked changes the state, the
        // listener then updates this row's mSelecteds entry and pnl_seats visibility rather than
        // the previous row's.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setOnCheckedChangeListener(checkBoxChangeListener);
        holder.mCheckBox.setChecked(mSelecteds.get(position));

        // The radio listener reads this tag to know which row's mSelecedIds entry to update.
        holder.mRadioGroup.setTag(position);

        // Buttons are built only when a view is first inflated, so a reused view keeps the labels
        // it was built with. mSumarys must be non-null here and is treated as the same for every
        // row.
        if (holder.mRadioGroup.getChildCount() <= 0) {// 添加一次即可
            for (int i = 0; i < mSumarys.size(); i++) {
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(mSumarys.get(i));
                radioButton.setTextAppearance(mContext, R.style.TextNormal_Black);

                // The label index is kept in the tag, and the radio listener copies it into
                // mSelecedIds.
                radioButton.setTag(i);

                holder.mRadioGroup.addView(radioButton);
            }
            mSelecedIds[position] = defaultSeatIndex;
        }

        // A row that reuses a view and was never itself inflated starts from the default seat set
        // in the constructor.
        RadioButton selectedRadioButton = (RadioButton) holder.mRadioGroup.getChildAt(mSelecedIds[position]);
        // On a reused view the listener from an earlier bind is still attached and already sees
        // the new tag. It therefore writes the same index back before being reattached.
        selectedRadioButton.setChecked(true);
        holder.mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        return convertView;
    }

    public class ViewHolder {
        TextView mName;
        TextView mIdType;
        TextView mIdNumber;
        CheckBox mCheckBox;
        RadioGroup mRadioGroup;
    }

    public ArrayList<Passenger> getSelectedPassengers() {

        ArrayList<Passenger> arrayList = new ArrayList<Passenger>();

        // Walks the rows in order and keeps those whose checkbox is on.
        for (int i = 0, n = getCount(); i < n; i++) {

            if (mSelecteds.get(i)) {
                arrayList.add(mArrays.get(i));
            }
        }

        return arrayList;
    }

    public ArrayList<String> getSelectedSeatTags() {

        ArrayList<String> arrayList = new ArrayList<String>();

        for (int i = 0, n = getCount(); i < n; i++) {
            if (mSelecteds.get(i)) {
                // Maps each checked row to the label text at its chosen index, in the same order
                // as getSelectedPassengers.
                arrayList.add(mSumarys.get(mSelecedIds[i]));
            }
        }

        return arrayList;
    }

    CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int position = (Integer) buttonView.getTag();
            mSelecteds.set(position, isChecked);

            // Assumes the checkbox's direct parent contains R.id.pnl_seats. The seat choices show
            // only while the passenger is checked.
            View pointerView = (View) buttonView.getParent();
            pointerView.findViewById(R.id.pnl_seats).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    };

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int parentPos = (Integer) group.getTag();
            RadioButton tagRB = (RadioButton) group.findViewById(checkedId);
            // The checked button's tag is the label index set when the buttons were built.
            mSelecedIds[parentPos] = (Integer) tagRB.getTag();
        }
    };

    /**
     * Ranks each label by its position in mSeatTypes, takes the smallest rank, and returns the
     * first label index with that name. For example, [二等座, 一等座, 无座] ranks 6, 7 and 0, so the
     * result is 2. A label not in the table takes the rank of the label before it, or 0 for the
     * first. If no label equals the winning name, the result is 0.
     */
    private int getLowestSeatIndex(ArrayList<String> moneyTags) {

        String mSeatTypes[] = {"无座", "硬座", "软座", "硬卧", "软卧", "高级软卧",
                "二等座", "一等座", "商务座"};

        int min = Integer.MAX_VALUE;
        int idx = 0;
        int minIndex = 0;

        for (int i = 0; i < moneyTags.size(); i++) {

            String seatTag = moneyTags.get(i);

            for (int k = 0; k < mSeatTypes.length; k++) {
                if (seatTag.equals(mSeatTypes[k])) {
                    minIndex = k;
                    break;
                }
            }

            min = Math.min(min, minIndex);
        }

        for (int i = 0; i < moneyTags.size(); i++) {
            String seatTag = moneyTags.get(i);
            if (seatTag.equals(mSeatTypes[min])) {
                idx = i;
                break;
            }
        }

        return idx;
    }
}
