package R;

import android.database.DataSetObservable;

/**
 * The page id and action type that the tracking ReportTask keeps current; the observers registered
 * on it hear each change.
 */
public class ContactSource extends DataSetObservable {
    public int pageId;
    public int actionType;
}
