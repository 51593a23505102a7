// Stand-in for the chart library's Legend: only whether it is shown (this stand-in draws none).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
