/*
 * Wraps Java reflection so that lookups, reads, writes and calls report failure by logging and
 * returning null or false rather than throwing. Each operation has a class-name form, which
 * resolves the class with Class.forName and forwards to the Class form. Field and method lookups
 * pick public members, inherited ones included, or members declared on the class itself, by the
 * Scope constants. Reads, writes and calls then make the member accessible before use. The
 * invokeMethod overloads without explicit types derive parameter types from the arguments' runtime
 * classes.
 */
package com.tencent.component.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtils
{
  private static final String TAG = "ReflectUtils";

  private ReflectUtils()
  {
  }

  /**
   * The name must be one Class.forName accepts, i.e. a fully qualified binary name; a load failure
   * is logged and gives null.
   */
  public static Field getField(String paramString1, String paramString2, int paramInt)
  {
    Field localField = null;
    Class localClass;
    try
    {
      localClass = Class.forName(paramString1);
    } catch (Throwable localThrowable2) {
      LogUtils.w(TAG, "fail to get field " + paramString2 + " of " + paramString1 + " because " + localThrowable2.getMessage());
      return localField;
    }
    localField = getField(localClass, paramString2, paramInt);
    return localField;
  }

  /**
   * PUBLIC uses getField, which also searches superclasses and interfaces but sees only public
   * fields; DECLARED uses getDeclaredField, which sees fields of any access on this class alone.
   * Any other scope value logs an error and returns null.
   */
  public static Field getField(Class<?> paramClass, String paramString, int paramInt)
  {
    Field localField = null;
    try {
      if (paramInt == Scope.PUBLIC)
        localField = paramClass.getField(paramString);
      else if (paramInt == Scope.DECLARED)
        localField = paramClass.getDeclaredField(paramString);
      else
        LogUtils.e(TAG, "fail to get field because no defined scope " + paramInt);
    }
    catch (Throwable localThrowable) {
      LogUtils.w(TAG, "fail to get field " + paramString + " of " + paramClass + " with scope " + paramInt + " because " + localThrowable.getMessage());
    }
    return localField;
  }

  public static Object getFieldValue(String paramString1, String paramString2, Object paramObject, int paramInt) {
    Object localObject = null;
    Class localClass;
    try
    {
      localClass = Class.forName(paramString1);
    } catch (Throwable localThrowable2) {
      LogUtils.w(TAG, "fail to get " + paramString2 + " of " + paramString1 + " because " + localThrowable2.getMessage());
      return localObject;
    }
    localObject = getFieldValue(localClass, paramString2, paramObject, paramInt);
    return localObject;
  }

  /**
   * A null Field from the lookup raises NullPointerException at setAccessible, which is caught, so
   * a missing field and a failed read both return null, as does a field that holds null. For a
   * static field the object argument is ignored and may be null.
   */
  public static Object getFieldValue(Class<?> paramClass, String paramString, Object paramObject, int paramInt) {
    Object localObject = null;
    try {
      Field localField = getField(paramClass, paramString, paramInt);
      localField.setAccessible(true);
      localObject = localField.get(paramObject);
    }
    catch (Throwable localThrowable) {
      LogUtils.w(TAG, "fail to get " + paramString + " of " + paramClass + " with " + paramObject + " and scope " + paramInt + " because " + localThrowable.getMessage());
    }
    return localObject;
  }

  public static boolean setFieldValue(String paramString1, String paramString2, Object paramObject1, Object paramObject2, int paramInt)
  {
    boolean bool = false;
    Class localClass;
    try {
      localClass = Class.forName(paramString1);
    } catch (Throwable localThrowable2) {
      LogUtils.w(TAG, "fail to set field " + paramString2 + " of " + paramString1 + " because " + localThrowable2.getMessage());
      return bool;
    }
    bool = setFieldValue(localClass, paramString2, paramObject1, paramObject2, paramInt);
    return bool;
  }

  /**
   * True only after set succeeds; a missing field, a value of the wrong type or a null target for
   * an instance field all give false.
   */
  public static boolean setFieldValue(Class<?> paramClass, String paramString, Object paramObject1, Object paramObject2, int paramInt) {
    boolean bool = false;
    try {
      Field localField = getField(paramClass, paramString, paramInt);
      localField.setAccessible(true);
      localField.set(paramObject1, paramObject2);
      bool = true;
    }
    catch (Throwable localThrowable) {
      LogUtils.w(TAG, "fail to set field " + paramString + " of " + paramClass + " with " + paramObject1 + " and scope " + paramInt + " because " + localThrowable.getMessage());
    }
    return bool;
  }

  public static Method getMethod(String paramString1, String paramString2, Class<?>[] paramArrayOfClass, int paramInt) {
    Method localMethod = null;
    Class localClass;
    try {
      localClass = Class.forName(paramString1);
    } catch (Throwable localThrowable2) {
      LogUtils.w(TAG, "fail to get method " + paramString2 + " of " + paramString1 + " because " + localThrowable2.getMessage());
      return localMethod;
    }
    localMethod = getMethod(localClass, paramString2, paramArrayOfClass, paramInt);
    return localMethod;
  }

  /**
   * Same scope rules as getField. Parameter types must match exactly, so passing Integer.class
   * does not find a method that takes int.
   */
  public static Method getMethod(Class<?> paramClass, String paramString, Class<?>[] paramArrayOfClass, int paramInt) {
    Method localMethod = null;
    try {
      if (paramInt == Scope.PUBLIC)
        localMethod = paramClass.getMethod(paramString, paramArrayOfClass);
      else if (paramInt == Scope.DECLARED)
        localMethod = paramClass.getDeclaredMethod(paramString, paramArrayOfClass);
      else
        LogUtils.e(TAG, "fail to get method because no defined scope " + paramInt);
    }
    catch (Throwable localThrowable) {
      LogUtils.w(TAG, "fail to get method " + paramString + " of " + paramClass + " with scope " + paramInt + " because " + localThrowable.getMessage());
    }
    return localMethod;
  }

  /**
   * Since types come from the arguments, an Integer argument yields Integer.class, which does not
   * match a method declared with an int or Object parameter.
   */
  public static Object invokeMethod(String paramString1, String paramString2, Object paramObject, Object[] paramArrayOfObject, int paramInt)
  {
    return invokeMethod(paramString1, paramString2, assumeArgumentTypes(paramArrayOfObject), paramObject, paramArrayOfObject, paramInt);
  }

  public static Object invokeMethod(Class<?> paramClass, String paramString, Object paramObject, Object[] paramArrayOfObject, int paramInt)
  {
    return invokeMethod(paramClass, paramString, assumeArgumentTypes(paramArrayOfObject), paramObject, paramArrayOfObject, paramInt);
  }

  /**
   * A class load failure is logged and gives null before any method lookup.
   */
  public static Object invokeMethod(String paramString1, String paramString2, Class<?>[] paramArrayOfClass, Object paramObject, Object[] paramArrayOfObject, int paramInt) {
    Object localObject = null;
    Class localClass;
    try {
      localClass = Class.forName(paramString1);
    } catch (Throwable localThrowable2) {
      LogUtils.w(TAG, "fail to invoke method " + paramString2 + " of " + paramString1 + " because " + localThrowable2.getMessage());
      return localObject;
    }
    localObject = invokeMethod(localClass, paramString2, paramArrayOfClass, paramObject, paramArrayOfObject, paramInt);
    return localObject;
  }

  /**
   * Exceptions thrown by the target method arrive wrapped in InvocationTargetException and are
   * logged like lookup failures; a void method and a failure both return null. For a static method
   * the target object may be null.
   */
  public static Object invokeMethod(Class<?> paramClass, String paramString, Class<?>[] paramArrayOfClass, Object paramObject, Object[] paramArrayOfObject, int paramInt) {
    Object localObject = null;
    try {
      Method localMethod = getMethod(paramClass, paramString, paramArrayOfClass, paramInt);
      localMethod.setAccessible(true);
      localObject = localMethod.invoke(paramObject, paramArrayOfObject);
    }
    catch (Throwable localThrowable) {
      LogUtils.w(TAG, "fail to invoke method " + paramString + " of " + paramClass + " with scope " + paramInt + " because " + localThrowable.getMessage());
    }
    return localObject;
  }

  // Derives parameter types from the runtime classes of the arguments; null or empty yields null.
  private static Class<?>[] assumeArgumentTypes(Object[] paramArrayOfObject) {
    // Null types are taken by getMethod and getDeclaredMethod as an empty parameter list, matching
    // a no-argument method.
    Class[] arrayOfClass =null;
    if ((paramArrayOfObject != null) && (paramArrayOfObject.length > 0)) {
      arrayOfClass = new Class[paramArrayOfObject.length];
      int i = 0;
      for (Object localObject : paramArrayOfObject) {
        // A null element has no runtime class. This exception is raised while the invokeMethod
        // arguments are built, outside their try blocks, so callers of the type-deriving overloads
        // receive it instead of a null result.
        if (localObject == null) {
          throw new IllegalArgumentException("Null argument is not permitted for automatic argument class type assumption.");
        }
        arrayOfClass[i++] = localObject.getClass();
      }
    }
    return arrayOfClass;
  }

  /**
   * Values for the int scope parameter of the lookup methods; any other value makes a lookup log
   * an error and return null.
   */
  public static abstract interface Scope
  {
    public static final int DECLARED = 2;
    public static final int PUBLIC = 1;
  }
}
