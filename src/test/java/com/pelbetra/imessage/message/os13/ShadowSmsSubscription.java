package com.pelbetra.imessage.message.os13;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The host's SMS subscription: Robolectric has no SMS service, so the default SmsManager is given
 * subscription 1, and Robolectric's own shadow records what is sent. Named in
 * robolectric.properties.
 */
@Implements(SmsManager.class)
public class ShadowSmsSubscription extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }
}
