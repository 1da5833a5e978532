/*
 * Feeds journeys to an expandable RecyclerView: each journey is a group row with title, colour and
 * times, and its stops are child rows. Every count, id and item comes from the
 * JourneyExpandableDataProvider, which setDataProvider can swap and then trigger a full refresh.
 * The expandable item manager supplies expand state flags at bind time, and these decide the group
 * background and arrow. The manager also maps a clicked stop's flat adapter position back to a
 * group and child, so the stop can be handed to the JourneyStopClickListener.
 */
package com.zenrorel.transport_dk.journey.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.journey.models.JourneyAdapterModel;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.JourneyStopAdapterModel;
import com.zenrorel.transport_dk.utils.Utilities;

/**
 * Adapter that populates the journey list.
 */
public class ExpandableJourneyAdapter
    extends AbstractExpandableItemAdapter {

  /**
   * The listener called when a user clicks a stop in a certain journey.
   */
  public interface JourneyStopClickListener {

    /**
     * @param journeyStop The stop that was clicked.
     */
    void onStopClicked(JourneyStop journeyStop);
  }

  /**
   * May be null, in which case onStopClick drops clicks silently.
   */
  private JourneyStopClickListener stopClickListener;
  /**
   * Used only in onStopClick to turn a flat adapter position into a group and child position.
   */
  private RecyclerViewExpandableItemManager expandManager;
  private JourneyExpandableDataProvider dataProvider;

  /**
   * One listener shared by every child holder. It resolves the stop at click time rather than at
   * bind time, so it stays correct when holders are recycled.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      onStopClick(view);
    }
  };

  /**
   * Constructor
   *
   * @param expandableItemManager The provider responsible for which items to expand/collapse.
   * @param dataProvider  The provider responsible for providing the data that is inserted
   *                      into this adapter.
   * @param clickListener The listener that will be called when clicking a stop.
   */
  public ExpandableJourneyAdapter(RecyclerViewExpandableItemManager expandableItemManager,
                                  JourneyExpandableDataProvider dataProvider,
                                  JourneyStopClickListener clickListener) {
    this.expandManager = expandableItemManager;
    this.dataProvider = dataProvider;
    this.stopClickListener = clickListener;

    // Stable ids keep rows and expand state matched to their items across changes; getGroupId and
    // getChildId supply them.
    setHasStableIds(true);
  }

  public void setStopClickListener(JourneyStopClickListener listener) {
    stopClickListener = listener;
  }

  public void setDataProvider(JourneyExpandableDataProvider dataProvider) {
    this.dataProvider = dataProvider;

    // Counts and ids all come from the provider, so swapping it needs a full refresh.
    notifyDataSetChanged();
  }

  @Override
  public int getGroupCount() {
    return dataProvider.getGroupCount();
  }

  @Override
  public int getChildCount(int groupPosition) {
    return dataProvider.getChildCount(groupPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    // The provider sets position to each journey's index in its input list, so group ids run 0, 1,
    // 2 in group order.
    return dataProvider.getGroupItem(groupPosition).getPosition();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child ids come from a counter on each journey that starts at 0, so two groups can both have
    // a child with id 0. Ids are unique only within a group.
    return dataProvider.getChildItem(groupPosition, childPosition).getStableId();
  }

  @Override
  public int getGroupItemViewType(int groupPosition) {
    // There is one group layout and one child layout, so each kind has a single view type.
    return 0;
  }

  @Override
  public int getChildItemViewType(int groupPosition, int childPosition) {
    return 0;
  }

  @Override
  public JourneyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v = inflater.inflate(R.layout.item_journey_group, parent, false);
    return new JourneyGroupViewHolder(v);
  }

  @Override
  public JourneyStopViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v = inflater.inflate(R.layout.item_journey_child, parent, false);
    return new JourneyStopViewHolder(v, clickListener);
  }

  @Override
  public void onBindGroupViewHolder(RecyclerView.ViewHolder groupViewHolder, int groupPosition,
                                    int viewType) {
    bindGroupViewHolder((JourneyGroupViewHolder) groupViewHolder, groupPosition, viewType);
  }

  public void bindGroupViewHolder(final JourneyGroupViewHolder groupViewHolder, int groupPosition, int viewType) {
    final JourneyAdapterModel item = dataProvider.getGroupItem(groupPosition);
    groupViewHolder.background.setBackgroundColor(item.color);
    // Joins title and subtitle with the R.string.to text between them, separated by single spaces.
    groupViewHolder.title.setText(
        item.title + " "
            + groupViewHolder.title.getContext().getString(R.string.to)
            + " " + item.subtitle);
    groupViewHolder.departureText.setText(Utilities.formatTime(item.departure));
    groupViewHolder.arrivalText.setText(Utilities.formatTime(item.arrival));
    // Group rows must be clickable, or canExpandOrCollapseGroup refuses to toggle them.
    groupViewHolder.itemView.setClickable(true);

    final int expandState = groupViewHolder.getExpandStateFlags();
    // Only refresh the indicator when the expand state flags were updated
    if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
      boolean isExpanded;
      // Animate only when the expanded state has changed
      boolean animateIndicator = ((expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);

      int backgroundRes = 0;
      // STATE_FLAG_IS_EXPANDED marks the group as expanded. Otherwise the row gets the collapsed
      // background and arrow.
      if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0) {
        backgroundRes = R.drawable.bg_journey_group_expanded;
        isExpanded = true;
      } else {
        backgroundRes = R.drawable.bg_journey_group_normal;
        isExpanded = false;
      }
      groupViewHolder.container.setBackgroundResource(backgroundRes);
      // Example: when IS_UPDATED and IS_EXPANDED are set but HAS_EXPANDED_STATE_CHANGED is clear,
      // as on a rebind of an already open group, the expanded background is applied and the arrow
      // is set without animation.
      groupViewHolder.indicator.setExpanded(isExpanded, animateIndicator);
    }
  }

  @Override
  public void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition,
                                    int childPosition, int viewType) {
    bindChildViewHolder((JourneyStopViewHolder) viewHolder, groupPosition, childPosition,
        viewType);
  }

  public void bindChildViewHolder(JourneyStopViewHolder viewHolder, int groupPosition,
                                  int childPosition, int viewType) {
    final JourneyStopAdapterModel child = dataProvider.getChildItem(groupPosition, childPosition);
    viewHolder.itemView.setClickable(true);
    viewHolder.stopName.setText(child.stop.station.name);
    // Starts empty so a recycled row never keeps the previous stop's time. Departure wins over
    // arrival, so a stop with both shows its departure, and a stop with neither shows an empty
    // text.
    String formattedTime = "";
    if (child.stop.departure != null) {
      formattedTime = Utilities.formatTime(child.stop.departure);
    } else if (child.stop.arrival != null) {
      formattedTime = Utilities.formatTime(child.stop.arrival);
    }

    viewHolder.stopDetail.setText(formattedTime);
  }

  @Override
  public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder,
                                                 int groupPosition, int x, int y,
                                                 boolean expand) {
    return canExpandOrCollapseGroup((JourneyGroupViewHolder) holder, groupPosition, x, y, expand);
  }

  public boolean canExpandOrCollapseGroup(JourneyGroupViewHolder holder,
                                          int groupPosition, int x, int y,
                                          boolean expand) {
    View itemView = holder.itemView;

    // Returns true only when the row is both enabled and clickable; the touch position and the
    // expand direction are not consulted.
    if (!itemView.isEnabled() || !itemView.isClickable()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Listens for when a child item is clicked.
   */
  void onStopClick(View v) {
    // v is the child row's container, which JourneyStopViewHolder wires to this listener; the
    // utility resolves the holder that encloses it.
    final int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();

    // NO_POSITION means the holder is not bound to a current adapter position, for example during
    // a removal, so the click is ignored.
    if (flatPosition == RecyclerView.NO_POSITION) {
      return;
    }

    // The manager packs group and child into one long. Unpacking the flat position of a stop row
    // gives its group and its index within that group.
    long expandablePosition = expandManager.getExpandablePosition(flatPosition);
    int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
    int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);

    JourneyStopAdapterModel item = dataProvider.getChildItem(groupPosition, childPosition);

    if (stopClickListener != null) {
      stopClickListener.onStopClicked(item.stop);
    }
  }

  /**
   * Holds the views for a group item
   */
  public static class JourneyGroupViewHolder
      extends AbstractExpandableItemViewHolder {
    public FrameLayout container;
    public ExpandableItemIndicator indicator;
    public TextView title;
    public TextView departureText;
    public TextView arrivalText;
    public View background;

    /**
     * Each view is looked up by id once, so binding works on fields instead of searching the view
     * tree.
     */
    public JourneyGroupViewHolder(View v) {
      super(v);
      indicator = (ExpandableItemIndicator) v.findViewById(R.id.indicator);
      container = (FrameLayout) v.findViewById(R.id.container);
      title = (TextView) v.findViewById(R.id.journey_title);
      departureText = (TextView) v.findViewById(R.id.journey_departure);
      arrivalText = (TextView) v.findViewById(R.id.journey_arrival);
      background = v.findViewById(R.id.group_background);
    }
  }

  /**
   * Holds the views for a child item
   */
  public static class JourneyStopViewHolder
      extends AbstractExpandableItemViewHolder {

    public TextView stopName;
    public TextView stopDetail;
    public FrameLayout container;

    public JourneyStopViewHolder(View view, View.OnClickListener clickListener) {
      super(view);
      stopName = (TextView) view.findViewById(R.id.stop_name);
      stopDetail = (TextView) view.findViewById(R.id.stop_time);
      container = (FrameLayout) view.findViewById(R.id.container);
      // The listener is attached to the container rather than the item view, so onStopClick
      // receives the container as its view.
      container.setOnClickListener(clickListener);
    }
  }
}
