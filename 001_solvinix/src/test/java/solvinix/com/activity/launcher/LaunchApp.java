package solvinix.com.activity.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solvinix.com.R;
import solvinix.com.SmApplication;
import solvinix.com.activity.MainActivity;
import solvinix.com.activity.UpdateActivity;
import solvinix.com.realshadows.RealTabShadows;
import solvinix.com.utils.GsonUtil;
import solvinix.stub.server.StubServer;

/**
 * The start command (README): starts the app as a user does, with the stand-in servers up. The
 * launcher from the manifest, then every activity it starts, each dialog answered as a user would
 * (consent accepted, the update question answered and the data updated), each tab of the main
 * screen selected once; each screen's visible text printed and a screenshot of it saved in
 * target/screenshots. Then a second start of the same run (the settings, the ad splash).
 * Surefire's default includes do not match this class: run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Tabs.class,
        RealTabShadows.Group.class, RealTabShadows.Child.class, RealTabShadows.NoSandbox.class})
public class LaunchApp {

    final SmApplication app = (SmApplication) RuntimeEnvironment.getApplication();
    final File shots = new File("target/screenshots");
    final List<Dialog> answered = new ArrayList<>();
    int shot, reports;

    @Test
    public void launch() throws Exception {
        shots.mkdirs();
        StubServer.start();
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            say("application=%s, launcher=%s", app.getClass().getName(), launcher.getComponent().getClassName());
            for (int n = 1; n <= 2; n++) {
                say("---- start %d", n);
                MainActivity main = follow(launcher);
                assertTrue("the main screen did not open", main != null);
                int[] tabs = {R.id.tv_f_zzcx, R.id.tv_f_cccx, R.id.tv_f_ydgl, R.id.tv_f_more, R.id.tv_f_sq};
                for (int id : tabs) {
                    TextView item = main.findViewById(id);
                    item.performClick();
                    idle(500);
                    say("tab \"%s\" -> %s", item.getText(), main.getCurrentActivity().getClass().getSimpleName());
                    show("start" + n + "-tab-" + main.getCurrentActivity().getClass().getSimpleName(),
                            main.getWindow().getDecorView());
                }
                for (; reports < StubServer.adReports().size(); reports++) {
                    say("the stand-in took the ad report %s", StubServer.adReports().get(reports));
                }
            }
        } finally {
            StubServer.stop();
        }
    }

    /**
     * Starts the launcher and follows every activity started after it and every dialog shown until
     * nothing new comes for 3 s; the main screen, once it opened.
     */
    MainActivity follow(Intent launcher) throws Exception {
        MainActivity main = null;
        Object next = launcher;
        while (next != null) {
            if (next instanceof Intent) {
                Intent intent = (Intent) next;
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                say("started %s %s", cls.getSimpleName(), intent.getExtras() == null ? "" : intent.getExtras().toString().replaceFirst("^Bundle", ""));
                Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
                show("start-" + cls.getSimpleName(), activity.getWindow().getDecorView());
                if (activity instanceof MainActivity) {
                    main = (MainActivity) activity;
                    say("  splash ad events: %s", GsonUtil.toJson(app.getAdAnalysisTracker()));
                } else if (activity instanceof UpdateActivity) {
                    // the user lets the update run (and grants the install permission it asks)
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                    idle(300);
                    say("tap 更新");
                    activity.findViewById(R.id.btn_update_start).performClick();
                }
            } else {
                answer((Dialog) next);
            }
            next = waitForNext(3000);
        }
        return main;
    }

    /** The next started activity's intent or newly shown dialog; null after quietMs of nothing. */
    Object waitForNext(long quietMs) throws InterruptedException {
        long end = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !answered.contains(dialog)) {
                return dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Prints and saves the dialog, then answers it: the tip mode "dialog", or the positive button. */
    void answer(Dialog dialog) throws Exception {
        answered.add(dialog);
        idle(100);
        show("dialog", dialog.getWindow().getDecorView());
        if (dialog.findViewById(R.id.rg_tip_mode) != null) {
            say("choose 弹出对话框, tap 确定");
            dialog.findViewById(R.id.rb_update_tip_dialog).performClick();
            dialog.findViewById(R.id.btn_ok).performClick();
        } else if (dialog instanceof AlertDialog) {
            say("tap %s", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Runs the main looper for ms of its clock. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints the view's visible text and saves a screenshot of it. */
    void show(String name, View view) throws Exception {
        idle(0);
        List<String> texts = new ArrayList<>();
        visibleText(view, texts);
        say("  text: %s", String.join(" | ", texts));
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(shots, String.format("%02d-%s.png", ++shot, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("  screenshot %s", file.getPath());
        }
    }

    static void visibleText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ");
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void say(String format, Object... args) {
        System.out.println("LaunchApp: " + String.format(format, args));
    }
}
