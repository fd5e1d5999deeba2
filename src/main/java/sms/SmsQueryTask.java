/*
 * Background task that searches SMS bodies for a keyword and reports matches to a ViewFader.
 * SmsSearchProvider.openItem submits it. run queries the SMS content provider newest first and
 * turns each row into a BodyEntity. It always reports one FinderContainer of type 29 holding the
 * list, even when the list is empty or the query failed.
 */
package sms;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.ArrayList;

import app.ai.NamedRunnable;
import app.search6.ViewFader;

import model.BodyEntity;

public final class SmsQueryTask implements NamedRunnable {
    public final String keyword;
    public final ViewFader callback;
    public final int limit;
    public final SmsSearchProvider provider;

    public SmsQueryTask(SmsSearchProvider provider, String keyword, int limit, ViewFader callback) {
        this.provider = provider;
        this.keyword = keyword;
        this.callback = callback;
        this.limit = limit;
    }

    @Override
    public final String getName() {
        return "SmsQueryTask";
    }

    @Override
    public final void run() {
        int search_page_size = limit;
        ArrayList<FinderEntity> smsList = new ArrayList<>();
        try {
            Uri.Builder smsBuilder = SmsSearchProvider.smsUri.buildUpon();
            // The keyword is wrapped in % for LIKE, so "abc" matches any body containing abc; a %
            // or _ in the keyword also acts as a wildcard.
            String[] selectionArgs = new String[]{"%" + keyword + "%"};
            String[] projection = new String[]{"_id", "address", "person", "body", "date", "type"};
            smsBuilder.appendQueryParameter("limit", String.valueOf(search_page_size));
            // The row cap is sent both as a limit URI parameter and appended to the sort order;
            // for example, limit 5 gives "date desc limit 5".
            String order_by = "date desc limit " + search_page_size;
            Cursor cursor = provider.context.getContentResolver().query(smsBuilder.build(), projection, "body LIKE ?", selectionArgs, order_by);
            if (cursor.moveToFirst()) {
                // These indices follow the projection strings, not the variable names:
                // phoneNumberColumn is address, dateColumn is body and typeColumn is date.
                int nameColumn = cursor.getColumnIndex("_id");
                int phoneNumberColumn = cursor.getColumnIndex("address");
                int smsbodyColumn = cursor.getColumnIndex("person");
                int dateColumn = cursor.getColumnIndex("body");
                int typeColumn = cursor.getColumnIndex("date");
                int idColumIndex = cursor.getColumnIndex("type");
                do {
                    // Only address, body and date are copied into the entity; the other
                    // constructor values stay as given.
                    BodyEntity sms = new BodyEntity(-1, "", "", "", 42, 0, null);
                    // getColumnIndex returns -1 for an absent column, so each read falls back to
                    // "" or 0.
                    String _id = nameColumn >= 0 ? cursor.getString(nameColumn) : "";
                    sms.address = phoneNumberColumn >= 0 ? cursor.getString(phoneNumberColumn) : "";
                    int smsbody = smsbodyColumn >= 0 ? cursor.getInt(smsbodyColumn) : 0;
                    sms.body = dateColumn >= 0 ? cursor.getString(dateColumn) : "";
                    sms.date = typeColumn >= 0 ? cursor.getLong(typeColumn) : 0L;
                    int type = idColumIndex >= 0 ? cursor.getInt(idColumIndex) : 0;
                    smsList.add(sms);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // On any exception the rows read so far are kept and still reported below.
            Log.d("SmsProvider", e.getMessage());
        }
        ArrayList result = new ArrayList<>();
        FinderContainer sms1 = new FinderContainer("", 29, smsList);
        result.add(sms1);
        if (callback != null) {
            callback.reportResult(result);
        }
    }
}
