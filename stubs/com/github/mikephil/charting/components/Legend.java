// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only): Legend, the data set names under the chart (drawn only while enabled).
package com.github.mikephil.charting.components;

/**
 * Has none of the library's layout settings.
 */
public class Legend extends ComponentBase {
}
