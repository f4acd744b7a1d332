/*
 * Groups four strings taken by the constructor, two more strings set only through setters, and
 * three ints: bzBefore, bzMiddle and bzAfter. It does no parsing or computation beyond its getters
 * and setters.
 */
package solvinix.com.pojo;

/**
 * 补票
 *
 */
public class BuPiao {

	String maiPiaoFz;
	String maiPiaoDz;
	String shangChhe;
	String xiaChe;
	String site;
	String leftTickets;

	int bzBefore;

	int bzMiddle;

	int bzAfter;

	/**
	 * site and leftTickets are not taken here, so they stay null until setSite and setLeftTickets
	 * are called. There is no no-argument constructor, so every instance needs all seven values up
	 * front.
	 */
	public BuPiao(String maiPiaoFz, String maiPiaoDz, String shangChhe,
			String xiaChe, int bzBefore, int bzMiddle, int bzAfter) {
		super();
		this.maiPiaoFz = maiPiaoFz;
		this.maiPiaoDz = maiPiaoDz;
		this.shangChhe = shangChhe;
		this.xiaChe = xiaChe;
		this.bzBefore = bzBefore;
		this.bzMiddle = bzMiddle;
		this.bzAfter = bzAfter;
	}

	public String getMaiPiaoFz() {
		return maiPiaoFz;
	}

	public void setMaiPiaoFz(String maiPiaoFz) {
		this.maiPiaoFz = maiPiaoFz;
	}

	public String getMaiPiaoDz() {
		return maiPiaoDz;
	}

	public void setMaiPiaoDz(String maiPiaoDz) {
		this.maiPiaoDz = maiPiaoDz;
	}

	public String getShangChhe() {
		return shangChhe;
	}

	public void setShangChhe(String shangChhe) {
		this.shangChhe = shangChhe;
	}

	public int getBzBefore() {
		return bzBefore;
	}

	public void setBzBefore(int bzBefore) {
		this.bzBefore = bzBefore;
	}

	public int getBzMiddle() {
		return bzMiddle;
	}

	public void setBzMiddle(int bzMiddle) {
		this.bzMiddle = bzMiddle;
	}

	public int getBzAfter() {
		return bzAfter;
	}

	public void setBzAfter(int bzAfter) {
		this.bzAfter = bzAfter;
	}

	public String getXiaChe() {
		return xiaChe;
	}

	public void setXiaChe(String xiaChe) {
		this.xiaChe = xiaChe;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getLeftTickets() {
		return leftTickets;
	}

	public void setLeftTickets(String leftTickets) {
		this.leftTickets = leftTickets;
	}
}
