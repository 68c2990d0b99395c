/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

import java.util.Map;

/** Keywords searched, the result page and the position clicked on it. */
public class InternalSearch {
    private final String keywords;
    private final int resultScreenNumber;
    private int resultPosition = -1;

    InternalSearch(String keywords, int resultScreenNumber) {
        this.keywords = keywords;
        this.resultScreenNumber = resultScreenNumber;
    }

    public InternalSearch setResultPosition(int resultPosition) {
        this.resultPosition = resultPosition;
        return this;
    }

    void writeTo(Map<String, String> hit) {
        hit.put(Tracker.KEYWORDS, String.valueOf(keywords));
        hit.put(Tracker.RESULT_PAGE, String.valueOf(resultScreenNumber));
        if (resultPosition >= 0) {
            hit.put(Tracker.RESULT_POSITION, String.valueOf(resultPosition));
        }
    }
}
