/*
 * Supplies one of five Boolean configuration values picked by the integer fixed at construction,
 * and offers a static parser turning JSON into a list of FileInfo records. The parser gives Gson
 * dedicated adapters for Uri so Uri-typed fields can be read and written.
 */
package app.flags;

import android.net.Uri;

import app.news.RefreshListener;

import com.google.android.gms.internal.measurement.C3_2;
import com.google.android.gms.internal.measurement.E3_2;
import com.google.android.gms.internal.measurement.H3_2;
import com.google.android.gms.internal.measurement.J3;
import com.google.android.gms.internal.measurement.U3_2;
import com.google.android.gms.internal.measurement.W3_2;
import com.google.android.gms.internal.measurement.Z3_2;
import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mi.ai.search.business.answers.bean.FileInfo;
import com.mi.ai.search.business.answers.database.UriDeserializer;
import com.mi.ai.search.business.answers.database.UriSerializer;

import java.lang.reflect.Type;
import java.util.List;

public final class FlagValueSupplier implements CardCache, RefreshListener {

    public final int type;

    public FlagValueSupplier(int type) {
        this.type = type;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public Object getValue() {
        // Each case calls get() on one class's h field before reading the value; the Boolean cast
        // throws ClassCastException if the source yields another type.
        switch (type) {
            case 0:
                H3_2.h.get();
                
                Object value = J3.a.a();

                return (Boolean) value;

            case 1:
                Z3_2.h.get();
                
                Object value2 = b4_2.b.a();

                return (Boolean) value2;

            case 2:
                C3_2.h.get();
                
                Object value3 = E3_2.b.a();

                return (Boolean) value3;

            case 3:
                U3_2.h.get();
                
                Object value4 = W3_2.b.a();

                return (Boolean) value4;

            default:
                v3_2.h.get();
                
                value = x3_2.b.a();

                return (Boolean) value;

        }
    }

    /**
     * A new Gson is built on every call, so nothing is cached between parses; null input yields
     * null and malformed JSON throws JsonSyntaxException.
     */
    public static List parseUriList(String fileInfoList) {
        GsonBuilder gson = new GsonBuilder();
        
        UriSerializer uriSerializer = new UriSerializer();
        UriDeserializer uriDeserializer = new UriDeserializer();
        
        gson.registerTypeAdapter(Uri.class, uriSerializer);
        gson.registerTypeAdapter(Uri.class, uriDeserializer);
        
        Gson parser = gson.create();
        // The anonymous TypeToken subclass keeps the List<FileInfo> element type that erasure
        // would lose, so elements come back as FileInfo rather than generic maps.
        Type type = new TypeToken<List<FileInfo>>() {}.getType();
        
        Object result = parser.fromJson(fileInfoList, type);

        return (List) result;
    }

}
