/*
 * Function whose mapping is chosen by the int given at construction: a flattened component string
 * to a ComponentName, usage stats to their package name, any input to a new
 * ProcessPictureCoroutine, or else a predicted app to its package name.
 */
package app.task;

import android.app.usage.UsageStats;
import android.content.ComponentName;

import app.picture.ProcessPictureCoroutine;

import com.mi.appfinder.ui.globalsearch.aipredict.bean.StackAiPredictInfo;

import java.util.function.Function;

public final class ValueMapper implements Function {
    public final int type;

    public ValueMapper(int i) {
        this.type = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // unflattenFromString returns null for a string without a slash separator.
                ComponentName componentName = ComponentName.unflattenFromString((String) obj);
                return componentName;
            case 1:
                String packageName = ((UsageStats) obj).getPackageName();
                return packageName;
            case 2:
                ProcessPictureCoroutine processPictureCoroutine = new ProcessPictureCoroutine();
                return processPictureCoroutine;
            default:
                String str = ((StackAiPredictInfo.App) obj).package_name;
                return str;
        }
    }
}
