/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/** A click: touch (A), navigation (N), exit (S), download (T) or search (IS). */
public class Gesture {
    private final Tracker tracker;
    private final Map<String, String> params = new LinkedHashMap<>();
    private InternalSearch search;

    Gesture(Tracker tracker, String name) {
        this.tracker = tracker;
        params.put(Tracker.PAGE, name);
    }

    public Gesture setLevel2(int level2) {
        if (level2 > 0) {
            params.put(Tracker.LEVEL2, String.valueOf(level2));
        }
        return this;
    }

    public InternalSearch InternalSearch(String keywords, int resultScreenNumber, int resultPosition) {
        search = new InternalSearch(keywords, resultScreenNumber).setResultPosition(resultPosition);
        return search;
    }

    private void send(String click) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        hit.put(Tracker.CLICK, click);
        if (search != null) {
            search.writeTo(hit);
        }
        tracker.send(hit);
    }

    public void sendTouch() {
        send("A");
    }

    public void sendNavigation() {
        send("N");
    }

    public void sendExit() {
        send("S");
    }

    public void sendDownload() {
        send("T");
    }

    public void sendSearch() {
        send("IS");
    }
}
