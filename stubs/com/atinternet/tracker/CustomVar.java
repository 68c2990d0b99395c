/* Stand-in for AT Internet's tracker (not served); see Tracker and README.md. */
package com.atinternet.tracker;

public class CustomVar {
    /** App custom vars are sent as x<index>. */
    public enum CustomVarType {
        App
    }
}
