/*
 * Turns messages into flat string maps and back, and moves those maps over data streams. put walks
 * a message's public fields by reflection, recursing into nested messages and lists to build
 * dotted keys. get does the reverse: it creates a message with its no-argument constructor and
 * fills each field whose key is present. writeFrame and readFrame only move the finished map, so
 * both ends must agree on field names, enum constant names and the key scheme, but not on field
 * order.
 */
package proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Access connection's framing. A frame is an int count and that many key and value strings,
 * each an int byte length and UTF-8 bytes. A message travels as such pairs: each non-null public
 * field under its name, nested messages under "field.", list items under "field.i" with the size
 * under "field.n".
 */
public final class Wire {

    /**
     * The count is written before the pairs so that readFrame knows how many to read. Entry order
     * does not matter, because readFrame builds a HashMap.
     */
    public static void writeFrame(DataOutputStream out, Map<String, String> frame) throws IOException {
        out.writeInt(frame.size());
        for (Map.Entry<String, String> entry : frame.entrySet()) {
            writeString(out, entry.getKey());
            writeString(out, entry.getValue());
        }
        // Flushing makes a buffered stream send the whole frame now.
        out.flush();
    }

    public static Map<String, String> readFrame(DataInputStream in) throws IOException {
        Map<String, String> frame = new HashMap<>();
        // A count of zero or less yields an empty map, and a key seen twice keeps its last value.
        for (int count = in.readInt(); count > 0; count--) {
            // Java evaluates arguments left to right, so the key is read before its value.
            frame.put(readString(in), readString(in));
        }
        return frame;
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        // The length prefix counts bytes, not characters: é is one char but two UTF-8 bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        // readFully blocks until every byte arrives and throws EOFException if the stream ends
        // first.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Puts the message's non-null public fields (presence bits aside) into out under prefix. */
    public static void put(Object message, String prefix, Map<String, String> out) {
        try {
            // getFields includes inherited public fields, so TrackStatsMessage, for example,
            // writes the fields of TrackStats.
            for (Field field : message.getClass().getFields()) {
                Object value = field.get(message);
                // Primitive fields are boxed and never null, so they are always written, zeros
                // included, while null strings and nested parts are skipped. bitField0_ is left
                // out, so a frame never carries presence bits.
                if (!Modifier.isStatic(field.getModifiers()) && value != null && !field.getName().equals("bitField0_")) {
                    putValue(value, prefix + field.getName(), out);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putValue(Object value, String key, Map<String, String> out) {
        if (value instanceof List) {
            List list = (List) value;
            // The size goes under key.n so that getValue knows how many items to read, and the
            // items follow as key.0, key.1 and so on.
            out.put(key + ".n", String.valueOf(list.size()));
            for (int i = 0; i < list.size(); i++) {
                putValue(list.get(i), key + "." + i, out);
            }
        } else if (value instanceof Enum) {
            // Enums are sent as their constant names.
            out.put(key, ((Enum) value).name());
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            out.put(key, String.valueOf(value));
        } else {
            // Any other object counts as a nested message. For example, an envelope whose
            // connection has user "a" yields connection.user=a when the starting prefix is empty.
            put(value, key + ".", out);
        }
    }

    /** A new message of this type, with each public field found under prefix set. */
    public static <T> T get(Class<T> type, Map<String, String> in, String prefix) {
        try {
            // A no-argument constructor is required; without one the exception is rethrown below
            // as IllegalStateException.
            T message = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                // Static and final fields are skipped, so DEFAULT_INSTANCE and final fields keep
                // what the constructor set.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                    Object value = getValue(field.getType(), field.getGenericType(), in, prefix + field.getName());
                    // An absent key leaves the field at its constructor default, for example 0 for
                    // an int.
                    if (value != null) {
                        field.set(message, value);
                    }
                }
            }
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getValue(Class type, Type generic, Map<String, String> in, String key) {
        // text is the value stored directly under key; list and nested types ignore it.
        String text = in.get(key);
        if (List.class.isAssignableFrom(type)) {
            String size = in.get(key + ".n");
            // Without key.n there is no list, so the field stays as constructed rather than
            // becoming an empty list.
            if (size == null) {
                return null;
            }
            // The item class comes from the declared type argument, for example GpsStatMessage for
            // List<GpsStatMessage>.
            Class item = (Class) ((ParameterizedType) generic).getActualTypeArguments()[0];
            List list = new ArrayList();
            for (int i = 0; i < Integer.parseInt(size); i++) {
                // Each item is read under key.i, and nested items such as tracks.0.handle are
                // found by the prefix scan below.
                list.add(getValue(item, item, in, key + "." + i));
            }
            return list;
        } else if (type == String.class || type == Object.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return text == null ? null : Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return text == null ? null : Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return text == null ? null : Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return text == null ? null : Boolean.valueOf(text);
        } else if (type.isEnum()) {
            // Enum.valueOf throws on a name that this side's enum does not have.
            return text == null ? null : Enum.valueOf(type, text);
        }
        // A nested message exists only if some key starts with key plus a dot. A nested message
        // written with no non-null fields leaves no key and reads back as null. Each such check
        // scans every key in the frame.
        for (String name : in.keySet()) {
            if (name.startsWith(key + ".")) {
                return get(type, in, key + ".");
            }
        }
        return null;
    }
}
