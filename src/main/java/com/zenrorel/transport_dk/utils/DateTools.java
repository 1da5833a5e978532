package com.zenrorel.transport_dk.utils;

public class DateTools {

    /**
     * Calculates decimal amount of days between now and given time
     *
     * @param time time to get days since
     * @return decimal amount of days between given time and now
     */
    public static float getDaysSince(long time) {
        // Positive for past times. A time of 0 gives about the days since 1970, so an unset
        // timestamp counts as long ago.
        return getDaysBetween(System.currentTimeMillis(), time);
    }

    /**
     * Return decimal amount of days between two times
     *
     * @param timeA Time a
     * @param timeB Time b
     * @return Decimal amount of days between a and b
     */
    public static float getDaysBetween(long timeA, long timeB) {
        long diff = timeA - timeB;
        // Float division: 36 hours (129,600,000 ms) gives 1.5. The result is negative when timeA
        // is earlier than timeB.
        return diff / (1000f * 60 * 60 * 24);
    }
}
