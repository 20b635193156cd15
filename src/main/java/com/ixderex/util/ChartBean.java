/*
 * Declares an empty class with no fields or methods.
 */
package com.ixderex.util;

public class ChartBean {
}
