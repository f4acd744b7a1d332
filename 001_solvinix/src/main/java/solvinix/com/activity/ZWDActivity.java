/*
 * Shows one train's stop list with per-stop 正晚点 info and lets the user fetch that info station by
 * station or for all stations in turn. onCreate reads the "cc" and "rq" extras, and iniView posts
 * MSG_GET_ZWD to the handler. If the network is up, getZWD runs a CCCXFactory query on a worker
 * thread; its onCompleted callback applies notices, builds the rows and posts MSG_GET_ZWD_OK. That
 * message binds the list and creates a ZWDRequest, whose IOn12306GetZWDInfo callbacks fill rows in
 * and may detour through ActivityVerfiyCode for a verification code. pResultsZWDInfo, list and
 * zwdStations share one index per station, so a single row index addresses all three.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.utils.DateUtils;
import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solvinix.com.R;
import solvinix.com.activity.l12306.ActivityVerfiyCode;
import solvinix.com.adapter.ZWDAdapter;
import solvinix.com.inter.IOn12306GetZWDInfo;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.ZWDAdapterInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.ZWDRequest;
import solvinix.com.utils.h12306.core.CCCXFactory;

public class ZWDActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for ActivityVerfiyCode; onActivityResult matches it before resuming the request
	 * with the entered code.
	 */
	final int RCode_GET_VERFIY_CODE = 0x07;
	/**
	 * Handler what-codes: worker threads and callbacks post these so that dialogs, toasts and list
	 * changes run in handleMessage on the handler's looper.
	 */
	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_DIALOG_CANCEL = 0x127;
	final int MSG_GET_ZWD = 0x135;
	final int MSG_GET_ZWD_OK = 0x136;
	final int MSG_GET_ZWD_FAIL = 0x137;
	final int MSG_SET_CHSTATIONS = 0x150;
	final int MSG_SINGLE_QUERY = 0x151;
	String CC;
	String rq;

	/**
	 * Written by queryZWDInfoByIndex just before MSG_SINGLE_QUERY is posted; that message reads it
	 * back as the only station to query.
	 */
	String tmpStation;// 存放临时点击的站名

	TrainInfo trainInfo;
	ArrayList<ZWDAdapterInfo> list;
	/**
	 * Filled lazily by getZwdStations from pResultsZWDInfo and kept after the first call, so
	 * callback station names map back to row indexes.
	 */
	String[] zwdStations = null;

	Dialog dlgWaitting = null;
	AlertDialog dlgMessage = null;

	TextView tvMode;
	RelativeLayout lytResults = null;

	ListView lvResults;
	View vfooterFill;

	/**
	 * Stops of the selected train after notice edits, in the same order as the adapter rows.
	 */
	private ArrayList<CCItem> pResultsZWDInfo = null;

	ZWDAdapter zwdAdapter = null;

	ZWDRequest mZWDRequest = null;

	/**
	 * Mode index into menuList: 0 is manual querying and 1 is automatic querying of every station.
	 * It is loaded from and saved to local settings.
	 */
	int defaultIndex = 0;
	List<String> menuList;// 菜单列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zwd);
		setCC(getIntent().getStringExtra("cc"));
		setRq(getIntent().getStringExtra("rq"));
		// Without an "rq" extra the query date falls back to today as yyyyMMdd; later code parses
		// it with Integer.parseInt.
		if (getRq() == null) {
			setRq(DateUtils.getCurrentDateTime(System.currentTimeMillis(),
					"yyyyMMdd"));
		}
		iniView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == this.RCode_GET_VERFIY_CODE)// 验证码
			{
				// The code comes back in the "yzm" extra; if no request exists yet, the result is
				// dropped.
				if (mZWDRequest != null)
					mZWDRequest.resumeWithVerfiyCode(data.getStringExtra("yzm"));
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pnl_refresh:// 刷新
		{
			// Offers the two modes with the current one preselected; the choice is handled by
			// mOnItemClickListener.
			Common.showListSelector(this, menuList, defaultIndex,
					mOnItemClickListener);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running station request when the screen is destroyed.
		if (mZWDRequest != null)
			mZWDRequest.cancel();
	}

	/**
	 * Built during field initialisation, so it uses the looper of the thread that constructs the
	 * activity.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress: {
				// Cancels any wait dialog still showing, so a new progress message never stacks a
				// second dialog.
				if (dlgWaitting != null && dlgWaitting.isShowing()) {
					dlgWaitting.cancel();
				}
				dlgWaitting = new Dialog(ZWDActivity.this,
						R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				// The optional "msg" text is shown under the spinner; without it the message view
				// is hidden.
				String mm = msg.getData().getString("msg");
				if (mm != null) {
					((TextView) (dlgWaitting.findViewById(R.id.message)))
							.setText(mm);
					((TextView) (dlgWaitting.findViewById(R.id.message)))
							.setVisibility(View.VISIBLE);
				} else
					((TextView) (dlgWaitting.findViewById(R.id.message)))
							.setVisibility(View.GONE);
				dlgWaitting.show();
			}
				break;
			case MSG_Close_Progress: {
				if (dlgWaitting != null)
					dlgWaitting.cancel();
			}
				break;
			case MSG_DisplayMessage: {
				String mm = msg.getData().getString("msg");
				Toast.makeText(ZWDActivity.this, mm, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_GET_ZWD:// 获取正晚点
			{
				if (Common.isNetworkConnected(ZWDActivity.this)) {
					getZWD(getCC());
				} else
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage,
							"msg", Common.getAppStringById(ZWDActivity.this,
									R.string.caution_no_network)));
			}
				break;
			case MSG_GET_ZWD_OK:// 完毕，显示列表
			{
				// These guards let MSG_GET_ZWD_OK arrive more than once without adding extra
				// dividers or a second footer.
				if (lvResults.getDividerHeight() < 1)
				{
					lvResults.setDividerHeight(1);// 设置分隔线
				}
				if (lvResults.getFooterViewsCount() <= 0) {
					vfooterFill = View.inflate(ZWDActivity.this,
							R.layout.footer_fill_cc, null);
					// The footer is not selectable; it is only filler, and yhListView sizes it.
					lvResults.addFooterView(vfooterFill, null, false);
				}
				lvResults.setAdapter(zwdAdapter);
				lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
							View view, int index, long arg3) {
						queryZWDInfoByIndex(index);
					}
				});
				if (Build.VERSION.SDK_INT >= 21)
				{
					yhListView(lvResults, zwdAdapter, vfooterFill);
				}
				// getZWD posts this message with only a "zwd" key, so each successful load creates
				// a fresh ZWDRequest. A zwdMode of 0 in the server settings is passed as true.
				if (msg.getData().getString("onlyresult") == null) {
					mZWDRequest = new ZWDRequest(getCC(),
							mIOn12306GetZWDInfo, getApp()
									.getSVRSettings().getZwdMode() == 0, getContext());
					mZWDRequest.setApp(getApp());
					mZWDRequest.setQueryDelay(getApp()
							.getSVRSettings().getZwdQueryDelay());
				}

			}
				break;
			case MSG_GET_ZWD_FAIL:// 失败
			{
				// Re-sends the failure bundle, so its "msg" text is shown as a toast.
				handler.sendMessage(Common.nMessage(MSG_DisplayMessage, msg
						.getData()));
			}
				break;
			case MSG_DIALOG_CANCEL:// 取消对话框
			{
				if (dlgMessage != null)
					dlgMessage.cancel();
			}
				break;
			case MSG_SET_CHSTATIONS: {
				// Relies on mZWDRequest having been created by MSG_GET_ZWD_OK; it queries every
				// station name in row order.
				mZWDRequest.doQuery(getZwdStations());
			}
				break;
			case MSG_SINGLE_QUERY: {
				mZWDRequest.doQuery(new String[]{tmpStation});
			}
				break;

			default:
				break;
			}
		}

	};

	IOn12306GetZWDInfo mIOn12306GetZWDInfo = new IOn12306GetZWDInfo() {

		@Override
		public void onRequestVerfiyImageFinish(Bitmap bm) {
			// The image goes to ActivityVerfiyCode under "img"; the typed code returns through
			// onActivityResult.
			Bundle bd = new Bundle();
			bd.putParcelable("img", bm);
			Common.startActivityForResult(ZWDActivity.this,
					ActivityVerfiyCode.class, bd, RCode_GET_VERFIY_CODE);

		}

		@Override
		public void onRequestZWDInfoFinish(String cc, String station,
										   String zwdInfo) {
			LogPrinter.v("fuck", "->正晚点信息：" + zwdInfo);
			// Maps the reported station name back to its row; a negative index means the name is
			// not in the list, and the info is ignored.
			int index = Common.getIdxInArray(station, getZwdStations());
			if (index >= 0) {
				getList().get(index)
						.setZwdInfo(zwdInfo.trim());
				// An index of -1 clears the adapter's "querying" highlight once a result has
				// arrived.
				zwdAdapter.setCurrentIndex(-1);
				zwdAdapter.notifyDataSetChanged();
				// zwdLoading, which getZWD sets, is cleared here only when the last station's info
				// arrives.
				if (index == (getZwdStations().length - 1)) {
					zwdLoading = false;
				}
			}

		}

		@Override
		public void onNeedCHstationsArraysTraditionalMode() {
			// Starts a full sweep only when the server settings allow auto query and the user
			// chose mode 1. Row 0 is highlighted first.
			if (getApp().getSVRSettings().isZwdAutoQuery()) {
				if (defaultIndex == 1)// 自动查询模式：从第一站开始查询全部站点
				{
					zwdAdapter.setCurrentIndex(0);
					zwdAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(MSG_SET_CHSTATIONS);
				}
			}

		}

		@Override
		public void onRequestException(Exception e) {
		}

		@Override
		public void onRequestStart(String station) {
			// Manual mode highlights the row being queried. Auto mode highlights the following row
			// and clears its Ext2. For example, a start at station 3 highlights row 4; for the
			// last station, m equals the size and nothing is cleared.
			int index = Common.getIdxInArray(station, getZwdStations());
			if (index >= 0) {
				if (defaultIndex == 0)
				{
					zwdAdapter.setCurrentIndex(index);
				} else {
					int m = index + 1;// 下一站
					if (m < pResultsZWDInfo.size())// 下一站存在
					{
						pResultsZWDInfo.get(m).Ext2 = null;
					}
					zwdAdapter.setCurrentIndex(m);
				}
			}
		}

	};

	public void onBackClick(View v) {
		this.finish();
	}

	/**
	 * Sizes the footer filler to the leftover height. temp = (listHeight − footerHeight) %
	 * itemHeight, and the filler is applied only when the rows overflow the list and the gap
	 * exceeds 15. For example, a 1000 px list, a 0 px footer and 120 px rows give temp 40; 120−40
	 * = 80 > 15, so the filler becomes 40 px.
	 */
	public void yhListView(ListView listView, BaseAdapter itemAdapter,
			View vfooterFill) {
		int listheight = listView.getHeight();
		int itemHeight = getListViewItemHeight(listView, itemAdapter);
		int temp = (listheight - vfooterFill.getHeight()) % itemHeight;
		if (((listView.getCount()) * itemHeight) > (listheight)
				&& (itemHeight - temp) > 15) {
			android.widget.LinearLayout.LayoutParams lyLayoutParams = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lyLayoutParams.height = temp;
			this.vfooterFill.findViewById(R.id.tv_filler).setLayoutParams(
					lyLayoutParams);
		}
	}

	// 获取ListView的item高度
	public int getListViewItemHeight(ListView listView,
			BaseAdapter listAdapter) {
		// Measures row 0 with both specs unspecified (0), so it gets its natural height; returns
		// -1 if the adapter returns no view.
		View listItem = listAdapter.getView(0, null, listView);
		int itemHeight = -1;
		if (listItem != null) {
			listItem.measure(0, 0);
			itemHeight = listItem.getMeasuredHeight();
		}
		return itemHeight;
	}

	public void iniView() {
		defaultIndex = getLocalSettings().getZWDMode();
		((TextView) findViewById(R.id.title)).setText(getCC() + "正晚点信息");
		tvMode = (TextView) findViewById(R.id.tv_mode);
		lytResults = (RelativeLayout) findViewById(R.id.pnl_result);
		lvResults = (ListView) findViewById(R.id.lv_results);
		menuList = new ArrayList<String>();
		menuList.add("手动查询");
		menuList.add("自动查询");
		tvMode.setText(menuList.get(defaultIndex));
		// The mode selector is reachable only when the server settings enable auto query.
		findViewById(R.id.pnl_refresh).setVisibility(
				getApp().getSVRSettings().isZwdAutoQuery() ? View.VISIBLE
						: View.GONE);
		handler.sendEmptyMessage(MSG_GET_ZWD);
	}

	/**
	 * Set when a load starts; while it is true, getZWD refuses a second load and shows a toast
	 * instead.
	 */
	boolean zwdLoading = false;

	private void getZWD(final String train) {
		if (zwdLoading == false) {
			// Only codes that Common.isRegularTrain accepts are queried; others go straight to a
			// failure toast.
			if (Common.isRegularTrain(train, true))// 完整的车次
			{
				handler.sendEmptyMessage(MSG_Open_Progress);// 开始进度条
				zwdLoading = true;// 开始加载
				// The query runs off the UI thread; the results reach the views only through
				// handler messages.
				new Thread() {
					public void run() {
						final String t = train;
						IOnQueryEvent listener = new IOnQueryEvent() {
							@Override
							public void onCompleted(
									ArrayList<TrainInfo> trainInfos,
									ArrayList<ArrayList<CCItem>> pResultsData) {
								boolean success = true;
								ArrayList<NoticeBlock> noticeBlock = null;
								// Clears the previous results first, so a failed lookup leaves no
								// stale adapter behind.
								pResultsZWDInfo = null;
								zwdAdapter = null;
								int index = 0;
								ArrayList<CCItem> rslts;
								if (trainInfos.size() >= 1) {
									// Chooses the train whose CC equals the requested code,
									// falling back to index 0 if none matches.
									for (int i = 0; i < trainInfos.size(); i++) {
										if (trainInfos.get(i).CC.equals(t))
										{
											index = i;
											break;
										}
									}
									setTrainInfo(trainInfos.get(index));// 完整车次
									rslts = pResultsData.get(index);
									// 取出对应车次的公告
									int irecno = getTrainInfo().noticeStart;
									int erecno = getTrainInfo().noticeEnd;
									// A noticeStart of 99999 skips the notice lookup, leaving
									// noticeBlock null and the stops unchanged.
									if (irecno != 99999) {
										ArrayList<NoticeBlock> noticeBlocks = Common
												.getNotice(getContext(), irecno,
														erecno);
										noticeBlock = noticeBlocks;

									}
									pResultsZWDInfo = updateStationInfos(
											noticeBlock,
											rslts,
											Integer.parseInt(getRq()));
									setList(convertZWDAdapterData(
											pResultsZWDInfo,
											Integer.parseInt(getRq()),
											getTrainInfo().hcStart,
											getTrainInfo().hcEnd));
									zwdAdapter = new ZWDAdapter(
											ZWDActivity.this,
											getList(),
											true,
											getLocalSettings().getFontSize());
									zwdAdapter.setMode(defaultIndex);
									zwdAdapter
									.setFontSize(getLocalSettings()
											.getFontSize());
									zwdAdapter.setOnQueryClickListener(mOnQueryClickListener);
									handler.sendMessage(Common.nMessage(
											MSG_GET_ZWD_OK, "zwd", "true"));
								} else
									success = false;
								if (!success) {
									handler.sendMessage(Common.nMessage(
											MSG_GET_ZWD_FAIL, "msg", t
													+ " 不是一个有效的车次!"));
								}
								// Posted on both the success and failure paths, so the wait dialog
								// always closes.
								handler.sendEmptyMessage(MSG_Close_Progress);
							}

						};
						new CCCXFactory(train, 0, ZWDActivity.this, listener);
					}
				}.start();
			}// 非完整的车次
			else {
				handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg",
						train + " 不是一个完整的车次!"));
			}
		} else// 该车次正在加载数据
		{
			handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", "正在获取"
					+ train + "正晚点信息"));
		}
	}

	public String getCC() {
		return CC;
	}

	public void setCC(String trainCode) {
		this.CC = trainCode;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
								long id) {
			// The chosen mode is saved to local settings at once, so it survives the next visit.
			defaultIndex = index;
			getLocalSettings().setZWDMode(defaultIndex);
			getLocalSettings().saveAll(getContext());
			tvMode.setText(menuList.get(defaultIndex));
			if (zwdAdapter != null) {
				zwdAdapter.setMode(defaultIndex);
				// Switching to auto clears every row's info and restarts the sweep from the first
				// station.
				if (defaultIndex == 1) {
					for (int i = 0; i < getList().size(); i++) {
						getList().get(i).setZwdInfo(null);
					}
					zwdAdapter.setCurrentIndex(0);
					zwdAdapter.notifyDataSetInvalidated();
					handler.sendEmptyMessage(MSG_SET_CHSTATIONS);

				} else
				{
					// Switching to manual cancels the request unless it is already at the last
					// station, then clears the highlighted row, or every row when none is
					// highlighted.
					if (mZWDRequest.getIndex() < (mZWDRequest.getStations().length - 1))
						mZWDRequest.cancel();
					index = zwdAdapter.getCurrentIndex();
					if (index >= 0 && index < pResultsZWDInfo.size())
					{
						getList().get(index).setZwdInfo(null);
						zwdAdapter.setCurrentIndex(-1);
						zwdAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < getList().size(); i++) {
							getList().get(i).setZwdInfo(null);
						}
						zwdAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	public void queryZWDInfoByIndex(int index)// 查询该站
	{
		// Clears and highlights the row. A worker thread spins until mZWDRequest stops being busy
		// and then posts MSG_SINGLE_QUERY, so the UI thread is never blocked.
		getList().get(index).setZwdInfo(null);
		zwdAdapter.setCurrentIndex(index);
		zwdAdapter.notifyDataSetChanged();
		tmpStation = pResultsZWDInfo.get(index).ZM;
		// 等待上一次查询结束；在新线程中等待，以免UI线程卡死。
		new Thread() {
			public void run() {
				while (mZWDRequest.isBusying()) {
				}
				handler.sendEmptyMessage(MSG_SINGLE_QUERY);
			}
		}.start();
	}

	/**
	 * Applies the train's notices to its stops. Each stop is keyed by its Short Ext2, and a notice
	 * is matched by getZmhz. It counts only if queryDate lies between getKsrq and getJsrq
	 * inclusive.
	 */
	public ArrayList<CCItem> updateStationInfos(
			ArrayList<NoticeBlock> noticeBlock, ArrayList<CCItem> irslts,
			int queryDate) {
		if (noticeBlock != null) {
			HashMap<Short, CCItem> nfs = new HashMap<Short, CCItem>();
			int size = irslts.size();
			for (int i = 0; i < size; i++) {
				CCItem ccItem = irslts.get(i);
				// Ext2 must hold a Short, or the cast throws. When two stops share a key, the
				// later one wins.
				nfs.put((Short) ccItem.Ext2, ccItem);
			}
			for (int i = 0; i < noticeBlock.size(); i++) {
				NoticeBlock noticeItem = noticeBlock.get(i);
				CCItem ccItem = nfs.get(noticeItem.getZmhz());// 在站名数组中定位该站
				if (ccItem != null) {
					if (queryDate >= noticeItem.getKsrq()
							&& queryDate <= noticeItem.getJsrq())// 日期在该公告的有效期内
					{
						byte cmd = noticeItem.getCommand();
						// Once a command-50 notice sets findQ, no later notice changes that stop.
						// A command-50 notice is also skipped after findR is set.
						if (!ccItem.findQ) {
							if (cmd != 50 || !ccItem.findR) {
								// Only the first command-52 notice changes times. Stop 0 takes Kd
								// for both times, the last stop takes Dd for both, and the others
								// take Dd and Kd.
								if (!(cmd != 52 || ccItem.findP)) {// 筛选P
									if (ccItem.number == 0) {
										ccItem.DD = noticeItem.getKd();
										ccItem.KD = noticeItem.getKd();
									} else if (ccItem.number == (size - 1)) {
										ccItem.DD = noticeItem.getDd();
										ccItem.KD = noticeItem.getDd();
									} else {
										ccItem.DD = noticeItem.getDd();
										ccItem.KD = noticeItem.getKd();
									}
								}
								if (cmd == 52)
									ccItem.findP = true;
								else if (cmd == 50)
									ccItem.findQ = true;
								else if (cmd == 51)
									ccItem.findR = true;
								// Writes the stop back at its number field, which must equal its
								// position in irslts.
								irslts.set((int) ccItem.number, ccItem);
							}
						}
					}
				}
			}
		}
		return irslts;
	}

	public String getRq() {
		return rq;
	}

	public void setRq(String queryDate) {
		this.rq = queryDate;
	}

	public TrainInfo getTrainInfo() {
		// Returns an empty TrainInfo rather than null before any train is chosen.
		if (trainInfo == null)
			trainInfo = new TrainInfo();
		return trainInfo;
	}

	public void setTrainInfo(TrainInfo trainInfo) {
		this.trainInfo = trainInfo;
	}

	public ArrayList<ZWDAdapterInfo> getList() {
		if (list == null)
			list = new ArrayList<ZWDAdapterInfo>();
		return list;
	}

	public void setList(ArrayList<ZWDAdapterInfo> list) {
		this.list = list;
	}

	// 转换为列表数据
	public ArrayList<ZWDAdapterInfo> convertZWDAdapterData(
			ArrayList<CCItem> results, int queryDate, int hcStart, int hcEnd) {
		ArrayList<ZWDAdapterInfo> items = new ArrayList<ZWDAdapterInfo>();
		// Builds one adapter row per stop, in order, keeping indexes aligned with pResultsZWDInfo.
		for (int i = 0; i < results.size(); i++) {
			final CCItem r = results.get(i);
			ZWDAdapterInfo item = new ZWDAdapterInfo();
			item.setZm(r.ZM);
			item.setDd(Common.toTime(r.DD));
			item.setKd(Common.toTime(r.KD));
			item.setDay(r.TS);
			item.setHcInfo(getHcInfo(r.cctkWz, queryDate, hcStart, hcEnd));
			items.add(item);
		}
		return items;
	}

	/**
	 * Returns "—" when the data centre yields empty text or throws, so rows never show a blank.
	 */
	public String getHcInfo(int ccwz, int zmwz, int queryDate, int hcStart,
							int hcEnd)  {
		String hcinfo = "—";
		try {
			hcinfo = getApp().getDataCenter().getHCInfo(ccwz,zmwz, queryDate,
					hcStart, hcEnd);
			if (TextUtils.isEmpty(hcinfo))
				hcinfo = "—";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hcinfo.trim();
	}

	public String getHcInfo(int cctk_wz, int queryDate, int hcStart, int hcEnd) {
		CCTKBlock cctkb;
		// Resolves the CCTK entry at cctk_wz into its ccwz and zmwz positions before the lookup.
		cctkb = new CCTKBlock(getDataCenter().getCCTK()
				.get(cctk_wz));
		return getHcInfo(cctkb.getCcwz(),cctkb.getZmwz(), queryDate, hcStart, hcEnd);
	}

	/**
	 * Needs pResultsZWDInfo to be loaded before the first call, since the cache is built from it.
	 */
	public String[] getZwdStations() {
		if (zwdStations == null) {
			int size = pResultsZWDInfo.size();
			zwdStations = new String[size];
			for (int i = 0; i < size; i++) {
				zwdStations[i] = pResultsZWDInfo.get(i).ZM;
			}
		}
		return zwdStations;
	}

	public void setZwdStations(String[] zwdStations) {
		this.zwdStations = zwdStations;
	}

	private View.OnClickListener mOnQueryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each row's query button carries its row index as an Integer tag.
			int index = (Integer) v.getTag();
			queryZWDInfoByIndex(index);

		}
	};
}
