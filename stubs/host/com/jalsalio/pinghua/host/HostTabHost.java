package com.jalsalio.pinghua.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/** Host shadow: the real TabHost runs (tab strip and content), not Robolectric's recording fake. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
