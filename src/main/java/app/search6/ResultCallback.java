/*
 * Callback through which search results are delivered and a selected item is opened.
 */
package app.search6;

import android.content.Context;

import java.util.List;

public interface ResultCallback {
    void deliverResults(int type, List<?> list, int position, ViewFader fader);
    void openItem(Context context, String text, int position, ViewFader viewFader);
}
