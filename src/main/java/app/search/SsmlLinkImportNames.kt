package app.search

import app.search5.SsmlImporter
import io.branch.search.sesame_lite.internal.CachedLink
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.objectbox.Property
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder

/*
 * The short names SsmlImportTask kind 20 (the SSML link import) calls ObjectBox's query API and the
 * entities' fields by, mapped onto the real ones.
 */

internal fun <T> QueryBuilder<T>.g(property: Property<T>, value: String): QueryBuilder<T> =
    equal(property, value, QueryBuilder.StringOrder.CASE_SENSITIVE)

/** Below [value] (a ttl below 0: an active row). */
internal fun <T> QueryBuilder<T>.p(property: Property<T>, value: Long): QueryBuilder<T> = less(property, value)

internal fun <T> QueryBuilder<T>.e(): QueryBuilder<T> = and()

internal fun <T> QueryBuilder<T>.f(property: Property<T>, value: Long): QueryBuilder<T> = equal(property, value)

internal fun <T> QueryBuilder<T>.j(property: Property<T>, values: Array<String>): QueryBuilder<T> =
    `in`(property, values, QueryBuilder.StringOrder.CASE_SENSITIVE)

internal fun <T> QueryBuilder<T>.b(): Query<T> = build()

internal fun <T> Query<T>.n(): List<T> = find()

internal fun ShortcutEntity.j() = packageName
internal fun ShortcutEntity.d() = displayLabel
internal fun ShortcutEntity.h() = idHash

internal fun CachedLink.b() = displayLabel
internal fun CachedLink.c() = entityId
internal fun CachedLink.d() = iconUri
internal fun CachedLink.e() = linkingJson
internal fun CachedLink.f() = packageName
internal fun CachedLink.h() = score

/** A link's alias label: the app's label with the link's, as the importer formats shortcut labels. */
internal fun SsmlImporter.mergeKey(appLabel: CharSequence, label: String) = formatLabel(appLabel, label)
