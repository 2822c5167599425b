package com.cy.xiaoyouquan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.xiaoyouquan.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone for the app under Robolectric: launches the manifest's LAUNCHER activity,
 * runs the main looper while the backend stand-in answers, follows each activity the app starts,
 * answers dialogs and permission requests as a user would, and reads the visible text.
 */
public class AppDriver {

    public final List<Activity> screens = new ArrayList<>();

    /** Launches the LAUNCHER activity of the manifest, as a phone's home screen does. */
    @SuppressWarnings("unchecked")
    public Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller.get());
        controllers.add(controller);
        return controller.get();
    }

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Leaves a screen for good, as the back key does: pause, stop, destroy. */
    public void close(Activity activity) {
        activity.finish();
        controllers.get(screens.indexOf(activity)).pause().stop().destroy();
    }

    /** The screen on top. */
    public Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the activity the top screen asked for, if any, and returns it (else null). */
    @SuppressWarnings("unchecked")
    public Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the dialog button with the given text. */
    public static void tapDialogButton(String text) {
        AlertDialog dialog = (AlertDialog) dialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private Object answeredRequest;

    /** Answers the top screen's newest permission request as the system's dialog does. */
    public boolean grantRequestedPermissions(boolean granted) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The text of every visible TextView under the view, in layout order. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** What a person sees: the top screen's title and text, and a dialog over it. */
    public String screenText() {
        Activity activity = top();
        StringBuilder text = new StringBuilder("[" + activity.getClass().getSimpleName() + "] ");
        text.append(activity.getTitle() == null ? "" : activity.getTitle()).append('\n');
        text.append(visibleText(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("\n[dialog]\n").append(visibleText(dialog.getWindow().getDecorView()));
        }
        return text.toString();
    }

    /**
     * Starts the app as a first-run user would: launches it, answers the consent dialog with
     * 阅读并同意, grants the permissions asked for and follows each screen until the main screen
     * shows its tabs and home list. Prints each new screen (and toast) when out is given.
     */
    public MainActivity runToMain(PrintStream out) throws ClassNotFoundException {
        launch();
        String shown = "";
        String toast = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idleUntil(() -> false, 200);
            String text = screenText();
            if (out != null && !text.equals(shown)) {
                out.println("\n==== screen ====\n" + text);
            }
            shown = text;
            if (out != null && ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                out.println("[toast] " + toast);
            }
            if (dialog() != null && text.contains("阅读并同意")) {
                print(out, "> 阅读并同意");
                tapDialogButton("阅读并同意");
            } else if (grantRequestedPermissions(true)) {
                print(out, "> grant the permissions asked for");
            } else if (follow() == null
                    && top() instanceof MainActivity && homeListShown()) {
                return (MainActivity) top();
            }
        }
        throw new AssertionError("the main screen did not show its home list:\n" + screenText());
    }

    private static void print(PrintStream out, String line) {
        if (out != null) {
            out.println(line);
        }
    }

    private boolean homeListShown() {
        RecyclerView list = top().findViewById(R.id.home_list);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }
}
