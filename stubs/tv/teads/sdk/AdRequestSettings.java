/* Stand-in for the Teads SDK (an ad service, not served); see TeadsSDK and README.md. */
package tv.teads.sdk;

/** The page of the request, and whether it only validates the integration. */
public class AdRequestSettings {
    private final String pageSlotUrl;
    private final boolean validationMode;

    private AdRequestSettings(String pageSlotUrl, boolean validationMode) {
        this.pageSlotUrl = pageSlotUrl;
        this.validationMode = validationMode;
    }

    public static class Builder {
        private String pageSlotUrl;
        private boolean validationMode;

        public Builder pageSlotUrl(String pageSlotUrl) {
            this.pageSlotUrl = pageSlotUrl;
            return this;
        }

        public Builder enableValidationMode() {
            validationMode = true;
            return this;
        }

        public AdRequestSettings build() {
            return new AdRequestSettings(pageSlotUrl, validationMode);
        }
    }
}
