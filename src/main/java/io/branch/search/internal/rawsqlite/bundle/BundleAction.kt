package io.branch.search.internal.rawsqlite.bundle

import app.workflow.WorkflowTrigger
import com.google.gson.annotations.SerializedName

/**
 * One element of a bundle's "actions" array: what to do with which local database.
 * The [action] is one of create, update, image_preload, delete, clear_images or ssml_update.
 */
class BundleAction(
    @SerializedName("action") private val action: String? = null,
    @SerializedName("db_name") val dbName: String = "",
    @SerializedName("delete_db") private val deleteDb: String? = null,
    @SerializedName("statements") private val statements: List<Stmt>? = null,
    @SerializedName("versions") private val versions: Map<String, String>? = null,
    @SerializedName("queries") private val queries: Map<String, Map<String, Any>>? = null,
    @SerializedName("setup_teardown") private val tearDownQueries: Map<String, Category>? = null,
    @SerializedName("image_queries") private val imageQueries: Map<String, Query>? = null,
    @SerializedName("ssml_queries") private val ssml: Map<String, Query>? = null,
    @SerializedName("whitelist") private val whitelist: List<String>? = null,
    @SerializedName("workflows") private val workflows: Map<String, WorkflowHolderImpl>? = null
) {
    val ssmlQueries: Map<String, Query> get() = ssml ?: emptyMap()

    fun getAction(): String? = action
    fun getDBName(): String = dbName
    fun getDeleteDb(): String? = deleteDb
    fun getActionStatements(): List<Stmt> = statements ?: emptyList()
    fun getVersions(): Map<String, String> = versions ?: emptyMap()
    fun getQueries(): Map<String, Map<String, Any>> = queries ?: emptyMap()
    fun getTearDownQueries(): Map<String, Category> = tearDownQueries ?: emptyMap()
    fun getImageQueries(): Map<String, Query> = imageQueries ?: emptyMap()
    fun getWhitelistSet(): List<String> = whitelist ?: emptyList()
    fun getWorkflows(): Map<String, WorkflowTrigger> = workflows ?: emptyMap()

    fun isCreate() = action == "create"
    fun isUpdate() = action == "update"
    fun isImagePreLoad() = action == "image_preload"
    fun isDelete() = action == "delete"
    fun isClearImages() = action == "clear_images"
    fun isSsmlUpdate() = action == "ssml_update"
}

/**
 * A statement with the value rows it is executed with, one execution per row.
 */
class Stmt(
    @SerializedName("stmt") private val stmt: String? = null,
    @SerializedName("values") private val values: List<List<Any?>>? = null
) {
    fun getStmt(): String? = stmt
    fun getValues(): List<List<Any?>>? = values
}

/**
 * A query with its binds, stored by name.
 */
class Query(
    @SerializedName("query") val query: String? = null,
    @SerializedName("binds") val binds: String? = null
)

/**
 * The setup and teardown statements of one search scope.
 */
class Category(
    @SerializedName("statements") private val statements: List<Statement>? = null
) {
    fun getStatements(): List<Statement>? = statements
}

/**
 * A setup or teardown statement: its phase, its order within the phase, its query and binds.
 */
class Statement(
    @SerializedName("phase") private val phase: String? = null,
    @SerializedName("position") private val order: Int = 0,
    @SerializedName("query") private val query: String? = null,
    @SerializedName("binds") private val binds: String? = null,
    @SerializedName("repeat_binds") private val repeatBinds: Boolean = false
) {
    fun getPhase(): String? = phase
    fun getOrder(): Int = order
    fun getQuery(): String? = query
    fun getBinds(): String? = binds
    fun getRepeatBinds(): Boolean = repeatBinds
}
