/*
 * Checks that DirectExecutor runs a task on the calling thread and has finished it by the time
 * execute returns.
 */
package direct;

import static org.junit.Assert.*;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectExecutorTest {
    @Test public void runsOnCallersThreadBeforeReturning() {
        ArrayList<Thread> ran = new ArrayList<>();
        DirectExecutor.INSTANCE.execute(() -> ran.add(Thread.currentThread()));
        assertEquals(1, ran.size());
        assertSame(Thread.currentThread(), ran.get(0));
    }
}
