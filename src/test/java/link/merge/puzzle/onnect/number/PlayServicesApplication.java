package link.merge.puzzle.onnect.number;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app on a device with Google Play services, the host's part. Use with
 * @Config(application = PlayServicesApplication.class, shadows = PlayServicesApplication.Present.class).
 */
public class PlayServicesApplication extends SplashApplication {
    @Implements(GoogleApiAvailability.class)
    public static class Present {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
