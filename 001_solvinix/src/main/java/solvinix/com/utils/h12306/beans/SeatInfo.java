package solvinix.com.utils.h12306.beans;

/**
 * A seat class a locked train offers (seat_info_name, seat_info_info); its price is set by the
 * booking screen from the fares.
 */
public class SeatInfo {
    private String seatName;
    private String seatInfo;
    private String price;

    public SeatInfo(String seatName, String seatInfo) {
        this.seatName = seatName;
        this.seatInfo = seatInfo;
    }

    public String getSeatName() {
        return seatName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
