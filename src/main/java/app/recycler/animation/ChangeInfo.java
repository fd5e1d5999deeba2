/*
 * Records one move: the holder and its start and end coordinates.
 */
package app.recycler.animation;

import androidx.recyclerview.widget.q0_2;

public final class ChangeInfo {
    public q0_2 holder;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
}
