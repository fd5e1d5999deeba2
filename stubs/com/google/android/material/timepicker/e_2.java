// Stand-in for a piece of material's time picker (the served material 1.2.1 has no timepicker package):
// l() brings the shown time up to date; there is no picker view here to redraw.
package com.google.android.material.timepicker;

public class e_2 {
    public void l() {
    }
}
