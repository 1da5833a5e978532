/*
 * Tests AppRater's choice of promotion by writing raw values into the "default" SharedPreferences
 * it reads, then checking the returned PopupType. getPopupToShow picks a start card and
 * getNextPopupType a snackbar, and each test moves one setting at a time across a threshold. setUp
 * clears the preferences and creates a fresh rater, so each test starts with no history.
 */
package com.zenrorel.transport_dk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrorel.transport_dk.utils.AppRater.PopupType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * daysAgo takes fractional days so thresholds are probed half a day either side, for example
     * 6.5 and 7.5 around the seven-day crash gate.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private SharedPreferences prefs;
    private AppRater rater;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // commit is synchronous, so the cleared state is in place before the rater is created.
        prefs.edit().clear().commit();
        rater = AppRater.create(context);
    }

    private void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Integers and longs get their own put. Anything else is cast to Boolean and would throw
        // for other types.
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putBoolean(key, (Boolean) value);
        editor.commit();
    }

    private static long daysAgo(double days) {
        return System.currentTimeMillis() - (long) (days * DAY);
    }

    /** Start cards: from launch 30, every fifth launch, not after a crash or within a day, alternating. */
    @Test
    public void startCards() {
        set("app_launch_count", 29);
        assertEquals(PopupType.None, rater.getPopupToShow());
        set("app_launch_count", 31);
        assertEquals(PopupType.None, rater.getPopupToShow());
        set("app_launch_count", 30);
        // Only launch 30 passes, not 29 or 31, and 35 later passes again, so cards come on every
        // fifth launch from 30.
        assertEquals(PopupType.Purchase, rater.getPopupToShow());

        set("last_app_crash", daysAgo(6.5));
        // A crash 6.5 days ago blocks the card, and one 7.5 days ago does not.
        assertEquals(PopupType.None, rater.getPopupToShow());
        set("last_app_crash", daysAgo(7.5));
        set("TIME_OF_LAST_START_CARD_SHOWN", daysAgo(0.9));
        assertEquals(PopupType.None, rater.getPopupToShow());
        // Recording a Purchase card also counts as one shown just now, which is why launch 35
        // gives None until that time is moved back 1.1 days.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).recordStartCardShown(PopupType.Purchase);
        set("app_launch_count", 35);
        assertEquals(PopupType.None, rater.getPopupToShow());

        set("TIME_OF_LAST_START_CARD_SHOWN", daysAgo(1.1));
        // After a Purchase card the next card is Rating.
        assertEquals(PopupType.Rating, rater.getPopupToShow());
        set("HAS_RATING_START_CARD_BEEN_CLICKED", true);
        // Either clicked rating flag stops the Rating card.
        assertEquals(PopupType.None, rater.getPopupToShow());
        set("HAS_RATING_START_CARD_BEEN_CLICKED", false);
        set("has_rating_popup_been_clicked", true);
        assertEquals(PopupType.None, rater.getPopupToShow());

        set("LAST_START_CARD_TYPE_SHOWN", PopupType.Rating.ordinal());
        // After a Rating card it is Purchase again, and premium removes that too, leaving nothing
        // to show.
        assertEquals(PopupType.Purchase, rater.getPopupToShow());
        set("isPremium", true);
        assertEquals(PopupType.None, rater.getPopupToShow());
        set("LAST_START_CARD_TYPE_SHOWN", PopupType.None.ordinal());
        assertEquals(PopupType.None, rater.getPopupToShow());
    }

    /** Snackbars: launch, navigation and crash gates, the first one a purchase, then alternating after 10 days. */
    @Test
    public void snackbars() {
        set("app_launch_count", 30);
        set("navigation_action_count", 59);
        assertEquals(PopupType.None, rater.getNextPopupType());
        set("navigation_action_count", 60);
        set("app_launch_count", 29);
        // Snackbars need at least 60 navigation actions and at least 30 launches, and a crash
        // under seven days ago blocks them.
        assertEquals(PopupType.None, rater.getNextPopupType());
        set("app_launch_count", 30);
        set("last_app_crash", daysAgo(6.5));
        assertEquals(PopupType.None, rater.getNextPopupType());
        set("last_app_crash", daysAgo(7.5));
        set("isPremium", true);
        // Even with isPremium set, the first snackbar is Purchase.
        assertEquals(PopupType.Purchase, rater.getNextPopupType());

        set("LAST_POPUP_TYPE_SHOWN", PopupType.Rating.ordinal());
        set("TIME_OF_LAST_POPUP_SHOWN", daysAgo(9.5));
        // After a Rating, 9.5 days is too soon and 10.5 days is enough.
        assertEquals(PopupType.None, rater.getNextPopupType());
        set("TIME_OF_LAST_POPUP_SHOWN", daysAgo(10.5));
        // Premium gives Rating here, and switching it off gives Purchase.
        assertEquals(PopupType.Rating, rater.getNextPopupType());
        set("isPremium", false);
        assertEquals(PopupType.Purchase, rater.getNextPopupType());
        set("PURCHASE_POPUP_DISMISS_COUNT", 2);
        // Two purchase dismissals, or a clicked purchase, turn the choice to Rating.
        assertEquals(PopupType.Rating, rater.getNextPopupType());
        set("PURCHASE_POPUP_DISMISS_COUNT", 1);
        set("has_purchase_popup_been_clicked", true);
        assertEquals(PopupType.Rating, rater.getNextPopupType());

        set("LAST_POPUP_TYPE_SHOWN", PopupType.Purchase.ordinal());
        set("has_purchase_popup_been_clicked", false);
        // After a Purchase the next is Rating, until two rating dismissals stop it.
        assertEquals(PopupType.Rating, rater.getNextPopupType());
        Preferences.getInstance(RuntimeEnvironment.getApplication()).incrementRatingDismissCount();
        Preferences.getInstance(RuntimeEnvironment.getApplication()).incrementRatingDismissCount();
        assertEquals(PopupType.None, rater.getNextPopupType());

        set("RATING_POPUP_DISMISS_COUNT", 0);
        set("HAS_RATING_START_CARD_BEEN_CLICKED", true);
        set("LAST_POPUP_TYPE_SHOWN", PopupType.Rating.ordinal());
        // A clicked rating start card after a Rating gives Purchase, and a clicked purchase then
        // leaves None.
        assertEquals(PopupType.Purchase, rater.getNextPopupType());
        set("has_purchase_popup_been_clicked", true);
        assertEquals(PopupType.None, rater.getNextPopupType());
        set("has_purchase_popup_been_clicked", false);
        set("RATING_POPUP_DISMISS_COUNT", 2);
        set("PURCHASE_POPUP_DISMISS_COUNT", 2);
        set("LAST_POPUP_TYPE_SHOWN", PopupType.None.ordinal());
        // With both kinds dismissed twice, nothing is offered.
        assertEquals(PopupType.None, rater.getNextPopupType());
    }
}
