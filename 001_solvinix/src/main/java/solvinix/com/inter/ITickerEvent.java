/*
 * Countdown callbacks: either the time ran out or the skip view was clicked.
 */
package solvinix.com.inter;

public interface ITickerEvent {
    void onTimeOver();
    void onSkipViewClicked();
}
