/*
 * Flags for three exact SDK levels (18, 14, 10); each is true only on that level, not on later
 * ones.
 */
package com.jalsalio.pinghua.util;

import android.os.Build;

public class FoldUtil {
	
		public static final boolean IS_JBMR2 = Build.VERSION.SDK_INT == 18;
		public static final boolean IS_ISC = Build.VERSION.SDK_INT == 14;
		public static final boolean IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT == 10;
}
