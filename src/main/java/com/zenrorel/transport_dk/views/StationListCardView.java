package com.zenrorel.transport_dk.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.StationList.ListType;
import com.zenrorel.transport_dk.utils.StationList.StationListItem;
import com.zenrorel.transport_dk.utils.StationList.StationListUpdater;

import java.util.List;

/**
 * The station list in the main activity
 */

public class StationListCardView extends CardView {
	public TextView titleView;
	public LinearLayout container;
	
	public StationListCardView(Context context) {
		super(context);
		
		initView();
	}
	
	public StationListCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	public StationListCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}
	
	// The updater used for the card,
	// either for nearby, favorite or recent stations
	private StationListUpdater updater;
	
	/**
	 * Every constructor calls this, so each instance inflates its layout and registers on the bus
	 * once.
	 */
	public void initView() {
		inflate(getContext(), R.layout.view_station_list_card, this);
		
		titleView = (TextView) findViewById(R.id.title);
		container = (LinearLayout) findViewById(R.id.container);
		
		BusProvider.getMainBus().register(this);
	}
	
	/**
	 * Set the type of station list, which determines what stations to show (nearby, favorite, recent).
	 * Create the updater which will populate this view with items
	 *
	 * @param type The type of station list to show
	 */
	public void setType(ListType type) {
		// A null type throws at the switch. An unlisted type keeps the current title but still
		// gets an updater.
		switch (type) {
			case FAVORITES:
				titleView.setText(R.string.card_title_favorites);
				break;
			case RECENTS:
				titleView.setText(R.string.card_title_recents);
				break;
			case NEARBY:
				titleView.setText(R.string.card_title_nearby);
				break;
		}
		
		// Results arrive through populateItems, which rebuilds the rows on each delivery.
		updater = new StationListUpdater(getContext(), type, this::populateItems);
		updater.publish();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// setType must have run first, since updater stays null until then and this call would
		// fail.
		updater.release();
	}
	
	private void populateItems(List<StationListItem> items) {
		// Ignores results delivered before the container has been found.
		if (container == null) {
			return;
		}
		
		// Clears the old rows first, so each update replaces the list rather than appending to it.
		container.removeAllViews();
		
		int i = 0;
		
		for (StationListItem item : items) {
			item.inflateInto(container);
			
			i++;
			// At most 30 rows are added; for example, 45 items show only the first 30, in list
			// order.
			if (i == 30) {
				break;
			}
		}
	}
}
