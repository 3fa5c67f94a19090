package com.jalsalio.pinghua.host;

import org.robolectric.annotation.Implements;

import android.widget.TabHost;

/** Host shadow: the real TabHost.TabSpec runs, not Robolectric's recording fake. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
