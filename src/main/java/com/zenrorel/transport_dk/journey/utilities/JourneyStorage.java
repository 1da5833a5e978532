/*
 * Keeps journeys in lists keyed by their category, skips any journey already in its category's
 * list, and carries them through an Android Parcel. Writing flattens all categories into one list.
 * Reading feeds that list back through addJourneys, so the grouping is rebuilt from each journey's
 * own category field.
 */
package com.zenrorel.transport_dk.journey.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.journey.models.Journey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JourneyStorage implements Parcelable{

    private HashMap<Arrival.Category, List<Journey>> journeysByCategory = new HashMap<>();

    public JourneyStorage(){

    }

    public JourneyStorage(List<Journey> journeys) {
        this.addJourneys(journeys);
    }

    protected JourneyStorage(Parcel in) {
        this.addJourneys(in.createTypedArrayList(Journey.CREATOR));
    }

    public boolean hasCategory(Arrival.Category category){
        return this.journeysByCategory.containsKey(category);
    }

    /**
     * Returns the stored list itself, so changes to it change the storage; an unknown category
     * gives null.
     */
    public List<Journey> getJourneys(Arrival.Category category) {
        return this.journeysByCategory.get(category);
    }

    /**
     * The list must not be null, because the for-each loop dereferences it.
     */
    public void addJourneys(List<Journey> journeys){
        for(Journey j : journeys){
            this.addJourney(j);
        }
    }

    public void addJourney(Journey j){
        Arrival.Category key = j.category;
        if(!this.journeysByCategory.containsKey(key)){
            this.journeysByCategory.put(key, new ArrayList<>());
        }
        // Duplicates are found with the list's contains, that is Journey.equals, and only within
        // the same category.
        if(!this.journeysByCategory.get(key).contains(j)) {
            this.journeysByCategory.get(key).add(j);
        }
    }
    /**
     * Categories come out in HashMap key order, which is not fixed; within a category, insertion
     * order is kept.
     */
    public List<Journey> getAllJourneys(){
        List<Journey> all = new ArrayList<>();
        for (Arrival.Category category: this.journeysByCategory.keySet()) {
            all.addAll(this.journeysByCategory.get(category));
        }
        return all;
    }

    public static final Parcelable.Creator<JourneyStorage> CREATOR = new Parcelable.Creator<JourneyStorage>() {
        @Override
        public JourneyStorage createFromParcel(Parcel in) {
            return new JourneyStorage(in);
        }

        @Override
        public JourneyStorage[] newArray(int size) {
            return new JourneyStorage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the flattened journeys are written; categories are not stored separately and are
        // recovered from each journey on read.
        dest.writeTypedList(this.getAllJourneys());
    }
}
