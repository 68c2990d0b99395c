/*
 * Pairs a duration with its unit so one value travels as a single object.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

import java.util.concurrent.TimeUnit;

public class Timeout {
    public int amount;
    public TimeUnit unit;

    public Timeout(int amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }
}
