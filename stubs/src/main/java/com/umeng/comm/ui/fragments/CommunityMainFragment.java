// Stand-in for the UMeng community SDK's CommunityMainFragment: an empty feed (no network) with
// a back button that closes the host activity.
package com.umeng.comm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CommunityMainFragment extends Fragment {
    private int backButtonVisibility = View.VISIBLE;

    public void setBackButtonVisibility(int visibility) {
        backButtonVisibility = visibility;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        TextView back = new TextView(inflater.getContext());
        back.setText("<");
        back.setVisibility(backButtonVisibility);
        back.setOnClickListener(v -> getActivity().finish());
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        return root;
    }
}
