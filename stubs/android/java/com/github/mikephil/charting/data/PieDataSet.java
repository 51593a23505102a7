// Stand-in for the chart library's PieDataSet: the slices, their colours and the space between them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    /** The label names the set in a legend; this stand-in draws none. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /** A selected slice's shift; this stand-in draws no selection, so it is ignored. */
    public void setSelectionShift(float selectionShift) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** Colours repeat when there are fewer colours than slices. */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
