/*
 * Grades a PM2.5 reading against the thresholds in the PM25.json asset and sets the matching
 * color, comment, level, activities and advice prompt on the shared EnvLevelModel fields. The
 * constructor reads the table once, getInstance returns the single lazily created instance, and
 * processByValue walks the table in order.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMEvnModel extends EnvLevelModel {

    private String TAG = PMEvnModel.class.getSimpleName();

    private static PMEvnModel mPMModel;

    /**
     * Stays null when loading fails; processByValue then stops after setting mType and
     * mResultValue.
     */
    private JSONArray mJsonarray;

    public PMEvnModel(){
        CLog.d(TAG,"创建json 对象");
        try {
            InputStream is = BaoPlusApplication.getInstance().getApplicationContext().getResources()
                    .getAssets().open("PM25.json");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            // The stream is closed before the text is decoded and parsed.
            is.close();
            // Convert the buffer into a string.
            String json = new String(buffer, "utf-8");

            // Parse the data into a JSON array.
            mJsonarray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds the object and loads the asset; later calls return that same object.
     */
    public  static  PMEvnModel getInstance(){
        if (mPMModel == null)
            mPMModel = new PMEvnModel();

        return  mPMModel;
    }

    /**
     * 根据PM 指标值进行处理
     *
     * 设置value值,颜色值,内容值,水平和用户提醒的提示文案
     *
     * @param pValue
     */
    public void processByValue(float pValue) {

        try {
        mType = 4;

        if (pValue == -255)
        {
            mValue = -255;
            return;
        }

        // Integer part of the reading, so 35.6 becomes 35.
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

                // The first entry with a Value above the reading ends the walk and its fields
                // remain; with none, the last entry's fields remain. Example: with Values 35, 75,
                // 115, a reading of 80 stops at 115.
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
     * Picks the purifier prompt and picture from 150 up and the mask ones from 100 up. Lower
     * readings return an empty string without touching mAdvicePictureID.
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
