package lifecycle;

/** Told when a component is attached. */
public interface AttachListener {
}
