package huawei.android.widget;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the EMUI framework's huawei.android.widget.DecouplingUtil: reaches fields and
 * methods that a framework class hides, by name.
 */
public class DecouplingUtil {
    /**
     * Reflection helpers; each returns null when the member is missing or cannot be reached.
     */
    public static class ReflectUtil {
        /**
         * Reads the field of the given class (a superclass of the object's) on the object.
         */
        public static Object getObject(Object instance, String fieldName, Class<?> cls) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                return null;
            }
        }

        /**
         * Calls the method of the given class (a superclass of the object's) on the object.
         */
        public static Object callMethod(Object instance, String methodName, Class<?>[] parameterTypes,
                Object[] args, Class<?> cls) {
            try {
                Method method = cls.getDeclaredMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
                method.setAccessible(true);
                return method.invoke(instance, args == null ? new Object[0] : args);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | RuntimeException e) {
                return null;
            }
        }
    }
}
