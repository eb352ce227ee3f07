// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only): Description, the chart's corner text (drawn only while enabled).
package com.github.mikephil.charting.components;

/**
 * Lacks the library's setPosition.
 */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
