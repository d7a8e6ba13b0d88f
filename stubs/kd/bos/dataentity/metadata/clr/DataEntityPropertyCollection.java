// Platform stand-in: an entity's properties by name.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, DynamicProperty> {
}
