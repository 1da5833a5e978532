/*
 * Keeps upcoming arrivals for one entry, grouped by direction in a concurrent map. Each
 * direction's list holds no equal duplicates and is sorted through Utilities after every
 * insertion. The update methods fill the map, clear drops arrivals whose minutes-until has gone
 * negative and removes directions left empty, and isPast reports when no direction remains.
 * getAllArrivals, getSecondaryArrivals and getArrivals read the map in three shapes. writeToParcel
 * writes the flattened list after the base entry's data, and the parcel constructor rebuilds the
 * groups from it through update.
 */
package com.zenrorel.transport_dk.arrival.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class StandardArrivalEntry extends BaseArrivalEntry implements Parcelable {
    /**
     * Parcelable factory whose createFromParcel and newArray simply delegate to createEntry and
     * createEntryArray.
     */
    public static final Creator<StandardArrivalEntry> CREATOR = new Creator<StandardArrivalEntry>() {
        public StandardArrivalEntry createEntry(Parcel in) {
            return new StandardArrivalEntry(in);
        }

        public StandardArrivalEntry[] createEntryArray(int size) {
            return new StandardArrivalEntry[size];
        }

        @Override
        public StandardArrivalEntry createFromParcel(Parcel source) {
            return createEntry(source);
        }

        @Override
        public StandardArrivalEntry[] newArray(int size) {
            return createEntryArray(size);
        }
    };

    /**
     * Keyed by Arrival.direction. No stored list is ever empty, because update adds an arrival to
     * each list it creates and clear removes each list it empties.
     */
    public ConcurrentHashMap<String, List<Arrival>> arrivalsByLine = new ConcurrentHashMap<>();

    protected StandardArrivalEntry(Parcel in) {
        // The base part must be read first, in the same order writeToParcel writes it, before the
        // arrival list that follows it in the parcel.
        super(in);

        // deserialize arrivals
        List<Arrival> arrivals = in.createTypedArrayList(Arrival.CREATOR);
        // Passing the list through update regroups it by direction, skips equal duplicates and
        // sorts each group.
        update(arrivals);
    }

    public StandardArrivalEntry(Arrival arrival) {
        super(arrival);
        // arrivalsByLine's initializer runs after the base constructor's update and empties the
        // map again, so the arrival is added here.
        update(arrival);
    }

    @Override
    public void clear() {
        // Removing keys inside this loop is allowed because ConcurrentHashMap's key iterator does
        // not throw ConcurrentModificationException.
        for (String direction : arrivalsByLine.keySet()) {
            List<Arrival> arrivals = arrivalsByLine.get(direction);

            // Walking backwards keeps remove(i) from shifting an unchecked element into the
            // visited slot. For example, minutes [-2, -1, 4] keep index 2, remove index 1, then
            // index 0, leaving [4].
            for (int i = arrivals.size() - 1; i >= 0; i--) {
                Arrival arrival = arrivals.get(i);

                if (arrival.getMinutesUntil() < 0) {
                    arrivals.remove(i);
                }
            }

            if (arrivals.size() == 0) {
                arrivalsByLine.remove(direction);
            }
        }
    }

    @Override
    public boolean isPast() {
        // True once clear has removed every direction, or before any arrival was added.
        return (arrivalsByLine.size() == 0);
    }

    @Override
    public String toString() {
        String arrivalsString = title + ": ";
        if (arrivalsByLine != null) {
            for (List<Arrival> arrivals : arrivalsByLine.values()) {
                // Index 0 always exists because stored lists are never empty.
                arrivalsString += arrivals.get(0).direction + " ";

                for (Arrival arrival : arrivals) {
                    arrivalsString += arrival.getMinutesUntil() + " ";
                }

                arrivalsString += " ";
            }
        }
        return arrivalsString;
    }

    @Override
    public void update(Arrival arrival) {
        if (arrival != null) {
            // The base constructor calls update before this class's field initializer has run, so
            // the map can still be null here.
            if (arrivalsByLine == null) {
                arrivalsByLine = new ConcurrentHashMap<>();
            }

            String direction = arrival.direction;

            if (!arrivalsByLine.containsKey(direction)) {
                arrivalsByLine.put(direction, new ArrayList<>());
            }

            List<Arrival> arrivals = arrivalsByLine.get(direction);

            // Matching uses Arrival.equals; an equal arrival already listed is ignored and no
            // re-sort happens.
            if (!containsArrival(arrival, arrivals)) {
                arrivals.add(arrival);
                // Re-sorts every direction's list, not only the one just changed.
                sortArrivals();
            }
        }
    }

    @Override
    public void update(List<Arrival> newArrivals) {
        if (newArrivals != null) {
            for (Arrival arrival : newArrivals) {
                update(arrival);
            }
        }
    }

    @Override
    public List<Arrival> getAllArrivals() {
        List<Arrival> allArrivals = new ArrayList<>();

        List<String> directions = new ArrayList<>(arrivalsByLine.keySet());

        for (String direction : directions) {
            List<Arrival> arrivals = arrivalsByLine.get(direction);
            if (arrivals.size() > 0) {
                allArrivals.add(arrivals.get(0));
            }
        }

        return allArrivals;
    }

    @Override
    public List<Arrival> getSecondaryArrivals() {
        List<Arrival> secondaryArrivals = new ArrayList<>();

        List<String> directions = new ArrayList<>(arrivalsByLine.keySet());


        // Collect the second, third, ... arrival of every direction, rank by rank
        boolean hasMoreArrivals = true;
        // Rank 0 is what getAllArrivals returns. For example, direction A with three arrivals and
        // B with two yields A[1], B[1], then A[2]; rank 3 adds nothing, which ends the loop.
        int rank = 1;

        while (hasMoreArrivals) {
            hasMoreArrivals = false;
            for (String direction : directions) {
                List<Arrival> arrivals = arrivalsByLine.get(direction);

                if (rank < arrivals.size()) {
                    secondaryArrivals.add(arrivals.get(rank));
                    hasMoreArrivals = true;
                }
            }
            rank++;
        }

        return secondaryArrivals;
    }

    @Override
    public List<Arrival> getArrivals() {
        List<Arrival> result = new ArrayList<>();

        for (String direction : arrivalsByLine.keySet()) {
            List<Arrival> arrivals = arrivalsByLine.get(direction);

            result.addAll(arrivals);
        }

        return result;
    }

    private boolean containsArrival(Arrival item, List<Arrival> arrivals) {
        if (item == null) return false;

        for (Arrival arrival : arrivals) {
            if (arrival.equals(item))
                return true;
        }

        return false;
    }

    public void sortArrivals() {
        for (List<Arrival> arrivals : arrivalsByLine.values()) {
            // Utilities.sortArrivals is called on each stored list, so the ordering rule lives
            // there.
            Utilities.sortArrivals(arrivals);
        }
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written flat; the reading constructor regroups the arrivals by direction.
        List<Arrival> arrivals = getArrivals();
        dest.writeTypedList(arrivals);
    }
}
