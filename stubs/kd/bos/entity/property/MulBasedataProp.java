// Platform stand-in: a property that references several basedata rows.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public MulBasedataProp(String name, String type, String baseEntityId) {
        super(name, type);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
