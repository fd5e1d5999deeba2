package miuix.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.Preference;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for miuix's GalleryPreference (a preference that pages through pictures, each with a
 * title and summary), which no registry serves: the parts its page adapter and accessibility
 * delegate read, under the short names they use.
 */
public class GalleryPreference extends Preference {
    /** The layout of each page. */
    public final List<Integer> p1 = new ArrayList<>();
    public LayoutInflater j1;
    /** The titles and summaries of the pages; either may be shorter than p1, or null. */
    public List<CharSequence> m1;
    public List<CharSequence> n1;
    /** Whether the whole gallery is read as one accessibility node, q1. */
    public boolean h1;
    public View q1;
    /** The page slider, its description and the pager. */
    public View u1;
    public CharSequence x1;
    public ViewPager2 t1;

    public GalleryPreference(Context context) {
        super(context);
        j1 = LayoutInflater.from(context);
    }
}
