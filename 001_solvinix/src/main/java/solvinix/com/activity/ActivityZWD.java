/*
 * Shows live delay information for one train on a date (intent extras "cc" and "rq", defaulting to
 * today as yyyyMMdd). A background timetable lookup builds the stop list, applies any notices
 * valid on that date, and converts it into adapter rows whose positions match the station-name
 * array. A ZWDRequest created after the list is shown then queries stations, either one tapped row
 * at a time (mode 0) or all stations in order (mode 1), and its callbacks write results back into
 * the rows. Every UI change, including dialogs, toasts and starting queries, is routed through the
 * single Handler by message code.
 */
package solvinix.com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solvinix.com.R;
import solvinix.com.adapter.ZWDAdapter;
import solvinix.com.inter.IOn12306GetZWDInfo;
import solvinix.com.inter.IOnQueryEvent;
import solvinix.com.log.LogPrint;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.ZWDAdapterInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.ZWDRequest;
import solvinix.com.utils.h12306.core.CCCXFactory;

public class ActivityZWD extends BaseActivity implements OnClickListener {

	/**
	 * Request code for the verification-code screen; onActivityResult matches it to resume the
	 * pending ZWDRequest.
	 */
	final int RCode_GET_VERFIY_CODE = 7;

	final int MSG_Open_Progress = 0x1001;
	final int MSG_Close_Progress = 0x1002;
	final int MSG_DisplayMessage = 0x1003;
	final int MSG_DIALOG_CANCEL = 0x127;

	final int MSG_GET_ZWD = 0x135;
	final int MSG_GET_ZWD_OK = 0x136;
	final int MSG_GET_ZWD_FAIL = 0x137;
	final int MSG_SET_CHSTATIONS = 0x150;
	final int MSG_SINGLE_QUERY = 0x151;

	/**
	 * Train number from the intent, used for the title, the timetable lookup and the ZWDRequest.
	 */
	String CC;
	/**
	 * Cached station names in stop order; an index into this array is also an index into the
	 * adapter rows.
	 */
	String[] zwdStations = null;

	Dialog dlgWaitting = null;

	AlertDialog dlgMessage = null;
	RelativeLayout lytResults = null;
	TextView tvMode;
	ListView lvResults;
	View vfooterFill;

	private ArrayList<CCItem> pResultsZWDInfo = null;

	List<String> menuList;
	TrainInfo trainInfo;
	ArrayList<ZWDAdapterInfo> list;
	ZWDAdapter zwdAdapter = null;
	String rq;
	ZWDRequest mZWDRequest = null;
	/**
	 * Selected query mode: 0 for manual and 1 for automatic, matching the order of menuList.
	 */
	int defaultIndex = 0;

	/**
	 * Set when a timetable lookup starts and cleared only when the last station's delay info
	 * arrives, so getZWD refuses to start a second load in between.
	 */
	boolean zwdLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zwd);

		// Both extras may be absent; a missing "rq" is replaced below, while a missing "cc" stays
		// null.
		setCC(getIntent().getStringExtra("cc"));
		setRq(getIntent().getStringExtra("rq"));

		if (getRq() == null) {
			setRq(Common.getCurrentDateTime(System.currentTimeMillis(), "yyyyMMdd"));
		}

		iniView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled verification screen leaves the request paused, because only RESULT_OK for
		// code 7 resumes it with the "yzm" answer.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RCode_GET_VERFIY_CODE:
					if (mZWDRequest != null) {
						mZWDRequest.resumeWithVerfiyCode(data.getStringExtra("yzm"));
					}
					break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pnl_refresh:
				Common.showListSelector(this, menuList, defaultIndex, mOnItemClickListener);
				break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any running station queries so their callbacks no longer touch this activity's
		// views.
		if (mZWDRequest != null) {
			mZWDRequest.cancel();
		}
	}

	public void onBackClick(View view) {
		this.finish();
	}

	/**
	 * Applies a mode picked from the selector: the choice is saved to local settings, and the rows
	 * are reset to suit the new mode.
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			defaultIndex = arg2;
			getLocalSettings().setZWDMode(defaultIndex);
			getLocalSettings().saveAll(getContext());
			tvMode.setText(menuList.get(defaultIndex));
			if (zwdAdapter != null) {
				zwdAdapter.setMode(defaultIndex);
				// Switching to automatic clears every row's info, highlights the first row and
				// starts a query over all stations.
				if (defaultIndex == 1) {
					for (int i = 0; i < getList().size(); i++) {
						getList().get(i).setZwdInfo(null);
					}
					zwdAdapter.setCurrentIndex(0);
					zwdAdapter.notifyDataSetInvalidated();
					handler.sendEmptyMessage(MSG_SET_CHSTATIONS);
				} else {
					// Switching to manual cancels the running request unless it has already
					// reached the last station, then clears only the highlighted row, or every row
					// when no valid row is highlighted.
					if (mZWDRequest.getIndex() < mZWDRequest.getStations().length - 1) {
						mZWDRequest.cancel();
					}
					int index = zwdAdapter.getCurrentIndex();
					if (index >= 0 && index < pResultsZWDInfo.size()) {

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

	/**
	 * Pads the footer so the last visible row is not cut off. For example, with a 1000 px list, a
	 * 40 px footer and 100 px rows, the excess is 960 % 100 = 60; because 100 - 60 = 40 exceeds
	 * 15, the filler is set to 60 px. This only happens when the rows overflow the list.
	 */
	public void yhListView(ListView lv, BaseAdapter ba, View footerView) {
		int lvHeight = lv.getHeight();
		int itemHeight = getListViewItemHeight(lv, ba);
		int excess = (lvHeight - footerView.getHeight()) % itemHeight;
		if (lv.getCount() * itemHeight > lvHeight) {
			if (itemHeight - excess > 15) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				lp.height = excess;
				vfooterFill.findViewById(R.id.tv_filler).setLayoutParams(lp);
			}
		}
	}

	/**
	 * Measures a freshly built first row with unspecified size specs (0, 0), giving its natural
	 * height; returns -1 if the adapter supplies no view.
	 */
	public int getListViewItemHeight(ListView lv, BaseAdapter ba) {
		View listItem = ba.getView(0, null, lv);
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
		// The mode selector is shown only when the server settings enable automatic queries.
		findViewById(R.id.pnl_refresh).setVisibility(getApp().getSVRSettings().isZwdAutoQuery() ? View.VISIBLE : View.GONE);
		handler.sendEmptyMessage(MSG_GET_ZWD);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SINGLE_QUERY:
					// Queries just the station stored by the most recent queryZWDInfoByIndex call.
					mZWDRequest.doQuery(new String[]{tmpStation});
					break;
				case MSG_SET_CHSTATIONS:
					mZWDRequest.doQuery(getZwdStations());
					break;
				case MSG_DIALOG_CANCEL:
					if (dlgMessage != null) {
						dlgMessage.cancel();
					}

					break;

				case MSG_GET_ZWD:
					if (Common.isNetworkConnected(ActivityZWD.this)) {
						getZWD(getCC());
					} else {
						handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", Common.getAppStringById(ActivityZWD.this, R.string.caution_no_network)));
					}
					break;
				case MSG_GET_ZWD_OK:
					// Forces a visible divider and adds the filler footer only once, so repeated
					// successful loads do not stack footers.
					if (lvResults.getDividerHeight() < 1) {
						lvResults.setDividerHeight(1);
					}

					if (lvResults.getFooterViewsCount() <= 0) {
						vfooterFill = View.inflate(ActivityZWD.this, R.layout.footer_fill_cc, null);

						lvResults.addFooterView(vfooterFill, null, false);
					}
					lvResults.setAdapter(zwdAdapter);
					lvResults.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							queryZWDInfoByIndex(position);
						}
					});
					if (Build.VERSION.SDK_INT >= 21) {
						yhListView(lvResults, zwdAdapter, vfooterFill);
					}
					// getZWD's success message carries "zwd" rather than "onlyresult", so that
					// path always creates a new ZWDRequest configured from the server's mode and
					// query delay.
					if (msg.getData().getString("onlyresult") == null) {
						mZWDRequest = new ZWDRequest(getCC(), mIOn12306GetZWDInfo, getApp().getSVRSettings().getZwdMode() == 0,getContext());
						mZWDRequest.setApp(getApp());
						mZWDRequest.setQueryDelay(getApp().getSVRSettings().getZwdQueryDelay());
					}
					break;

				case MSG_GET_ZWD_FAIL:
					// Failures reuse the toast path with the same bundle, so the failure's "msg"
					// text becomes the toast.
					handler.sendMessage(Common.nMessage(MSG_DisplayMessage, msg.getData()));

					break;

				case MSG_Open_Progress:

					// Any dialog still showing is cancelled before a new one is created, so at
					// most one waiting dialog is kept.
					if (dlgWaitting != null && dlgWaitting.isShowing()) {
						dlgWaitting.cancel();
					}

					dlgWaitting = new Dialog(ActivityZWD.this, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);

					String strMessage = msg.getData().getString("msg");
					if (strMessage != null) {
						((TextView) dlgWaitting.findViewById(R.id.message)).setText(strMessage);
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
					} else {
						((TextView) dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
					}

					dlgWaitting.show();

					break;

				case MSG_Close_Progress:
					if (dlgWaitting != null) {
						dlgWaitting.cancel();
					}
					break;

				case MSG_DisplayMessage:

					String toastStr = msg.getData().getString("msg");

					Toast toast = Toast.makeText(ActivityZWD.this, toastStr, Toast.LENGTH_SHORT);

					toast.show();
					break;
			}
		}
	};

	/**
	 * Callbacks from ZWDRequest. Each maps the reported station name to a row through
	 * getZwdStations, and ignores names that are not found.
	 */
	IOn12306GetZWDInfo mIOn12306GetZWDInfo = new IOn12306GetZWDInfo() {

		@Override
		public void onRequestVerfiyImageFinish(Bitmap bitmap) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("img", bitmap);
			// Opens the verification screen with the image; the typed code returns through
			// onActivityResult.
			Common.startActivityForResult(ActivityZWD.this, ActivityVerfiyCode.class, bundle, RCode_GET_VERFIY_CODE);
		}

		@Override
		public void onRequestZWDInfoFinish(String cc, String station, String zwdInfo) {
			LogPrint.v("fuck", "正晚点信息：" + zwdInfo);
			int idx = Common.getIdxInArray(station, getZwdStations());
			if (idx >= 0) {
				// The trimmed text is stored on the matching row, and the highlight is cleared
				// because that station is done.
				getList().get(idx).setZwdInfo(zwdInfo.trim());
				zwdAdapter.setCurrentIndex(-1);

				zwdAdapter.notifyDataSetChanged();
				if (idx == getZwdStations().length - 1) {
					zwdLoading = false;
				}
			}
		}

		@Override
		public void onRequestException(Exception exception) {
		}

		@Override
		public void onNeedCHstationsArraysTraditionalMode() {
			// Restarts a full pass only when automatic queries are allowed by the server and
			// chosen by the user.
			if (getApp().getSVRSettings().isZwdAutoQuery() && defaultIndex == 1) {
				zwdAdapter.setCurrentIndex(0);
				zwdAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(MSG_SET_CHSTATIONS);

			}

		}

		@Override
		public void onRequestStart(String station) {
			int idx = Common.getIdxInArray(station, getZwdStations());

			if (idx >= 0) {

				// Manual mode highlights the station that is being queried now.
				if (defaultIndex == 0) {
					zwdAdapter.setCurrentIndex(idx);
				} else {
					// in auto mode the highlight moves on to the next station
					if (++idx < pResultsZWDInfo.size()) {
						// When the reported station is the last one, idx equals the size, so no
						// item is changed but the highlight index points past the last row.
						pResultsZWDInfo.get(idx).Ext2 = null;
					}
					zwdAdapter.setCurrentIndex(idx);
				}
			}

		}
	};

	String tmpStation;
	/**
	 * Per-row query button; the row's position is read from the view tag, which the adapter is
	 * expected to set as an Integer.
	 */
	private OnClickListener mOnQueryClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int index = (Integer) arg0.getTag();
			queryZWDInfoByIndex(index);
		}

	};

	/**
	 * Loads the stop list for a complete train number on a worker thread and reports through the
	 * handler. Non-regular numbers and calls made while a load is in progress only produce a
	 * failure toast.
	 */
	private void getZWD(final String train) {
		if (!zwdLoading) {
			if (Common.isRegularTrain(train, true)) {
				handler.sendEmptyMessage(MSG_Open_Progress);
				zwdLoading = true;
				new Thread() {
					@Override
					public void run() {
						new CCCXFactory(train, 0, ActivityZWD.this, new IOnQueryEvent() {
							@Override
							public void onCompleted(ArrayList<TrainInfo> cclist, ArrayList<ArrayList<CCItem>> details) {
								// Clears the previous results first, so an empty lookup leaves no
								// stale adapter behind.
								pResultsZWDInfo = null;
								zwdAdapter = null;
								int infoIdx = 0;
								if (cclist.size() >= 1) {
									for (int i = 0; i < cclist.size(); i++) {
										TrainInfo sInfo = cclist.get(i);
										// Chooses the first returned train whose number equals the
										// requested one, or the first train when none matches.
										if (
												sInfo.CC.equals(train)
										) {
											infoIdx = i;
											break;
										}
									}
									setTrainInfo(cclist.get(infoIdx));
									ArrayList<CCItem> vTmp = details.get(infoIdx);
									int noticeStart = getTrainInfo().noticeStart;
									int noticeEnd = getTrainInfo().noticeEnd;
									ArrayList<NoticeBlock> notices = null;
									// Notices are loaded only when noticeStart differs from 99999;
									// otherwise updateStationInfos gets null and returns the stops
									// unchanged.
									if (noticeStart != 99999) {

										notices = Common.getNotice(getContext(), noticeStart, noticeEnd);
									}

									pResultsZWDInfo = updateStationInfos(
											notices,
											vTmp,
											Integer.parseInt(getRq())
									);
									setList(convertZWDAdapterData(
											pResultsZWDInfo,
											Integer.parseInt(getRq()),
											getTrainInfo().hcStart,
											getTrainInfo().hcEnd
									));
									zwdAdapter = new ZWDAdapter(ActivityZWD.this, getList(), true, getLocalSettings().getFontSize());
									zwdAdapter.setMode(defaultIndex);
									zwdAdapter.setFontSize(getLocalSettings().getFontSize());
									zwdAdapter.setOnQueryClickListener(mOnQueryClickListener);
									// The adapter is built here but attached to the list on the
									// main thread by the MSG_GET_ZWD_OK case.
									handler.sendMessage(Common.nMessage(MSG_GET_ZWD_OK, "zwd", "true"));
								} else {
									handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", train + " 不是一个有效的车次!"));
								}

								handler.sendEmptyMessage(MSG_Close_Progress);
							}
						});
					}
				}.start();
			} else {
				handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", train + " 不是一个完整的车次!"));
			}
		} else {
			handler.sendMessage(Common.nMessage(MSG_GET_ZWD_FAIL, "msg", "正在获取" + train + "正晚点信息"));
		}
	}

	public String getCC() {
		return CC;
	}

	public void setCC(String cC) {
		CC = cC;
	}

	/**
	 * Clears the tapped row, highlights it and records its station name, then waits on a new
	 * thread until the current request is no longer busy before posting the single-station query
	 * to the handler.
	 */
	public void queryZWDInfoByIndex(int index) {
		getList().get(index).setZwdInfo(null);
		zwdAdapter.setCurrentIndex(index);
		zwdAdapter.notifyDataSetChanged();
		tmpStation = pResultsZWDInfo.get(index).ZM;
		new Thread() {
			@Override
			public void run() {
				// wait until the running request has finished
				while (mZWDRequest.isBusying()) {
				}
				handler.sendEmptyMessage(MSG_SINGLE_QUERY);
			}
		}.start();
	}

	// applies the notices that are valid on rq to the matching stops
	public ArrayList<CCItem> updateStationInfos(ArrayList<NoticeBlock> pNoticeInfos,
												ArrayList<CCItem> mCCItems, int rq) {

		if (pNoticeInfos != null) {
			// Stops are keyed by the Short held in Ext2, so a later stop with the same key
			// replaces an earlier one in the map.
			HashMap<Short, CCItem> mHashMap = new HashMap<Short, CCItem>();

			int aSize = mCCItems.size();
			for (int k = 0; k < aSize; k++) {
				CCItem mCCItem = mCCItems.get(k);
				mHashMap.put((Short) mCCItem.Ext2, mCCItem);
			}

			for (int k = 0; k < pNoticeInfos.size(); k++) {

				NoticeBlock mNoticeBlock = pNoticeInfos.get(k);
				short zmwz = mNoticeBlock.getZmhz();

				CCItem mCCItem = mHashMap.get(zmwz);
				// A notice is applied only if its station key matches a stop and rq lies within
				// its start and end dates, both inclusive.
				if (mCCItem != null && rq >= mNoticeBlock.getKsrq() && rq <= mNoticeBlock.getJsrq()) {

					int cmd = mNoticeBlock.getCommand();
					// A stop already marked by command 50 takes no further notices, and a stop
					// marked by command 51 ignores later command 50 notices.
					if (mCCItem.findQ
							|| (mCCItem.findR && cmd == 50)) {
						continue;
					}

					// command 52 replaces the arrival and departure times
					if (cmd == 52 && mCCItem.findP != true) {
						// The first stop (number 0) takes the notice departure for both times, and
						// the last stop (number aSize - 1) takes the notice arrival for both
						// times.
						if (mCCItem.number == 0) {
							mCCItem.DD = mNoticeBlock.getKd();// 更改发到 开点
							mCCItem.KD = mNoticeBlock.getKd();
						} else if (mCCItem.number == aSize - 1) {
							mCCItem.DD = mNoticeBlock.getDd();
							mCCItem.KD = mNoticeBlock.getDd();
						} else {
							mCCItem.DD = mNoticeBlock.getDd();// 改 到点
							mCCItem.KD = mNoticeBlock.getKd();
						}

					}
					// These flags record which commands have touched a stop, so that later notices
					// on the same stop are filtered by the checks above.
					if (cmd == 52) {
						mCCItem.findP = true;
					} else if (cmd == 50) {
						mCCItem.findQ = true;
					} else if (cmd == 51) {
						mCCItem.findR = true;
					}

					// Writes back at mCCItem.number, which assumes each stop's number equals its
					// position in the list.
					mCCItems.set(mCCItem.number, mCCItem);
				}
			}
		}
		return mCCItems;
	}

	public String getRq() {
		return rq;
	}

	public void setRq(String rq) {
		this.rq = rq;
	}

	public TrainInfo getTrainInfo() {
		if (trainInfo == null) {
			trainInfo = new TrainInfo();
		}
		return trainInfo;
	}

	public void setTrainInfo(TrainInfo trainInfo) {
		this.trainInfo = trainInfo;
	}

	public ArrayList<ZWDAdapterInfo> getList() {
		if (list == null) {
			list = new ArrayList<ZWDAdapterInfo>();
		}
		return list;
	}

	public void setList(ArrayList<ZWDAdapterInfo> list) {
		this.list = list;
	}

	/**
	 * Builds one row per stop in the same order, so row i describes stop i; the arrival and
	 * departure times are formatted with Common.toTime.
	 */
	public ArrayList<ZWDAdapterInfo> convertZWDAdapterData(ArrayList<CCItem> info, int rq, int hcStart, int hcEnd) {
		ArrayList<ZWDAdapterInfo> list = new ArrayList<ZWDAdapterInfo>();
		for (int i = 0; i < info.size(); i++) {
			CCItem item = info.get(i);
			ZWDAdapterInfo adapterInfo = new ZWDAdapterInfo();
			adapterInfo.setZm(item.ZM);
			adapterInfo.setDd(Common.toTime(item.DD));
			adapterInfo.setKd(Common.toTime(item.KD));
			adapterInfo.setDay(item.TS);
			adapterInfo.setHcInfo(getHcInfo(item.cctkWz, rq, hcStart, hcEnd));
			list.add(adapterInfo);
		}
		return list;

	}

	/**
	 * Returns "—" when the lookup yields an empty result or throws, and otherwise the trimmed
	 * text.
	 */
	public String getHcInfo(int ccwz, int zmwz, int rq, int hcStart, int hcEnd) {
		String hcInfo = "—";
		try {
			hcInfo = getApp().getDataCenter().getHCInfo(ccwz, zmwz, rq, hcStart, hcEnd);
			if (TextUtils.isEmpty(hcInfo)) {
				hcInfo = "—";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hcInfo.trim();
	}

	public String getHcInfo(int cctkWz, int rq, int hcStart, int hcEnd) {
		// Decodes the byte block stored at cctkWz to get the two positions that the five-argument
		// lookup needs.
		CCTKBlock cctk = new CCTKBlock((byte[]) getDataCenter().getCCTK().get(cctkWz));
		return getHcInfo(cctk.getCcwz(), cctk.getZmwz(), rq, hcStart, hcEnd);
	}

	public String[] getZwdStations() {
		// Built once from pResultsZWDInfo and then reused, even if the stop list is later
		// replaced; setZwdStations can overwrite the cache.
		if (zwdStations == null) {
			int aSize = pResultsZWDInfo.size();
			zwdStations = new String[aSize];
			for (int i = 0; i < aSize; i++) {
				zwdStations[i] = pResultsZWDInfo.get(i).ZM;
			}
		}
		return zwdStations;
	}

	public void setZwdStations(String[] zwdStations) {
		this.zwdStations = zwdStations;
	}
}
