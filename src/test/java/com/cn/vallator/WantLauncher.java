/*
 * Drives the app for a fixed time rather than checking anything. It seeds a location fix and the
 * first-login preference, builds WelcomeActivity, and then alternates between running the main
 * looper and sleeping in real time. It keeps its own back stack: an activity started from the
 * front one is built from its intent and pushed, and a finishing front activity is popped, with
 * its result handed to the activity below. After each step it prints new texts, any newly shown
 * dialog, and taps the requested ids.
 */
package com.cn.vallator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric (README: "Run"); not part of the normal test run.
 * -Dwant.server=http://127.0.0.1:PORT points the app at the server stand-in, -Dwant.location=LAT,LNG is the
 * device's location fix, -Dwant.seconds=N how long the main looper runs, -Dwant.clicks=ID,... the view ids tapped
 * once each when they show on the front screen or dialog, -Dwant.guideSeen=true starts as a later launch does (the guide seen before). Each
 * screen that comes to the front, and each change of its texts, is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class WantLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A want.location value without a comma gives a one-element array, and fix[1] then throws.
        String[] fix = System.getProperty("want.location", "39.9087,116.3975").split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(fix[0]));
        location.setLongitude(Double.parseDouble(fix[1]));
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Boolean.getBoolean is false when want.guideSeen is unset, so by default is_first_login
        // is true. commit() writes the value before the welcome screen is built.
        app.getSharedPreferences("want", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_login", !Boolean.getBoolean("want.guideSeen")).commit();
        // The list is copied into an ArrayList because Arrays.asList is fixed-size and entries are
        // removed as they are tapped.
        List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("want.clicks", "").split(",")));

        List<Activity> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        String shown = "";
        Dialog dialog = null;
        // With the default want.seconds of 20, the loop runs for 20000 ms of wall time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("want.seconds", 20);
        while (System.currentTimeMillis() < end) {
            // idleFor moves Robolectric's clock 200 ms and runs the tasks that are due; the real
            // sleep gives the network threads wall time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
            Activity front = screens.get(screens.size() - 1);
            // Reading the next started intent consumes it, so each start is handled once.
            ShadowActivity.IntentForResult next = shadowOf(front).getNextStartedActivityForResult();
            // Intents with no component are skipped. At most one screen is pushed or popped per
            // round.
            if (next != null && next.intent.getComponent() != null) {
                screens.add(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup().get());
            } else if (front.isFinishing() && screens.size() > 1) {
                screens.remove(front);
                // The popped screen's result code and data go to the new top, as onActivityResult
                // would deliver them.
                shadowOf(screens.get(screens.size() - 1)).receiveResult(front.getIntent(),
                        shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
            }
            // front is read again because the push or pop above may have changed it.
            front = screens.get(screens.size() - 1);
            String texts = front.getClass().getSimpleName() + ":" + texts(front.getWindow().getDecorView());
            if (!texts.equals(shown)) {
                System.out.println("== " + texts);
                shown = texts;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a dialog not seen before and still showing is printed; dialog keeps the last
            // one found.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("== dialog:" + texts(dialog.getWindow().getDecorView()));
            }
            // Taps go to the dialog while it shows, otherwise to the front screen.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : front.getWindow().getDecorView();
            // The loop walks a copy because clicks.remove inside it would otherwise break the
            // iteration. Ids not yet found or shown stay in the list for later rounds.
            for (String click : new ArrayList<>(clicks)) {
                View view = root.findViewById(front.getResources().getIdentifier(click, "id", front.getPackageName()));
                if (view != null && view.isShown()) {
                    view.performClick();
                    clicks.remove(click);
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and appends " [text]" for each shown TextView with non-empty
     * text; hidden groups are not descended. For a layout holding the TextViews "登录" and "", the
     * result is " [登录]".
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
