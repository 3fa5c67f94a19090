package com.jalsalio.pinghua.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

import android.app.TabActivity;

/**
 * Host shadow (Robolectric stand-in for the device): lets the real TabActivity run instead of
 * Robolectric's recording fake, so MainActivity's tabs show their activities.
 */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
}
