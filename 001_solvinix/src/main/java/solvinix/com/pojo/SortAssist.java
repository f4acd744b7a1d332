package solvinix.com.pojo;

/**
 * A value to sort by and the position of its item in the unsorted list.
 */
public class SortAssist {

    Object sortField;
    int index;

    public SortAssist(Object sortField, int index) {
        this.sortField = sortField;
        this.index = index;
    }

    public Object getSortField() {
        return sortField;
    }

    public int getIndex() {
        return index;
    }
}
