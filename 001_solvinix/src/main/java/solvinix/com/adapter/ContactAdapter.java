/*
 * Binds Passenger objects into item_passenger rows, showing name, id, mobile, type and check
 * status behind fixed labels. The mobile check line is coloured by the passenger's mobile status,
 * and the copy panel shows only when that status is "N" and a mobile number exists. Delete, edit
 * and copy views are tagged with the row position so one click handler can find the passenger. The
 * row of the passenger marked as self takes its mobile number and delete-icon state from the
 * UserReceiveState passed in, so that state must be set before such a row is drawn.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.utils.h12306.beans.Passenger;
import solvinix.com.utils.h12306.beans.UserReceiveState;

public class ContactAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Passenger> mArrays;
    /**
     * Read only for the passenger marked as self; its state "Y" and its mobile number drive that
     * row.
     */
    UserReceiveState userReceiveState;

    public ContactAdapter(final Context context, final ArrayList<Passenger> items, final UserReceiveState state) {
        mContext = context;
        mArrays = items;
        setUserReceiveState(state);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_passenger,
                    null);
            holder = new ViewHolder();
            holder.pnlCopyMobile = convertView.findViewById(R.id.pnl_copy);
            holder.mPassengerName = (TextView) convertView.findViewById(R.id.tv_passenger_name);
            holder.mPassengerIdName = (TextView) convertView.findViewById(R.id.tv_passenger_id_name);
            holder.mPassengerIdNumber = (TextView) convertView.findViewById(R.id.tv_passenger_id_number);
            holder.mPassengerMobile = (TextView) convertView.findViewById(R.id.tv_passenger_mobile);
            holder.mPassengerType = (TextView) convertView.findViewById(R.id.tv_passenger_type);
            holder.mPassengerState = (TextView) convertView.findViewById(R.id.tv_passenger_state);
            holder.mPassengerDelete = convertView.findViewById(R.id.imageview_12306_passenger_delete);
            holder.mPassengerEdit = convertView.findViewById(R.id.imageview_12306_passenger_edit);
            holder.mVerfiyTip = convertView.findViewById(R.id.tv_verfiy_unable);
            holder.mPassengerMobileState = convertView.findViewById(R.id.tv_passenger_mobile_state);
            holder.mPnlMobileValided = convertView.findViewById(R.id.pnl_copy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Passenger passenger = mArrays.get(position);
        holder.mPassengerName.setText("乘客姓名：" + passenger.getName());
        holder.mPassengerIdName.setText("证件类型：" + passenger.getTypeCodeDescri());
        holder.mPassengerIdNumber.setText("证件号码：" + passenger.getIdNo());
        // TextUtils.isEmpty treats both null and "" as a missing number.
        boolean isNullMobile = TextUtils.isEmpty(passenger.getMobile());
        holder.mPassengerMobile.setText("手机号码：" + (isNullMobile ? "(空)" : passenger.getMobile()));
        holder.mPassengerType.setText("乘客类型：" + passenger.getTypeDescri());
        holder.mPassengerState.setText("身份核验：" + passenger.getCheckStatus());

        if (isNullMobile) {
            // Writes into the Passenger object itself, so the prompt stays in the model after this
            // bind and is what the check line below shows.
            passenger.setPassenger_mobile_valided("请完善手机号码信息");
        }
        // The status must not be null here since equals is called on it; "N" renders the text red,
        // any other value black.
        holder.mPassengerMobileState.setText(Html.fromHtml("手机核验：<font color=\"#" +
                (passenger.getPassenger_mobile_status().equals("N") ?
                        "FF0000" :
                        "000000") + "\">" + passenger.getPassenger_mobile_valided() + "</font>"));

        // pnlCopyMobile and mPnlMobileValided hold the same view, so this visibility also applies
        // to the copy panel tagged below.
        holder.mPnlMobileValided.setVisibility(passenger.getPassenger_mobile_status().equals("N") ?
                View.VISIBLE :
                View.GONE);

        // Runs after the status check so an empty mobile hides the panel even when the status is
        // "N".
        if (isNullMobile) {
            holder.mPnlMobileValided.setVisibility(View.GONE);
        }

        // The tag is the row position, letting a shared listener look the passenger up with
        // mArrays.get(position).
        holder.mPassengerDelete.setTag(position);
        holder.mPassengerEdit.setTag(position);
        holder.pnlCopyMobile.setTag(position);

        if (passenger.isSelf()) {//本人

            // State "Y" shows the card icon in the delete slot and hides the verify tip; any other
            // value hides the icon and shows the tip.
            boolean isUnableDelete = "Y".equals(getUserReceiveState().getState());

            holder.mVerfiyTip.setVisibility(isUnableDelete ? View.GONE : View.VISIBLE);
            holder.mPassengerDelete.setImageResource(R.drawable.card_myself3);
            holder.mPassengerDelete.setVisibility(isUnableDelete ? View.VISIBLE : View.GONE);
            // The icon here is only a marker, so it is made unclickable; the other branch restores
            // clickability for recycled views.
            holder.mPassengerDelete.setClickable(false);

            // Replaces the mobile text set above with the number held in the user state, so this
            // row shows it even when the passenger's own field is empty.
            holder.mPassengerMobile.setText("手机号码：" + getUserReceiveState().getMobile());
        } else {
            // The delete view is hidden for other passengers, but its image and clickability are
            // still reset so a recycled self row does not carry its marker over.
            holder.mPassengerDelete.setImageResource(R.drawable.input_delete_selected);
            holder.mPassengerDelete.setVisibility(View.GONE);
            holder.mPassengerDelete.setClickable(true);
            holder.mVerfiyTip.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView mPassengerName;
        TextView mPassengerIdName;
        TextView mPassengerIdNumber;
        TextView mPassengerMobile;
        TextView mPassengerType;
        TextView mPassengerState;
        ImageView mPassengerDelete;
        ImageView mPassengerEdit;
        TextView mVerfiyTip;
        TextView mPassengerMobileState;
        View pnlCopyMobile;
        View mPnlMobileValided;
    }

    public UserReceiveState getUserReceiveState() {
        return userReceiveState;
    }

    public void setUserReceiveState(UserReceiveState userReceiveState) {
        this.userReceiveState = userReceiveState;
    }
}
