package model;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.common.bean.ISort;

/**
 * A text message found by the search: its sender's address, its body, its date, and the shortened
 * text shown in place of the body when there is one.
 */
public class BodyEntity extends FinderEntity implements ISort {
    public String address;
    public String body;
    public long date;
    public String summary;
    /** The body with the query's matches highlighted, as the result list shows it. */
    public CharSequence spanBody;

    public String getText() {
        return body;
    }

    public BodyEntity(int id, String packageName, CharSequence title, String description, int type, int adState, String trackId) {
        super(id, packageName, title, description, type, adState, trackId);
    }

    @Override
    public String getUniqueString() {
        return address + "-" + date;
    }

    @Override
    public String getTarget() {
        return body != null ? body : "";
    }
}
