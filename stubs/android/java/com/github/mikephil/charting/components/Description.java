// Stand-in for the chart library's Description: the chart's description label (set to null by the app).
package com.github.mikephil.charting.components;

public class Description {
}
