// Stand-in for the MPAndroidChart charting library (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.utils;

/** Only a parameter type of IValueFormatter here. */
public class ViewPortHandler {
}
