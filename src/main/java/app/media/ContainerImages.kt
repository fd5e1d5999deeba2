package app.media

import app.util2.CommonUtils
import search.result.ContactConstants

/** A pseudo container's primary image read from its workflow map, as the search entities' images are. */
fun CommonUtils.fromMap(map: Map<String, Any?>): ContactConstants = parseImageMap(map)
