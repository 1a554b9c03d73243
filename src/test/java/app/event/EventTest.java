/*
 * Checks the value semantics of Event, Encoding and LibraryVersion: equality and hash codes come
 * from their fields, toString prints the fields, and the constructors reject nulls in the fields
 * that are checked here.
 */
package app.event;

import static org.junit.Assert.*;

import app.libversion.LibraryVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * Asserts that a equals b with the same hash, that a differs from other, and that a never
     * equals an object of another type.
     */
    static void same(Object a, Object b, Object other) {
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, other);
        assertNotEquals(a, "x");
    }

    @Test public void valuesCompareHashAndPrintByFields() {
        // new String gives a different String instance with equal contents, so equality must
        // compare contents, not references.
        same(new Event("p", Priority.HIGHEST), new Event(new String("p"), Priority.HIGHEST), new Event("p", Priority.DEFAULT));
        assertNotEquals(new Event("p", Priority.HIGHEST), new Event("q", Priority.HIGHEST));
        // Fields that were never set print as null rather than being left out.
        assertEquals("Event{code=null, payload=p, priority=HIGHEST, productData=null, eventContext=null}",
                new Event("p", Priority.HIGHEST).toString());
        same(new Encoding("json"), new Encoding(new String("json")), new Encoding("proto"));
        assertEquals("Encoding{name=\"json\"}", new Encoding("json").toString());
        // Encoding rejects a null name at construction, so an Encoding can never be made without a
        // name.
        assertThrows(NullPointerException.class, () -> new Encoding(null));
        same(new LibraryVersion("kotlin", "1.9"), new LibraryVersion("kotlin", "1.9"), new LibraryVersion("kotlin", "2.0"));
        assertNotEquals(new LibraryVersion("kotlin", "1.9"), new LibraryVersion("fire", "1.9"));
        assertEquals("LibraryVersion{libraryName=kotlin, version=1.9}", new LibraryVersion("kotlin", "1.9").toString());
        // A null version is rejected even when the library name is present.
        assertThrows(NullPointerException.class, () -> new LibraryVersion("kotlin", null));
    }
}
