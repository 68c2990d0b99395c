/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

public interface UserIdCallback {
    void receiveUserId(String userId);
}
