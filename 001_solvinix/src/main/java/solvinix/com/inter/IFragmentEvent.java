/*
 * Called once an MFragment has loaded, with the fragment and its tag.
 */
package solvinix.com.inter;

import solvinix.com.view.MFragment;

public interface IFragmentEvent {

    public void onFragmentLoaded(MFragment f,String Tag);
}
