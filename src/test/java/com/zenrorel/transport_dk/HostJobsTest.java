/*
 * Robolectric tests of what MainActivity does around its start screen: the changelog after a
 * version change, the feedback dialog, and the purchase and rating cards. start() builds the
 * activity and lets it settle. tearDown destroys the activity and puts back the billing service
 * that the purchase test replaces through the static MainActivity.billing field. Cards are chosen
 * from values written to shared preferences before the activity starts.
 */
package com.zenrorel.transport_dk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenrorel.transport_dk.fragments.StartFragment;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.views.ChangelogDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * This is read when the test instance is built, before any test swaps the service, so it is
     * the unpaid default.
     */
    private final BillingService unpaid = MainActivity.billing;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MainActivity.billing = unpaid;
    }

    private MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartJobsTest.idle(3);
        return controller.get();
    }

    private StartFragment startFragment() {
        return (StartFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // The changelog shows after an update only, not on a first install or a plain restart.
    @Test
    public void changelogShowsAfterUpdateOnly() throws Exception {
        // The installed package reports version code 7 for every start in this test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        // On a first start no version is saved yet: no changelog appears, and 7 is stored.
        assertNull(start().getSupportFragmentManager().findFragmentByTag("changelog"));
        assertEquals(7, Preferences.getInstance(app).getSavedVersionCode());
        controller.pause().stop().destroy();

        // A second start with the same version shows no changelog either.
        assertNull(start().getSupportFragmentManager().findFragmentByTag("changelog"));
        controller.pause().stop().destroy();

        // The saved version is 6 and the installed version is 7, so the changelog shows and the
        // saved version moves to 7.
        Preferences.getInstance(app).setSavedVersionCode(6);
        Fragment changelog = start().getSupportFragmentManager().findFragmentByTag("changelog");
        assertTrue(changelog instanceof ChangelogDialog);
        assertTrue(((ChangelogDialog) changelog).getDialog().isShowing());
        assertEquals(7, Preferences.getInstance(app).getSavedVersionCode());
    }

    // The feedback menu entry offers the forum link and the mail chooser.
    @Test
    public void feedbackOffersForumAndMail() throws Exception {
        MainActivity activity = start();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_feedback));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button starts an https VIEW intent; the negative button, at 371, starts a
        // chooser that wraps a mailto intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartJobsTest.idle(1);
        Intent forum = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        assertEquals("https", forum.getData().getScheme());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_feedback));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartJobsTest.idle(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    // The purchase card asks billing; unpaid keeps premium off, paid turns it on and hides the card.
    @Test
    public void purchaseFollowsBillingAnswer() throws Exception {
        // A launch count of 30 is written under the key the app reads, and the start screen then
        // shows the purchase card.
        app.getSharedPreferences("default", 0).edit().putInt("app_launch_count", 30).apply();
        MainActivity activity = start();
        StartFragment start = startFragment();
        assertEquals(View.VISIBLE, start.purchaseCard.getVisibility());
        // The default billing service gives no purchase, so premium stays off.
        activity.findViewById(R.id.button_purchase).performClick();
        StartJobsTest.idle(1);
        assertFalse(Preferences.getInstance(app).isPremium());

        // This service reports success at once and synchronously, so a single idle is enough for
        // its effects.
        MainActivity.billing = new BillingService() {
            @Override
            public void purchase(Activity activity, String productId, PurchaseListener listener) {
                listener.onPurchaseResult(true);
            }
        };
        // The card is shown again so that hiding it at 400 can only come from the success answer.
        start.purchaseCard.setVisibility(View.VISIBLE);
        activity.startPurchase(com.zenrorel.transport_dk.models.PurchaseSource.StartFragment);
        StartJobsTest.idle(1);
        assertTrue(Preferences.getInstance(app).isPremium());
        assertEquals(View.GONE, start.purchaseCard.getVisibility());
    }

    // The rating card opens the store listing.
    @Test
    public void ratingCardOpensStoreListing() throws Exception {
        Preferences preferences = Preferences.getInstance(app);
        // With 35 launches and the purchase card recorded as the last card shown, the start screen
        // chooses the rating card.
        app.getSharedPreferences("default", 0).edit().putInt("app_launch_count", 35).apply();
        preferences.setLastStartCardTypeShown(com.zenrorel.transport_dk.utils.AppRater.PopupType.Purchase);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, startFragment().ratingCard.getVisibility());
        activity.findViewById(R.id.button_rating).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened through a market URI built from the package name.
        assertEquals("market://details?id=com.zenrorel.transport_dk", store.getDataString());
        assertTrue(preferences.hasRatingStartCardBeenClicked());
        assertEquals(View.GONE, startFragment().ratingCard.getVisibility());
    }
}
