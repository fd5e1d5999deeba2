package keys;

/**
 * Listens for the back key on a search input (ExtendedEditText.setOnBackKeyListener).
 */
public interface BackKeyListener {
}
