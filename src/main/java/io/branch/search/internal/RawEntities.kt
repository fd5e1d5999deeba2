package io.branch.search.internal

import android.os.UserHandle

/**
 * A [RawEntity] for an SSML result, by the names the SSML mappers give its parts: [entityId] is
 * the app's package, [searchableValue] its label, [packageName] the package of the request it
 * answers, [resultCategory] its container and [ssmlActionType] its SSML type group. The linking
 * [params] stay with the entity's actions, not with the record.
 */
internal fun RawEntity(
    packageName: String,
    requestId: String,
    rank: Int,
    entityId: String,
    user: UserHandle,
    searchableValue: String,
    params: String?,
    linkType: LinkType,
    preSelectedData: String,
    resultCategory: String,
    ssmlActionType: String
): RawEntity = RawEntity(
    null, requestId, rank, entityId, user, searchableValue, null, null, searchableValue, null,
    emptyList<AppLink>(), linkType, packageName, resultCategory, ssmlActionType
)
