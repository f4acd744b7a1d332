package solvinix.com.utils.h12306.beans;

/**
 * The 12306 user logged in this run: the credentials, the holder's own contact record and the
 * mobile check state the host reported.
 */
public class LoginUser {
    private String userName;
    private String password;
    private Passenger details;
    private UserReceiveState verfiyState;

    public LoginUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public Passenger getDetails() {
        return details;
    }

    public void setDetails(Passenger details) {
        this.details = details;
    }

    /**
     * Null until the receive check has answered.
     */
    public UserReceiveState getVerfiyState() {
        return verfiyState;
    }

    public void setVerfiyState(UserReceiveState verfiyState) {
        this.verfiyState = verfiyState;
    }
}
