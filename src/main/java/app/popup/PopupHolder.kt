package app.popup

/** A popup that its close action dismisses. */
interface PopupHolder {
    fun dismiss()
}
