package solvinix.com.pojo;

/**
 * A seat type's panel and text view ids on the seat type picker, with the type's name.
 */
public class SeatViewInfo {
    private int parentId;
    private int childId;
    private String name;

    public SeatViewInfo(int parentId, int childId, String name) {
        this.parentId = parentId;
        this.childId = childId;
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getChildId() {
        return childId;
    }

    public String getName() {
        return name;
    }
}
