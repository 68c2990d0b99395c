/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

public class Screen extends AbstractScreen {
    Screen(Tracker tracker, String name) {
        super(tracker, name);
    }
}
