/*
 * Pairs an int image value with a display name for one measurement option. Both are given at
 * construction and can be changed through setters, and serialVersionUID is fixed at 1L.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;

public class MeasureOptionsModel implements Serializable{

    private static final long serialVersionUID = 1L;

    private int measureOptionImg ;

    private String measureOptionName ;

    public MeasureOptionsModel(int measureOptionImg, String measureOptionName) {
        super();
        this.measureOptionImg = measureOptionImg;
        this.measureOptionName = measureOptionName;
    }

    public int getMeasureOptionImg() {
        return measureOptionImg;
    }

    public void setMeasureOptionImg(int measureOptionImg) {
        this.measureOptionImg = measureOptionImg;
    }

    public String getMeasureOptionName() {
        return measureOptionName;
    }

    public void setMeasureOptionName(String measureOptionName) {
        this.measureOptionName = measureOptionName;
    }

    /**
     * Static accessor that returns the fixed 1L serialVersionUID.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
