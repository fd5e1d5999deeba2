package app.search5

import android.content.Context
import io.objectbox.BoxStore
import app.util3.CommonUtils

internal object DatabaseBuilder {
    val Instance: (Context, String) -> BoxStore =
        lambda@{ context, dbName ->
            val builder = CommonUtils.buildSearchSchema().apply { androidContext(context) }
            // The name has to be set before build, because the store opens under that name.
            builder.apply { name(dbName) }.build()
        }
}
