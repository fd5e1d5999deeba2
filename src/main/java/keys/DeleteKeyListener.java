package keys;

/**
 * Listens for the delete key on a search input (ExtendedEditText.setOnDeleteKeyListener).
 */
public interface DeleteKeyListener {
}
