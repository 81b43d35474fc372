/*
 * Defines the YUV2RGB operator, whose only override reports a single full-float RGBA output.
 */
package com.tencent.monet.module.operator;

import android.opengl.GLES31;

import com.tencent.monet.module.operator.common.MonetOperator;
import com.tencent.monet.module.operator.common.MonetOperatorData;

import java.util.ArrayList;

public class MonetYUV2RGBOperator extends MonetOperator {
    private static final String OP_TYPE_NAME = "YUV2RGB";
    public MonetYUV2RGBOperator() {
        super(OP_TYPE_NAME);
    }

    @Override
    public ArrayList<MonetOperatorData> getOutput() {
        ArrayList<MonetOperatorData> outs = new ArrayList<>();
        // The index is fixed at 0 because this operator declares exactly one output.
        String name = getType() + "_" + hashCode() + "_" + "output" + "_" + 0;
        // GL_RGBA32F gives 32-bit floats per channel, where the ASR variant uses GL_RGBA16F.
        MonetOperatorData outData = new MonetOperatorData(name, GLES31.GL_RGBA32F);
        outs.add(outData);
        return outs;
    }
}
