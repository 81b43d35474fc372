/*
 * Defines the ColorBlindness operator, which hands the caller's string parameters to the base
 * constructor unchanged, with no checks here.
 */
package com.tencent.monet.module.operator;

import com.tencent.monet.module.operator.common.MonetOperator;

import java.util.HashMap;

public class MonetColorBlindnessOperator extends MonetOperator {
    private static final String OP_TYPE_NAME = "ColorBlindness";
    public MonetColorBlindnessOperator(HashMap<String, String> params) {
        super(OP_TYPE_NAME, params);
    }
}
