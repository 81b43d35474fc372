/*
 * Defines the ASR_YUV2RGB_F16 operator, which replaces the inherited output list with one
 * half-float RGBA data description.
 */
package com.tencent.monet.module.operator;

import android.opengl.GLES31;

import com.tencent.monet.module.operator.common.MonetOperator;
import com.tencent.monet.module.operator.common.MonetOperatorData;

import java.util.ArrayList;

public class MonetASRYUV2RGBOperator extends MonetOperator {
    private static final String OP_TYPE_NAME = "ASR_YUV2RGB_F16";

    public MonetASRYUV2RGBOperator() {
        super(OP_TYPE_NAME);
    }

    @Override
    public ArrayList<MonetOperatorData> getOutput() {
        // A fresh list is built on each call, so changes by one caller never reach another caller.
        ArrayList<MonetOperatorData> outs = new ArrayList<>();
        // The name is built as type, this instance's hash code, "output" and index 0, so
        // ASR_YUV2RGB_F16_12345_output_0 for hash code 12345.
        String name = getType() + "_" + hashCode() + "_" + "output" + "_" + 0;
        MonetOperatorData outData = new MonetOperatorData(name, GLES31.GL_RGBA16F);
        outs.add(outData);
        return outs;
    }
}
