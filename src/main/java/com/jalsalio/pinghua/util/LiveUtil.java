/*
 * Declares an empty utility class with no fields or methods.
 */
package com.jalsalio.pinghua.util;

public class LiveUtil {
}
