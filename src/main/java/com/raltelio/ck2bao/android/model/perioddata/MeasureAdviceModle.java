/*
 * Holds one advice item, made of a picture resource ID, a type name and advice text, set through
 * the constructor and read or replaced by plain getters and setters.
 */
package com.raltelio.ck2bao.android.model.perioddata;

public class MeasureAdviceModle {
    private int mPictureID;
    private String mTypeName;
    private String mAdviceContent;

    /**
     * Stores the three arguments as given; nothing is validated, so nulls are kept.
     */
    public MeasureAdviceModle(int pPictureID, String pTypeName, String pAdviceContent) {
        super();
        this.mPictureID = pPictureID;
        this.mTypeName = pTypeName;
        this.mAdviceContent = pAdviceContent;
    }

    public int getmPictureID() {
        return mPictureID;
    }

    public void setmPictureID(int mPictureID) {
        this.mPictureID = mPictureID;
    }

    public String getmTypeName() {
        return mTypeName;
    }

    public void setmTypeName(String mTypeName) {
        this.mTypeName = mTypeName;
    }

    public String getmAdviceContent() {
        return mAdviceContent;
    }

    public void setmAdviceContent(String mAdviceContent) {
        this.mAdviceContent = mAdviceContent;
    }

}
