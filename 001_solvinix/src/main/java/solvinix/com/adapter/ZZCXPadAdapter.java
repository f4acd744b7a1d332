/*
 * Binds each TrainInfo in a list to one pad-layout row: train number, grade, stations and times,
 * distance, duration, seat prices, start/end flags and a status label. getView reuses inflated
 * rows through a ViewHolder stored as the view tag, applying the font size only when a row is
 * first inflated. data.Ex1 is an index into bkgColors that picks the row colour and chooses which
 * status rule builds the label. The constructor works out today's date and, when overflow settings
 * are enabled, a cutoff date that the Ex1 == 2 rule compares against.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.utils.DateUtils;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.pojo.FFlag;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.beans.SimpleYPInfo;

public class ZZCXPadAdapter extends BasicAdapter {
	SimpleYPInfo ypInfo=null;
	LayoutInflater mInflater=null;
	/**
	 * Indexed by data.Ex1 in getView: index 1 is transparent, and 0 and 2 share one colour. Ex1
	 * must be an Integer from 0 to 2 or the lookup throws.
	 */
	int[] bkgColors={-4340793,Color.TRANSPARENT,-4340793};
	int txtColor=Color.BLACK;

	String mYz="硬座";
	String mRz="软座";
	String mEd="二等";
	
	public String mToday;
	ArrayList<TrainInfo> Realdata;
	int fontSize=0;
	int lytID=R.layout.item_zzcx_pad;

	OverflowTrainSettings overflowTrainSettings;
	/**
	 * Set only when overflow settings are enabled; the Ex1 == 2 rule checks isEnable() before
	 * reading it.
	 */
	int overflowDate;

	public ZZCXPadAdapter(Context context, ArrayList<TrainInfo> data,FFlag flag, int fontSize) {
		Realdata= data;
		mInflater = LayoutInflater.from(context);
		// The yyyyMMdd format lets Integer.valueOf turn this into an eight-digit int. Later
		// comparisons with such ints then follow calendar order.
		mToday = DateUtils.getCurrentDateTime(System.currentTimeMillis(),"yyyyMMdd");
		setFlag(flag);
		this.fontSize=fontSize;

		overflowTrainSettings = SmApplication.getOverflowTrainSettings();
		if(overflowTrainSettings.isEnable()){
			// Cutoff computed from today and the configured day count by DateUtils.dayOfTomorrow;
			// later run dates are shown as stopped.
			overflowDate = DateUtils.dayOfTomorrow(Integer.valueOf(mToday), overflowTrainSettings.getDays());
		}
	}
	
	/**
	 * Shared fields that every getView call overwrites; they hold only the row currently being
	 * bound.
	 */
	TrainInfo data;
	ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate and look up child views only when no recycled row is supplied. Because fontSize
		// is fixed for the adapter, setting text sizes once per inflated row is enough.
		if (convertView == null) {
			convertView = mInflater.inflate(lytID, null); 
			holder=new ViewHolder();
			holder.pad_cc=(TextView)convertView.findViewById(R.id.Sys_CC);
			holder.pad_lcdj=(TextView)convertView.findViewById(R.id.pad_lcdj);
			holder.pad_sfzd=(TextView)convertView.findViewById(R.id.pad_sfzd);
			holder.pad_fz=(TextView)convertView.findViewById(R.id.pad_fz);
			holder.pad_fs=(TextView)convertView.findViewById(R.id.pad_fs);
			holder.pad_dz=(TextView)convertView.findViewById(R.id.pad_dz);
			holder.pad_ds=(TextView)convertView.findViewById(R.id.pad_ds);
			holder.pad_lc=(TextView)convertView.findViewById(R.id.pad_lc);
			holder.pad_ls=(TextView)convertView.findViewById(R.id.pad_ls);
			holder.pad_yz=(TextView)convertView.findViewById(R.id.pad_yz);
			holder.pad_rz=(TextView)convertView.findViewById(R.id.pad_rz);
			holder.pad_ed=(TextView)convertView.findViewById(R.id.pad_ed);
			holder.pad_yd=(TextView)convertView.findViewById(R.id.pad_yd);
			holder.pad_yw=(TextView)convertView.findViewById(R.id.pad_yw);
			holder.pad_rw=(TextView)convertView.findViewById(R.id.pad_rw);
			holder.pad_state=(TextView)convertView.findViewById(R.id.pad_kx_flag);
			
			holder.Sys_flag_sf=(ImageView)convertView.findViewById(R.id.pad_img_sf);
			holder.Sys_flag_zd=(ImageView)convertView.findViewById(R.id.pad_img_zd);
			holder.ivFxh = (ImageView)convertView.findViewById(R.id.iv_fxh);
			
			holder.pad_cc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_lcdj.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_sfzd.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_fz.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_fs.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
			holder.pad_dz.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
			holder.pad_ds.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_lc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_ls.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_yz.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_rz.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_ed.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
			holder.pad_yd.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
			holder.pad_yw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_rw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			holder.pad_state.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be below getCount(), or get() throws.
		data=Realdata.get(position);
		if (holder.pad_lcdj!=null)
			holder.pad_lcdj.setEnabled(true);
		
		holder.pad_cc.setTag(data.ID);
		holder.pad_cc.setText(Common.removeLastZM(data.CC));
		holder.pad_lcdj.setText(data.DJ);
		
		// Strips the full-width (ideographic) space from station names before joining origin and
		// terminal with a dash.
		holder.pad_sfzd.setText(data.SFZ.replace("　","")+"-"+data.ZDZ.replace("　",""));
		holder.pad_fz.setText(data.FZ.replace("　",""));
		holder.pad_fs.setText(data.KD);
		holder.pad_dz.setText(data.DZ.replace("　",""));
		holder.pad_ds.setText(data.DD1);
		holder.pad_lc.setText(Integer.toString(data.LC));
		holder.pad_ls.setText(data.LS);

		holder.pad_yz.setText(data.PJ.YZ);
		holder.pad_rz.setText(data.PJ.RZ);
		holder.pad_ed.setText(data.PJ.ED);
		holder.pad_yd.setText(data.PJ.YD);

		holder.pad_yw.setText(data.PJ.YWs + "/" + data.PJ.YWz + "/"	+ data.PJ.YWx);
		holder.pad_rw.setText(data.PJ.RWs + "/" + data.PJ.RWx);
		
		
		if (holder.Sys_flag_sf!=null){
			String sf=data.SFZ;
			String fz=data.FZ;
			String zd=data.ZDZ;
			String dz=data.DZ;
			// Cleared first because a recycled row may still show the previous train's flag.
			holder.Sys_flag_sf.setImageDrawable(null);
			holder.Sys_flag_zd.setImageDrawable(null);
			// Terminal flag when the train's terminal is the queried arrival station; start flag
			// when its origin is the queried departure station.
			if (zd.equals(dz)){
				holder.Sys_flag_zd.setImageResource(R.drawable.railway_end);
			}
			if (sf.equals(fz)){
				holder.Sys_flag_sf.setImageResource(R.drawable.railway_begin);
			}
		}
		
		if(position%2==0)
			convertView.setBackgroundResource(R.drawable.selector_listview_ghs_1);
		else
			convertView.setBackgroundResource(R.drawable.selector_listview_ghs_2);
		
		int bkgIndex = (Integer) data.Ex1;
		if ( bkgIndex != 1 ){
			convertView.setBackgroundColor(bkgColors[bkgIndex]);
		}
		// The status cell is coloured for every index, including transparent for 1.
		holder.pad_state.setBackgroundColor(bkgColors[bkgIndex]);
		
		String strTag = "";

		// Ex1 0 labels by kxzq: 1, 2 and 7 (weekly, via Common.RunInWeek) each get their own text,
		// and other values depend on tkMode. Ex1 2 labels by run date. Other values leave the
		// label empty.
		switch (bkgIndex) {
			case 0:
				int kxzq = data.kxzq;
				if ( kxzq == 1 ) {
					strTag = "今日停开";
				} else if ( kxzq == 2 ) {
					strTag = "隔日开行";
				} else if ( kxzq == 7 ) {
					if ( data.tkMode ) {
						strTag = "周" + Common.RunInWeek(data.kxgl, DateUtils.dayOfTomorrow(data.ksrq, data.yxts), true) + "开行";
					} else {
						strTag = "周" + Common.RunInWeek(data.kxgl, data.ksrq) + "开行";
					}
				} else if(data.tkMode){
					strTag = "今日停运";
				}else{
					strTag = "非每日开";
				}

				if(data.tkMode)
					strTag="今日停运";
				break;
			case 1:
				break;
			case 2:

				//判断超出计划的车次
				int runDate=DateUtils.dayOfTomorrow(data.ksrq, data.yxts);
				// runDate is ksrq advanced by yxts days. It shows the stopped label if it passes
				// the enabled overflow cutoff or the train's jsrq; otherwise it shows the date
				// formatted by formatKsrq.
				if((overflowTrainSettings.isEnable()&&runDate>overflowDate)
						||runDate>data.getBasicYunXingInfo().getJsrq())
					strTag = "停运";
				else
					strTag = formatKsrq(String.valueOf(runDate)) + "开行";
				break;
			default:
				break;
		}

		// For Ex1 1 and other values this sets an empty string, which clears a recycled row's old
		// label.
		holder.pad_state.setText(strTag);
		
		// The extra icon shows only when trainBJ is 8.
		holder.ivFxh.setVisibility(data.trainBJ==8?View.VISIBLE:View.GONE);
		
		
		return convertView;
	}
	
	@Override
	public FFlag getFlag() {
		return super.getFlag();
	}
	@Override
	public void setFlag(FFlag flag) {
		super.setFlag(flag);
	}
	
	/**
	 * Returns the list size, or -1 when the adapter was built with a null list.
	 */
	@Override
	public int getCount() {
		if (Realdata != null) {
			return Realdata.size();
		} else {
			return -1;
		}
	}

	/**
	 * Returns the boxed position, not the TrainInfo; callers must index the list themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 计算文本的宽度：count为中文字符个数
	public int calWidth(TextView tv, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append("中");
		}
		float f = tv.getPaint().measureText(sb.toString());
		return new Float(f).intValue();
	}
	
	/**
	 * Caches the child views of one inflated row so findViewById runs only at inflation.
	 */
	static class ViewHolder{
		TextView pad_cc = null;
		TextView pad_lcdj = null;
		TextView pad_sfzd = null;
		TextView pad_fz = null;
		TextView pad_fs = null;
		TextView pad_dz = null;
		TextView pad_ds = null;
		TextView pad_lc = null;
		TextView pad_ls = null;
		TextView pad_yz = null;
		TextView pad_rz = null;
		TextView pad_ed = null;
		TextView pad_yd = null;
		TextView pad_yw = null;
		TextView pad_rw = null;
		TextView pad_state=null;
		ImageView Sys_flag_sf=null;
		ImageView Sys_flag_zd=null;
		ImageView ivFxh = null;
	}
}
