/*
 * Holds a media file's url, type and bitrate, exposing the url as an Android Uri.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer;

import android.net.Uri;

public class MediaFile {

    public String url;
    public String type;
    public float bitrate;

    /**
     * Unboxing means a null bitrate throws NullPointerException.
     */
    public MediaFile(String url, String type, Float bitrate) {
        this.url = url;
        this.type = type;
        this.bitrate = bitrate;
    }

    public Uri getUrl() {
        if (url == null) {
            return Uri.parse("");
        }
        return Uri.parse(url);
    }

    @Override
    public String toString() {
        // A null url prints as null.
        return "" + url;
    }
}
