package callback;

/**
 * The work that a {@link io.branch.search.internal.sqlite.TransactionRunner} runs inside one
 * transaction.
 */
public interface TransactionBlock {
}
