/*
 * Defines an operator with type name ASR_RGB2YUV_F16 that tells its base class it produces three
 * outputs.
 */
package com.tencent.monet.module.operator;

import com.tencent.monet.module.operator.common.MonetOperator;

public class MonetASRRGB2YUVOperator extends MonetOperator {
    private static final String OP_TYPE_NAME = "ASR_RGB2YUV_F16";

    public MonetASRRGB2YUVOperator() {
        super(OP_TYPE_NAME);
    }

    @Override
    protected int getOutputSize() {
        return 3;
    }
}
