/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

/** The creative's ratio (width / height). */
public class AdRatio {
    private final float creativeRatio;

    AdRatio(float creativeRatio) {
        this.creativeRatio = creativeRatio;
    }

    /** The slot's ratio at that width: the creative fills the slot, which has nothing else. */
    public float getAdSlotRatio(int width) {
        return creativeRatio;
    }
}
