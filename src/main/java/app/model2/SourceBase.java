package app.model2;

import app.base.ActivityStarter;

/**
 * Abstract base with no members of its own. All behaviour comes from ActivityStarter.
 */
public abstract class SourceBase extends ActivityStarter {
}
