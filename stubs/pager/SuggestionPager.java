// Stand-in for the ViewPager internals the app names: x tells whether paging is on, d() moves to a page.
package pager;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;

public class SuggestionPager extends ViewPager {
    public boolean x = true;

    public SuggestionPager(Context context) {
        super(context);
    }

    public void d(int item, boolean smoothScroll, boolean always) {
        setCurrentItem(item, smoothScroll);
    }
}
