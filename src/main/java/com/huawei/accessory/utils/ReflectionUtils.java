package com.huawei.accessory.utils;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility methods for java reflection class.
 *
 */
public class ReflectionUtils<T> {
    /**
     * Log Tag.
     */
    private static final String logTag = "al";

    /**
     * private constructor.
     */
    private ReflectionUtils() {
    }

    /**
     * return Class object for a class name.
     *
     * @param className string name of the class
     * @return Class object, or null if the class does not exist
     */
    public static Class<?> classForName(String className) {
        // Class.forName also initializes the class, so its static initializers run here. A null or
        // unknown name returns null.
        if (className == null) {
            return null;
        }
        Class<?> foundClass = null;
        try {
            foundClass = Class.forName(className);
            return foundClass;
        } catch (ClassNotFoundException e) {
            LogUtils.logError(logTag, "className not found");
            return null;
        }
    }

    /**
     * invoke a method.
     *
     * @param obj object to call or null for a static method
     * @param method Method object
     * @param args arguments to pass
     * @return object returned by the method
     * @throws UnsupportedOperationException invoke method Reflective fail
     */
    public static Object invokeMethod(Object obj, Method method,
            Object... args) {

        Object result;
        // Every failure, including a null method and an exception thrown by the target itself,
        // becomes an UnsupportedOperationException with no cause attached. Callers need to catch
        // only that type.
        if (method == null) {
            throw new UnsupportedOperationException();
        }
        try {
            result = method.invoke(obj, args);
            return result;
        } catch (InvocationTargetException e) {
            LogUtils.logError(logTag, "invoke exception");
            throw new UnsupportedOperationException();
        } catch (IllegalAccessException e) {
            LogUtils.logError(logTag, "invoke exception");
            throw new UnsupportedOperationException();
        } catch (IllegalArgumentException e) {
            LogUtils.logError(logTag, "invoke exception");
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Look up a method.
     *
     * @param c Class to invoke on
     * @param methodName name of method
     * @param classes method signature
     * @return corresponding Method object, or null if not found
     */
    public static Method findMethod(Class<?> c, String methodName,
            Class<?>... classes) {

        Method result = null;
        if (c == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // getMethod finds only public methods, including inherited ones. A null class or an
            // empty name returns null without logging.
            result = c.getMethod(methodName, classes);
            return result;
        } catch (NoSuchMethodException e) {
            LogUtils.logError(logTag, "NoSuchMethodException");
            return null;
        }
    }

    /**
     * Get value of a static field or property field.
     *
     * @param className Class on which the field is defined
     * @param fieldName name of the field
     * @param object value of the property in the object
     * @param <T> return type of the field
     * @return value of field, or null if the field is not found
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Class<?> className, String fieldName,
            Object object) {
        T result = null;
        // object must be non-null even for a static field. Callers therefore create an instance
        // before reading a static field.
        if (className == null || fieldName == null || object == null) {
            return null;
        }
        try {
            result =
                   (T) className.getField(fieldName).get(object);
            return result;
        } catch (NoSuchFieldException e) {
            LogUtils.logError(logTag, "NoSuchFieldException");
            return null;
        } catch (IllegalArgumentException e) {
            LogUtils.logError(logTag, "IllegalArgumentException");
            return null;
        } catch (IllegalAccessException e) {
            LogUtils.logError(logTag, "IllegalAccessException");
            return null;
        } catch (ClassCastException e) {
            LogUtils.logError(logTag, "getFieldValue");
            return null;
        }
    }

    /**
     * Create a new instance of a class.
     *
     * @param className Class to instantiate
     * @return new instance, or null if the class is null
     * @throws IllegalAccessException the class or its constructor is not accessible
     * @throws InstantiationException the class cannot be instantiated
     */

    public static Object newInstanceOf(Class<?> className)
            throws IllegalAccessException, InstantiationException {
        if (className == null) {
            return null;
        } else {
            // Needs an accessible no-argument constructor. Exceptions thrown by that constructor
            // propagate unchanged.
            return className.newInstance();
        }
    }
}
