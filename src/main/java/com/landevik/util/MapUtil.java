/*
 * Declares a utility class that has no fields or methods.
 */
package com.landevik.util;

public class MapUtil {

}
