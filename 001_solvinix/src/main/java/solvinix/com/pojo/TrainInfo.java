package solvinix.com.pojo;

import solvinix.com.utils.h12306.beans.YPInfo;

/**
 * One train as a query shows it: between the queried stations (FZ → DZ) or at one station.
 * Times are "HH:MM"; dates are yyyyMMdd ints.
 */
public class TrainInfo {
    /** train number shown (one of the names in fullTrainNo "K1/K2") and all its names */
    public String CC, fullTrainNo;
    /** from, to, origin and terminus stations */
    public String FZ, DZ, SFZ, ZDZ;
    /** departure at FZ, arrival at DZ (DD and DD1), duration */
    public String KD, DD, DD1, LS;
    /** km between FZ and DZ */
    public int LC;
    /** train class, bureau key, position in the result list, seats-left text */
    public String DJ, DDJ, ID, ZDL;
    public int SFKT;
    public PJInfo PJ;
    /** run state on the queried day (Integer: 1 runs, 0 not, 2 not yet, -1 no longer), and as first found */
    public Object Ex1, oriEx1;
    /** station timetable rows (CZCXAdapter): the train's whole km (Integer), the stop's number and the stop count */
    public Object Ex2, Ex3, Ex4;
    public int ksrq, jsrq, kxzq, kxgl;
    /** days between the origin's departure and FZ */
    public int yxts;
    /** the run rule comes from a notice */
    public boolean tkMode;
    public NoticeBlock noticeBlock;
    public int noticeStart, noticeEnd;
    public CCTKBlock fzCCTKBlock, dzCCTKBlock;
    public int trainBJ;
    public int hcStart, hcEnd, caceStart, caceEnd;
    /** the station a station timetable was asked for */
    public String zmInThisTrain;
    /** second leg of a transfer */
    public boolean isZZH;
    public YPInfo ypInfo;

    private SimpleTrainInfo simpleTrainInfo;
    private YunXingInfo basicYunXingInfo;
    private DFInfo fzDFInfo;

    public SimpleTrainInfo getSimpleTrainInfo() {
        return simpleTrainInfo;
    }

    public void setSimpleTrainInfo(SimpleTrainInfo simpleTrainInfo) {
        this.simpleTrainInfo = simpleTrainInfo;
    }

    public YunXingInfo getBasicYunXingInfo() {
        return basicYunXingInfo;
    }

    public void setBasicYunXingInfo(YunXingInfo basicYunXingInfo) {
        this.basicYunXingInfo = basicYunXingInfo;
    }

    public DFInfo getFzDFInfo() {
        return fzDFInfo;
    }

    public void setFzDFInfo(DFInfo fzDFInfo) {
        this.fzDFInfo = fzDFInfo;
    }
}
