/*
 * Decides which prompt to show (none, a rating request or a purchase offer) from counters, flags
 * and timestamps kept in Preferences. getPopupToShow picks the start card and getNextPopupType
 * picks the popup dialog. Both require at least 30 launches and seven days since the last recorded
 * crash. Neither method writes anything, so the caller must record what it showed
 * (recordStartCardShown, or setLastPopupTypeShown with savePopupTime) for the rotation and the day
 * gaps to advance.
 */
package com.zenrorel.transport_dk.utils;

import android.content.Context;

public class AppRater {

    private final Preferences preferences;
    private Context context;

    public static AppRater create(Context context) {
        return new AppRater(context);
    }

    public AppRater(Context context) {
        this.context = context;
        preferences = Preferences.getInstance(context);
    }

    /**
     * Decides which start card to show.
     */
    public PopupType getPopupToShow() {
        // Example: launch 35 passes this check and the next one, while 36 fails the modulo, so
        // from launch 30 on a card is considered every fifth launch.
        if (preferences.getAppLaunchCount() < 30) {
            return PopupType.None;
        }
        if (preferences.getAppLaunchCount() % 5 != 0) {
            return PopupType.None;
        }
        // A crash time that was never stored reads as 0, the epoch, so this gate then passes.
        if (DateTools.getDaysSince(preferences.getLastAppCrash()) < 7) {
            return PopupType.None;
        }
        // At most one start card per 24 hours, measured in fractional days.
        if (DateTools.getDaysSince(preferences.getTimeOfLastStartCardShown()) < 1) {
            return PopupType.None;
        }

        PopupType lastlyShownPopupType = preferences.getLastStartCardTypeShown();
        // Start cards rotate: after none or a Rating comes Purchase, or nothing for premium users;
        // after a Purchase comes Rating, unless a rating prompt was already clicked.
        switch (lastlyShownPopupType) {
            case Rating:
                if (preferences.isPremium()) {
                    return PopupType.None;
                }
                return PopupType.Purchase;
            case Purchase:
                if (!preferences.hasRatingStartCardBeenClicked() && !preferences.hasRatingPopupBeenClicked()) {
                    return PopupType.Rating;
                }
                return PopupType.None;
            case None:
            default:
                if (preferences.isPremium()) {
                    return PopupType.None;
                }
                return PopupType.Purchase;
        }
    }

    /**
     * Decides which popup dialog to show.
     */
    public PopupType getNextPopupType() {
        boolean hasPressedRating = preferences.hasRatingPopupBeenClicked() || preferences.hasRatingStartCardBeenClicked();
        boolean hasPressedPurchase = preferences.hasPurchasePopupBeenClicked();
        if (hasPressedRating && hasPressedPurchase) {
            return PopupType.None;
        }

        // Two dismissals retire a type; this early return only fires when both types are retired.
        boolean hasDismissedRating = preferences.getRatingDismissCount() >= 2;
        boolean hasDismissedPurchase = preferences.getPurchaseDismissCount() >= 2;
        if (hasDismissedRating && hasDismissedPurchase) {
            return PopupType.None;
        }

        int appLaunchCount = preferences.getAppLaunchCount();
        if (DateTools.getDaysSince(preferences.getLastAppCrash()) < 7) {
            return PopupType.None;
        }
        if (appLaunchCount < 30) {
            return PopupType.None;
        }
        if (preferences.getNavigationCount() < 60) {
            return PopupType.None;
        }

        PopupType lastlyShownPopupType = preferences.getLastPopupTypeShown();
        if (lastlyShownPopupType == PopupType.None) {
            return PopupType.Purchase;
        }

        // Example: a popup shown 11 days ago gives 11.0 and passes; exactly 10.0 days does not.
        if (DateTools.getDaysSince(preferences.getTimeOfLastPopupShown()) > 10) {
            if (preferences.isPremium() == false && lastlyShownPopupType == PopupType.Rating && !hasPressedPurchase && !hasDismissedPurchase) {
                return PopupType.Purchase;
            }
            if (hasPressedRating == false && hasDismissedRating == false) {
                return PopupType.Rating;
            }
        }

        return PopupType.None;
    }

    /**
     * Preferences stores these by ordinal, so reordering the constants changes what saved values
     * mean.
     */
    public enum PopupType {
        None,
        Rating,
        Purchase
    }
}
