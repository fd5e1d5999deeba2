package com.mi.appfinder.ui.globalsearch.vocabulary.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * One widget of the remote widget dictionary and the words that find it.
 */
@KeepAll
class WidgetDictionary {
    var widget: String? = null
    var words: List<String> = emptyList()
}
