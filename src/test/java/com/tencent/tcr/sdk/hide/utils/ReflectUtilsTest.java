/*
 * Checks ReflectUtils.invokeMethod on JDK classes, for an instance call, a static call and an
 * unknown class.
 */
package com.tencent.tcr.sdk.hide.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {

    /** TcrSdk's createTcrSession path: parameter types come from the arguments, and the instance is used. */
    @Test
    public void invokeInfersTypesAndUsesInstance() {
        StringBuilder sb = new StringBuilder("a");
        ClassLoader loader = getClass().getClassLoader();
        // append(String) is found from the argument's runtime type and runs on sb itself, so the
        // change shows in sb.
        ReflectUtils.invokeMethod("java.lang.StringBuilder", "append", sb, new Object[]{"b"}, 1, loader);
        assertEquals("ab", sb.toString());
        // A null instance calls the static Integer.valueOf(String), and its return value comes
        // back boxed.
        assertEquals(3, ReflectUtils.invokeMethod("java.lang.Integer", "valueOf", null, new Object[]{"3"}, 1, loader));
        // An unknown class name yields null rather than an exception.
        assertNull(ReflectUtils.invokeMethod("no.Such", "m", null, null, 1, loader));
    }
}
