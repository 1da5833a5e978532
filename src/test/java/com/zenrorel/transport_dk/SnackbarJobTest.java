/*
 * Drives the rating and purchase snackbars on the departures screen through MainActivity under
 * Robolectric. Launch and navigation counts are stored in the "default" shared preferences before
 * the activity starts, and the stored time of the last popup is cleared before each further
 * snackbar. Each snackbar is reached by opening departures and advancing the main looper clock,
 * then found by its text. The billing service held in a static field is swapped for one that
 * reports success, then put back.
 */
package com.zenrorel.transport_dk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.utils.AppRater;
import com.zenrorel.transport_dk.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnackbarJobTest {

    /** Past AppRater's thresholds the departures screen offers purchase, then rating; a swipe counts a dismissal, actions buy or rate. */
    @Test
    public void ratingAndPurchaseSnackbars() throws Exception {
        TestApi.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
        // Written before setup, so the activity starts with these counts already stored.
        prefs.edit().putInt("app_launch_count", 30).putInt("navigation_action_count", 59).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Preferences preferences = Preferences.getInstance(activity);

        View purchase = snackbar(activity, R.string.purchase_dialog_description);
        assertEquals(AppRater.PopupType.Purchase, preferences.getLastPopupTypeShown());
        // A swipe, not the action button, must raise the purchase dismissal count to 1.
        swipe(purchase);
        assertEquals(1, preferences.getPurchaseDismissCount());

        // Clearing the time of the last popup lets the next snackbar appear instead of being held
        // back by the purchase one just shown.
        prefs.edit().putLong("TIME_OF_LAST_POPUP_SHOWN", 0).apply();
        View rating = snackbar(activity, R.string.do_rate_app_description);
        rating.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The rating action must start an activity whose data points at this app's package in the
        // market.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        prefs.edit().putLong("TIME_OF_LAST_POPUP_SHOWN", 0).apply();
        BillingService unpaid = MainActivity.billing;
        // Replaces the static billing service with one that reports a successful purchase at once,
        // so the action can grant premium without a real purchase flow.
        MainActivity.billing = new BillingService() {
            @Override
            public void purchase(Activity buyer, String productId, PurchaseListener listener) {
                listener.onPurchaseResult(true);
            }
        };
        snackbar(activity, R.string.purchase_dialog_description).findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Put back before the assertion, so later tests see the original service.
        MainActivity.billing = unpaid;
        assertTrue(preferences.isPremium());
        controller.pause().stop().destroy();
    }

    /** Opens a station and returns the snackbar that shows the text three seconds later. */
    private static View snackbar(MainActivity activity, int text) throws InterruptedException {
        ArrivalFragment fragment = DeparturesJobTest.openDepartures(activity);
        // Advances the main looper clock by 4 seconds, past the 3-second delay before the snackbar
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View view = find(fragment.getView(), activity.getString(text));
        assertNotNull(view);
        return view;
    }

    /**
     * Depth-first search in child order, returning the first match or null when no TextView holds
     * the text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The match's grandparent is returned and used as the snackbar: the action button is
            // looked up inside it and swipe drags it.
            return (View) view.getParent().getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void swipe(View snackbar) {
        ViewGroup parent = (ViewGroup) snackbar.getParent();
        // Starts 10 pixels inside the left edge at half height, so the touch lands on the
        // snackbar.
        float y = snackbar.getTop() + snackbar.getHeight() / 2f;
        float x = snackbar.getLeft() + 10;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth of the width further right; for a width of 500
            // the last move is 500 pixels from the start.
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * snackbar.getWidth() / 10f, y, 0));
        }
        // Lifting one full width to the right ends the swipe; the second of idling that follows
        // lets the dismissal finish and be counted.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + snackbar.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
