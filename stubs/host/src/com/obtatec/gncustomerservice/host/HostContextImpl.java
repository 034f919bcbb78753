/*
 * Device behaviour (stubs/host): a phone before Android 5 binds a service by an implicit intent
 * and only warns, which the app relies on for the statistics service. Robolectric refuses such an
 * intent at every target, so this shadow of android.app.ContextImpl accepts it.
 */
package com.obtatec.gncustomerservice.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
