package app.finder.holder

/** A card of the result page that counts its rows, so a row's place in the whole page can be worked out. */
interface CardNode {
    fun getItemCount(): Int
}
