/*
 * Start screen fragment holding recent, nearby and favourite station lists, plus a purchase card
 * and a rating card. The host activity must implement TransportMainActivityListener; through
 * isCurrentFragment it decides whether this fragment sets up the toolbar and search menu and
 * handles menu items. Between onViewCreated and onDestroyView the fragment is registered on the
 * main bus, so it can toggle the nearby list and the purchase card. onResume asks AppRater which
 * card, if any, to reveal, grows it with expandView and records it in Preferences. Each lifecycle
 * override logs its call to Crashlytics.
 */
package com.zenrorel.transport_dk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.TransportMainActivityListener;
import com.zenrorel.transport_dk.models.PurchaseSource;
import com.zenrorel.transport_dk.utils.AppRater;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.utils.StationList.ListType;
import com.zenrorel.transport_dk.utils.bus_events.LocationPermissionUpdated;
import com.zenrorel.transport_dk.utils.bus_events.PurchaseStatusChangedEvent;
import com.zenrorel.transport_dk.views.StationListCardView;
import com.squareup.otto.Subscribe;

public class StartFragment extends Fragment implements View.OnClickListener {
    public StationListCardView recentsList;
    public StationListCardView nearbyList;
    public StationListCardView favoritesList;
    public CardView ratingCard;
    public CardView purchaseCard;
    public Toolbar toolbar;

    private TransportMainActivityListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Crashlytics.log("StartFragment.onCreateView() called with: " + "inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");

        return inflater.inflate(R.layout.fragment_start, container, false);
    }


    @Override
    public void onAttach(Activity activity) {
        Crashlytics.log("StartFragment.onAttach() called with: " + "activity = [" + activity + "]");
        super.onAttach(activity);

        // A host that does not implement the listener fails here with a message naming the
        // activity, instead of failing later at some call.
        try {
            listener = (TransportMainActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity() + " must implement TransportMainActivityListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        Crashlytics.log("StartFragment.onViewCreated() called with: " + "view = [" + view + "], savedInstance = [" + savedInstance + "]");
        super.onViewCreated(view, savedInstance);
        // onDestroyView clears the listener, and a fragment back from the back stack gets a new
        // view without a new onAttach, so it is set again here.
        listener = (TransportMainActivityListener) getActivity();

        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        BusProvider.getMainBus().register(this);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_widget);
        recentsList = (StationListCardView) view.findViewById(R.id.recents_list);
        nearbyList = (StationListCardView) view.findViewById(R.id.nearby_list);
        favoritesList = (StationListCardView) view.findViewById(R.id.favorites_list);
        purchaseCard = (CardView) view.findViewById(R.id.card_purchase);
        ratingCard = (CardView) view.findViewById(R.id.card_rating);

        // Fills the toolbar's own menu; onCreateOptionsMenu separately inflates the same menu
        // resource into the options menu when this fragment is current.
        toolbar.inflateMenu(R.menu.menu_transport_search);

        LinearLayout purchaseButton = (LinearLayout) view.findViewById(R.id.button_purchase);
        purchaseButton.setOnClickListener(this);

        LinearLayout ratingButton = (LinearLayout) view.findViewById(R.id.button_rating);
        ratingButton.setOnClickListener(this);

        recentsList.setType(ListType.RECENTS);
        favoritesList.setType(ListType.FAVORITES);
        nearbyList.setType(ListType.NEARBY);

        // Without this, the framework never calls onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        Crashlytics.log("StartFragment.onDestroyView() called with: ");
        BusProvider.getMainBus().unregister(this);
        // With no listener, isShown returns false and onResume skips toolbar setup until
        // onViewCreated sets the listener again.
        listener = null;
        super.onDestroyView();
    }

    @Subscribe
    public void locationPermissionUpdated(LocationPermissionUpdated update) {
        // Reads the static flag on CustomApplication; the event itself carries no data used here.
        nearbyList.setVisibility(CustomApplication.isLocationBlocked ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void purchaseStatusChanged(PurchaseStatusChangedEvent event) {
        if (purchaseCard != null) {
            // Premium hides the card and anything else shows it, regardless of whether expandView
            // revealed it.
            purchaseCard.setVisibility(Preferences.getInstance(getContext()).isPremium() ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isShown() {
        Crashlytics.log("StartFragment.isShown() called with: ");
        // False while no listener is set, that is, before onAttach or after onDestroyView.
        if (listener != null) {
            return listener.isCurrentFragment(this);
        } else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Crashlytics.log("StartFragment.onCreateOptionsMenu() called with: " + "menu = [" + menu + "], inflater = [" + inflater + "]");
        if (isShown()) {
            // Only the current fragment adds the search menu and lets the listener wire up search
            // together with the fab.
            getActivity().getMenuInflater().inflate(R.menu.menu_transport_search, menu);

            if (listener != null) {
                listener.setupSearchMenu(menu, getString(R.string.search_station_hint), R.id.fab);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When this fragment is not current, it reports the item as unhandled without calling
        // super.
        return isShown() && super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        Crashlytics.log("StartFragment.onResume() called with: ");
        super.onResume();

        // AppRater picks at most one card per resume; any other popup type leaves both cards as
        // they are.
        AppRater.PopupType popupType = AppRater.create(getContext()).getPopupToShow();

        switch (popupType) {
            case Purchase:
                expandView(purchaseCard);
                // The card is recorded as shown when its reveal is scheduled, before the
                // animation's start delay has passed.
                Preferences.getInstance(getContext()).recordStartCardShown(AppRater.PopupType.Purchase);
                break;
            case Rating:
                expandView(ratingCard);
                Preferences.getInstance(getContext()).recordStartCardShown(AppRater.PopupType.Rating);
                break;
            default:
                break;
        }


        // Invalidating the options menu makes onCreateOptionsMenu run again, now with isShown
        // true.
        if (listener != null && listener.isCurrentFragment(this)) {
            listener.setupToolbar(toolbar, R.id.fab);
            getActivity().invalidateOptionsMenu();

            Crashlytics.setString("last_UI_action", "start_fragment");
        }
    }

    @Override
    public void onDestroy() {
        Crashlytics.log("StartFragment.onDestroy() called with: ");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only while a listener is set, and then hides its card for this view.
        switch (v.getId()) {
            case R.id.button_purchase:
                if (listener != null) {
                    listener.startPurchase(PurchaseSource.StartFragment);
                    purchaseCard.setVisibility(View.GONE);
                }
                break;
            case R.id.button_rating:
                if (listener != null) {
                    // The rating click is stored before rateApp is called.
                    Preferences.getInstance(getContext()).setRatingStartCardClicked();
                    listener.rateApp();
                    ratingCard.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Grows a card from 1 px to its height, measured at most the screen's width wide, after a delay.
     */
    public void expandView(final View view) {
        // AT_MOST the screen width with an UNSPECIFIED height measures the card's natural wrapped
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Starting at 1 px with VISIBLE keeps the card in the layout but collapsed until the
        // animation grows it.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows the interpolated fraction: a 300 px target at t = 0.5 gives 150
                // px. At t = 1 it switches to WRAP_CONTENT, so the card can still resize when its
                // content changes later.
                view.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Growth begins 1500 ms after startAnimation.
        animation.setStartOffset(1500);

        // Duration is 1.5 ms per dp of height: 300 px at density 2.0 is 150 dp, which gives 225
        // ms.
        animation.setDuration((int) (targetHeight * 1.5f / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }
}
