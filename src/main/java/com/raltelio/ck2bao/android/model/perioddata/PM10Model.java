/*
 * Grades a PM10 reading against a table from the PM10.json asset and derives an advice prompt,
 * storing both in the inherited EnvLevelModel fields. getInstance creates one instance, which
 * parses the asset in its constructor. Every processByValue call overwrites the fields of that
 * shared object.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PM10Model  extends EnvLevelModel {

    private String TAG = PMEvnModel.class.getSimpleName();

    private static PM10Model mPMModel;

    /**
     * Null if the asset cannot be read or parsed, in which case processByValue only sets mType and
     * mResultValue.
     */
    private JSONArray mJsonarray;

    public PM10Model(){
        CLog.d(TAG,"创建json 对象");
        InputStream is = null;
        try {
            is = BaoPlusApplication.getInstance().getApplicationContext().getResources()
                    .getAssets().open("PM10.json");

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
            // Closing in finally releases the asset stream on both the success and failure paths.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public  static PM10Model getInstance(){
        if (mPMModel == null)
            mPMModel = new PM10Model();

        return  mPMModel;
    }

    /**
     * 根据PM10 指标值进行处理

     * 设置value值,颜色值,内容值,水平和用户提醒的提示文案
     *
     * @param pValue
     */
    public void processByValue(float pValue) {

        try {
        // Type code 4, the same as PMEvnModel and CO2Model; a value of -255 then sets only mValue
        // and returns.
        mType = 4;

        if (pValue == -255)
        {
            mValue = -255;
            return;
        }

        // Truncated toward zero, so 99.9 is stored as 99.
        mResultValue = (int) pValue;


        if (this.mJsonarray != null)
        {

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
                        if (j == 0)
                            mActivty = jsonArray.getString(j);
                        else
                            mActivty += ","+ jsonArray.getString(j);
                    }
                }

                // The walk ends at the first entry whose Value exceeds pValue, and that entry's
                // fields are kept; without one, the final entry's fields stay. Example: with
                // Values 50, 150, 250, a reading of 150 stops at 250, since 150 is not below 150.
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
     * 150 and above asks to open a purifier, and 100 up to below 150 asks to wear a mask. Below
     * 100 the prompt is empty and mAdvicePictureID keeps its last value.
     */
    private String processPromptValue(float pValue)
    {
        String result = "";

        if (pValue >= 150) {
            mAdvicePictureID = R.drawable.img_advice_air_clear; //open purifier

            result = "建议开启";
        }
        else if (pValue >= 100) {
            mAdvicePictureID = R.drawable.img_advice_mask;

            result = "建议佩戴";
        }

        return result;
    }

}
