package solvinix.com.utils.h12306.beans;

/**
 * The refund (退票) terms of a ticket as display lines: what is paid back and what was paid.
 */
public class TicketRefundInfo {
    private String leftPrice;
    private String totalPrice;

    public String getLeftPrice() {
        return leftPrice;
    }

    public void setLeftPrice(String leftPrice) {
        this.leftPrice = leftPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
