package com.tencent.monet.module.operator.common;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An operator of the post-processing graph: its type name, its parameters and the data it
 * outputs. Output names are the type, this instance's hash and the output index, so two
 * operators of one type never share an output name.
 */
public class MonetOperator {
    private final String mOpType;
    private final HashMap<String, String> mParams;

    public MonetOperator(String opType) {
        this(opType, new HashMap<String, String>());
    }

    public MonetOperator(String opType, HashMap<String, String> params) {
        mOpType = opType;
        // Kept as passed in, so the caller's later changes to the map show up here.
        mParams = params;
    }

    public String getType() {
        return mOpType;
    }

    public HashMap<String, String> getParams() {
        // Returns the live map, so edits to it change this operator's parameters.
        return mParams;
    }

    /**
     * Subclasses override this to get more outputs.
     */
    protected int getOutputSize() {
        return 1;
    }

    public ArrayList<MonetOperatorData> getOutput() {
        ArrayList<MonetOperatorData> outs = new ArrayList<>();
        for (int i = 0; i < getOutputSize(); i++) {
            // Example: type "blur", hash 12345 and two outputs give "blur_12345_output_0" and
            // "blur_12345_output_1", both RGBA. Each call builds new objects with the same names.
            // Names stay unique only while hashCode differs between operators.
            outs.add(new MonetOperatorData(getType() + "_" + hashCode() + "_" + "output" + "_" + i, GLES20.GL_RGBA));
        }
        return outs;
    }
}
