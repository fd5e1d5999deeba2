package app.dispatch5

import app.component.DatabaseHolder
import app.component.DiffCallback
import app.component.ResultListener
import app.database.WrappedDatabase
import app.display.ModeHolder
import camera.capture.AdaptedListener
import camera.capture.ListenerAdapter
import android.database.sqlite.SQLiteDatabase
import android.view.View
import java.util.Arrays

/** Functions of SearchUtils that nothing in the app calls (CameraX capture-callback combining, Room's database wrapper, Material's color lookup), kept whole. */
object SearchUtilsLib {
        /**
         * Adds the given listener to [result]: groups are flattened recursively,
         * listeners that already carry an adapter add it, all others get wrapped.
         */
        @JvmStatic
        fun flattenInto(
            arg: ResultListener,
            result: kotlin.collections.ArrayList<Any?>
        ) {
            // Nested groups are expanded depth first, so the order of leaves in result matches the
            // tree order.
            when (arg) {
                is DiffCallback -> for (i in arg.children) flattenInto(
                    i,
                    result
                )
                is AdaptedListener -> result.add(arg.adapter)
                else -> result.add(ListenerAdapter(arg))
            }
        }

        /**
         * Combines the given listeners: none gives an empty [DatabaseHolder], a single one
         * is returned as is, several are grouped in a [DiffCallback].
         */
        @JvmStatic
        fun combine(vararg componentSuppliers: ResultListener): ResultListener {
            // The array is wrapped as a list, so a single listener comes back as the same
            // instance.
            val list = Arrays.asList(*componentSuppliers)
            return when {
                list.isEmpty() -> DatabaseHolder()
                list.size == 1 -> list[0]
                else -> DiffCallback(list)
            }
        }

        @JvmStatic
        fun resolveColor(
            resId: kotlin.Int,
            view: View
        ): Int {
            val context = view.context
            val tv = com.bumptech.glide.d_2.E(view.context, resId, view.javaClass.canonicalName)
            val resourceId = tv.resourceId

            return if (resourceId != 0) {
                context.getColor(resourceId)
            } else {
                tv.data
            }
        }

        @JvmStatic
        fun obtainDatabase(refHolder: ModeHolder, sqLiteDatabase: SQLiteDatabase): WrappedDatabase {
            // field must hold a WrappedDatabase or null, or the cast throws ClassCastException.
            var current = refHolder.field as WrappedDatabase?

            if (current == null || current.delegate != sqLiteDatabase) {
                // A wrapper is created only when none is cached or the cached one wraps another
                // database; otherwise the same instance is reused.
                current = WrappedDatabase(sqLiteDatabase)
                refHolder.field = current
            }
            return current
        }
}
