// Stands in for Realm Java's io.realm.RealmObjectSchema: one class's fields, with their types and
// whether they may hold null.
package io.realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Boolean> required = new HashMap<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Any field type is taken, unlike Realm, which rejects unsupported types.
        if (required.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        // Primitive fields can't hold null, as in Realm.
        required.put(fieldName, fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED));
        return this;
    }

    public boolean hasField(String fieldName) {
        return required.containsKey(fieldName);
    }

    public boolean isRequired(String fieldName) {
        return required.get(fieldName);
    }
}
