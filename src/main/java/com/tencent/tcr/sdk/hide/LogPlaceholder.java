/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.tcr.sdk.hide;

public class LogPlaceholder {
}
