package contacts

/** Attach and detach callbacks of the CommonUtils family (config and connectivity results). */
interface ContactFields {
    fun onAttach()

    fun onDetach()
}
