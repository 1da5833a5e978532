/*
 * Two Robolectric tests open stations through MainActivity.showStation and check the departures
 * screen: the tabs and rows of the board, the minute tick, the favourite star, the recents list
 * and the minute-aligned refresh, then the failing, empty and unknown-station cases.
 * TestApi.start() runs before each activity is built. Loads finish outside the main thread, so
 * each check first polls a condition with idle, which pumps the main looper between short real
 * sleeps, and asserts only after that. The static helpers current, idle and text are also imported
 * by other test classes.
 */
package com.zenrorel.transport_dk;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.arrival.ArrivalPresenter;
import com.zenrorel.transport_dk.arrival.views.ArrivalEntryView;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeparturesJobTest {

    /** Departures land in three tabs by line and direction, a tick redraws minutes, the star persists, the station is recent; minute refreshes start on the minute. */
    @Test
    public void departuresBoard() throws Exception {
        TestApi.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ArrivalFragment fragment = openDepartures(activity);

        TabLayout tabs = fragment.tabLayout;
        // The three tab titles are joined with spaces, so this one assertion checks both their
        // text and their order.
        assertEquals("Regional Trains Bus", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // lines searches the whole pager, so line A's row is found whichever page holds it; each
        // of its direction rows must show a whole number of minutes.
        ViewGroup lineA = lines(fragment.viewPager, "A");
        List<String> directions = new ArrayList<>();
        for (int i = 0; i < lineA.getChildCount(); i++) {
            directions.add(text(lineA.getChildAt(i), R.id.line_dest));
            assertTrue(text(lineA.getChildAt(i), R.id.time_1).matches("\\d+"));
        }
        // There must be exactly two direction rows, and they must be the two named destinations;
        // containsAll accepts either order.
        assertEquals(2, directions.size());
        assertTrue(directions.containsAll(Arrays.asList("Hellerup St.", "Ny Ellebjerg St.")));
        assertTrue(text(lines(fragment.viewPager, "26").getChildAt(0), R.id.line_dest).length() > 0);

        // The minutes are overwritten with "x", so only a redraw caused by the ACTION_TIME_TICK
        // broadcast can turn them back into digits; idle with a condition that never holds simply
        // pumps the looper for 300 ms.
        TextView minutes = lineA.getChildAt(0).findViewById(R.id.time_1);
        minutes.setText("x");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(() -> false, 300);
        assertTrue(minutes.getText().toString().matches("\\d+"));

        // Two clicks toggle the favourite on and then off, and the repository is read after each
        // click to confirm the change was stored.
        View star = fragment.toolbar.findViewById(R.id.action_station_favourite);
        star.performClick();
        assertTrue(StationRepository.getById("8600626").isFavorite());
        star.performClick();
        assertFalse(StationRepository.getById("8600626").isFavorite());
        // Opening the station has put it at the head of the recents list.
        assertEquals("8600626", StationRepository.getRecents(1).get(0).getId());
        controller.pause().stop().destroy();

        // This part needs a full second of margin before the next wall-clock minute. For example,
        // at 59 500 ms into the minute the test sleeps 1 s, so it lands about 500 ms into the next
        // minute and left is about 59 500.
        if (System.currentTimeMillis() % 60000 > 59000) Thread.sleep(1000);
        // The log is cleared so that refreshes() counts only the lines written from here on.
        ShadowLog.clear();
        long left = 60000 - System.currentTimeMillis() % 60000;
        new ArrivalPresenter(null).startRefreshHandlers();
        // The looper is advanced to 100 ms before the minute boundary with no refresh logged, and
        // then 200 ms further, which must produce exactly one refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 100));
        assertEquals(0, refreshes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, refreshes());
    }

    /**
     * Each refresh is counted as one log line under the "Crashlytics" tag whose message starts
     * with the handler's name.
     */
    private static long refreshes() {
        return ShadowLog.getLogsForTag("Crashlytics").stream().filter(l -> l.msg.startsWith("ArrivalPresenter.AdapterRefreshHandler")).count();
    }

    /** A station without departures says so; an id missing from the database gets the not-found dialog and no recent; after failed requests a tick loads again. */
    @Test
    public void emptyAndUnknownStations() throws Exception {
        TestApi.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String none = activity.getString(R.string.depatures_none);
        // The default selector is saved here so that it can be restored at 112 once the failing
        // load has been observed.
        ProxySelector network = ProxySelector.getDefault();
        // A selector that throws on select makes every request that consults the default selector
        // fail, so the first load ends in the empty text.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { throw new IllegalStateException("offline"); }
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        activity.showStation(StationRepository.getById("8600626"));
        idle(() -> false, 200);
        ArrivalFragment failed = (ArrivalFragment) current(activity);
        idle(() -> none.contentEquals(failed.emptyText.getText()), 15000);
        // Restoring the selector and sending a tick makes the same fragment load again, and the
        // load must now fill all three pages.
        ProxySelector.setDefault(network);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(() -> failed.adapter.getCount() == 3, 15000);
        assertEquals(3, failed.adapter.getCount());

        // The station is stored in Realm, so showStation finds it; the test then expects its board
        // to show the empty text.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(new Station("Nowhere St.", "9000001", 55.7, 12.6)));
        activity.showStation(StationRepository.getById("9000001"));
        idle(() -> false, 200);
        ArrivalFragment fragment = (ArrivalFragment) current(activity);
        idle(() -> none.contentEquals(fragment.emptyText.getText()), 15000);
        assertEquals(none, fragment.emptyText.getText().toString());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());

        // This station is never stored in Realm, so opening it shows the not-found dialog. The
        // head of the recents list stays 9000001, which shows that the unknown id is not recorded.
        activity.showStation(new Station("Gone St.", "9000002", 55.7, 12.6));
        idle(() -> false, 300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.station_not_found_title), dialog.getTitleView().getText().toString());
        assertEquals("9000001", StationRepository.getRecents(1).get(0).getId());
        controller.pause().stop().destroy();
    }

    /** Opens København H from the host and waits until both departure requests have finished. */
    static ArrivalFragment openDepartures(MainActivity activity) throws InterruptedException {
        // The 200 ms of idling lets the fragment transaction commit before current() reads the
        // container.
        activity.showStation(StationRepository.getById("8600626"));
        idle(() -> false, 200);
        ArrivalFragment fragment = (ArrivalFragment) current(activity);
        // The load counts as finished only when all three pages exist and the empty view is
        // hidden.
        idle(() -> fragment.adapter.getCount() == 3 && fragment.emptyView.getVisibility() == View.GONE, 15000);
        return fragment;
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * This returns once done is true or millis of real time have passed. It never fails on
     * timeout, so callers assert afterwards. The final idle runs in both cases, so work posted
     * during the last sleep is still processed.
     */
    static void idle(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The direction rows of the line titled title, on any page. */
    private static ViewGroup lines(View view, String title) {
        // This is a depth-first search that returns the rows of the first ArrivalEntryView whose
        // title matches, or null if none matches.
        if (view instanceof ArrivalEntryView && title.equals(text(view, R.id.title))) {
            return view.findViewById(R.id.lines);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = lines(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View view, int id) {
        // The view found under id must be a TextView, otherwise the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
