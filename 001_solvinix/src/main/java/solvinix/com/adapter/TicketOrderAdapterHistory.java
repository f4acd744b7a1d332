/*
 * Shows one card per past ticket order, built only from the first ticket of the order and that
 * ticket's first detail entry. The return, rebook, hotel and e-ticket views are tagged with the
 * row position so a click handler can find the order. The return and rebook views appear only when
 * the ticket has the matching option text, and the e-ticket button and QR image appear together
 * only for printable e-tickets. Every order must hold at least one ticket, and that ticket at
 * least one detail entry.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.h12306.beans.Ticket;
import solvinix.com.utils.h12306.beans.TicketOrder;

public class TicketOrderAdapterHistory extends BaseAdapter {
	Context mContext;
	ArrayList<TicketOrder> mArrays;

	public TicketOrderAdapterHistory(Context context, ArrayList<TicketOrder> mArrays) {
		this.mContext = context;
		this.mArrays = mArrays;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ticket, null);
			vh = new ViewHolder();
			vh.mTrain = (TextView) convertView.findViewById(R.id.tv_train);
			vh.mSeat = (TextView) convertView.findViewById(R.id.tv_seat);
			vh.mPassenger = (TextView) convertView.findViewById(R.id.tv_passenger);
			vh.mState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.mResignTicket = (TextView) convertView.findViewById(R.id.btn_12306_resign);
			vh.mReturnThisTicket = (TextView) convertView.findViewById(R.id.btn_12306_return);
			vh.tvOrderNO = (TextView) convertView.findViewById(R.id.tv_order_no);
			vh.mHotel = (TextView) convertView.findViewById(R.id.btn_hotel);
			vh.tvETicket = (TextView) convertView.findViewById(R.id.btn_eticket);
			vh.ivQR = (ImageView) convertView.findViewById(R.id.iv_qr);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TicketOrder to = mArrays.get(position);
		ArrayList<Ticket> tickets = to.getTickets();
		Ticket t = tickets.get(0);
		vh.mTrain.setText(t.getTrainInfo());
		// Strips the "编号:" prefix from the order key before putting it in the "订单号：" label, so
		// "编号:E123" shows "订单号：E123".
		vh.tvOrderNO.setText(String.format("订单号：%s",to.getNumKey().replace("编号:", "")));
		vh.mSeat.setText("席　位：" + t.getDetailInfos().get(0).getSeatInfoKey());
		vh.mPassenger.setText("乘　客：" + t.getDetailInfos().get(0).getPassengerInfoKey());
		vh.mState.setText("状　态：" + t.getState());

		// 检测是否可以进行退票
		if (!TextUtils.isEmpty(t.getCancelOptionInfo())) {
			// The position tag is set only while the view is visible; the hidden branch leaves any
			// older tag in place.
			vh.mReturnThisTicket.setTag(position);
			vh.mReturnThisTicket.setVisibility(View.VISIBLE);
		} else {
			vh.mReturnThisTicket.setVisibility(View.GONE);
		}

		// 检测是否可以进行改签
		if (!TextUtils.isEmpty(t.getResignOptionInfo())) {
			vh.mResignTicket.setTag(position);
			vh.mResignTicket.setVisibility(View.VISIBLE);
		} else {
			vh.mResignTicket.setVisibility(View.GONE);
		}
		// The hotel view is always tagged and never hidden by this adapter.
		vh.mHotel.setTag(position);
                // E-ticket needs both the print flag exactly "Y" (case-sensitive) and a non-empty
                // external ticket number; getTicketInfoPlayLoad() must be non-null.
                boolean isAvailableForE = "Y".equals(t.getTicketInfoPlayLoad().getPrintETicketFlag()) && !TextUtils.isEmpty(t.getTicketInfoPlayLoad().getExtTicketNo());
                vh.tvETicket.setTag(position);
                vh.tvETicket.setVisibility(isAvailableForE ? View.VISIBLE : View.GONE);
                vh.ivQR.setVisibility(isAvailableForE ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public class ViewHolder {

		TextView mTrain, mSeat, mPassenger, mState, mHotel, mReturnThisTicket, mResignTicket, tvETicket,tvOrderNO;
		ImageView ivQR;
	}
}
