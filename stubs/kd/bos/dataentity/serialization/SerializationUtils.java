// Platform stand-in: JSON serialization, done by jackson.
package kd.bos.dataentity.serialization;

import java.util.List;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        throw new UnsupportedOperationException("issue 5");
    }
}
