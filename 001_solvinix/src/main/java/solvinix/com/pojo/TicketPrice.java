package solvinix.com.pojo;

/**
 * One seat class of a train as the seat screens list it: name, fare and tickets left.
 */
public class TicketPrice {
    private String seatName;
    private String price;
    private String leftCount;

    public TicketPrice(String seatName, String price, String leftCount) {
        this.seatName = seatName;
        this.price = price;
        this.leftCount = leftCount;
    }

    public String getSeatName() {
        return seatName;
    }

    public String getPrice() {
        return price;
    }

    public String getLeftCount() {
        return leftCount;
    }
}
