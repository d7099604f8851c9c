/*
 * A null-safe emptiness check for lists, and a deep copy of a list made by writing it out with
 * Java serialization and reading it back.
 */
package com.mibedor.bellepos.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Copies the list and every element in it by serialization, so the elements must be
     * Serializable.
     */
    public static <T> List<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Writes the list and everything reachable from its elements, so any object that is
            // not serializable makes the copy fail.
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // The unchecked cast holds because the bytes read back are the list just written.
            return (List<T>) in.readObject();
        } catch (Exception e) {
            // Any serialization failure is rethrown unchecked, so callers never get a partial
            // copy.
            throw new IllegalStateException(e);
        }
    }
}
