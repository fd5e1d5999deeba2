/*
 * Defines a Gson type token that keeps the full List<IconItemState> type for deserialization.
 */
package com.mi.appfinder.ui.globalsearch.control

import com.google.gson.reflect.TypeToken
import app.predownload.IconItemState

class PreInstallTypeToken : TypeToken<List<IconItemState>>()
