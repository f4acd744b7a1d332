/*
 * Lists every train that stops at a chosen station, using the timetable arrays held by the
 * application's DataCenter. run asks CoreZZCX.getstation for the range of stop records belonging
 * to the station. For each record, CCtolst rebuilds that train's full stop list and getFDIndex
 * locates the station within it. CSimpleTrainInfo then builds a TrainInfo with names, times,
 * distance, duration and fare. The results collect in CzcxInfo, which is handed once to the
 * IOnRunnableCompleted callback, and is an empty list when the station is not in the name list.
 * mContext must be an Activity whose Application is SmApplication, and rq, which the fare lookup
 * uses, is 0 unless setRq is called before run.
 */
package solvinix.com.utils.h12306.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import solvinix.com.SmApplication;
import solvinix.com.inter.IOnRunnableCompleted;
import solvinix.com.pojo.CCItem;
import solvinix.com.pojo.CCTKBlock;
import solvinix.com.pojo.DFInfo;
import solvinix.com.pojo.NoticeBlock;
import solvinix.com.pojo.PJInfo;
import solvinix.com.pojo.SimpleTrainInfo;
import solvinix.com.pojo.TrainInfo;
import solvinix.com.pojo.YunXingInfo;
import solvinix.com.utils.Common;
import solvinix.com.utils.h12306.datacenter.DataCenter;

/**
 * 车站查询核心代码，输入参数为选择的车站名，输出为执行结果
 */
public class CoreCZCX implements Runnable {

    /**
     * The CoreZZCX is created here, so the lazy branch in getCoreZZCX is only reached after
     * setCoreZZCX(null).
     */
    public CoreCZCX(String myStation, Context context, IOnRunnableCompleted mIOnRunnableCompleted) {
        this.myStation = myStation;
        this.mContext = context;
        this.setCoreZZCX(new CoreZZCX(context));
        this.mIOnRunnableCompleted = mIOnRunnableCompleted;
    }

    /**
     * 用户选择的站名
     */
    String myStation;
    /**
     * Replaced by a new list at the start of each run. The same list object is passed to the
     * callback.
     */
    public ArrayList<TrainInfo> CzcxInfo; // 真正返回给用户的数据
    private Context mContext;
    private int rq;

    HashMap<String, HashMap<String, byte[]>> pjKeysets; // 票价用

    // 便捷获取CoreZZCX
    private CoreZZCX coreZZCX;

    IOnRunnableCompleted mIOnRunnableCompleted;

    @Override
    public void run() {
        // 通过站名获取该站所有的列车信息
        CzcxInfo = new ArrayList<TrainInfo>();
        // 名单中找到该站时才查询，否则回调空列表
        if (getDataCenter().getZMHZSY1().contains(myStation)) {
            int[] indexs;
            // Returns an inclusive pair of CCTK positions for this station, and the loop below
            // visits both ends.
            indexs = getCoreZZCX().getstation(myStation, 0);

            int i;
            for (i = indexs[0]; i <= indexs[1]; i++) {
                // 1.获取该站车次
                CCTKBlock cCTKBlock = new CCTKBlock(
                        getDataCenter().getCCTK().get(i));
                // 2.获取站名
                String myZm = getDataCenter().getZMHZSY1().get(cCTKBlock.getZmwz());
                // 3.通过车次获取该车次的简单信息
                SimpleTrainInfo simpleTrainInfo = getCoreZZCX().getTraininfo(
                        cCTKBlock.getCcwz());
                // 4.通过简单信息获取所有车次的信息，并返回我的车次的所有索引
                ArrayList<CCItem> allCZ = CCtolst(
                        simpleTrainInfo.TrainInCCTKSYs,
                        simpleTrainInfo.TrainInCCTKSYe);

                // Holds the query's departure index, arrival index and the chosen station's own
                // index, in that order.
                int index[] = getFDIndex(allCZ, myZm);
                // 5.生成查询列车的详细信息
                TrainInfo trainInfo = CSimpleTrainInfo(simpleTrainInfo,
                        allCZ.get(0), allCZ.get(allCZ.size() - 1),
                        allCZ.get(index[0]), allCZ.get(index[1]),
                        allCZ.get(index[2]), myZm);
                // 6.保存
                trainInfo.setSimpleTrainInfo(simpleTrainInfo);
                CzcxInfo.add(trainInfo);
            }
        }

        // The callback fires on the thread that executes run, even when the station was not found.
        if (mIOnRunnableCompleted != null)
            mIOnRunnableCompleted.onCompleted(CzcxInfo);
    }

    /**
     * 根据车站名称获得发到站，以及待在哪个车站
     *
     * @param allcz 所有车次
     * @param myZm  自己所在车站
     * @return 发站、到站、自己所在车站的索引
     */
    private int[] getFDIndex(ArrayList<CCItem> allcz, String myZm) {
        // 发站索引、到站索引、自己在车站索引
        int index[] = new int[3];
        int myPosition = getCCItemByStation(allcz, myZm);
        // Example with 10 stops: a station at index 3 gives departure 3 and arrival 9. A terminal
        // station at index 9 gives departure 0 and arrival 9, so the trip from the origin is shown
        // instead.
        if (myPosition + 1 < allcz.size()) {
            // 不是终点站
            index[0] = myPosition;
            index[1] = allcz.size() - 1;
        } else {
            // 是终点站
            index[0] = 0;
            index[1] = myPosition;
        }
        index[2] = myPosition;
        return index;
    }

    /**
     * 根据站名获取ccitem的索引
     */
    private int getCCItemByStation(ArrayList<CCItem> lst_allCC, String station) {
        // An exact name match wins and stops the scan. Otherwise the last stop whose name starts
        // with the station is used, and index 0 is used when nothing matches at all.
        int position = -1;
        int startpoint = 0;

        for (int i = 0; i < lst_allCC.size(); i++) {
            if (lst_allCC.get(i).ZM.equals(station)) {
                position = i;
                break;
            }
            if (lst_allCC.get(i).ZM.startsWith(station)) {
                startpoint = i;
            }
        }
        if (position <= -1) {
            if (startpoint >= 0) {
                position = startpoint;
            } else {
                position = 0;
            }
        }
        return position;
    }

    /**
     * 得到完整的车次表信息
     *
     * @param index1 起始索引
     * @param index2 终止索引
     * @return 车次表信息
     */
    private ArrayList<CCItem> CCtolst(int index1, int index2) {
        ArrayList<CCItem> lst = new ArrayList<CCItem>();

        // i numbers each item from 0 within the list. j walks positions in CCTKSY[0], whose values
        // k are indexes into CCTK.
        for (int i = -1, j = index1; j <= index2; j++) {
            i++;
            int k = getDataCenter().getCCTKSY()[0].get(j);
            // 2.1解析存储的车次列表信息
            CCTKBlock cCTKBlock = new CCTKBlock(
                    getDataCenter().getCCTK().get(k));
            // 2.2该停靠车站的车站码
            short zm_1 = cCTKBlock.getZmwz();

            CCItem ccitem = new CCItem();
            ccitem.number = i;
            ccitem.ZM = getCoreZZCX().getZM(zm_1);
            ccitem.DD = cCTKBlock.getDd();
            ccitem.KD = cCTKBlock.getKd();
            ccitem.LC = cCTKBlock.getLc();
            // The day and czcc fields are stored as ASCII digits, so subtracting 0x30 gives the
            // number. For example, 0x32 gives 2.
            ccitem.TS = cCTKBlock.getDay() - 0x30;
            // 天数=（getDay()-0x30）
            ccitem.Ext1 = cCTKBlock.getCzcc() - 0x30;
            ccitem.Ext2 = cCTKBlock.getZmwz();
            ccitem.ccwz = cCTKBlock.getCcwz();
            ccitem.cctkWz = k;
            lst.add(ccitem);
        }
        return lst;
    }

    /**
     * 根据车次解析汇总列表和车次表填充返回信息customTrainInfo
     *
     * @param simpleTrainInfo 车次信息
     * @param starCC          第一站
     * @param endCC           终点站
     * @param formCC          发站
     * @param toCC            到站
     * @param myZm            自己所在车站
     * @param stationName     本车次中的站名
     * @return customTrainInfo 车次详细信息
     */
    private TrainInfo CSimpleTrainInfo(SimpleTrainInfo simpleTrainInfo,
                                       CCItem starCC, CCItem endCC, CCItem formCC, CCItem toCC,
                                       CCItem myZm, String stationName) {
        // 定义返回信息
        TrainInfo customTrainInfo = new TrainInfo();
        // 存储车次
        customTrainInfo.fullTrainNo = simpleTrainInfo.TrainName;
        String[] customTrainNameMore = simpleTrainInfo.TrainName.split("/");
        // Ext1 is a 1-based index into the slash-separated train names. For "A/B", Ext1 2 picks
        // "B". A value that is 0 or less, or past the end, falls back to the first name.
        int customposition = (Integer) myZm.Ext1 - 1;
        if (customposition < customTrainNameMore.length) {
            if (customposition >= 0) {
                customTrainInfo.CC = customTrainNameMore[Math.max(customposition, 0)];
            } else {
                customTrainInfo.CC = customTrainNameMore[0];
            }
        } else {
            customTrainInfo.CC = customTrainNameMore[0];
        }

        customTrainInfo.DJ = getCoreZZCX().lcdj(simpleTrainInfo.TrainDJ, simpleTrainInfo.TrainSFKT);
        customTrainInfo.SFKT = simpleTrainInfo.TrainSFKT ? 1 : 0;
        // 查询起始站名
        customTrainInfo.FZ = formCC.ZM;
        // 查询终点站名
        customTrainInfo.DZ = toCC.ZM;
        // 始发站名
        customTrainInfo.SFZ = starCC.ZM;
        // 终点站名
        customTrainInfo.ZDZ = endCC.ZM;
        // 发车时间
        customTrainInfo.KD = Common.toTime(formCC.KD);
        // 到站时间
        customTrainInfo.DD = Common.toTime(toCC.DD);
        // 到站时间
        customTrainInfo.DD1 = Common.toTime(toCC.DD);
        // 运行里程
        customTrainInfo.LC = toCC.LC - formCC.LC;
        // 历时
        customTrainInfo.LS = Common.covert2StringTime(Common.getMinites(toCC.DD,
                toCC.KD, formCC.KD, toCC.TS - formCC.TS));

        // 票价
        // 如果是补充的数据，就需要实算的
        PJInfo pj;
        // When TrainBJ is 1, the fare is computed from distance instead of looked up. The same
        // CoreZZCX is reused for every train in the loop, and resetNessaryVariable is called
        // before CountPJ and CountSJPJ.
        if (simpleTrainInfo.TrainBJ == 1) {
            getCoreZZCX().resetNessaryVariable();
            double[] no;
            no = getCoreZZCX().CountPJ(customTrainInfo.LC);
            pj = getCoreZZCX().CountSJPJ(simpleTrainInfo.TrainDJ,
                    simpleTrainInfo.TrainSF, simpleTrainInfo.TrainSFKT,
                    no, customTrainInfo.LC,
                    simpleTrainInfo.TrainXW);
        } else {
            // 查表计算
            int zmthrt_1 = Integer.parseInt(String.valueOf(formCC.Ext2));
            int zmthrt_2 = Integer.parseInt(String.valueOf(toCC.Ext2));
            // The value 99999 in pjdmStart selects the lookup keyed by the origin's ccwz. Any
            // other value uses the fare-code range with rq and the departure day offset.
            if (simpleTrainInfo.pjdmStart != 99999) {
                pj = getCoreZZCX().getPrice(
                        simpleTrainInfo.TrainName,
                        zmthrt_1,
                        zmthrt_2,
                        simpleTrainInfo.pjdmStart,
                        simpleTrainInfo.pjdmEnd,
                        getRq(), formCC.TS);
            } else {
                pj = getCoreZZCX().getPrice(zmthrt_1, zmthrt_2,
                        starCC.ccwz);
            }
        }
        customTrainInfo.PJ = pj;

        customTrainInfo.ksrq = simpleTrainInfo.TrainKSRQ;
        // 运行日期
        customTrainInfo.jsrq = simpleTrainInfo.TrainJSRQ;
        // 运行日期
        customTrainInfo.kxzq = simpleTrainInfo.TrainKXZQ;
        // 开行周期

        customTrainInfo.kxgl = simpleTrainInfo.TrainKXGL;
        // 开行规律

        customTrainInfo.yxts = 0;
        // Re-parses the raw CCTK records at the positions saved in the items, so the TrainInfo
        // carries the original departure and arrival blocks.
        customTrainInfo.fzCCTKBlock = new CCTKBlock(
                getDataCenter().getCCTK().get(formCC.cctkWz));
        customTrainInfo.dzCCTKBlock = new CCTKBlock(
                getDataCenter().getCCTK().get(toCC.cctkWz));
        customTrainInfo.noticeStart = simpleTrainInfo.noticeStart;
        // 运行时刻调整信息开始
        customTrainInfo.noticeEnd = simpleTrainInfo.noticeEnd;
        // 运行时刻调整信息结束
        customTrainInfo.DDJ = String.valueOf(simpleTrainInfo.ddj);
        customTrainInfo.trainBJ = simpleTrainInfo.TrainBJ;
        // 是否补充
        customTrainInfo.hcStart = simpleTrainInfo.hcStart;
        customTrainInfo.hcEnd = simpleTrainInfo.hcEnd;
        customTrainInfo.caceStart = simpleTrainInfo.caceStart;
        customTrainInfo.caceEnd = simpleTrainInfo.caceEnd;
        customTrainInfo.zmInThisTrain = stationName;
        NoticeBlock temp = new NoticeBlock();
        temp.setKsrq(customTrainInfo.ksrq);
        temp.setJsrq(customTrainInfo.jsrq);
        temp.setKxgl(customTrainInfo.kxgl);
        // kxzq and yxts are narrowed to bytes. yxts is always 0 at this point.
        temp.setKxzq((byte) customTrainInfo.kxzq);
        temp.setDay((byte) customTrainInfo.yxts);
        customTrainInfo.noticeBlock = temp;

        customTrainInfo.setBasicYunXingInfo(new YunXingInfo(simpleTrainInfo.TrainKXZQ,
                simpleTrainInfo.TrainKXGL, simpleTrainInfo.TrainKSRQ,
                simpleTrainInfo.TrainJSRQ));

        customTrainInfo.setFzDFInfo(new DFInfo(formCC.ZM, Common
                .toTime(formCC.DD), Common.toTime(formCC.KD)));

        return customTrainInfo;
    }

    /**
     * 获取Application中的dataCenter
     *
     * @return dataCenter
     */
    private DataCenter getDataCenter() {
        // Throws ClassCastException if the context is not an Activity, or if its Application is
        // not SmApplication.
        return ((SmApplication) ((Activity) mContext).getApplication()).getDataCenter();
    }

    /**
     * 便捷获取CoreZZCX
     *
     * @return CoreZZCX
     */
    public CoreZZCX getCoreZZCX() {
        if (coreZZCX == null) {
            coreZZCX = new CoreZZCX(mContext);
        }
        return coreZZCX;
    }

    public void setCoreZZCX(CoreZZCX coreZZCX) {
        this.coreZZCX = coreZZCX;
    }

    public HashMap<String, HashMap<String, byte[]>> getPjKeysets() {
        // Created lazily, so the getter never returns null unless setPjKeysets was given null and
        // is then followed by this check.
        if (pjKeysets == null) {
            pjKeysets = new HashMap<String, HashMap<String, byte[]>>();
        }
        return pjKeysets;
    }

    public void setPjKeysets(HashMap<String, HashMap<String, byte[]>> pjKeysets) {
        this.pjKeysets = pjKeysets;
    }

    public int getRq() {
        return rq;
    }

    public void setRq(int rq) {
        this.rq = rq;
    }

}
