// Stand-in for protobuf's GeneratedMessage: base of messages, with its reflection helpers.
package proto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class LiteMessage {
  public static Method findMethod(Class<?> type, String name, Class<?>... params) {
    try {
      return type.getMethod(name, params);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException("Generated message class \"" + type.getName() + "\" missing method \"" + name + "\".", e);
    }
  }

  public static Object invokeMethod(Method method, Object target, Object... args) {
    try {
      return method.invoke(target, args);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException) cause;
      if (cause instanceof Error) throw (Error) cause;
      throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
    }
  }
}
