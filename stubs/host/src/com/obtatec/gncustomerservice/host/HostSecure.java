/*
 * Device behaviour (stubs/host): Settings.Secure tells whether a location provider is on from the
 * LocationManager's own provider state, as the phone does. Robolectric otherwise always says off.
 */
package com.obtatec.gncustomerservice.host;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

@Implements(Settings.Secure.class)
public class HostSecure extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static boolean isLocationProviderEnabled(ContentResolver cr, String provider) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(provider);
    }
}
