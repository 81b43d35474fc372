/*
 * Pairs a data name with an integer format, such as a GLES31 texture format constant. Neither
 * value has a setter after construction.
 */
package com.tencent.monet.module.operator.common;

public class MonetOperatorData {
    private String mInputName;
    private int mDataFormat;

    public MonetOperatorData(String inputName, int dataFormat){
        mInputName = inputName;
        mDataFormat = dataFormat;
    }

    public int getDataFormat() {
        return mDataFormat;
    }

    public String getDataName(){
        return mInputName;
    }
}
