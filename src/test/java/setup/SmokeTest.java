package setup;

import static org.junit.Assert.assertNotNull;

import com.dratalia.smartdirt.SmartDirtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        SmartDirtActivity a = Robolectric.buildActivity(SmartDirtActivity.class).setup().get();
        System.out.println("NEXT: " + Shadows.shadowOf(a).getNextStartedActivity());
        assertNotNull(a);
    }
}
