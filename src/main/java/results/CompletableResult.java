package results;

import java.util.concurrent.CompletableFuture;

/**
 * A result completed once its work is done; activated tells whether its holder has been started,
 * persistKeys whether the session keys outlive the request.
 */
public class CompletableResult extends CompletableFuture<Object> {
    public boolean activated;
    public boolean persistKeys;
}
