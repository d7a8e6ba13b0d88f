// Platform stand-in: entity metadata, read from metadata/<name>.json on the class path.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;

public class MetadataServiceHelper {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, name -> {
            MainEntityType type = new MainEntityType(name);
            readMetadata(name).path("properties").fields().forEachRemaining(e -> {
                String key = e.getKey();
                String[] kind = e.getValue().asText().split(":");
                type.getProperties().put(key, "itemclass".equals(kind[0]) ? new ItemClassProp(key, kind[0], null)
                        : kind.length == 1 ? new DynamicProperty(key, kind[0])
                        : "basedata".equals(kind[0]) ? new BasedataProp(key, kind[0], kind[1])
                        : new MulBasedataProp(key, kind[0], kind[1]));
            });
            return type;
        });
    }

    public static JsonNode readMetadata(String name) {
        InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + name + ".json");
        if (in == null) {
            throw new IllegalArgumentException("no metadata file metadata/" + name + ".json");
        }
        try {
            return new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
