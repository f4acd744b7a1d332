/*
 * Runs a train query between two stations and reports the result through an onZZCXListener. Each
 * constructor stores its inputs and posts a start message to a Handler bound to the calling
 * thread's Looper. That message calls myZZCX, which queries CoreZZCX, narrows the list by date,
 * time window, notices and filters, and posts a success or failure message back. pResults holds
 * the list between myZZCX and the success branch, which passes on the whole list or only one train
 * code. The static helpers updateTrainInfos, trainStateToday, confirmFindQ and takeTimes rewrite a
 * TrainInfo from notice blocks and derive its run state for the queried date.
 */
package solvinix.com.utils.h12306.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import solvinix.com.SmApplication;
import solvinix.com.inter.onZZCXListener;
import solvinix.com.logger.LogPrinter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.OverflowTrainSettings;
import solvinix.com.pojo.StationTimes;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.SortTrainOrder;
import solvinix.com.utils.TimeFilter;

/**
 * 查询中心
 */
public class ZZCXCenter {
	/**
	 * Created on first use by getZZCXCore from the context, unless setZZCXCore supplies one first.
	 */
	CoreZZCX coreZZCX;
	Context context;
	/**
	 * Message codes the handler dispatches on: start query, success and failure.
	 */
	final int MSG_ZZCX = 0x701;
	final int MSG_ZZCX_OK = 0x702;
	final int MSG_ZZCX_FAIL = 0x703;
	onZZCXListener mOnZZCXListener;
	/** 运行状态加权 **/
	final int[] mRunWeight = new int[] { 2, 3, 1 };
	SmApplication app;
	/**
	 * Set and filtered by myZZCX and read by the success branch of the handler, which may cut it
	 * down to a single train.
	 */
	ArrayList<TrainInfo> pResults;

	/**
	 * Leaves train null, so the success branch reports the full filtered list; the query runs only
	 * when the Looper delivers the posted message, after this returns.
	 */
	public ZZCXCenter(SmApplication app, Context context, String fz, String dz, FilterCondition filter, onZZCXListener listener) {
		setApp(app);
		setContext(context);
		setFz(fz);
		setDz(dz);
		setFilter(filter);
		setOnZZCXListener(listener);
		// handler is a field initializer, so it already exists when the constructor body runs,
		// even though it is declared further down.
		Handler hh = this.handler;
		hh.sendMessage(Common.nMessage(MSG_ZZCX, new String[] { "fz", "dz" }, new String[] {
				getFz(), getDz() }));
	}

	String fz;
	String dz;
	FilterCondition filter;

	String train;

	/**
	 * Queries one named train and does not set app. The filter spans TIME_0 to TIME_24, so
	 * filterDateTime applies no time window, and trainCode later picks one result.
	 */
	public ZZCXCenter(Context context, String fromCode, String toCode, String date, String trainCode,
			onZZCXListener listener) {
		setContext(context);
		setFz(fromCode);
		setDz(toCode);
		setTrain(trainCode);
		FilterCondition f = new FilterCondition();
		f.setDATE(date);
		f.setTimeFrom(TimeFilter.TIME_0);
		f.setTimeTo(TimeFilter.TIME_24);
		setFilter(f);
		setOnZZCXListener(listener);
		Handler hh = this.handler;
		hh.sendMessage(Common.nMessage(MSG_ZZCX, new String[] { "fz", "dz" }, new String[] {
				getFz(), getDz() }));
	}

	/**
	 * Bound to the Looper of the thread that constructs this object, so that thread needs one; the
	 * query and both result messages all run on it in posting order.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ZZCX:
				// 开始查询
				String fz = msg.getData().getString("fz");
				String dz = msg.getData().getString("dz");
				myZZCX(fz, dz, getFilter());
				break;
			case MSG_ZZCX_OK:
				// 查询成功
				if (getTrain() == null) {
					getOnZZCXListener().onZZCXFinish(pResults);
				} else {
					TrainInfo train = getTrain(pResults, getTrain());
					if (train != null) {
						pResults.clear();
						pResults.add(train);
						getOnZZCXListener().onZZCXFinish(pResults);
					} else {
						getOnZZCXListener().onZZCXFinish(null);
					}
				}
				break;
			case MSG_ZZCX_FAIL:
				// The error code from CoreZZCX reaches the listener as its decimal string.
				int errCode = msg.getData().getInt("error");
				getOnZZCXListener().onError(String.valueOf(errCode));
				break;

			default:
			}
		}
	};

	/**
	 * 返回指定的车次
	 * 
	 * @param trains
	 * @param trainname
	 * @return
	 */
	private TrainInfo getTrain(ArrayList<TrainInfo> trains, String trainname) {
		// Returns the first train whose CC, after Common.removeLastZM, equals trainname exactly,
		// or null when none does.
		for (int i = 0; i < trains.size(); i++) {
			if (Common.removeLastZM(trains.get(i).CC).equals(trainname)) {
				return trains.get(i);
			}
		}
		return null;
	}

	/**
	 * 运行查询
	 * 
	 * @param fromStation 出发站名
	 * @param toStation 到达站名
	 * @param queryConditions 条件
	 */
	public void myZZCX(String fromStation, String toStation, FilterCondition queryConditions) {
		// DATE must parse as an int; the same value later serves as the query date for the day
		// arithmetic in filterDateTime.
		pResults = getZZCXCore().query(fromStation, toStation, Integer.parseInt(queryConditions.getDATE()));
		// A null or empty result is reported as a failure with the core's error code, and
		// filtering is skipped.
		if (pResults == null || pResults.size() <= 0) {
			// 查询出错
			handler.sendMessage(Common.nMessage(MSG_ZZCX_FAIL,
					"error", getZZCXCore().getErrCode()));
			return;
		}
		// 过滤查询结果
		pResults = filterTrains(fromStation, toStation, pResults, queryConditions);
		handler.sendMessage(Common.nMessage(MSG_ZZCX_OK));
	}

	/**
	 * 过滤查询车次
	 * 
	 * @param fz 出发站名
	 * @param dz 到达站名
	 * @param items 查询结果
	 * @param fc 查询条件
	 * @return
	 */
	private ArrayList<TrainInfo> filterTrains(String fz, String dz, ArrayList<TrainInfo> items, FilterCondition fc) {
		// 先按照时间过滤
		if (fc.getDATE() != null) {
			// Order matters: filterDateTime writes each kept train's run state into Ex1, and the
			// hide-offline step below reads it.
			items = filterDateTime(items, fz, dz, fc.getDATE(), fc.getTimeFrom(), fc.getTimeTo());
		}
		// 再按照复杂查询加以过滤
		if (fc.getFilterEx() != null) {
			items = FilterResult(fz, dz, items, fc.getFilterEx());
			// Sorting happens only when extended filters exist, using their order key.
			Collections.sort(items, new SortTrainOrder(fc.getFilterEx().getOrderBy()));
		}
		// 只保留运行状态为1的车次
		if (fc.isHideOffline()) {
			for (Iterator<TrainInfo> iterator = items.iterator(); iterator.hasNext();) {
				TrainInfo trainInfo = iterator.next();
				// Drops every train whose state is not 1, so states 0 and 2 are hidden.
				if ((Integer) trainInfo.Ex1 != 1) {
					iterator.remove();
				}
			}
		}
		return items;
	}

	/**
	 * 精确过滤查询结果
	 * 
	 * @param fz 前站
	 * @param dz 到站
	 * @param pRes 车次
	 * @param filter 复杂查询
	 * @return 查询结果
	 */
	@SuppressWarnings("ConstantConditions")
	private ArrayList<TrainInfo> FilterResult(String fz, String dz, ArrayList<TrainInfo> pRes, FilterExtend filter) {
		// type 1 turns off the train-type test; it is chosen when the map is empty or holds the
		// wildcard key "*".
		int type = 0;
		HashMap<String, String> fzType = filter.getFilterTrainTypes();
		if (fzType.containsKey("*") || fzType.isEmpty()) {
			type = 1;
		}
		boolean zhSpecial = false;
		// 处理@的特例: 首字母不在其值中的车次也保留
		String fixJ = fzType.get("@");
		if (fzType.containsKey("@")) {
			zhSpecial = true;
		}
		ArrayList<TrainInfo> result = new ArrayList<TrainInfo>();
		for (int i = 0; i < pRes.size(); i++) {
			TrainInfo trainInfo = pRes.get(i);
			// 过滤车型
			boolean vehcCond = true;
			if (type == 0) {
				// The first character of CC is the type key. With keys {G, @="K"}, a D train is
				// kept because "@" exists and its value lacks D, a K train is dropped and a G
				// train passes directly.
				String vehc = String.valueOf(trainInfo.CC.charAt(0));
				if (!fzType.containsKey(vehc)) {
					// 不在所选车型中时 只有存在特例且特例中不含当前字母才保留
					vehcCond = zhSpecial && fixJ != null && !fixJ.contains(vehc);
				}
			}
			// 过滤始发
			boolean qdCond = true;
			if (filter.isOnlySF()) {
				if (!trainInfo.FZ.equals(trainInfo.SFZ)) {
					qdCond = false;
				}
			}
			// 过滤直达
			boolean zdCond = true;
			if (filter.isOnlyJQ()) {
				if (!trainInfo.FZ.equals(fz) || !trainInfo.DZ.equals(dz)) {
					zdCond = false;
				}
			}

			// 过滤动车/普通车: 只选其一时才过滤
			boolean dcCond = true;
			// Applies only when exactly one of onlyDC and onlyPT is set. onlyDC alone keeps trains
			// whose DJ is one of the three listed grades; both set or both unset leave the test
			// true.
			if (filter.isOnlyDC() != filter.isOnlyPT()) {
				String dj = trainInfo.DJ;
				boolean nDC = dj.equals("动车组") || dj.equals("高速动车") || dj.equals("城际高速");
				dcCond = filter.isOnlyDC() == nDC;
			}

			// A train is kept only if it passes all four tests, and result keeps the input order.
			if (vehcCond && qdCond && zdCond && dcCond)
				result.add(pRes.get(i));
		}
		return result;
	}

	@SuppressWarnings("unused")
	private ArrayList<TrainInfo> FilterResult_old(String fz, String dz, ArrayList<TrainInfo> pRes, boolean[] filter) {
		// boolean[] 只拥有4项
		// 0 显示动车
		// 1 显示普通车
		// 2 显示始发车次
		// 3 显示过路车次
		ArrayList<TrainInfo> result = new ArrayList<TrainInfo>();
		int iLen = pRes.size();
		String strFilter = "", strTrain = "";
		String[] str = new String[4];

		// 字符串代表的过滤字段
		for (int i = 0; i < 4; i++) {
			if (filter[i]) {
				strFilter += (filter[i] ? "1" : "0");
			}
		}

		// 如果字符串为空, 则返回所有车次
		if (strFilter.equals(""))
			return pRes;

		for (int i = 0; i < iLen; i++) {
			TrainInfo info = (TrainInfo) pRes.get(i);
			String dj = info.DJ;
			String pFZ = info.FZ;
			String pDZ = info.DZ;
			String pSFZ = info.SFZ;

			// 判断车次是否为动车
			boolean nDC = dj.equals("动车组") || dj.equals("高速动车") || dj.equals("城际高速");

			// 遍历过滤
			if (filter[0] && filter[1]) { // 都不过滤的情况
				str[0] = "1";
				str[1] = "1";
			} else {
				str[0] = nDC ? "1" : "0";
				str[1] = (!nDC) ? "1" : "0";
			}

			str[2] = (pFZ.equals(pSFZ)) ? "1" : "0";
			str[3] = (pFZ.equals(fz) && pDZ.equals(dz)) ? "1" : "0";

			strTrain = "";
			for (int j = 0; j < 4; j++) {
				if (filter[j])
					strTrain += str[j];
			}

			if (strTrain.equals(strFilter)) {
				result.add(pRes.get(i));
			}
		}
		return result;
	}

	/**
	 * 过滤查询车次 包括始终时间，车次历史
	 * 
	 * @param items
	 * @param fz
	 * @param dz
	 * @param date
	 * @param timeFrom
	 * @param timeTo
	 * @return
	 */
	public ArrayList<TrainInfo> filterDateTime(ArrayList<TrainInfo> items, String fz, String dz, String date,
			int timeFrom, int timeTo) {
		// qrq is the query date as an int, shifted with DateUtils.dayOfTomorrow throughout.
		int qrq = Integer.parseInt(date);
		int nLen = items.size();
		ArrayList<TrainInfo> result = new ArrayList<TrainInfo>();
		HashMap<String, int[]> records = new HashMap<String, int[]>();
		TrainInfo tmpT;
		// 判断是否指定了时间范围
		boolean specTime = (timeFrom != TimeFilter.TIME_0 || timeTo != TimeFilter.TIME_24) ? true
				: false;
		int nFlag = -1;

		OverflowTrainSettings settings = SmApplication.getOverflowTrainSettings();
		int nSpanDate = DateUtils.dayOfTomorrow(qrq, settings.getDays());
		for (int i = 0; i < nLen; i++) {
			TrainInfo train = items.get(i);

			// 查询时 如果指定查询时间范围
			if (specTime) {
				// KD is read as HH:MM at fixed offsets and turned into minutes of the day, e.g.
				// "08:35" gives 515; both bounds are inclusive.
				String strHour = train.KD.substring(0, 2);
				String strMin = train.KD.substring(3, 5);
				int iTime = Integer.parseInt(strHour) * 60 + Integer.parseInt(strMin);
				if (iTime < timeFrom || iTime > timeTo)
					continue;
			}

			ArrayList<NoticeBlock> common = null;
			// A noticeStart equal to 99999 skips notice loading. Otherwise the notice blocks are
			// applied and may change ksrq, times and Ex1.
			if (train.noticeStart != 99999) {
				common = Common.getNotice(getContext(), train.noticeStart, train.noticeEnd);
			}

			if (common != null) {
				// 展开 更新查询结果
				train = updateTrainInfos(common, train, qrq, train.yxts);
			}
			// 是否经过前站 且 后站
			if (train.Ex1 != null) {
				nFlag = (Integer) train.Ex1;
			} else {
				nFlag = 9;
			}
			if (nFlag != -1) {
				// 车次运行当天的情况
				nFlag = trainStateToday(qrq, train.ksrq, train.jsrq, train.kxzq, train.kxgl, train.yxts, train.tkMode, train.noticeBlock);
			}

			// 把车次的顺序传过去，后面回来的车次方便排序使用
			train.ID = Integer.toString(i);
			// States from trainStateToday are -1, 0, 1 or 2; -1 is dropped here, and the rest
			// index mRunWeight {2,3,1}, so state 1 outranks 0, which outranks 2.
			if (nFlag > -1) {
				// 启用并隐藏超期车次时 跳过开行日期超出范围的待开车次
				if (!(nFlag == 2 && settings.isEnable() && settings.isHide() && train.ksrq > nSpanDate)) {
					// Reached unless the train is in state 2, overflow settings are enabled with
					// hiding, and its start date lies beyond qrq plus settings.getDays().
					train.Ex1 = nFlag;
					// Duplicates are merged by CC after removeLastZM. records maps that key to
					// {state, index in result, station weight}, so a better duplicate replaces the
					// earlier one at the same position.
					int cWeight = getWeight(train.FZ, train.DZ, fz, dz);
					String cc = Common.removeLastZM(train.CC);
					int[] tmpRecord = records.get(cc);
					if (tmpRecord == null) {
						result.add(train);
						records.put(cc, new int[] { nFlag, result.size() - 1, cWeight });
					} else {
						// Example: an entry in state 0 (run weight 2) is replaced by a later
						// state-1 duplicate (run weight 3) but not the other way round; the
						// station weight settles equal run weights.
						if (mRunWeight[nFlag] != mRunWeight[tmpRecord[0]]) {
							// 加权系数不同
							if (mRunWeight[nFlag] > mRunWeight[tmpRecord[0]]) {
								// 是否比数组中的权重更高
								tmpRecord[0] = nFlag;
								tmpRecord[2] = cWeight;
								records.put(cc, tmpRecord);
								result.set(tmpRecord[1], train);
							}
						} else {
							// 加权系数相同
							if (cWeight > tmpRecord[2]) {
								// 权重更高
								tmpRecord[0] = nFlag;
								tmpRecord[2] = cWeight;
								records.put(cc, tmpRecord);
								result.set(tmpRecord[1], train);
							} else if (cWeight == tmpRecord[2]) {
								// 权重相同
								if (nFlag == 2) {
									// 比较开车日期
									tmpT = result.get(tmpRecord[1]);
									// Of two duplicates in state 2 with equal weights, the one
									// with the earlier start date wins.
									if (train.ksrq < tmpT.ksrq) {
										tmpRecord[0] = nFlag;
										tmpRecord[2] = cWeight;
										records.put(cc, tmpRecord);
										result.set(tmpRecord[1], train);
									}
								} else {
									// Equal weights in state 0 or 1 keep both entries, and records
									// then points at the newer one.
									result.add(train);
									records.put(cc, new int[] { nFlag, result.size() - 1, cWeight });
								}
							}
						}

					}
				}

			}
		}
		return result;
	}

	/**
	 * 权重
	 * 
	 * @param FZ
	 * @param DZ
	 * @param fz
	 * @param dz
	 * @return
	 */
	private int getWeight(String FZ, String DZ, String fz, String dz) {
		// Scores how well the train's own end stations match the queried ones: both give 3,
		// arrival only 2, departure only 1, neither 0.
		int cWeight = 0;
		boolean bf = FZ.equals(fz);
		boolean bd = DZ.equals(dz);
		if (bf && bd) {
			cWeight = 3;
		} else if (bd) {
			cWeight = 2;
		} else if (bf) {
			cWeight = 1;
		} else {
			cWeight = 0;
		}
		return cWeight;
	}

	/**
	 * 按公告更新车次信息,直接覆盖原来的车次信息
	 * 
	 * @param common 公告组
	 * @param train 车次信息
	 * @param qrq 指定时间
	 * @param nts 运行天数
	 */
	public TrainInfo updateTrainInfos(ArrayList<NoticeBlock> common, TrainInfo train, int qrq,
			int nts) {
		// Delegates with nStop false, so a confirmed hit at either station marks the train -1.
		return updateTrainInfos(common, train, qrq, nts, false);
	}

	/**
	 * 按公告更新车次信息,直接覆盖原来的车次信息
	 * 
	 * @param common 公告组
	 * @param train 车次信息
	 * @param qrq 指定时间
	 * @param nts 运行天数
	 * @param nStop 为true时 前后站命中停开公告也不标记为不经过
	 */
	public static TrainInfo updateTrainInfos(ArrayList<NoticeBlock> common, TrainInfo train, int qrq,
			int nts, boolean nStop) {
		// theDate is qrq moved back by nts days. Each notice's getDay() minus 48 is then added to
		// it to get the date tested against that notice's range.
		int theDate = DateUtils.dayOfTomorrow(qrq, -nts);
		int zamStart = 0;
		boolean rte = false, rtp = false, rte_stop = false, rte_pass = false;
		boolean fz_eh = false, dz_eh = false;
		int fz_rte = 0, dz_rte = 0, fz_rte_xs = 0, dz_rte_xs = 0;

		// =================取出过滤了后的集合=====================
		ArrayList<NoticeBlock> common_filter = new ArrayList<NoticeBlock>();
		for (NoticeBlock li : common) {
			// Commands 48 and 49 are kept for every train; any other notice is kept only when its
			// zmhz equals the zmwz of the train's departure or arrival block.
			if (li.getCommand() == 48 || li.getCommand() == 49) {
				// 开行或停开
				common_filter.add(li);
				continue;
			}
			// 命中了前后站
			if (li.getZmhz() == train.fzCCTKBlock.getZmwz() || li.getZmhz() == train.dzCCTKBlock.getZmwz()) {
				common_filter.add(li);
				continue;
			}
		}
		// ====================================================

		for (NoticeBlock li : common_filter) {
			int chedate = DateUtils.dayOfTomorrow(theDate, li.getDay() - 48);
			if (li.getCommand() == 49) {
				// zamStart takes the ksrq of each 49 notice reached, even one later skipped by the
				// range test, and feeds the start date chosen below.
				zamStart = li.getKsrq();
			}
			if (chedate < li.getKsrq() || chedate > li.getJsrq()) {
				continue;
			}
			// 正常开行 且是第一条
			if (li.getCommand() == 48 && !rte) {
				// Only the first in-range 48 notice counts, and only while no in-range 49 notice
				// has set rtp; its state comes from trainStateToday with need_notice true.
				if (theDate >= li.getKsrq() && theDate <= li.getJsrq()) {
					if (!rtp) {
						int flag = trainStateToday(qrq, li.getKsrq(), li.getJsrq(), li.getKxzq(),
								li.getKxgl(), li.getDay() - 48, li.getCommand() == 48, train.noticeBlock);
						if (flag == 2) {
							train.Ex1 = 2;
							train.ksrq = DateUtils.dayOfTomorrow(li.getJsrq(), 1);
						} else {
							train.Ex1 = flag;
							// With kxzq and kxgl both 1, only the start date moves: to zamStart if
							// one was seen, else to the day after jsrq; a -1 state becomes 2.
							// Otherwise the notice's schedule replaces the train's and tkMode is
							// set, so filterDateTime re-checks it with need_notice true.
							if (li.getKxzq() == 1 && li.getKxgl() == 1) {

								if (zamStart > 0) {
									train.ksrq = zamStart;
								} else {
									train.ksrq = DateUtils.dayOfTomorrow(li.getJsrq(), 1);
								}
								if (flag == -1) {
									train.Ex1 = 2;
								}
							} else {
								train.ksrq = li.getKsrq();
								train.jsrq = li.getJsrq();
								train.kxzq = li.getKxzq();
								train.kxgl = li.getKxgl();
								train.tkMode = true;
							}
						}
						// State 0 sets all three flags, which ends 48 handling and stops later 49
						// and 51 notices from taking effect.
						if (flag == 0) {
							rte = true;
							rte_stop = true;
							rte_pass = true;
						}
					}
				}
			} else if (li.getCommand() == 49 && !rte_stop) {// 停开
				if (!rtp) {
					// A 49 notice whose range covers theDate sets rtp, which blocks any later 48
					// notice.
					if (theDate >= li.getKsrq() && theDate <= li.getJsrq()) {
						rtp = true;
					}
				}
			} else{//经过
				short fz_ID = (short) train.fzCCTKBlock.getZmwz();
				short dz_ID = (short) train.dzCCTKBlock.getZmwz();
				// 获取经过是否有效
				if (li.getCommand() == 50) {
					if (fz_rte == 0 && !fz_eh) {
						if (li.getZmhz() == fz_ID) {
							fz_eh = confirmFindQ(li, qrq, 0);
						}
					}
					if (dz_rte == 0 && !dz_eh) {
						if (li.getZmhz() == dz_ID) {
							dz_eh = confirmFindQ(li, qrq, train.dzCCTKBlock.getDay() - train.fzCCTKBlock.getDay());
						}
					}
				}
				if (li.getCommand() == 51 && !rte_pass) {
					// 确认始发情况
					if (fz_rte == 0 && !fz_eh) {
						if (li.getZmhz() == fz_ID) {
							fz_rte = 1;
						}
					}
					// 确认终到情况
					if (dz_rte == 0 && !dz_eh) {
						if (li.getZmhz() == dz_ID) {
							dz_rte = 1;
						}
					}
				}

				// A hit at either station returns at once with Ex1 -1 unless nStop is set, so
				// later notices are not applied.
				if ((fz_eh || dz_eh) && !nStop) {
					train.Ex1 = -1;
					return train;
				}
				// Only the first matching 52 notice per station copies its times into the strings
				// and blocks, and each copy recomputes LS from both blocks.
				if (li.getCommand() == 52) {// 时刻
					if (fz_rte_xs == 0 && li.getZmhz() == fz_ID) {
						train.DD = Common.toTime(li.getDd());
						train.KD = Common.toTime(li.getKd());
						train.fzCCTKBlock.setDd(li.getDd());
						train.fzCCTKBlock.setKd(li.getKd());
						train.LS = takeTimes(train, new StationTimes(train.fzCCTKBlock.getDd(),train.fzCCTKBlock.getKd(),
								(short)train.fzCCTKBlock.getDay()),
								new StationTimes(train.dzCCTKBlock.getDd(),train.dzCCTKBlock.getKd(),
										(short)train.dzCCTKBlock.getDay()));
						fz_rte_xs = 1;
					}
					if (dz_rte_xs == 0 && li.getZmhz() == dz_ID) {
						train.DD1 = Common.toTime(li.getDd());
						train.dzCCTKBlock.setDd(li.getDd());
						train.dzCCTKBlock.setKd(li.getKd());
						train.LS = takeTimes(train, new StationTimes(train.fzCCTKBlock.getDd(),train.fzCCTKBlock.getKd(),
								(short)train.fzCCTKBlock.getDay()),
								new StationTimes(train.dzCCTKBlock.getDd(),train.dzCCTKBlock.getKd(),
										(short)train.dzCCTKBlock.getDay()));
						dz_rte_xs = 1;
					}
				}
			}
		}
		return train;
	}

	/**
	 * Builds LS from arrival dd and kd, departure kd and the difference of their day values via
	 * Common.getMinites and covert2StringTime. A null side falls back to the train's block; both
	 * null returns LS unchanged.
	 */
	public static String takeTimes(TrainInfo tInfo, StationTimes fz,
			StationTimes dz) {
		if (fz == null && dz == null) {
			return tInfo.LS;
		}
		short fz_kd = tInfo.fzCCTKBlock.getKd(), dz_dd = tInfo.dzCCTKBlock.getDd(),
				dz_kd = tInfo.dzCCTKBlock.getKd();
		short fz_yxts = tInfo.fzCCTKBlock.getDay(), dz_yxts = tInfo.dzCCTKBlock.getDay();
		if (fz != null) {
			fz_kd = (short) fz.getKd();
			fz_yxts = (short) fz.getYxts();
		}
		if (dz != null) {
			dz_dd = (short) dz.getDd();
			dz_kd = (short) dz.getKd();
			dz_yxts = (short) dz.getYxts();
		}
		return Common.covert2StringTime(Common.getMinites(dz_dd, dz_kd, fz_kd, dz_yxts-fz_yxts));
	}

	/**
	 * Returns 2 before kxrq shifted by nts days and -1 after jsrq shifted the same way. Between
	 * them it returns 0 or 1 from Common.RunToday.
	 */
	public static int trainStateToday(int theDate, int kxrq, int jsrq, int kxzq, int kxgl, int nts, boolean need_notice, NoticeBlock noticeBlock) {
		int chedate;
		int kxrq_more;
		int jsrq_more;
		kxrq_more = DateUtils.dayOfTomorrow(kxrq, nts);
		jsrq_more = DateUtils.dayOfTomorrow(jsrq, nts);
		// Example: with nts 1 and theDate equal to kxrq the result is 2, since the window opens
		// one day after kxrq.
		if (theDate < kxrq_more) {
			// 仍未到达运行日期
			return 2;
		}

		if (theDate > jsrq_more) {
			// 运行批文走完时
			return -1;
		}
		// With need_notice a match gives 0, not 1. A miss falls back to one recursive check on
		// noticeBlock's own rule without need_notice, or to 1 after logging when noticeBlock is
		// null.
		if (need_notice) { // 是否需要验证开停
			if (Common.RunToday(theDate, kxzq, kxgl, kxrq, jsrq, nts)) {
				return 0;
			} else {
				if (noticeBlock != null) {
					chedate = noticeBlock.getDay() - 48;
					return trainStateToday(theDate, noticeBlock.getKsrq(), noticeBlock.getJsrq(),
							noticeBlock.getKxzq(), noticeBlock.getKxgl(), chedate, false, noticeBlock);
				} else {
					LogPrinter.v("fuck", "走到这里就表示不对了,说明没命中停开规律 应该train本身的规律计算");
					return 1;
				}
			}
		} else {
			if (Common.RunToday(theDate, kxzq, kxgl, kxrq, jsrq, nts)) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public static boolean confirmFindQ(NoticeBlock kxgl, int theDate, int skipDate) {
		// Reads kxgl as a binary string. The days since ksrq, modulo its length, pick a character,
		// and '1' means true. E.g. kxgl 6 is "110", and four days after ksrq gives index 4 % 3 =
		// 1, so true.
		String tkKxgl = Integer.toBinaryString(kxgl.getKxgl());
		String minidate;
		int int_minidate;
		boolean yesOrNo = true;
		minidate = String.valueOf(kxgl.getKsrq());
		if (skipDate > 0) {
			theDate = DateUtils.dayOfTomorrow(theDate, skipDate);
		}
		// After the optional skipDate shift, dates outside ksrq to jsrq give false before any
		// lookup.
		if (theDate < kxgl.getKsrq() || theDate > kxgl.getJsrq()) {
			return false;
		}
		int_minidate = Common.daysBetween(minidate, String.valueOf(theDate), "yyyyMMdd");
		int left = int_minidate % tkKxgl.length();
		yesOrNo = tkKxgl.charAt(left) == '1';
		return yesOrNo;
	}

	public onZZCXListener getOnZZCXListener() {
		return mOnZZCXListener;
	}

	public void setOnZZCXListener(onZZCXListener mOnZZCXListener) {
		this.mOnZZCXListener = mOnZZCXListener;
	}

	public String getFz() {
		return fz;
	}

	public void setFz(String fz) {
		this.fz = fz;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Builds the core from the current context on first use, so the context must be set before the
	 * first call.
	 */
	public CoreZZCX getZZCXCore() {
		if (coreZZCX == null) {
			coreZZCX = new CoreZZCX(getContext());
		}
		return coreZZCX;
	}

	public void setZZCXCore(CoreZZCX coreZZCX) {
		this.coreZZCX = coreZZCX;
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public SmApplication getApp() {
		return app;
	}

	public void setApp(SmApplication app) {
		this.app = app;
	}
}
