package app.dialog

/** Holds the dialog that its fallback click action dismisses. */
class DialogWrapper(@JvmField val dialog: Any?)
