/*
 * Shows a list of Passenger records in a list view, one row per passenger, with name, ID type and
 * number, mobile, passenger type and check status under Chinese labels. The row count is fixed
 * when the adapter is built. getView reuses row views through a ViewHolder kept in each view's
 * tag, and tags the row's controls with its position.
 */
package com.sm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.h12306.beans.Passenger;

import java.util.ArrayList;

import solvinix.com.R;

/**
 * @类描述: 常用联系人适配器
 */
public class PassengerOldAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<Passenger> mArrays;
	/**
	 * The list size is read once in the constructor, so later changes to the shared list do not
	 * change getCount.
	 */
	int mCount = 0;

	public PassengerOldAdapter(Context context, ArrayList<Passenger> mPassengerOlds) {
		mContext = context;
		mArrays = mPassengerOlds;
		mCount = mArrays.size();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Passenger, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 为ViewHolder开辟空间
		if (convertView == null) {
			// A new row is inflated and its child views are cached in a ViewHolder stored as the
			// tag, so reused rows skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_passenger, null);
			viewHolder = new ViewHolder();
			viewHolder.pnlCopyMobile = convertView.findViewById(R.id.pnl_copy);
			viewHolder.mPassengerName = (TextView) convertView.findViewById(R.id.tv_passenger_name);
			viewHolder.mPassengerIdName = (TextView) convertView.findViewById(R.id.tv_passenger_id_name);
			viewHolder.mPassengerIdNumber = (TextView) convertView.findViewById(R.id.tv_passenger_id_number);
			viewHolder.mPassengerMobile = (TextView) convertView.findViewById(R.id.tv_passenger_mobile);
			viewHolder.mPassengerType = (TextView) convertView.findViewById(R.id.tv_passenger_type);
			viewHolder.mPassengerState = (TextView) convertView.findViewById(R.id.tv_passenger_state);
			viewHolder.mPassengerDelete = (ImageView) convertView.findViewById(R.id.imageview_12306_passenger_delete);
			viewHolder.mPassengerEdit = (ImageView) convertView.findViewById(R.id.imageview_12306_passenger_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For positions below mCount the modulo returns the same index, e.g. mCount 5 and position
		// 3 read index 3.
		Passenger passenger = mArrays.get(position % mCount);

		// 信息设置分别赋予到相应控件中
		viewHolder.mPassengerName.setText("乘客姓名：" + passenger.getName());
		viewHolder.mPassengerIdName.setText("证件类型：" + passenger.getTypeCodeDescri());
		viewHolder.mPassengerIdNumber.setText("证件号码：" + passenger.getIdNo());
		viewHolder.mPassengerMobile.setText("手机号码：" + passenger.getMobile());
		viewHolder.mPassengerType.setText("乘客类型：" + passenger.getTypeDescri());
		viewHolder.mPassengerState.setText("乘客状态：" + passenger.getCheckStatus());

		// Click handlers can read this position through getTag to find the passenger that was
		// tapped.
		viewHolder.mPassengerDelete.setTag(position);
		viewHolder.mPassengerEdit.setTag(position);
		viewHolder.pnlCopyMobile.setTag(position);
		return convertView;
	}

	public class ViewHolder{
		TextView mPassengerName;
		TextView mPassengerIdName;
		TextView mPassengerIdNumber;
		TextView mPassengerMobile;
		TextView mPassengerType;
		TextView mPassengerState;
		ImageView mPassengerDelete;
		ImageView mPassengerEdit;
		View pnlCopyMobile;
	}

}
