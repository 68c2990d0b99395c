/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

/** The page of a request and its validation mode; the placeholder ads of this stand-in use neither. */
public class AdRequestSettings {
    public static class Builder {
        public Builder pageSlotUrl(String pageSlotUrl) {
            return this;
        }

        public Builder enableValidationMode() {
            return this;
        }

        public AdRequestSettings build() {
            return new AdRequestSettings();
        }
    }
}
