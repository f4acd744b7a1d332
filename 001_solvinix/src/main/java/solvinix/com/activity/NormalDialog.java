package solvinix.com.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * The query screens' filter dialog: a plain dialog in the given style.
 */
public class NormalDialog extends Dialog {

    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }
}
