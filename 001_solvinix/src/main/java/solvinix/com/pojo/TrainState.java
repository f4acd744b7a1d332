/*
 * Pairs an int state with an int willRunDate. The no-argument constructor leaves both 0, and this
 * class neither checks nor interprets either value.
 */
package solvinix.com.pojo;

public class TrainState {
    int state;
    int willRunDate;
    public TrainState(){}
    public TrainState(int state, int willRunDate) {
        this.state = state;
        this.willRunDate = willRunDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getWillRunDate() {
        return willRunDate;
    }

    public void setWillRunDate(int willRunDate) {
        this.willRunDate = willRunDate;
    }

}
