// Platform stand-in: entity metadata, read from metadata/<name>.json on the class path.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        throw new UnsupportedOperationException("issue 4");
    }
}
