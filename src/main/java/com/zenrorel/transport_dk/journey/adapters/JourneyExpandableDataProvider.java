package com.zenrorel.transport_dk.journey.adapters;

import android.support.v4.util.Pair;

import com.zenrorel.transport_dk.journey.models.JourneyAdapterModel;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.JourneyStopAdapterModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every individual journey will have a group representation and a stop representation.
 * The {@link JourneyExpandableDataProvider} provides means of accessing a data structure
 * that holds the information needed to build up these lists.
 */
public class JourneyExpandableDataProvider {

  private int lastGroupPosition = -1;
  private long lastChildId = -1;
  private int lastChildPosition = -1;

  /**
   * One pair per journey: first is the journey, second its stop models in the journey's stop
   * order.
   */
  private List<Pair<JourneyAdapterModel, List<JourneyStopAdapterModel>>> groups;

  /**
   * Constructor
   *
   * @param journeys The list containing the individual journeys.
   *                 These are what you see as one item in the journey list.
   */
  public JourneyExpandableDataProvider(List<JourneyAdapterModel> journeys) {
    // Map the incoming list of individual journeys to pairs in the provider list
    groups = new LinkedList<>();

    // Go through all journeys
    for (int i = 0; i < journeys.size(); i++) {
      JourneyAdapterModel journey = journeys.get(i);
      // Writes into the caller's model. The index becomes the group id, e.g. the first journey
      // gets 0.
      journey.position = i; // hold incremental position to be used as groupId

      // Go through all the individual stops on one journey
      ArrayList<JourneyStopAdapterModel> stops = new ArrayList<>();
      for (int j = 0; j < journey.stops.size(); j++) {
        // Ids come from the journey's own counter. A second provider built over the same models
        // continues it: a 3-stop journey gets 0..2, then 3..5.
        long id = journey.nextId();
        JourneyStop stop = journey.stops.get(j);
        stops.add(new JourneyStopAdapterModel(id, stop)); // add one entry for each stop on the journey
      }

      // Add a pair with the journey and the list of individual stops for that journey
      groups.add(new Pair<JourneyAdapterModel, List<JourneyStopAdapterModel>>(journey, stops));
    }
  }

  public int getGroupCount() {
    return groups.size();
  }

  /**
   * No range check here, so an invalid position throws from the list itself.
   */
  public int getChildCount(int groupPosition) {
    return groups.get(groupPosition).second.size();
  }

  public JourneyAdapterModel getGroupItem(int groupPosition) {
    // Out-of-range positions throw, with the bad value in the message.
    if (groupPosition < 0 || groupPosition >= getGroupCount()) {
      throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
    }

    return groups.get(groupPosition).first;
  }

  public JourneyStopAdapterModel getChildItem(int groupPosition, int childPosition) {
    if (groupPosition < 0 || groupPosition >= getGroupCount()) {
      throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
    }

    List<JourneyStopAdapterModel> children = groups.get(groupPosition).second;

    if (childPosition < 0 || childPosition >= children.size()) {
      throw new IndexOutOfBoundsException("childPosition = " + childPosition);
    }

    return children.get(childPosition);
  }
}
