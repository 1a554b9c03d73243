/*
 * Checks that MapReadyStub returns itself from queryLocalInterface only for its own map-ready
 * descriptor, reports that descriptor, returns null for another maps interface, and keeps the
 * handler it was built with.
 */
package app.common;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapReadyStubTest {
    @Test public void attachesUnderMapReadyDescriptor() throws Exception {
        MapReadyHandler handler = new MapReadyHandler() {};
        MapReadyStub stub = new MapReadyStub(handler);
        assertSame(stub, stub.queryLocalInterface("com.google.android.gms.maps.internal.IOnMapReadyCallback"));
        assertEquals("com.google.android.gms.maps.internal.IOnMapReadyCallback", stub.getInterfaceDescriptor());
        assertNull(stub.queryLocalInterface("com.google.android.gms.maps.internal.IOnMapClickListener"));
        assertSame(handler, stub.callback);
    }
}
