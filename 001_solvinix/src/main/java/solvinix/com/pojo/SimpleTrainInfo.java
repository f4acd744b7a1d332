/*
 * Mutable holder for one train, filled by DataCenter from a tab-separated record; each start/end
 * pair marks an inclusive index range in another loaded table.
 */
package solvinix.com.pojo;

public class SimpleTrainInfo {
	 //车次记录编号
	 public int ID;
	 public short TrainSF;
	 public short TrainKXZQ;
	 //车次
	 public String TrainName;
	 //席位
	 public String TrainXW;
	 public short TrainDJ;
	 public short TrainKXGL;
	 //开始日期
	 public int TrainKSRQ;
	 //结束日期
	 public int TrainJSRQ;
	 /**
	  * The end field is declared before its start field.
	  */
	 public int TrainInCCTKSYe;
	 public int TrainInCCTKSYs;
	 public boolean TrainGTJJ;
	 public boolean TrainSFKT;
	 public int TrainBJ;
	 public int pjdmStart;
	 public int pjdmEnd;
	 public int noticeStart;
	 public int noticeEnd;
	 //担当局
	 public int ddj;
	 public int hcStart;
	 public int hcEnd;
	 public int caceStart;
	 public int caceEnd;
}
