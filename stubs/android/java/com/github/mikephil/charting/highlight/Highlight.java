// Stand-in for the chart library's Highlight: a selected slice (the app only clears the selection).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
