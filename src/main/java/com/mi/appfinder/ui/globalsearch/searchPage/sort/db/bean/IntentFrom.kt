/*
 * Two intent origins, each paired with a fixed integer code.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean

enum class IntentFrom(val value: Int) {
    User(0),
    Global(1)
}
