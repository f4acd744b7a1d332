/*
 * Lists the tickets of an order awaiting payment with seat, passenger and price. getView splits
 * the seat and passenger key strings on spaces to pull out labeled parts. If that parsing throws
 * for any reason, the row falls back to the raw strings and the price is hidden.
 */
package solvinix.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.h12306.beans.TicketDetailInfo;

public class TicketOrderAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<TicketDetailInfo> mArrays;
	int mCount;

	/**
	 * The array must be non-null, since its size is read here.
	 */
	public TicketOrderAdapter(Context context, ArrayList<TicketDetailInfo> mArrays) {
		this.mContext = context;
		this.mArrays = mArrays;
		mCount = mArrays.size();
	}

	@Override
	public int getCount() {
		return mArrays != null ? mArrays.size() : -1;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ticket_for_pay, null);
			vh = new ViewHolder();
			vh.mSeat = (TextView) convertView.findViewById(R.id.tv_seat);
			vh.mPassenger = (TextView) convertView.findViewById(R.id.tv_passenger);
			vh.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TicketDetailInfo tdInfo = mArrays.get(position);
		String passenger = tdInfo.getPassengerInfoKey();
		String seat = tdInfo.getSeatInfoKey();
		try {
			// Everything before the last space is the seat label, e.g. "二等座 05车03号 553.5元" becomes
			// "席位：二等座 05车03号". With no space, lastIndexOf returns -1 and substring throws, which
			// sends the row to the fallback.
			vh.mSeat.setText("席位：" + seat.substring(0, seat.lastIndexOf(" ")));
			// Shows token 0 of the passenger key as the name and token 2 in small grey text, so "A
			// B C" shows "A" plus a small grey "C". Fewer than three tokens throws
			// ArrayIndexOutOfBoundsException and triggers the fallback.
			Spanned strPassenger = Html.fromHtml("乘客：" + passenger.split(" ")[0] + " <font color=\"#777777\"><small>"
					+ passenger.split(" ")[2] + "</small></font>");
			vh.mPassenger.setText(strPassenger);
			// The text after the last space loses its "元", so "553.5元" becomes "¥ 553.5".
			// Visibility is set again here because a recycled row may have been hidden by the
			// fallback.
			vh.mPrice.setText("¥ " + seat.substring(seat.lastIndexOf(" ") + 1).replace("元", ""));
			vh.mPrice.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// The seat text may already be set inside the try, so it is overwritten here with the
			// unparsed key.
			vh.mSeat.setText("席位：" + seat);
			vh.mPassenger.setText("乘客：" + passenger);
			vh.mPrice.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {

		TextView mSeat, mPassenger, mPrice;
	}
}
