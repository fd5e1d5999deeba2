package app.picture;

/**
 * A fresh per-call state object; ValueMapper type 2 hands out a new one for each input.
 */
public final class ProcessPictureCoroutine {
}
