/*
 * Callback interface that receives a changed position as an int index.
 */
package app.callback2;

public interface IndexListener {
    void onIndexChanged(int index);
}
