/*
 * Base type for the environment grading models: public fields that a subclass's processByValue
 * fills from its threshold table and that callers read afterwards.
 */
package com.raltelio.ck2bao.android.model.perioddata;

/**
 * 环境数据等级模型的基类
 */
public abstract class EnvLevelModel  {

    /**
     * 处理好的数据类型
     */
    public int mType;

    /**
     * 数据值
     */
    public int mResultValue;


    /**
     * 数据值
     */
    public String mResultValueTem;


    /**
     *  grade value 等级值
     */
    public int mValue;

    /**
     * 水平
     */
    public String mLevelStr;

    /**
     * 颜色
     */
    public  String mColor = "#d4d4d4" ;

    /**
     * 内容
     */
    public String mContent;

    /**
     * Comma-joined activity texts of the matched table entry.
     */
    public String mActivty;

    /**
     * 提醒语，
     */
    public String mPromptToUser;

    public abstract void processByValue(float pValue);

    /**
     * 建议的Item图片ID
    */
    public int mAdvicePictureID ;
}
