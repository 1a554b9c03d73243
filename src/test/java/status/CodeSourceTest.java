/*
 * Checks that CodeSource and LevelSource read Settings.code and Settings.level on every call
 * instead of keeping the first values: changing the statics from 3 and 4 to 7 and 1 changes both
 * answers.
 */
package status;

import static org.junit.Assert.assertEquals;

import config.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeSourceTest {
    @Test public void readsSettingsOnEveryCall() {
        Settings.code = 3;
        Settings.level = 4;
        assertEquals(3, CodeSource.INSTANCE.getCode());
        assertEquals(4, LevelSource.INSTANCE.getLevel());
        Settings.code = 7;
        Settings.level = 1;
        assertEquals(7, CodeSource.INSTANCE.getCode());
        assertEquals(1, LevelSource.INSTANCE.getLevel());
    }
}
