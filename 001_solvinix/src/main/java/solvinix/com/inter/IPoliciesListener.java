/*
 * Reports the user's policy choice as ACTION_CONFIRM or ACTION_REFUSE.
 */
package solvinix.com.inter;

public interface IPoliciesListener {
    final int ACTION_CONFIRM = 1; //同意
    final int ACTION_REFUSE = 2;  //不同意

    void onResult(int action);
}
