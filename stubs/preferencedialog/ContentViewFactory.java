// Stand-in for miuix's preference dialog content hooks (the miuix UI library, which no registry serves).
package preferencedialog;

import android.content.Context;
import android.view.View;

public interface ContentViewFactory {
    View createContentView(Context context);

    void bindView(View view);
}
