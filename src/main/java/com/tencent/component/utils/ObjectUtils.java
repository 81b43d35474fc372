/*
 * Static null-tolerant helpers for comparing, hashing, turning into text and null-checking any
 * objects. deepEquals chooses an Arrays comparison from the runtime array type of both arguments
 * and otherwise falls back to equals. The requireNonNull pair delegates to java.util.Objects and
 * returns the argument so a call can be used inline. The only shared state is the public Null
 * instance.
 */
package com.tencent.component.utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

public final class ObjectUtils
{
  /**
   * Shared instance of the nested Null marker type; the private constructor of Null keeps other
   * code from creating more with new.
   */
  public static Null Null = new Null();

  private ObjectUtils() {
  }

  /**
   * Identical references, including two nulls, give 0 without calling the comparator; otherwise
   * the comparator decides and must be non-null.
   */
  public static <T> int compare(T paramT1, T paramT2, Comparator<? super T> paramComparator) {
    if (paramT1 == paramT2) {
      return 0;
    }
    return paramComparator.compare(paramT1, paramT2);
  }

  public static boolean deepEquals(Object paramObject1, Object paramObject2)
  {
    // When either side is null the result is true only if both are null.
    if ((paramObject1 == null) || (paramObject2 == null))
      return paramObject1 == paramObject2;
    // A mismatch of array kinds, e.g. int[] against long[], passes every branch and ends in
    // equals, which for arrays compares references.
    if ((paramObject1 instanceof Object[]) && (paramObject2 instanceof Object[]))
      return Arrays.deepEquals((Object[])paramObject1, (Object[])paramObject2);
    if ((paramObject1 instanceof boolean[]) && (paramObject2 instanceof boolean[]))
      return Arrays.equals((boolean[])paramObject1, (boolean[])paramObject2);
    if ((paramObject1 instanceof byte[]) && (paramObject2 instanceof byte[]))
      return Arrays.equals((byte[])paramObject1, (byte[])paramObject2);
    if ((paramObject1 instanceof char[]) && (paramObject2 instanceof char[]))
      return Arrays.equals((char[])paramObject1, (char[])paramObject2);
    if ((paramObject1 instanceof double[]) && (paramObject2 instanceof double[]))
      return Arrays.equals((double[])paramObject1, (double[])paramObject2);
    if ((paramObject1 instanceof float[]) && (paramObject2 instanceof float[]))
      return Arrays.equals((float[])paramObject1, (float[])paramObject2);
    if ((paramObject1 instanceof int[]) && (paramObject2 instanceof int[]))
      return Arrays.equals((int[])paramObject1, (int[])paramObject2);
    if ((paramObject1 instanceof long[]) && (paramObject2 instanceof long[]))
      return Arrays.equals((long[])paramObject1, (long[])paramObject2);
    if ((paramObject1 instanceof short[]) && (paramObject2 instanceof short[])) {
      return Arrays.equals((short[])paramObject1, (short[])paramObject2);
    }
    return paramObject1.equals(paramObject2);
  }

  /**
   * Two nulls are equal; a non-null first argument decides through its own equals.
   */
  public static boolean equals(Object paramObject1, Object paramObject2) {
    if (paramObject1 == null)
      return paramObject2 == null;
    return paramObject1.equals(paramObject2);
  }

  /**
   * The varargs are packed into one array, so the hash depends on order: hash(a, b) in general
   * differs from hash(b, a).
   */
  public static int hash(Object... paramArrayOfObject) {
    return Arrays.hashCode(paramArrayOfObject);
  }

  /**
   * Null hashes to 0.
   */
  public static int hashCode(Object o) {
    int i=0;
    if (o!=null) {
      i=o.hashCode();
    }
    return i;
  }

  /**
   * Throws NullPointerException on null, else returns the same reference.
   */
  public static <T> T requireNonNull(T paramT) {
    Objects.requireNonNull(paramT);
    return paramT;
  }

  public static <T> T requireNonNull(T paramT, String paramString) {
    Objects.requireNonNull(paramT, paramString);
    return paramT;
  }

  /**
   * Null yields the text "null", not a null reference.
   */
  public static String toString(Object o) {
    String str="null";
    if (o!=null) {
      str=o.toString();
    }
    return str;
  }

  /**
   * The fallback is returned as given when the object is null, and may itself be null.
   */
  public static String toString(Object paramObject, String paramString) {
    String str;
    if (paramObject != null)
      str = paramObject.toString();
    else
      str = paramString;
    return str;
  }

  public static final class Null
    implements Serializable
  {
    private static final long serialVersionUID = -8403296043845645186L;

    private Null() {
    }
  }
}
