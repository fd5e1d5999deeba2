package Aa;

/** The host a dispatcher may be built for; the dispatcher keeps nothing of it. */
public interface Host {
}
