/*
 * Abstract base fragment that holds an optional AdAccount set by its owner and gives typed access
 * to the hosting activity.
 */
package solvinix.com.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import solvinix.com.activity.splash.ADManagerActivity;
import solvinix.com.inter.IFragmentActivityEvent;
import solvinix.com.pojo.AdAccount;

public abstract class MFragment extends Fragment implements IFragmentActivityEvent {

    private AdAccount adAccount;

    @Override
    public void onStart() {

        super.onStart();
    }

    public AdAccount getAdAccount() {
        return adAccount;
    }

    public void setAdAccount(AdAccount adAccount) {
        this.adAccount = adAccount;
    }

    /**
     * Returns null while the fragment is detached. When it is attached, the host must be an
     * ADManagerActivity, or the cast throws ClassCastException.
     */
    public ADManagerActivity getActivity1() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            return (ADManagerActivity) activity;
        }
        return null;
    }
}
