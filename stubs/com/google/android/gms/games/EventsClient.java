// Stand-in for Play Games' EventsClient: calls do nothing.
package com.google.android.gms.games;

public class EventsClient {
    EventsClient() {
    }

    public void increment(String eventId, int incrementAmount) {
    }
}
