/*
 * Declares an empty class with no fields or methods.
 */
package com.cyridor.library.dcloud.util;

public class DCHttpUtil {
}
