/*
 * Abstract ActivityStarter subtype that adds no members and only serves as a shared base type.
 */
package app.model2;

import starter.ActivityStarter;

public abstract class SourceBase extends ActivityStarter {
}
