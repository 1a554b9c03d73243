// Stand-in for the GL10 host a GLSurfaceView hands its renderer: takes every call, draws nothing.
package gl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/** Keeps the name of every GL call made and hands out texture ids 1, 2, ... from glGenTextures. */
public final class NullGL {
    public final ArrayList<String> calls = new ArrayList<>();
    public int lastTexture;
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                if (method.getName().equals("glGenTextures")) {
                    int[] ids = (int[]) args[1];
                    for (int i = 0; i < (int) args[0]; i++) {
                        ids[(int) args[2] + i] = ++lastTexture;
                    }
                }
                Class<?> type = method.getReturnType();
                // Int calls give 0 and boolean calls false; on a real GL10, glIsTexture is true
                // for a generated id.
                return type == int.class ? 0 : type == boolean.class ? false : null;
            });
}
