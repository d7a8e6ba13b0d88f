/*
 * Makes the shared date helpers available in the AR util package by inheritance, adding nothing.
 */
package kd.fi.ar.util;

public class DateUtils extends kd.fi.arapcommon.util.DateUtils {
}
