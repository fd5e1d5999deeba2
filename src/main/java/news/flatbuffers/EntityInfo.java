/*
 * Serializable description of an entity type: its id, class, name, id converter and property list.
 */
package news.flatbuffers;

import java.io.Serializable;

import factories.EntityFactory;

public interface EntityInfo extends Serializable {
    int getId();

    Class getEntityClass();

    EntityFactory getIdConverter();

    ShowCallbackTask[] getProperties();

    String getEntityName();
}
