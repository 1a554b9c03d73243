package setup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loads() {
        assertEquals("Cancel", RuntimeEnvironment.getApplication().getString(com.dratalia.smartdirt.R.string.cancel));
    }
}
