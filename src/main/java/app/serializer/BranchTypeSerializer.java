/*
 * Serves as one Gson JsonSerializer class for many Branch search types, choosing the routine by
 * the integer given at construction. serialize casts src to the type tied to that number. It then
 * passes src, the type and the context to the matching static helper. Each registration with Gson
 * must pass the number that matches the registered type, or the cast throws ClassCastException.
 * Numbers 0 through 16 each have their own case, and any other value goes to the default branch.
 */
package app.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.branch.search.internal.gson.d_2;
import io.branch.search.internal.gson.f_2;
import io.branch.search.internal.gson.g_2;
import io.branch.search.internal.gson.p_2;
import io.branch.search.internal.ui.ImageResolver;
import io.branch.search.internal.ui.h_2;
import io.branch.search.internal.ui.x_2;
import io.branch.search.internal.ui.y_2;

import java.lang.reflect.Type;

public final class BranchTypeSerializer implements JsonSerializer {
    /**
     * The selector is fixed at construction and never changes, so one instance always serializes
     * the same source type.
     */
    public final int type;

    public BranchTypeSerializer(int type) {
        this.type = type;
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        switch (type) {
            case 0:
                return io.branch.search.internal.gson.a.a((io.branch.search.internal.ui.a.b_2) src, typeOfSrc, context);
            case 1:
                return io.branch.search.internal.gson.a.a((io.branch.search.internal.ui.a.a_2) src, typeOfSrc, context);
            case 2:
                return d_2.a((h_2.a) src, typeOfSrc, context);
            case 3:
                return d_2.a((h_2.c_2) src, typeOfSrc, context);
            case 4:
                return d_2.a((h_2.b_2) src, typeOfSrc, context);
            case 5:
                return f_2.a((io.branch.search.internal.control.d_2.e_2) src, typeOfSrc, context);
            case 6:
                return f_2.a((io.branch.search.internal.control.d_2.b_2) src, typeOfSrc, context);
            case 7:
                return f_2.a((io.branch.search.internal.control.d_2.d_3) src, typeOfSrc, context);
            case 8:
                return f_2.a((io.branch.search.internal.control.d_2.a) src, typeOfSrc, context);
            case 9:
                return f_2.a((io.branch.search.internal.control.d_2.c_2) src, typeOfSrc, context);
            case 10:
                return g_2.a((ImageResolver.b_2) src, typeOfSrc, context);
            case 11:
                return g_2.a((ImageResolver.c_2) src, typeOfSrc, context);
            case 12:
                return io.branch.search.internal.gson.o_2.a((x_2.b_2) src, typeOfSrc, context);
            case 13:
                return io.branch.search.internal.gson.o_2.a((x_2.f_2) src, typeOfSrc, context);
            case 14:
                return io.branch.search.internal.gson.o_2.a((x_2.a) src, typeOfSrc, context);
            case 15:
                return io.branch.search.internal.gson.o_2.a((x_2.e_2) src, typeOfSrc, context);
            case 16:
                return io.branch.search.internal.gson.o_2.a((x_2.d_2) src, typeOfSrc, context);
            // Every value outside 0 to 16, negatives included, lands here, so a wrong number shows
            // up as a cast failure rather than as an unknown-type error.
            default:
                return p_2.a((y_2.a) src, typeOfSrc, context);
        }
    }
}
