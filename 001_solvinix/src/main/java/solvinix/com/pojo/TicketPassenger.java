package solvinix.com.pojo;

import solvinix.com.utils.h12306.beans.Passenger;

/**
 * A passenger on the booking screen with the index of the seat class chosen for them.
 */
public class TicketPassenger {
    private Passenger passenger;
    private int ticketIndex;

    public TicketPassenger(Passenger passenger, int ticketIndex) {
        this.passenger = passenger;
        this.ticketIndex = ticketIndex;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public int getTicketIndex() {
        return ticketIndex;
    }

    public void setTicketIndex(int ticketIndex) {
        this.ticketIndex = ticketIndex;
    }
}
