/*
 * Dialog that needs an Activity context: each constructor casts it to read the default display,
 * and onCreate re-applies the window attributes and wires an optional cancel button that closes
 * the dialog.
 */
package solvinix.com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import solvinix.com.R;

/**
 * 自定义的对话框
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        Activity a = (Activity) context;
        display = a.getWindowManager().getDefaultDisplay();
    }

    /**
     * effScreen and mContext are set only by this constructor; the two-argument one leaves them
     * false and null.
     */
    public CustomDialog(Context context, int theme, boolean effScreen) {
        super(context, theme);
        Activity a = (Activity) context;
        display = a.getWindowManager().getDefaultDisplay();
        this.effScreen = effScreen;
        mContext = context;
    }

    Display display;
    Context mContext;
    boolean effScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = display.getWidth();
        if (effScreen) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int height = display.getHeight();
            }
        }

        dialogWindow.setAttributes(lp);
        // In layouts without btn_cancel, findViewById returns null; the resulting exception is
        // caught so those layouts still work.
        try {
            findViewById(R.id.btn_cancel).setOnClickListener(this);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            this.cancel();
        }
    }

}
