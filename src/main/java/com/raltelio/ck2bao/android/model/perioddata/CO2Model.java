/*
 * Grades a CO2 reading against a threshold table loaded from the eCO2.json asset, filling the
 * inherited EnvLevelModel fields with the matched entry's value, color, comment, level and
 * activities, plus an advice prompt and picture. The constructor parses the asset once, and
 * getInstance hands out one shared object. Each processByValue call therefore overwrites whatever
 * the previous call left in those fields.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CO2Model  extends EnvLevelModel {

    private String TAG = PMEvnModel.class.getSimpleName();

    private static CO2Model mPMModel;

    /**
     * Stays null if the asset cannot be opened or parsed; processByValue then updates only mType
     * and mResultValue.
     */
    private JSONArray mJsonarray;

    public CO2Model(){
        CLog.d(TAG,"创建json 对象");
        InputStream is = null;
        try {
            is = BaoPlusApplication.getInstance().getApplicationContext().getResources()
                    .getAssets().open("eCO2.json");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            // Convert the buffer into a string.
            String json = new String(buffer, "utf-8");

            // Parse the data into a JSON array.
            mJsonarray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the object on the first call and returns the same one afterwards, so all callers
     * share its fields.
     */
    public  static  CO2Model getInstance(){
        if (mPMModel == null)
            mPMModel = new CO2Model();

        return  mPMModel;
    }

    /**
     * 根据CO2 指标值进行处理

     * 设置value值,颜色值,内容值,水平和用户提醒的提示文案
     *
     * @param pValue
     */
    public void processByValue(float pValue) {

        try {
        // Type code 4 is also set by PMEvnModel and PM10Model.
        mType = 4;

        // -255 is handled as a marker: only mValue is set to -255, and every other field keeps its
        // previous content.
        if (pValue == -255)
        {
            mValue = -255;
            return;
        }

        mResultValue = (int) pValue;


        if (this.mJsonarray != null)
        {

            // Each entry overwrites the fields until one whose Value exceeds pValue is reached, so
            // that first entry's fields are kept; if none exceeds it, the last entry's fields
            // remain. Example: with Values 600, 1000, 1500 and pValue 800, the loop stops on 1000.
            for(int i=0; i < this.mJsonarray.length(); i++)
            {

                JSONObject childobj = this.mJsonarray.getJSONObject(i);

                mValue      = childobj.getInt("Value");
                mColor      = childobj.getString("Color");
                mContent    = childobj.getString("Comment");
                mLevelStr   = childobj.getString("Level");

                JSONArray jsonArray = childobj.getJSONArray("Activity");

                if(null != jsonArray && !jsonArray.equals(""))
                {

                    for (int j =0; j< jsonArray.length(); j++ )
                    {
                        // Activities are joined with commas, starting over at index 0, so an entry
                        // with an empty array leaves the previous entry's text in place.
                        if (j == 0)
                            mActivty = jsonArray.getString(j);
                        else
                            mActivty += ","+ jsonArray.getString(j);
                    }
                }

                if (pValue < mValue)
                    break;
            }

            mPromptToUser = processPromptValue(pValue);

            CLog.d(TAG, "  pValue:" + pValue + " mValue:" + mValue + " mColor: " + mColor + " mContent:" + mContent + " mLevelStr: " + mLevelStr);

        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the mask prompt from 100 up to but not including 150 and the purifier prompt from
     * 150 on. Below 100 it returns an empty string and leaves mAdvicePictureID unchanged.
     */
    private String processPromptValue(float pValue)
    {
        String result = "";

        if (pValue >= 100 && pValue < 150) {
            mAdvicePictureID = R.drawable.img_advice_mask;

            result = "建议佩戴";
        }
        else if (pValue >= 150) {
            mAdvicePictureID = R.drawable.img_advice_air_clear; //open purifier

            result = "建议开启";
        }

        return result;
    }

}
