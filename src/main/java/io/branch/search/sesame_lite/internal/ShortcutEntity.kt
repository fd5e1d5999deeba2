package io.branch.search.sesame_lite.internal

import androidx.annotation.RestrictTo
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Uid
import io.objectbox.annotation.Unique

/**
 * ObjectBox entity; rowId 0 marks an object not yet stored, and the unique id makes a put of a
 * second row with the same id fail.
 */
@RestrictTo
@Entity
internal data class ShortcutEntity(
    @Id var rowId: Long = 0,
    @Unique var id: String = "",
    var idHash: String = "",
    var groupId: String = "",
    var type: String = "",
    var userSerial: Long = -1,
    var packageName: String = "",
    var component: String? = "" ,
    var isDefault: Boolean = false,
    @Uid var displayLabel: String = "",
    @Uid var iconUri: String? = null,
    @Uid var intentUri: String = "",
    var deactivatedOn: Long = -1,
    var typeData1: String? = null,
    var typeData2: String? = null,
    var typeData3: String? = null,
    var typeData4: String? = null
) {
    // Copies every field except rowId and deactivatedOn.
    fun copyFrom(entity: ShortcutEntity) {
        // This object's rowId is kept, so a later put updates its stored row rather than inserting
        // a new one.
        id = entity.id
        idHash = entity.idHash
        groupId = entity.groupId
        type = entity.type
        userSerial = entity.userSerial
        packageName = entity.packageName
        component = entity.component
        isDefault = entity.isDefault
        displayLabel = entity.displayLabel
        iconUri = entity.iconUri
        intentUri = entity.intentUri
        typeData1 = entity.typeData1
        typeData2 = entity.typeData2
        typeData3 = entity.typeData3
        typeData4 = entity.typeData4
    }

    fun clearDefault() {
        isDefault = false
    }

    /** An entity of a cached link, under the names the SSML link import gives its parts. */
    constructor(uri: String, id_hash: String, componentId: String, shortcutType: String, profileId: Long,
                packageName: String, labelWas: String?, disabled: Boolean, label: String, subLabel: String?,
                intentUri: String, userHandle: String?, jsonSource: String?) :
        this(0, uri, id_hash, componentId, shortcutType, profileId, packageName, labelWas, disabled, label,
            subLabel, intentUri, -1, userHandle, jsonSource)

    /** The id hash, under the name the alias merge reads it by. */
    fun e() = idHash

    /** The label the component import gives the app's aliases. */
    val appLabel: String get() = displayLabel

}
