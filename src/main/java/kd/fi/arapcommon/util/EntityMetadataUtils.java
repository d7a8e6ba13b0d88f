/*
 * Fetches an entity type's property by name from its properties map; a null entityType throws.
 */
package kd.fi.arapcommon.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class EntityMetadataUtils {

    public static DynamicProperty getProperty(MainEntityType entityType, String propertyName) {
        return entityType.getProperties().get(propertyName);
    }
}
