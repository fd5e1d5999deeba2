package app.query

import app.util7.TextFilter

/** Classes a query for the ads reports: special (type 2) is what TextFilter treats as junk. */
object QueryTypeChecker {
    fun isSpecialQuery(query: String): Boolean = TextFilter.isJunk(query)
}
