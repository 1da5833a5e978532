/*
 * Tests ArrivalViewpagerAdapter under Robolectric with the Joda clock pinned to a fixed instant
 * and the adapter attached to a ViewPager in a plain activity. Arrivals are built directly at
 * whole-minute offsets from that instant and passed in through updateArrivals, followed by
 * draining the main looper. The tests then check which category pages exist and at which index,
 * how entries group by line and direction, and how entries expire when the pinned clock moves and
 * refreshAdapters runs. A separate test checks that a line view still redraws on a time tick after
 * being reattached.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.arrival.views.ArrivalEntryLineView;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.bus_events.TimeTickEvent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.zenrorel.transport_dk.arrival.models.Arrival.Category.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArrivalViewpagerAdapterTest {

    /**
     * Thirty seconds past the minute while arrivals fall on whole minutes, so an arrival built 2
     * minutes ahead is 1.5 minutes away yet counts as 2 in the assertions.
     */
    private final DateTime now = new DateTime(2026, 8, 3, 12, 0, 30);
    private ArrivalViewpagerAdapter adapter;
    private ViewPager pager;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() {
        // Pins Joda's clock so every now() in the adapter and entries returns this instant until
        // tearDown releases it.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        adapter = new ArrivalViewpagerAdapter(activity, new CustomBus());
        pager = new ViewPager(activity);
        activity.setContentView(pager);
        adapter.attachPagers(pager, null);
        pager.setAdapter(adapter);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        DateTimeUtils.setCurrentMillisSystem();
    }

    private Arrival arrival(String type, String name, String direction, int minutes) {
        Arrival a = Arrival.create(type, name);
        a.direction = direction;
        a.track = "";
        // Truncated to whole minutes, so offsets counted from the pinned clock come out as the
        // asserted whole numbers.
        a.time = now.plusMinutes(minutes).withSecondOfMinute(0).withMillisOfSecond(0);
        return a;
    }

    private void assertPages(int count, int regional, int train, int bus) {
        assertEquals(count, adapter.getCount());
        assertEquals(regional, adapter.regionalPageIndex());
        assertEquals(train, adapter.trainPageIndex());
        assertEquals(bus, adapter.busPageIndex());
    }

    /** Pages exist only for non-empty categories, in the order regional, train, bus; the pager keeps its category; arrivals may come before a pager. */
    @Test
    public void pageIndicesFollowCategories() {
        assertPages(0, -1, -1, -1);
        // An adapter never given a pager still accepts arrivals and counts a page for them.
        ArrivalViewpagerAdapter unattached = new ArrivalViewpagerAdapter(pager.getContext(), new CustomBus());
        unattached.updateArrivals(Arrays.asList(arrival("BUS", "Bus 5A", "Ryparken", 30)));
        assertEquals(1, unattached.getCount());

        update(arrival("BUS", "Bus 5A", "Ryparken", 30));
        assertPages(1, -1, -1, 0);
        assertEquals(TYPE_BUS, adapter.currentCategory());
        assertEquals("Bus", adapter.getPageTitle(0).toString());

        update(arrival("M", "Metro M1", "Vanløse", 3));
        assertPages(2, -1, 0, 1);
        // A train page inserted before the bus page moves bus to index 1, and the pager follows it
        // there, keeping the bus category on screen.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, adapter.trainAdapter.getItemCount());

        // Adding a regional line makes all three pages exist, with the pager still on bus, now at
        // index 2.
        update(arrival("IC", "IC 841", "Odense", 20), arrival("F", "Færge", "Rønne", 5));
        assertPages(3, 0, 1, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(TYPE_BUS, adapter.currentCategory());
        pager.setCurrentItem(0, false);
        assertEquals(TYPE_OTHER_TRAIN, adapter.currentCategory());
        pager.setCurrentItem(1, false);
        assertEquals(TYPE_TRAIN, adapter.currentCategory());

        pager.setCurrentItem(2, false);
        // Five minutes on, the 3-minute metro arrival has passed, so the train page disappears and
        // bus moves from index 2 to 1 while staying current.
        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(5).getMillis());
        adapter.refreshAdapters();
        update();
        assertPages(2, 0, -1, 1);
        assertEquals(TYPE_BUS, adapter.currentCategory());
    }

    private void update(Arrival... arrivals) {
        adapter.updateArrivals(Arrays.asList(arrivals));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One entry per line (made with its first arrival), its arrivals grouped by direction and sorted; duplicates ignored; past ones expire. */
    @Test
    public void entriesGroupByLineAndDirectionAndExpire() {
        update(arrival("BUS", "Bus 350S", "Lyngby", 1),
                arrival("BUS", "Bus 5A", "Husum", 12),
                arrival("BUS", "Bus 5A", "Husum", 2),
                arrival("BUS", "Bus 5A", "Sundbyøster", 4),
                arrival("BUS", "Bus 5A", "Sundbyøster", 20),
                arrival("BUS", "Bus 5A", "Husum", 2),
                arrival("REG", "RE 1234", "Nykøbing F", 25),
                arrival("REG", "RE 1234", "Nykøbing F", 30));

        // An entry whose arrival is still 3 minutes ahead is not past.
        assertFalse(new StandardArrivalEntry(arrival("S", "A", "Køge", 3)).isPast());
        List<BaseArrivalEntry> buses = adapter.busAdapter.getItems();
        assertEquals(2, buses.size());
        StandardArrivalEntry line5A = (StandardArrivalEntry) buses.get(0);
        assertEquals("5A", line5A.title);
        assertEquals("350S", buses.get(1).title);
        assertEquals(2, line5A.arrivalsByLine.size());
        // The second Husum arrival at 2 minutes was a duplicate and is dropped; the rest are
        // sorted, giving 2 then 12.
        assertEquals(Arrays.asList(2L, 12L), minutes(line5A.arrivalsByLine.get("Husum")));
        assertEquals(Arrays.asList(4L, 20L), minutes(line5A.arrivalsByLine.get("Sundbyøster")));
        assertEquals(2, line5A.getAllArrivals().size());
        assertEquals(2, line5A.getSecondaryArrivals().size());

        List<BaseArrivalEntry> regional = adapter.otherTrainAdapter.getItems();
        assertEquals(1, regional.size());
        // The two RE 1234 arrivals yield one regional entry, whose minutes read 30.
        assertEquals(30, ((RegionalArrivalEntry) regional.get(0)).getMinutesUntil());

        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(3).getMillis());
        adapter.refreshAdapters();
        assertEquals(Arrays.asList(line5A), adapter.busAdapter.getItems());
        // The Husum arrival built 12 minutes ahead now reads 9.
        assertEquals(Arrays.asList(9L), minutes(line5A.arrivalsByLine.get("Husum")));
        assertEquals(3, line5A.getArrivals().size());

        // At 31 minutes every arrival, the latest at 30, is past, so the entry is past and every
        // page is empty.
        DateTimeUtils.setCurrentMillisFixed(now.plusMinutes(31).getMillis());
        adapter.refreshAdapters();
        assertTrue(line5A.isPast());
        assertTrue(adapter.allEmpty());
    }

    /** A line view detached and attached again still redraws its minutes on a tick. */
    @Test
    public void lineViewTicksAfterReattach() {
        ArrivalEntryLineView line = new ArrivalEntryLineView(pager.getContext(), Arrays.asList(arrival("S", "A", "Køge", 3)));
        ViewGroup root = (ViewGroup) pager.getParent();
        // Added, removed and added again, so the view goes through a full detach before the tick.
        root.addView(line);
        root.removeView(line);
        root.addView(line);
        // The text is overwritten so only a redraw from the tick can bring back "3".
        line.timeViews.get(0).setText("x");
        // Posted on the secondary bus; the assertion after it expects the line view to have
        // redrawn from it.
        BusProvider.getSecondaryBus().post(new TimeTickEvent());
        assertEquals("3", line.timeViews.get(0).getText().toString());
    }

    /**
     * Maps each arrival to its minutes until arrival, in list order, for comparison with expected
     * lists.
     */
    private static List<Long> minutes(List<Arrival> arrivals) {
        Long[] result = new Long[arrivals.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = arrivals.get(i).getMinutesUntil();
        return Arrays.asList(result);
    }
}
