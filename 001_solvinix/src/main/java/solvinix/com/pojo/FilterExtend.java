package solvinix.com.pojo;

import java.util.HashMap;

/**
 * Ordering defaults to OrderByCFSJ. The flag fields start false.
 */
public class FilterExtend {
	private boolean OnlySF;
	private boolean OnlyJQ;
	private FilterOrder OrderBy = FilterOrder.OrderByCFSJ;
	private HashMap<String, String> filterTrainTypes;

	/**
	 * @return the onlySF
	 */
	public boolean isOnlySF() {
		return OnlySF;
	}

	/**
	 * @param onlySF
	 *            the onlySF to set
	 */
	public void setOnlySF(boolean onlySF) {
		OnlySF = onlySF;
	}

	/**
	 * @return the onlyJQ
	 */
	public boolean isOnlyJQ() {
		return OnlyJQ;
	}

	/**
	 * @param onlyJQ
	 *            the onlyJQ to set
	 */
	public void setOnlyJQ(boolean onlyJQ) {
		OnlyJQ = onlyJQ;
	}

	/**
	 * @return the orderBy
	 */
	public FilterOrder getOrderBy() {
		return OrderBy;
	}

	/**
	 * @param orderBy
	 *            the orderBy to set
	 */
	public void setOrderBy(FilterOrder orderBy) {
		OrderBy = orderBy;
	}

	/**
	 * @return the filterTrainTypes
	 */
	public HashMap<String, String> getFilterTrainTypes() {
		if (filterTrainTypes == null) {
			filterTrainTypes = new HashMap<String, String>();
			filterTrainTypes.put("*", "*");
		}
		return filterTrainTypes;
	}

	/**
	 * @param filterTrainTypes
	 *            the filterTrainTypes to set
	 */
	public void setFilterTrainTypes(HashMap<String, String> filterTrainTypes) {
		this.filterTrainTypes = filterTrainTypes;
	}

	private boolean OnlyDC;
	private boolean OnlyPT;

	public boolean isOnlyDC() {
		return OnlyDC;
	}

	public void setOnlyDC(boolean onlyDC) {
		OnlyDC = onlyDC;
	}

	public boolean isOnlyPT() {
		return OnlyPT;
	}

	public void setOnlyPT(boolean onlyPT) {
		OnlyPT = onlyPT;
	}
}
