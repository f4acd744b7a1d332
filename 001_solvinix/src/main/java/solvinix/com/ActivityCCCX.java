/*
 * Activity that looks up trains by train code or by station for a chosen date, filters and sorts
 * the results, and shows them in a list, or hands a code to ActivityZWD. Almost every action goes
 * through the main-thread handler. A button or date change posts MSG_ZZCX_AUTO_DETECTION, which
 * picks a query from the selected mode button. The query runs CoreCCCX or CoreCZCX on a new
 * thread, and the completion callback stores the filtered list in pResults. It then posts a
 * success or fail message, which leads to refreshData and the adapter rebuild. calToday,
 * filterExTMP, filterTimeOpt and mRemixInfo hold the shared query state. The last text entered in
 * each mode is saved to SharedPreferences so switching modes can restore it.
 */
package solvinix.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapters.BasicAdapter;
import com.sm.adapters.CityAdapter;
import com.sm.adapters.ZWDAdapter;
import com.sm.adapters.ZZCXAdapter;
import com.sm.adapters.ZZCXClassicAdapter;
import com.sm.adapters.ZZCXPadAdapter;
import com.sm.beans.CCItem;
import com.sm.beans.FFlag;
import com.sm.beans.FilterCondition;
import com.sm.beans.FilterExtend;
import com.sm.beans.FilterOrder;
import com.sm.beans.LocalSettings;
import com.sm.beans.NoticeBlock;
import com.sm.beans.RemixInfo;
import com.sm.beans.TrainInfo;
import com.sm.common.Common;
import com.sm.common.DBSP;
import com.sm.common.SortTrainOrder;
import com.sm.enums.DisplayMode;
import com.sm.enums.ScreenType;
import com.sm.h12306.GetZWDInfo;
import com.sm.open.IOnRunnableCompleted;
import com.sm.sns.APIs;
import com.sm.view.BaseActivity;
import com.sm.view.ScrollForeverTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Worker callbacks only hand results over through handler, and handler was built on the thread
 * that created the activity, so the list, dialogs and toasts are updated from handleMessage on
 * that thread.
 */
@SuppressWarnings({"rawtypes","unchecked","unused"})
public class ActivityCCCX extends BaseActivity implements View.OnClickListener
{
	//requestCode
	final int RCODE_DATEPICKER = 0x901;
	final int RCode_GET_VERFIY_CODE = 7;
	
	//Handler Message What
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_CCCX = 0x118;
	final int MSG_CCCX_SUCCESS = 0x119;	
	final int MSG_CCCX_FAIL = 0x120;
	final int MSG_CZCX = 0x721;
	final int MSG_CZCX_SUCCESS = 0x722;	
	final int MSG_CZCX_FAIL = 0x723;
	final int MSG_DATETIME_PICKER = 0x122;
	final int MSG_FilterByConditions = 0x121;
	final int MSG_ZZCX_AUTO_DETECTION = 0x125;
	final int MSG_DIALOG_CANCEL = 0x127;
	final int MSG_DATA_NOTIFY = 0x130;
	final int MSG_GET_ZWD = 0x135;
	final int MSG_GET_ZWD_OK = 0x136;
	final int MSG_GET_ZWD_FAIL = 0x137;
	final int MSG_ATTACH_TRANSFER_LABLE = 0x131;
	// Rebuilt by getFilters each time MSG_CCCX or MSG_CZCX is handled, so filter or date changes
	// only apply to the next query.
	FilterCondition mFilter = null;
	// List behind the current adapter and the positions of onResultsItemClick. A query callback
	// replaces it, a failed query clears it, and onResume drops it when the app asks for a reset.
	ArrayList<TrainInfo> pResults = null;
	ListView lvResults;
	AutoCompleteTextView edTrain;
	TextView tvTrainCounter;
	TextView tvBigScreenDiscri;
	String[] zwdStations = null;
	Dialog dlgWaitting = null;
	CustomDialog dlgRlines = null;
	AlertDialog dlgMessage = null;
	NormalDialog dlgFilter = null;
	LinearLayout headView = null;
	RelativeLayout lytResults = null;
	LinearLayout lytHeader = null;
	// Per-stop list built by the ZWD lookup and given to zwdAdapter.
	private ArrayList<CCItem> pResultsZWDInfo = null;
	ZWDAdapter zwdAdapter = null;
	GetZWDInfo mGetZWDInfo = null;
	APIs api = null;
	boolean containMore;
	String inputKeyWords;
	boolean moreLoading;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// loadConfig must run before ini: it binds edTrain and the other views and loads
		// mRemixInfo, which switchFunction and setTrain use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cccx);
		loadConfig();
		ini();
	}
	
	// Only acts when started with a "station" extra. It then switches to station mode, shows the
	// title bar instead of the input panel, and queries that station at once with MSG_CZCX,
	// skipping the auto-detection step.
	public void ini()
	{
		//如果传入了车站
		if(getIntent().hasExtra("station"))
		{
			String station = getIntent().getStringExtra("station");
			//切换为车站模式,查询站信息
			setQueryStationMode(true);
			//选中车站查询功能
			findViewById(R.id.lyt_part1).setVisibility(View.GONE);
			findViewById(R.id.lyt_title).setVisibility(View.VISIBLE);
			((ScrollForeverTextView)findViewById(R.id.title1)).setText(station);
			// switchFunction overwrites edTrain with the saved station text, so setTrain has to
			// come after it for the passed station to stay in the box.
			switchFunction(R.id.btn_cz);
			setTrain(station);
			handler.sendMessage(Common.nMessage(MSG_CZCX, "station", station));
		}
	}
	
	public void onBackClick(View v)
	{
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)
		{
			if(requestCode==RCODE_DATEPICKER)
			{
				// The picked date is read from the static DateWidget.calBroSelected, not from the
				// result Intent, and becomes the date of every later query.
				calToday = DateWidget.calBroSelected;
				((TextView)findViewById(R.id.btn_date)).setTextColor(Color.TRANSPARENT);
				TextView tvZZCXDate = (TextView)findViewById(R.id.tv_date);
				tvZZCXDate.setText(Common.getCurrentDateTime(calToday.getTimeInMillis(), "M月d日"));
				// Reruns the query for the current mode with the new date.
				handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// When the app-wide reset flag is set, results and adapters are dropped so an old list is
		// not shown. The flag is cleared so this happens once per request.
		if(getApp().isNeedResetCCCX())
		{
			pResults = null;
			pCCCXAdapter = null;
			zwdAdapter = null;
			if(lvResults != null){lvResults.setAdapter(null);}
			getApp().setNeedResetCCCX(false);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.tv_date:
			handler.sendEmptyMessage(MSG_DATETIME_PICKER);
			break;
		case R.id.btn_cccx:
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		case R.id.btn_histroy:
			showRecentlines(edTrain, getCurrentFunction());
			break;
		case R.id.btn_date:
			handler.sendEmptyMessage(MSG_DATETIME_PICKER);
			break;
		case R.id.btn_zwd:
			// ZWD mode is not entered without a network connection; a toast is shown instead and
			// the mode stays unchanged.
			if(!Common.isNetworkConnected(ActivityCCCX.this))
			{
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(getContext(), R.string.caution_no_network)));
				return;
			}
			switchFunction(v.getId());
			break;
		case R.id.btn_cz:
			switchFunction(v.getId());
			break;
		case R.id.btn_cc:
			// Unlike btn_cz and btn_zwd, switching to train mode also requeries at once with the
			// restored text.
			switchFunction(v.getId());
			handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
			break;
		case R.id.btn_dp:
			String station = getTrain();
			// Only input made of Chinese characters is passed on as a station; anything else opens
			// StationBigScreenActivity with a null station.
			if(!Common.isChineseChar(station))
			{
				station = null;
			}
			Common.startActivity(getContext(), StationBigScreenActivity.class, Common.nBundle("station", station));
			break;
		case R.id.btn_filter:
			// The advanced filter dialog is refused in ZWD mode, where results are shown by
			// ActivityZWD rather than in this list.
			if(this.getCurrentFunction()== FFlag.ZWD)
			{
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "正晚点模式下此功能无效"));
			}
			else
			{
				showFilterDialog(filterExTMP, FFlag.CCCX);
			}
			break;
		case R.id.pnl_big_screen:
			station = getTrain();
			if(!Common.isChineseChar(station))
			{
				
			}
			Common.startActivity(getContext(), StationBigScreenActivity.class, Common.nBundle("station", station));
			break;
		}
	}
	
	// Query date. getFilters and the item-click and ZWD extras format it as yyyyMMdd, and the date
	// picker opens on it.
	Calendar calToday;
    // Advanced filter options from the last confirmed filter dialog. Pressing OK replaces the
    // object; it is not edited in place.
    FilterExtend filterExTMP;
    
	// Binds the views, loads the last saved text of each mode, sets the query date to now and
	// starts in train-code mode.
	public void loadConfig()
	{
		filterExTMP = new FilterExtend();
		edTrain = (AutoCompleteTextView)findViewById(R.id.ed_cc);
		tvTrainCounter = (TextView)findViewById(R.id.tv_numbs);
		lytResults = (RelativeLayout)findViewById(R.id.pnl_result);
		tvBigScreenDiscri = (TextView)findViewById(R.id.tv_big_screen_discri);
		mRemixInfo = getRemixInfo();
		edTrain.setText(mRemixInfo.getCc());
		calToday = Calendar.getInstance();
		api = new APIs();
		// switchFunction fills edTrain again from mRemixInfo, so the setText above is overwritten
		// with the same value.
		switchFunction(R.id.btn_cc);
	}
	
	// Resets the result area and input, then restores the saved text for the chosen mode and marks
	// only that mode's button as selected. getCurrentFunction later reads the mode back from those
	// selected flags. Station autocomplete is bound only for btn_cz; the other modes remove it.
	public void switchFunction(int viewId)
	{
		Button btnCC = (Button)findViewById(R.id.btn_cc);
		Button btnZWD = (Button)findViewById(R.id.btn_zwd);
		Button btnCZ = (Button)findViewById(R.id.btn_cz);
		if(lvResults != null)
		{
			if(headView != null)
				lvResults.removeHeaderView(headView);
			lvResults.setAdapter(null);
			lvResults.setOnItemClickListener(null);
		}
		tvTrainCounter.setVisibility(View.GONE);
		// If viewId is none of the three buttons, the box stays empty and no button selection
		// changes.
		edTrain.setText("");
		tvBigScreenDiscri.setVisibility(View.GONE);
		if(viewId == R.id.btn_cc)
		{//车次查询
			edTrain.setText(mRemixInfo.getCc());
			btnZWD.setSelected(false);
			btnCZ.setSelected(false);
			btnCC.setSelected(true);
			bindAutoComplete(R.id.ed_cc, false);
		}
		else if(viewId == R.id.btn_zwd)
		{//正晚点播报
			edTrain.setText(mRemixInfo.getZwd());
			btnCZ.setSelected(false);
			btnCC.setSelected(false);
			btnZWD.setSelected(true);
			bindAutoComplete(R.id.ed_cc, false);
		}
		else if(viewId == R.id.btn_cz)
		{//车站查询
			edTrain.setText(mRemixInfo.getCz());
			btnCC.setSelected(false);
			btnZWD.setSelected(false);
			btnCZ.setSelected(true);
			bindAutoComplete(R.id.ed_cc, true);
			String station = getTrain();
			// The big-screen hint is shown only when a saved station name was restored.
			if(!TextUtils.isEmpty(station))
			{
				tvBigScreenDiscri.setText(String.format("点这里查看‘%s’站大屏", station));
				tvBigScreenDiscri.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Train mode is checked first, then ZWD; when neither button is selected the result is CZCX.
	public FFlag getCurrentFunction()
	{
		Button btnCC = (Button)findViewById(R.id.btn_cc);
		Button btnZWD = (Button)findViewById(R.id.btn_zwd);
		Button btnCZ = (Button)findViewById(R.id.btn_cz);
		return btnCC.isSelected() ? FFlag.CCCX : (btnZWD.isSelected() ? FFlag.ZWD : FFlag.CZCX);
	}
	
	RemixInfo mRemixInfo;
	// Builds a new condition for each query. DATE is calToday as an eight-digit yyyyMMdd string,
	// which later goes through Integer.parseInt and fits in an int. TimeFrom and TimeTo come from
	// TimeFilter for the current filterTimeOpt and are compared with minute-of-day values in
	// filterDateTimeCCCX.
	public FilterCondition getFilters()
	{
		int[] timeFilters = TimeFilter.getTimeRange(getFilterTimeOpt());
		FilterCondition mFilter = new FilterCondition();
		mFilter.DATE = Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd");
		mFilter.TimeFrom = timeFilters[0];
		mFilter.TimeTo = timeFilters[1];
		mFilter.FilterEx = filterExTMP;
		mFilter.hideOffline = getApp().getLocalSettings().isHideOffline();
		return mFilter;
	}
	
	//获取输入框内容
	public String getTrain()
	{
		// Trimmed, so input of only spaces counts as empty for the TextUtils.isEmpty checks.
		return edTrain.getText().toString().trim();
	}
	
	//设置输入框的内容
	public void setTrain(String keywords)
	{
		edTrain.setText(keywords);
	}
	// Opens the waiting dialog (4097), loads the train on a new thread with the query date, and
	// filters TrainDataStore.myCClist in the callback. Success is sent only when the filtered list
	// is non-empty, and it carries the caller's bundle. Empty raw or filtered results send
	// MSG_CCCX_FAIL. The dialog is closed (4098) in every case.
	public void myCCCX(String train, final FilterCondition mFilter, final Bundle mBundle)
	{
		handler.sendEmptyMessage(4097);
		CoreCCCX cccxThread = new CoreCCCX(train, 1, 1, this, new IOnRunnableCompleted()
		{
			@Override
			public void onCompleted()
			{
				int lstCount = TrainDataStore.myCClist.size();
				if (lstCount > 0)
				{
					pResults = filterTrains(TrainDataStore.myCClist, mFilter, null, getCurrentFunction());
					if (pResults.size() > 0)
					{
						handler.sendMessage(Common.nMessage(MSG_CCCX_SUCCESS, mBundle));
					}
					else
					{
						handler.sendEmptyMessage(MSG_CCCX_FAIL);
					}
				}
				else
				{
					handler.sendEmptyMessage(MSG_CCCX_FAIL);
				}
				handler.sendEmptyMessage(4098);
			}
		});
		cccxThread.setRq(Integer.parseInt(mFilter.DATE));
		new Thread(cccxThread).start();
	}
	
	// station must be non-null. An empty name only shows a toast and starts no thread.
	private void myCZCX(final String station, final FilterCondition mFilter)
	{		
		if (!station.equals(""))
		{
			handler.sendEmptyMessage(4097);
			final CoreCZCX czcxThread = new CoreCZCX(station, this, new IOnRunnableCompleted()
			{
				@Override
				public void onCompleted()
				{
					int lstCount = CoreCZCX.CzcxInfo.size();
					if (lstCount > 0)
					{
						// Station mode passes the station on and sorts with it. Success is sent
						// even when filtering leaves the list empty, so the list and counter then
						// show zero rows.
						pResults = filterTrains(CoreCZCX.CzcxInfo, mFilter,station, getCurrentFunction(), true);
						handler.sendEmptyMessage(MSG_CZCX_SUCCESS);
					}
					else
					{
						// The fail toast is posted 1000 ms later, after the waiting dialog has
						// been closed by the 4098 posted 500 ms later.
						handler.sendEmptyMessageDelayed(MSG_CZCX_FAIL, 1000);
					}
					handler.sendEmptyMessageDelayed(4098, 500);
				}
			});
			czcxThread.setRq(Integer.parseInt(mFilter.DATE));
			new Thread(czcxThread).start();
		}
		else
		{
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "站名无效"));
		}
	}
	
	// Train-code mode: no station-based sorting.
	private  ArrayList<TrainInfo> filterTrains(ArrayList<TrainInfo> data, FilterCondition oCondition, String station, FFlag fflag)
	{
		return filterTrains(data, oCondition, station, fflag, false);
	}

	// Applies the filters in a fixed order. The date and time pass also removes duplicate codes
	// and stores each train's run state in Ex1. The advanced flags and sort run only when FilterEx
	// is set. Hiding offline trains keeps only entries whose Ex1 is 1 and relies on Ex1 having
	// been set by the date pass.
	private ArrayList<TrainInfo> filterTrains(ArrayList<TrainInfo> data, FilterCondition oCondition, String station, FFlag fflag, boolean isStationMode)
	{
		if (oCondition.DATE != null)
		{
			data = filterDateTimeCCCX(data, oCondition.DATE, oCondition.TimeFrom, oCondition.TimeTo);
		}
		if(oCondition.FilterEx != null)
		{
			//需要进行高级筛选
			data = FilterResult(station, data
					, new boolean[]{oCondition.FilterEx.OnlyDC
					, oCondition.FilterEx.OnlyPT
					, oCondition.FilterEx.OnlySF
					, oCondition.FilterEx.OnlyJQ
					}, fflag);
			// The station is given to the comparator only in station mode; train-code results are
			// sorted without it.
			Collections.sort(data, new SortTrainOrder(oCondition.FilterEx.OrderBy, isStationMode ? station : null));
		}
		if(oCondition.hideOffline)
		{
			// Removal goes through Iterator.remove because removing from the list while iterating
			// it otherwise throws ConcurrentModificationException.
			for(Iterator<TrainInfo> it = data.iterator();it.hasNext();)
			{
				TrainInfo trainInfo = it.next();
				int Ex1 = (Integer)trainInfo.Ex1;
				if(Ex1 != 1)
				{//该车次当天不开行,需要过滤
					it.remove();
				}
			}
		}
		return data;
	}
	/**
	 * 根据指定条件筛选查询结果
	 * @param station
	 * @param allData
	 * @param filterCondition
	 * @param fflag
	 * @return
	 */
	private ArrayList<TrainInfo> FilterResult(String station, ArrayList<TrainInfo> allData, boolean[] filterCondition, FFlag fflag)
	{
		ArrayList<TrainInfo> mResults = new ArrayList<TrainInfo>();
		int arrSize = allData.size();
		String givCondition = "", curCondition = "";
		boolean isDC = false;
		String[] getflags = new String[4];
		for(int i=0; i<getflags.length; i++)
		{
			if(filterCondition[i])
			{
				// Inside this branch the flag is always true, so givCondition is one "1" per
				// checked box.
				givCondition += (filterCondition[i] ? "1" : "0");
			}
		}
		if(!givCondition.equals(""))
		{
			for (int i = 0; i < arrSize; i++)
			{
				TrainInfo singData = allData.get(i);
				String TrainType = singData.DJ, fz = singData.FZ, dz = singData.DZ, sfz = singData.SFZ;
				//默认不是动车
				isDC = false;
				if(TrainType.equals("动车组") || TrainType.equals("高速动车") || TrainType.equals("城际高速") || TrainType.equals("市郊列车"))
				{
					isDC = true;
				}
				// With both type boxes checked, both positions are forced to "1", so train type no
				// longer limits the result.
				if(filterCondition[0] && filterCondition[1])
				{//两者全选
					getflags[0] = "1";
					getflags[1] = "1";
				}
				else
				{
					getflags[0] = isDC ? "1" : "0";//只选动车
					getflags[1] = isDC ? "0" : "1";//只选普车
				}
				if (fflag == FFlag.CZCX)
				{
					// In station mode the SF score accepts a match at either end (FZ or DZ equals
					// SFZ), and the JQ score requires the queried station itself to be FZ or DZ.
					getflags[2] = (fz.equals(sfz) || dz.equals(sfz)) ? "1" : "0";
					getflags[3] = (fz.equals(station) || dz.equals(station)) ? "1" : "0";
				}
				else
				{
					getflags[2] = fz.equals(sfz) ? "1" : "0";
					// Outside station mode the JQ position always scores "1", so checking that box
					// has no effect there.
					getflags[3] = "1";
				}
				curCondition = "";
				for(int j=0; j<getflags.length; j++)
				{
					if(filterCondition[j])
					{
						curCondition += getflags[j];
					}
				}
				if (curCondition.equals(givCondition))
				{
					mResults.add(allData.get(i));
				}
			}
			return mResults;
		}
		else
		{
			return allData;
		}
	}
	
    /**
     * 功能：将返回结果中 ，根据时间条件过滤，同时将车次重复的数据只保留一条
     * @param arrayList
     * @return
     */
    public ArrayList<TrainInfo> filterDateTimeCCCX(ArrayList<TrainInfo> arrayList, String rq,int timeFrom, int timeTo)
    {
        int mState = 0;
        int iCFRQ = Integer.parseInt(rq);
        int aSize = arrayList.size();
        ArrayList<TrainInfo> aFilterList = new ArrayList<TrainInfo>();
        HashMap<String, int[]> map = new HashMap<String, int[]>();
        String cc;

        // Time parsing is skipped when the window is the full TIME_0 to TIME_24 range.
        boolean needFilterTime = timeFrom!=TimeFilter.TIME_0 || timeTo!=TimeFilter.TIME_24;
        for (int i = 0; i < aSize; i++)
        {
            TrainInfo trainInfo = arrayList.get(i);
            if(needFilterTime)
            {
                // KD is read as "HH:mm": "08:30" gives 8*60+30 = 510 minutes, kept when timeFrom
                // <= 510 <= timeTo, so both ends are inclusive.
                int hour = Integer.parseInt(trainInfo.KD.substring(0, 2));
                int minute = Integer.parseInt(trainInfo.KD.substring(3, 5));
                int totalMinute = hour*60+minute;
                if (totalMinute < timeFrom)
                {
                    continue;
                }
                if(totalMinute > timeTo)
                {
                    continue;
                }
            }

            ArrayList<NoticeBlock> notices = null;
            if(trainInfo.noticeStart != 99999)
            {
                notices = Common.getNotice(this, trainInfo.noticeStart, trainInfo.noticeEnd);
            }
            if(notices != null)
            {
                trainInfo = ActivityZZCX.updateTrainInfos(notices, trainInfo, iCFRQ, trainInfo.yxts);
            }
            int yxzq = trainInfo.kxzq;
            int ksrq = -1;
            int jsrq = -1;
            int kxgl = -1;
            int yxts = -1;
            // A saved Ex1 of -1 skips recalculation and leaves the row out, because only states >=
            // 0 are kept. A null Ex1 becomes 9, which forces recalculation.
            if(trainInfo.Ex1 != null)
            {//先取保存的状态
                mState = (Integer)trainInfo.Ex1;
            }
            else
            {
                mState = 9;
            }
            if(mState!= -1)
            {
                ksrq = trainInfo.ksrq;
                jsrq = trainInfo.jsrq;
                kxgl = trainInfo.kxgl;
                yxts = trainInfo.yxts;
                //判断车次当前状态
                mState = Common.trainStateToday(iCFRQ, ksrq, jsrq, yxzq, kxgl, yxts);
            }
            // ID records the index in the input list, not in the filtered output.
            trainInfo.ID = Integer.toString(i);
            if(mState >= 0)
            {//车次运行状态合法，存入map中
                // Trains in state 2 starting later than SmApplication.todayAfter180 are left out.
                if(mState == 2 && trainInfo.ksrq > SmApplication.todayAfter180)
                {//未来日期大于180天
                    continue;
                }
                trainInfo.Ex1 = mState;
                cc = Common.removeLastZM(trainInfo.CC);
                int[] infos = map.get(cc);
                if (infos == null)
                {//列车时刻表中尚未存储该车次，存储之
                    aFilterList.add(trainInfo);
                    map.put(cc, new int[]{mState, aFilterList.size()-1});
                }
                else
                {
                    //有两种及以上该车次，需要进行相关的处理
                    if((mState == 0 || mState == 1) && yxzq == 2)
                    {//只使用奇/偶日的车次，另行保留一条
                        aFilterList.add(trainInfo);
                        map.put(cc, new int[]{mState, aFilterList.size()-1});
                    }
                    else
                    {
                        if(infos[0] != 1 && mState == 1)
                        {//今天开行，相同车次覆盖显示
                            aFilterList.set(infos[1], trainInfo);
                        }
                    }
                }
            }
        }
        return aFilterList;
    }
    
    /**
     * 判断当前车次的状态,0不开行，1开行,2未开行
     * @param iCFRQ
     */
    public int trainStateToday(int iCFRQ, int ksrq, int jsrq, int yxzq, int kxgl, int yxts)
    {
        int trainState = -1;
        if(iCFRQ >= ksrq)
        {
        	if(iCFRQ <= Common.dayOfTomorrow(jsrq, yxts))
        	{
	            if(Common.RunToday(iCFRQ, yxzq, kxgl, ksrq, jsrq, yxts) == true)
	            {//开行
	                trainState = 1;
	            }
	            else
	            {
	                trainState = 0;//该车次当天不开行
	            }
        	}
        }
        else
        {//未开行
            trainState = 2;
        }
        return trainState;
    }
	
	// Main-thread dispatcher for UI actions and worker results. Messages may post further
	// messages, such as success leading to MSG_DATA_NOTIFY, so the steps run in later passes of
	// the looper rather than at once.
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_CCCX:
				handler.sendMessage(Common.nMessage(MSG_ATTACH_TRANSFER_LABLE, "show", false));	
            	String mTrain = msg.getData().getString("train");
            	mFilter = getFilters();
            	// Codes that Common.isRegularTrain rejects with false never reach a query; a toast
            	// names the bad code instead.
            	if(Common.isRegularTrain(mTrain, false))
                {//有效车次
            		myCCCX(mTrain, mFilter, msg.getData());
                }
                else
                {//非法车次
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", mTrain + " 不是一个有效的车次!"));
                }
				break;
			case MSG_CCCX_SUCCESS:
				handler.sendEmptyMessage(MSG_DATA_NOTIFY);
				// History is saved only after a query that returned rows, using the text currently
				// in the input box.
				saveHistory(FFlag.CCCX);
				break;
            case MSG_CCCX_FAIL:
            	handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "未查询到　" + getTrain() + "　车次"));
            	// The list is cleared instead of set to null so refreshData still rebinds it and
            	// the list shows as empty.
            	if(pResults != null){pResults.clear();}
            	handler.sendEmptyMessage(MSG_DATA_NOTIFY);
            	break;
            case MSG_FilterByConditions:
                handler.sendEmptyMessage(MSG_ZZCX_AUTO_DETECTION);
                break;
            // Single entry point for buttons, date changes, filter OK and history picks. An empty
            // input does nothing, and the current mode decides what runs.
            case MSG_ZZCX_AUTO_DETECTION:
            	String train = getTrain();
            	if(!TextUtils.isEmpty(train))
            	{
            		switch(getCurrentFunction())
            		{
            		case CCCX:
            			handler.sendMessage(Common.nMessage(MSG_CCCX, "train", train));
            			break;
            		case CZCX:
            			handler.sendMessage(Common.nMessage(MSG_CZCX, "station", train));
            			break;
            		case ZWD:
            			// ZWD mode queries nothing here: it saves the code and opens ActivityZWD
            			// with cc (last letter removed) and rq (query date as yyyyMMdd).
            			saveHistory(FFlag.ZWD);
            			Common.startActivity(getContext(), ActivityZWD.class, Common.nBundle(new String[]{"cc", "rq"}
            					, new String[]{Common.removeLastZM(train), Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd")}));
            			break;
            		default:
            			break;
            		}
            	}
            	break;
            case MSG_DisplayMessage:
                String toastStr = msg.getData().getString("msg");
                Toast toast = Toast.makeText(ActivityCCCX.this, toastStr, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case MSG_DATETIME_PICKER:
            	Common.startActivityForResult(ActivityCCCX.this, DateWidget.class, Common.nBundle(DateWidget.KEY_TIME_MILLIS, getCalToday().getTimeInMillis()), RCODE_DATEPICKER);
                break;
            case MSG_DATA_NOTIFY:
            	refreshData();
            	break;
            case MSG_DIALOG_CANCEL:
            	if(dlgMessage != null){dlgMessage.cancel();}
            	break;
            case MSG_CZCX:
            	String station = msg.getData().getString("station");
            	mFilter = getFilters();
            	myCZCX(station, mFilter);
            	tvBigScreenDiscri.setVisibility(View.GONE);
            	break;
            case MSG_CZCX_SUCCESS:
            	handler.sendEmptyMessage(MSG_DATA_NOTIFY);
            	saveHistory(FFlag.CZCX);
                // In station mode the title shows the station and row count, such as "name(12)".
                if(isQueryStationMode()&&pResults != null)
                {
                	((ScrollForeverTextView)findViewById(R.id.title1)).setText(String.format("%s(%d)", getTrain(),pResults.size()));
                }
            	break;
            case MSG_CZCX_FAIL:
            	handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "未查询到车站信息"));
            	if(pResults != null){pResults.clear();}
            	handler.sendEmptyMessage(MSG_DATA_NOTIFY);
            	break;
            //显示等待中
            case MSG_Open_Progress:
            	// Any dialog still showing is cancelled before a new one is built, so repeated
            	// open messages never stack dialogs.
            	if(dlgWaitting != null && dlgWaitting.isShowing()){dlgWaitting.cancel();}
            	dlgWaitting = new Dialog(ActivityCCCX.this, R.style.dialog_transfer);
        		dlgWaitting.setContentView(R.layout.dlg_waitting);
                String strMessage = msg.getData().getString("msg");
                if (strMessage != null)
                {
                	((TextView)dlgWaitting.findViewById(R.id.message)).setText(strMessage);
                	((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                }
                else
                {
                	((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
                }
                dlgWaitting.show();
                break;
            //关闭等待中
            case MSG_Close_Progress:
            	if(dlgWaitting != null){dlgWaitting.cancel();}
            	break;
            }
        }
    };
    // Saves the input text under the key for the given mode and in mRemixInfo, so switchFunction
    // restores it later. commit writes synchronously. The text is also added to that mode's
    // recent-lines list.
    private void saveHistory(FFlag type)
    {
    	SharedPreferences uiState = getSharedPreferences(DBSP.defaultDBName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = uiState.edit();
        String str = getTrain();
        if(type == FFlag.CCCX)
        {
        	editor.putString("cccx_cc", str);
        	mRemixInfo.setCc(str);
        }
        else if(type == FFlag.CZCX)
        {
        	editor.putString("cccx_cz", str);
        	mRemixInfo.setCz(str);
        }
        else if(type == FFlag.ZWD)
        {
        	editor.putString("cccx_zwd", str);
        	mRemixInfo.setZwd(str);
        }		
        editor.commit();
        Common.saveRecentLine(this, str, type);
    }
    // Does nothing while pResults is null. addResultLayout may inflate a new list view, so the
    // adapter and click listener are attached only after it runs. The counter is hidden for an
    // empty list.
    public void refreshData()
    {
        if(pResults != null)
		{
			addResultLayout(getApp().getLocalSettings());
			pCCCXAdapter = setZZCXAdapter(getApp().getLocalSettings());
			lvResults.setAdapter(pCCCXAdapter);
			lvResults.setOnItemClickListener(onResultsItemClick);
			if(lvResults.getDividerHeight() < 1)
			{
				lvResults.setDividerHeight(1);
			}
			int RcdCount = pResults.size();
			tvTrainCounter.setText(Integer.toString(RcdCount));
			tvTrainCounter.setVisibility(RcdCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
    // 结果列表点击事件
	AdapterView.OnItemClickListener onResultsItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(getCurrentFunction() == FFlag.CCCX || getCurrentFunction() == FFlag.CZCX)
			{
				TrainInfo tmp = pResults.get(position);
				ActivityTrainInfo.mTrainInfo = tmp;
				String cc = tmp.fullTrainNo;
				Common.startActivity(ActivityCCCX.this, ActivityTrainInfo.class, 
						new String[] { "model", "title", "traincode", "fullcode", "rq"}
						, new String[] { "0", "title", cc.split("/")[0], cc, Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd")});
			}
		}
	};
	BasicAdapter pCCCXAdapter;
    ArrayList<HashMap<String, String>> pRecentLines;
    ListView lv_recentlines;
    String[] RecentValues;
	// Picks the preferences file for the mode and reads keys "line1" to "lineN", where N is the
	// number of stored entries. It returns null when the file is empty, and an entry whose key is
	// missing comes back as null.
	private String[] loadRecentLine(FFlag fFlag)
	{
		String dbName = "recentlines";
		switch(fFlag)
		{
		case CCCX:
			dbName = "Rcc";
			break;
		case CZCX:
			dbName = "Rcz";
			break;
		case ZWD:
			dbName = "Rzwd";
			break;
		default:
			break;
		}
		SharedPreferences uiState = getSharedPreferences(dbName, Context.MODE_PRIVATE);
	    int RecCount = uiState.getAll().size();
	    String[] Rtns = null;
	    if(RecCount <= 0)
	    {
	        Rtns = null;
	    }
	    else
	    {
	        Rtns = new String[RecCount];
	        for (int i = 0; i < RecCount; i++)
	        {
	            Rtns[i] = uiState.getString("line" + (i + 1), null);
	        }
	    }
	    return Rtns;
	}
    // Missing keys become empty strings, so switchFunction always has text to put back.
    private RemixInfo getRemixInfo()
    {
    	RemixInfo info = new RemixInfo();
    	Object[] data = DBSP.dbGetValue(this, DBSP.defaultDBName,new String[]{"cccx_cc", "cccx_cz", "cccx_zwd"}, new Class[]{String.class, String.class, String.class},"","","");
    	info.setCc(data[0]==null ? "" : data[0].toString());
    	info.setCz(data[1]==null ? "" : data[1].toString());
    	info.setZwd(data[2]==null ? "" : data[2].toString());
    	return info;
    }
    // 条件筛选
 	public void showFilterDialog(final FilterExtend filterEx, final FFlag fFlag)		
 	{
			dlgFilter = new NormalDialog(this, R.style.dialog);
			final View dfViewGroup = View.inflate(this, R.layout.dlg_filter, null);
			dlgFilter.setContentView(dfViewGroup);
			
 			((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC)).setChecked(filterEx.OnlyDC);
 			((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT)).setChecked(filterEx.OnlyPT);
 			((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlySF)).setChecked(filterEx.OnlySF);
 			((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ)).setChecked(filterEx.OnlyJQ);
 			// With no saved order, the order radio group keeps its layout default.
 			if(filterEx.OrderBy != null)
 			{
 				((RadioGroup)dfViewGroup.findViewById(R.id.dlg_filter_orderContent)).check(filterEx.OrderBy == FilterOrder.OrderByCFSJ ? R.id.dlg_filter_orderBy1 : R.id.dlg_filter_orderBy2);
 			}
			((RadioGroup)dfViewGroup.findViewById(R.id.dlg_filter_time)).check(TimeFilter.TIME_FILTER_IDS[getFilterTimeOpt()]);
 			
 			dfViewGroup.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() 					
 			{
 				@Override
 				public void onClick(View v)
 				{
 					dlgFilter.cancel();
 				}
 			});
 			dfViewGroup.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() 
 					
 			{
 				@Override
 				public void onClick(View v)
 				{
 					// OK builds a new FilterExtend instead of editing the old one. When no order
 					// radio is checked, getCheckedRadioButtonId returns -1 and OrderBy keeps its
 					// default.
 					filterExTMP = new FilterExtend();
 					filterExTMP.OnlyDC = ((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlyDC)).isChecked();
 					filterExTMP.OnlyPT = ((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlyPT)).isChecked();
 					filterExTMP.OnlySF = ((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlySF)).isChecked();
 					filterExTMP.OnlyJQ = ((CheckBox)dfViewGroup.findViewById(R.id.dlg_filter_OnlyJQ)).isChecked();
 					int checkId = ((RadioGroup)dfViewGroup.findViewById(R.id.dlg_filter_orderContent)).getCheckedRadioButtonId();
 					if(checkId > 0)
 					{
 						filterExTMP.OrderBy = checkId == R.id.dlg_filter_orderBy1 ? FilterOrder.OrderByCFSJ : FilterOrder.OrderByYXSJ;
 					}
 					
 					int timeFilterId = ((RadioGroup)dfViewGroup.findViewById(R.id.dlg_filter_time)).getCheckedRadioButtonId();
 					// Each time radio maps to options 0 to 4; an unmatched id leaves the option
 					// unchanged.
 					switch (timeFilterId)
					{
						case R.id.dlg_filter_time_all:
							setFilterTimeOpt(0);
						break;
						case R.id.dlg_filter_time_1:
							setFilterTimeOpt(1);
						break;
						case R.id.dlg_filter_time_2:
							setFilterTimeOpt(2);
						break;
						case R.id.dlg_filter_time_3:
							setFilterTimeOpt(3);
						break;
						case R.id.dlg_filter_time_4:
							setFilterTimeOpt(4);
						break;
					}
 					// MSG_FilterByConditions leads to MSG_ZZCX_AUTO_DETECTION, so the new filters
 					// are applied by running the query again.
 					handler.sendMessage(Common.nMessage(MSG_FilterByConditions, "model", fFlag.name()));
 					dlgFilter.dismiss();
 				}
 			});
 			dlgFilter.show();
 		}
 	// inputViews must be an EditText; a picked entry is written into it and the query runs again
 	// after 200 ms. With no history only a toast is shown.
 	private void showRecentlines(final Object inputViews,final FFlag fFlag)
    {
        View DialogView = View.inflate(this, R.layout.dlg_history, null);
        lv_recentlines = (ListView) DialogView.findViewById(R.id.Sys_lv_recentlines);
        RecentValues = loadRecentLine(fFlag);
        if(RecentValues != null)
        {//如果历史记录不为空
	        // SimpleAdapter shows each row's "key" value in tv_caption.
	        pRecentLines = Common.badSetHashMaps(null, RecentValues);
	        SimpleAdapter simpleAdapter = new SimpleAdapter(this, pRecentLines,
	                R.layout.item_sigle_textview, new String[] { "key" }, new int[] { R.id.tv_caption });
	        lv_recentlines.setAdapter(simpleAdapter);
	        lv_recentlines.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3)
	            {
	                if(idx >= 0)
	                {
		                String sd = RecentValues[idx];
		                ((EditText)inputViews).setText(sd);
		                handler.sendEmptyMessageDelayed(MSG_ZZCX_AUTO_DETECTION, 200);
		                dlgRlines.dismiss();
	                }
	            }
	        });
	        dlgRlines = new CustomDialog(this, R.style.dialog);
	        dlgRlines.setContentView(DialogView);
	        dlgRlines.show();
	        // Delete-all picks the same preferences file as loadRecentLine for the mode and clears
	        // every entry in it.
	        dlgRlines.findViewById(R.id.btn_deleteAll).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					try
					{
						String dbName = "recentlines";
						if(fFlag.equals(FFlag.CCCX))
						{
							dbName = "Rcc";
						}
						else if(fFlag.equals(FFlag.CZCX))
						{
							dbName = "Rcz";
						}
						else if(fFlag.equals(FFlag.ZWD))
						{
							dbName = "Rzwd";
						}
						SharedPreferences uiState = getSharedPreferences(dbName, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = uiState.edit();
						editor.clear();
						editor.commit();
						dlgRlines.dismiss();
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "已经清空历史记录"));
					}
					catch (Exception e)
					{
						Toast.makeText(ActivityCCCX.this, "删除失败,请稍后再试!", Toast.LENGTH_SHORT).show();
					}
				}
			});
	        dlgRlines.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dlgRlines.dismiss();
				}
			});
        }
        else
        {//历史记录为空
			handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "暂无历史查询信息"));
        }
    }

    // The result layout is rebuilt only when the display mode differs from the last build;
    // displayModeLastTime starts null, so the first call always builds. AUTO uses the pad layout
    // on large screens.
    private void addResultLayout(LocalSettings defaultSettings)
    {
    	if(displayModeLastTime != defaultSettings.getDisplayMode())
		{
    		if(defaultSettings.getDisplayMode() == DisplayMode.AUTO)
			{
				addResultLayout(defaultSettings.getScreenInfo().getScreenType() == ScreenType.LargeScreen);
			}
    		else if(defaultSettings.getDisplayMode() == DisplayMode.PAD)
			{
				addResultLayout(true);
			}
    		else
			{
				addResultLayout(false);
			}
			displayModeLastTime = defaultSettings.getDisplayMode();
		}
    }
    // Swaps in the pad or mobile result layout and finds lvResults again, because the old list
    // view leaves with removeAllViews. lytHeader exists only in the pad layout, and the header
    // flag is reset so the new header is shown again.
    private void addResultLayout(boolean padMode)
	{
		lytResults.removeAllViews();
		zzcxPadHeaderShowed = false;
		lytHeader = null;
		if(padMode)
		{
			lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_pad, null));
			lytHeader = (LinearLayout)findViewById(R.id.pnl_zzcx_pad_header);
		}
		else
		{
			lytResults.addView(View.inflate(this, R.layout.part_zzcx_result_mobile, null));
		}
		lvResults = (ListView)findViewById(R.id.lv_results);
	}
    DisplayMode displayModeLastTime;
    // Starts at 0, so the first pad adapter applies the configured font size to the header unless
    // that size is 0.
    int fontSizeLastTime;
    boolean zzcxPadHeaderShowed = false;
    CityAdapter cAdapter;

    // Uses the same mode choice as addResultLayout so the adapter matches the inflated layout.
    private BasicAdapter setZZCXAdapter(LocalSettings defaultSettings)
  	{
  		BasicAdapter adapter = null;
  		if(defaultSettings.getDisplayMode() == DisplayMode.AUTO)
  		{
  			adapter = defaultSettings.getScreenInfo().getScreenType() == ScreenType.LargeScreen ? setZZCXAdapter(defaultSettings,true) : setZZCXAdapter(defaultSettings,false);
  		}
  		else
  		{
  			adapter = setZZCXAdapter(defaultSettings, defaultSettings.getDisplayMode() == DisplayMode.PAD);
  		}
  		return adapter;
  	}

  	// The pad branch shows the header once per layout build, resizes it only when the font size
  	// changed, and uses the pad adapter. Otherwise the classic setting picks the adapter.
  	private BasicAdapter setZZCXAdapter(LocalSettings defaultSettings, boolean padMode)
  	{
  		BasicAdapter adapter = null;
  		if(padMode)
  		{
  			if(!zzcxPadHeaderShowed)
  			{
  				zzcxPadHeaderShowed = showZZCXPadHeader(true);
  			}
  			if(fontSizeLastTime != getApp().getLocalSettings().getFontSize())
  			{
  				setZZCXPadHeaderSize(getApp().getLocalSettings().getFontSize());
  				fontSizeLastTime = getApp().getLocalSettings().getFontSize();
  			}
  			adapter = new ZZCXPadAdapter(getBaseContext(), pResults, FFlag.ZZCX, getApp().getLocalSettings().getFontSize());
  		}
  		else
  		{
  			adapter = defaultSettings.isCalssicMode() ? new ZZCXClassicAdapter(getBaseContext(), pResults, FFlag.ZZCX) : new ZZCXAdapter(getBaseContext(), pResults, FFlag.ZZCX, getApp().getLocalSettings().getFontSize());
  		}
  		return adapter;
  	}
  	// Returns true even when there is no header, so the caller does not try again until a new
  	// layout is built.
  	private boolean showZZCXPadHeader(boolean show)
  	{
  		if(lytHeader != null)
  		{
  			lytHeader.setVisibility(show ? View.VISIBLE : View.GONE);
  		}
  		return true;
  	}
  	// Sets the header column text to the configured size in sp so it lines up with the pad rows.
  	private void setZZCXPadHeaderSize(int fontSize)
  	{
  		((TextView)findViewById(R.id.Sys_CC)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_lcdj)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_sfzd)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_fz)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_fs)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_dz)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_ds)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_lc)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_ls)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_yz)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_rz)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_ed)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_yd)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_yw)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  		((TextView)findViewById(R.id.pad_rw)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  	}
    /**
	 * 获取正晚点排序结果,并将结果返回至设定的正晚点handler中
	 * @param train   车次号
	 */
	boolean zwdLoading;
	private void getZWD(final String train)
	{
		if(!zwdLoading)
		{
			if(Common.isRegularTrain(train, true))
			{//有效车次
				handler.sendEmptyMessage(4097);
				CoreCCCX zwdThread = new CoreCCCX(train, 0, 0, this, new IOnRunnableCompleted()
				{
					@Override
					public void onCompleted()
					{
						pResultsZWDInfo = null;
						zwdAdapter = null;
						int InfoIdx = 0;
						int lstCount = TrainDataStore.myCClist.size();
						if (lstCount >= 1)
						{
							for (int i = 0; i < TrainDataStore.myCClist.size(); i++)
							{
								TrainInfo sInfo = TrainDataStore.myCClist.get(i);
								if (sInfo.CC.equals(train))
								{
									InfoIdx = i;
									break;
								}
							}

							ArrayList<CCItem> vTmp = TrainDataStore.myCCdetails.get(InfoIdx);
							//处理通告
							int noticeStart = ((TrainInfo)TrainDataStore.getMyCClist().get(InfoIdx)).noticeStart;//起始Id
							int noticeEnd = ((TrainInfo)TrainDataStore.getMyCClist().get(InfoIdx)).noticeEnd;//结束Id
							ArrayList<NoticeBlock> notices = null;
							if(noticeStart != 99999)
							{
								notices = Common.getNotice(getContext(), noticeStart, noticeEnd);
							}
							int rq = Integer.parseInt(Common.getCurrentDateTime(calToday.getTimeInMillis(), "yyyyMMdd"));
							pResultsZWDInfo = updateStationInfos(notices, vTmp, rq);
							zwdAdapter = new ZWDAdapter(ActivityCCCX.this, pResultsZWDInfo, getApp().getLocalSettings().getFontSize(), getApp().getLocalSettings().isFormatZWD());
							zwdAdapter.setMode(1);
							handler.sendMessage(Common.nMessage(MSG_GET_ZWD_OK, "zwd", "true"));
						}
						else
						{
							handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", "" + train + " 不是一个有效的车次!"));
						}
						handler.sendEmptyMessage(4098);
					}
				});
				new Thread(zwdThread).start();
			}
			else
			{
				handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", "" + train + " 不是一个完整的车次!"));
			}
		}
		else
		{
			handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", "正在获取" + train + "正晚点信息"));
		}
	}
	//刷新CCItem中各站停靠信息
	public ArrayList<CCItem> updateStationInfos(ArrayList<NoticeBlock> notices, ArrayList<CCItem> mCCItems, int rq)
	{
		if(notices != null)
		{
			HashMap<Short, CCItem> hashMap = new HashMap<Short, CCItem>();
			int aSize = mCCItems.size();
			for(int i=0; i<aSize; i++)
			{
				CCItem mItem = mCCItems.get(i);
				// Ext2 must hold a Short; the short from getZmhz is boxed to Short on lookup, so
				// keys match by value.
				hashMap.put((Short)mItem.Ext2, mItem);
			}
			CCItem mItem = null;
			NoticeBlock notice = null;
			for(int i=0; i<notices.size(); i++)
			{
				notice = notices.get(i);
				short zmwz = notice.getZmhz();
				mItem = hashMap.get(zmwz);
				if(mItem != null)
				{
					if(rq >= notice.getKsrq() && rq <= notice.getJsrq())
					{
						int cmd = notice.getCommand();
						if(mItem.findQ || (mItem.findR && cmd == 50))
						{
							continue;
						}
						if(cmd == 52 && !mItem.findP)
						{//改组，须替换当前车站开点信息
							// number is used as the stop's index; mCCItems.set below relies on it
							// equalling the item's position in the list.
							if(mItem.number == 0)
							{
								mItem.DD = notice.getKd();//如果为开点
								mItem.KD = notice.getKd();//如果为开点
							}
							else if(mItem.number == aSize-1)
							{
								mItem.DD = notice.getDd();//如果为终点
								mItem.KD = notice.getDd();//如果为终点
							}
							else
							{
								mItem.DD = notice.getDd();//如果为中间点
								mItem.KD = notice.getKd();//如果为中间点
							}
						}
						if(cmd == 52)
						{
							mItem.findP = true;
						}
						else if(cmd == 50)
						{
							mItem.findQ = true;
						}
						else if(cmd == 51)
						{
							mItem.findR = true;
						}
						mCCItems.set(mItem.number, mItem);
					}
				}
			}
			return mCCItems;
		}
		else
		{
			return mCCItems;
		}
	}

	private void bindAutoComplete(int autoCompleteTextView, boolean isBind)
	{
		AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) findViewById(autoCompleteTextView);
		if(isBind)
		{
			// The station adapter is built once on first use and reused on later switches to
			// station mode.
			if(cAdapter == null)
			{
				cAdapter = new CityAdapter<String>(this, R.layout.dropdown_item, getDataCenter().getAutoCompleteHZ(),
						getDataCenter().getAutoCompleteZM(), getDataCenter().getPinYinStart(),getDataCenter().getPinYinEnd());
			}
			mAutoCompleteTextView.setAdapter(cAdapter);
			// Suggestions start after the first character typed.
			mAutoCompleteTextView.setThreshold(1);
		}
		else
		{
			mAutoCompleteTextView.setAdapter(null);
		}
	}


	// Never returns null: creates a calendar for now if none was set.
	public Calendar getCalToday()
	{
		if(calToday == null)
		{
			calToday = Calendar.getInstance();
		}
		return calToday;
	}

	public void setCalToday(Calendar calToday)
	{
		this.calToday = calToday;
	}


	public int getFilterTimeOpt()
	{
		return filterTimeOpt;
	}

	public void setFilterTimeOpt(int filterTimeOpt)
	{
		this.filterTimeOpt = filterTimeOpt;
	}


	// Index of the chosen time window: 0 is the "all" option, 1 to 4 come from the filter dialog.
	int filterTimeOpt;

	public boolean isQueryStationMode()
	{
		return queryStationMode;
	}

	public void setQueryStationMode(boolean queryStationMode)
	{
		this.queryStationMode = queryStationMode;
	}

	// Set by ini when the activity is opened with a station; makes a station success update the
	// title with the row count.
	boolean queryStationMode;
}
