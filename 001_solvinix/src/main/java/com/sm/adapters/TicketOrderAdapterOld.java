/*
 * Shows one row per TicketOrder using the item_ticket layout, summarising only the first ticket of
 * each order and that ticket's first detail entry. The count is taken once in the constructor, so
 * later additions or removals in the list are not reflected in getCount. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. A return control is shown only for tickets that
 * carry cancel option info, and it is tagged with the row position.
 */
package com.sm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.h12306.beans.Ticket;
import com.sm.h12306.beans.TicketDetailInfo;
import com.sm.h12306.beans.TicketOrder;

import java.util.ArrayList;

import solvinix.com.R;

public class TicketOrderAdapterOld extends BaseAdapter {
	Context mContext;
	ArrayList<TicketOrder> mArrays;
	int mCount;

	public TicketOrderAdapterOld(Context context, ArrayList<TicketOrder> arrays) {
		mContext = context;
		mArrays = arrays;
		// Fixed here; a new adapter is needed for getCount to follow a changed list.
		mCount = mArrays.size();
	}

	@Override
	public int getCount() {
		return mCount;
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

		ViewHolder vh = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ticket,
					null);
			vh = new ViewHolder();

			vh.mTrain = (TextView) convertView.findViewById(R.id.tv_train);
			vh.mSeat = (TextView) convertView.findViewById(R.id.tv_seat);
			vh.mPassenger = (TextView) convertView.findViewById(R.id.tv_passenger);
			vh.mState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.mReturnThisTicket = (TextView) convertView
					.findViewById(R.id.btn_12306_return);

			convertView.setTag(vh);

		} else {

			vh = (ViewHolder) convertView.getTag();

		}

		TicketOrder to = mArrays.get(position);

		// Each order needs at least one ticket, and that ticket at least one detail entry; an
		// empty list here throws IndexOutOfBoundsException.
		Ticket tik = to.getTickets().get(0);
		vh.mTrain.setText(tik.getTrainInfo());
		vh.mSeat.setText("席位："
				+ tik.getDetailInfos().get(0).getSeatInfoKey());
		vh.mPassenger.setText("乘客："
				+ tik.getDetailInfos().get(0).getPassengerInfoKey());
		vh.mState.setText("状态：" + tik.getState());
		
		// Both branches set visibility, so a recycled row never keeps the button state of an
		// earlier order; the tag lets a handler find the order again in mArrays.
		if (tik.getCancelOptionInfo()!=null){
			vh.mReturnThisTicket.setTag(position);
			vh.mReturnThisTicket.setVisibility(View.VISIBLE);
		}else{
			vh.mReturnThisTicket.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView mTrain;
		TextView mSeat;
		TextView mPassenger;
		TextView mState;
		TextView mReturnThisTicket;
	}

}
