package app.finder.payload

/** The partial update a diff hands to a bound row: TITLE redraws the title alone. */
enum class ItemPayload {
    TITLE
}
