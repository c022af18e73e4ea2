// Host set-up, not app code: what a phone gives the app and Robolectric doesn't by itself.
// The backend stand-in comes up, and the media player knows the app's sounds (Robolectric plays no media).
package stubs;

import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {
    public static void setUp() throws Exception {
        Backend.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }
}
