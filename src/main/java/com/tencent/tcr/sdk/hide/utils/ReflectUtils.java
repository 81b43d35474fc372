/*
 * Static reflection helpers that load a class by name through a caller-supplied ClassLoader, then
 * look up a method or field and call, write or read it. invokeMethod and setField resolve the
 * class first, then use findMethod or findField to get the member, and then call setAccessible so
 * non-public members can be used. The findingScope integer picks the lookup style in both finders.
 * Every failure is logged and turned into a null or false return instead of an exception, so
 * callers must check the result.
 */
package com.tencent.tcr.sdk.hide.utils;

import com.tencent.component.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {
    /**
     * Call method. Parameter types are taken from the runtime classes of the parameters.
     */
    public static Object invokeMethod(String className, String methodName, Object instance, Object[] parameters, int findingScope, ClassLoader classLoader) {
        // Stays null when there are no parameters; Class.getMethod and getDeclaredMethod treat a
        // null type array as an empty parameter list.
        Class<?>[] parameterTypes = null;
        if (parameters != null && parameters.length > 0) {
            parameterTypes = new Class<?>[parameters.length];
            int i = 0;
            // Each type is the argument's exact runtime class, so a lookup only matches
            // declarations with those exact types; for example, an Integer argument yields
            // Integer.class and will not match an int parameter.
            for (Object parameter : parameters) {
                // A null argument has no runtime class to infer, so the call is rejected before
                // any lookup is tried.
                if (parameter == null) {
                    throw new IllegalArgumentException("Null argument is not permitted for automatic argument class type assumption.");
                }
                parameterTypes[i] = parameter.getClass();
                i++;
            }
        }
        return invokeMethod(className, methodName, parameterTypes, instance, parameters, findingScope, classLoader);
    }

    /**
     * Call method.
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes, Object instance, Object[] parameters, int findingScope, ClassLoader classLoader) {
        Object ret = null;
        Class<?> clazz;
        try {
            // Passing true runs the class's static initializer during loading; any loading failure
            // ends the call here with a null return.
            clazz = Class.forName(className, true, classLoader);
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to invoke method " + methodName
                    + " of " + className + " because " + e.getMessage() + " cause:" + e.getCause());
            return null;
        }

        try {
            // If findMethod returns null, the setAccessible call throws, the Throwable catch below
            // logs it, and ret stays null.
            Method method = findMethod(clazz, methodName, parameterTypes, findingScope);
            method.setAccessible(true);
            // The instance may be null when the target method is static; parameters must line up
            // with parameterTypes.
            ret = method.invoke(instance, parameters);
        } catch (InvocationTargetException e) {
            LogUtils.w("ReflectUtils", "fail to invoke method " + methodName
                    + " of " + clazz + " with scope " + findingScope + " because " + e.getMessage() + " cause:" + e.getCause()
                    + " target message:" + e.getTargetException().getMessage() + " target cause:" + e.getTargetException().getCause());
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to invoke method " + methodName
                    + " of " + clazz + " with scope " + findingScope + " because " + e.getMessage() + " cause:" + e.getCause());
        }
        // A null result can mean either failure or a method that returned null or void.
        return ret;
    }

    /**
     * Set field.
     */
    public static boolean setField(String className, String fieldName, Object instance, Object value, int findingScope, ClassLoader classLoader) {
        boolean result = false;
        Class<?> clazz;
        try {
            clazz = Class.forName(className, true, classLoader);
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to set field " + fieldName
                    + " of " + className + " because " + e.getMessage() + " cause:" + e.getCause());
            return false;
        }

        try {
            // A null from findField makes the next line throw, which is caught, so result stays
            // false.
            Field field = findField(clazz, fieldName, findingScope);
            field.setAccessible(true);
            field.set(instance, value);
            // Reached only after the set succeeds, so true means the value was written.
            result = true;
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to set field " + fieldName + " of "
                    + clazz + " with " + instance + " and scope " + findingScope + " because " + e.getMessage() + " cause:" + e.getCause());
        }
        return result;
    }

    /**
     * Get field's value.
     */
    public static Object getFieldValue(Class<?> clazz, String fieldName, Object instance, int findingScope) {
        Object ret = null;
        try {
            // The caller supplies the Class directly, so no class loading happens here; the
            // instance may be null for static fields.
            Field field = findField(clazz, fieldName, findingScope);
            field.setAccessible(true);
            ret = field.get(instance);
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to get " + fieldName + " of " + clazz + " with "
                    + instance + " and scope " + findingScope + " because " + e.getMessage() + " cause:" + e.getCause());
        }
        return ret;
    }

    /**
     * Find a field with specified name in specified class.
     */
    public static Field findField(Class<?> clazz, String fieldName, int findingScope) {
        Field result = null;
        try {
            // scope 1: public members, 2: members declared by the class itself
            if (1 == findingScope) {
                result = clazz.getField(fieldName);
            } else if (2 == findingScope) {
                result = clazz.getDeclaredField(fieldName);
            } else {
                // Any scope other than 1 or 2 is logged as an error, and null is returned without
                // a lookup.
                LogUtils.e("ReflectUtils", "fail to get field because no defined scope " + findingScope);
            }
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to get field " + fieldName
                    + " of " + clazz + " with scope " + findingScope + " because " + e.getMessage() + " cause:" + e.getCause());
        }
        return result;
    }

    /**
     * Find a method with specified name in specified class.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, int findingScope) {
        Method result = null;
        try {
            if (1 == findingScope) {
                // Scope 1 uses getMethod, which searches public methods including inherited ones;
                // scope 2 uses getDeclaredMethod, which searches only methods declared on clazz,
                // with any visibility.
                result = clazz.getMethod(methodName, parameterTypes);
            } else if (2 == findingScope) {
                result = clazz.getDeclaredMethod(methodName, parameterTypes);
            } else {
                LogUtils.e("ReflectUtils", "fail to get method because no defined scope " + findingScope);
            }
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to get method " + methodName
                    + " of " + clazz + " with scope " + findingScope + " because " + e.getMessage() + " cause:" + e.getCause());
        }
        // Null when the scope is undefined or the lookup threw, for example NoSuchMethodException.
        return result;
    }
}
