// Platform stand-in: a basedata property whose entity another field names.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    public ItemClassProp(String name, String type, String baseEntityId) {
        super(name, type, baseEntityId);
    }
}
