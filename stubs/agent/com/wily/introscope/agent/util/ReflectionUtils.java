// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /** Reads the field declared on exactly the class passed, whatever its access. */
    public static Object getFieldValueOfObject(Class<?> clazz, Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /** As getFieldValueOfObject, but answers null where the field cannot be read, unless told to throw. */
    public static Object getFieldValueFromClass(Object obj, Class<?> clazz, String fieldName, boolean throwOnFailure) {
        try {
            return getFieldValueOfObject(clazz, obj, fieldName);
        } catch (Exception e) {
            if (throwOnFailure) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    /** Invokes the method declared on the object's class or the nearest superclass declaring it. */
    public static Object invokeMethodOnObject(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(obj, args);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        throw new NoSuchMethodException(obj.getClass().getName() + "." + methodName);
    }
}
