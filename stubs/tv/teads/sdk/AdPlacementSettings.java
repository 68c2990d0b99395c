/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

public class AdPlacementSettings {
    public static class Builder {
        public AdPlacementSettings build() {
            return new AdPlacementSettings();
        }
    }
}
