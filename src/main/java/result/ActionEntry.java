package result;

import android.os.Process;

import app.search.base.PackageLaunchHandler;
import com.mi.appfinder.common.bean.FinderEntity;

/**
 * One suggestion row of an app's search suggestions (the suggest_* columns of a suggestions
 * provider, or a remote source's result): its texts, icons, card image and video details, and the
 * intent action and data that open it.
 */
public class ActionEntry extends FinderEntity {
    public String text1;
    public CharSequence text1OfCharSequence;
    public String text2;
    public CharSequence text2OfCharSequence;
    public String text2URL;
    public String icon1;
    public String icon2;
    public String action;
    public String data;
    public String dataId;
    public String extra;
    public String query;
    public String shortcut;
    public String spinner;
    public String cardImage;
    public String rentalPrice;
    public String purchasePrice;
    public long duration;
    public boolean isLive;
    public int videoHeight;
    public int videoWidth;
    public int productionYear;
    public float ratingScore;
    public String channelConfig;
    public String coverStyle;
    public String scaleType;
    public int actionSupport;

    /** Loads the entry's own icon (icon1) or, without one, the icon of the given app. */
    public void loadIcon(PackageLaunchHandler holder, String packageName) {
        if (icon1 != null && !icon1.isEmpty()) {
            holder.isAllowedPackage(icon1);
        } else {
            holder.startActivityAsUser(packageName, null, null, Process.myUserHandle());
        }
    }
}
