/*
 * Tests LocationUtil against Robolectric's location manager and a shadow Geocoder that answers
 * with addresses the test supplies. The tests set which providers are on and which last-known
 * fixes exist. They then check which provider's fix getLocation picks, that it sets no update
 * listeners, and how getCityName builds its text from the geocoder's first address.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The shadow replaces Geocoder for this class, so no real geocoding runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationUtilTest.KnownAddresses.class)
public class LocationUtilTest {

    /** A geocoder that knows the addresses a test gives it, and where it was asked. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * Static and shared across tests, so a test must clear it before relying on its contents.
         */
        static List<Address> addresses = new ArrayList<>();
        static double[] asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Records the coordinates asked for, so the test can check which fix was passed on.
            asked = new double[] {latitude, longitude};
            return addresses;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        // Only the latitude varies; every fix has longitude 13.4.
        location.setLongitude(13.4);
        return location;
    }

    @Test
    public void networkFixFirstThenGpsThenNone() {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 2));
        // With only a GPS fix present, the GPS fix is used even though network is enabled.
        assertEquals(LocationManager.GPS_PROVIDER, new LocationUtil().getLocation(context).getProvider());
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1));
        // Once a network fix exists, it wins over GPS.
        assertEquals(LocationManager.NETWORK_PROVIDER, new LocationUtil().getLocation(context).getProvider());
        // The fix comes only from last-known locations; no updates were requested.
        assertEquals(0, locations.getLocationUpdateListeners().size());

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers disabled the result is null, even though last-known fixes are
        // stored.
        assertNull(new LocationUtil().getLocation(context));
    }

    @Test
    public void cityNameFromTheGeocodersAddressOrEmpty() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.5));
        KnownAddresses.addresses.clear();
        // An empty address list gives an empty string rather than null.
        assertEquals("", new LocationUtil().getCityName(context));

        Address address = new Address(Locale.GERMANY);
        address.setCountryName("Germany");
        address.setAdminArea("Berlin");
        address.setLocality("Mitte");
        KnownAddresses.addresses.add(address);
        // Country, admin area and locality are joined with underscores.
        assertEquals("Germany_Berlin_Mitte", new LocationUtil().getCityName(context));
        // The geocoder is asked with the GPS fix's own coordinates.
        assertEquals(52.5, KnownAddresses.asked[0], 0);
        assertEquals(13.4, KnownAddresses.asked[1], 0);
    }
}
