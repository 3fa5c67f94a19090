/*
 * Debounces taps. isFastClick returns true when the previous call came less than 500 ms before,
 * and every call resets the timestamp whether it was fast or not.
 */
package com.jalsalio.pinghua.util;

public class ClickUtil {
	private static long lastClickTime;

public synchronized static  boolean isFastClick() {

		

			long time = System.currentTimeMillis();

			Boolean flag = false;
			try {
				if (time - lastClickTime < 500) {
				flag = true;
			}
			}
			
			
			catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			
			finally {
				lastClickTime = time;
				
			}   
			return flag;
		
		}       

}
