/*
 * Grades a noise reading against a table from the NoiseDay.json asset, filling the shared
 * EnvLevelModel fields and an avoidance prompt. The constructor loads the table and sets the
 * static mDay flag to true, and processPromptValue reads that flag to pick a 90 or 50 threshold.
 * getInstance keeps one instance, so the results of one processByValue call remain until the next.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.InputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理噪声
 */
public class NoiseModel extends EnvLevelModel {

    private String TAG = NoiseModel.class.getSimpleName();

    private static NoiseModel mNoiseModel;

    /**
     * Static, so it is shared by every instance, and it chooses the prompt threshold in
     * processPromptValue.
     */
    private static boolean mDay = true;//默认是白天

    private JSONArray mJsonArray;

    /**
     * Formatted once when the class is initialized, so it holds that moment rather than the time
     * of any later reading.
     */
    public static String MeasureDateTime = UtilTime.dateToString(new Date(),"yyyy年MM月dd日 HH时mm分ss秒");

    public NoiseModel() {

        InputStream is = null;
        try {
            is = BaoPlusApplication.getInstance().getApplicationContext().getResources()
                    .getAssets().open("NoiseDay.json");



            mDay = true;
            CLog.d(TAG, "day*******************************");
            if (is == null) {
                return;
            }

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            // Convert the buffer into a string.
            String json = new String(buffer, "utf-8");

            // Parse the data into a JSON array.
            mJsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally closes the stream whether or not reading and parsing succeed; a failure
            // to close is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static NoiseModel getInstance() {

        if (mNoiseModel == null)
            mNoiseModel = new NoiseModel();

        return mNoiseModel;
    }

    /**
     * 根据噪声指标值进行处理 设置value值,颜色值,内容值,水平
     *
     * @param pValue
     */
    public void processByValue(float pValue) {

        try {
            // Type code 3. A value of -255 below sets only mValue to -255 and leaves the other
            // fields as they were.
            mType = 3;

            if (pValue == -255) {
                mValue = -255;
                return;
            }

            // The fractional part is dropped, so 65.8 is stored as 65.
            mResultValue = (int) pValue;

            if (this.mJsonArray != null) {

                for (int i = 0; i < this.mJsonArray.length(); i++) {

                    JSONObject childobj = this.mJsonArray.getJSONObject(i);

                    mValue = childobj.getInt("Value");
                    mColor = childobj.getString("Color");
                    mContent = childobj.getString("Comment");
                    mLevelStr = childobj.getString("Level");

                    JSONArray jsonArray = childobj.getJSONArray("Activity");

                    if (null != jsonArray && !jsonArray.equals("")) {

                        for (int j = 0; j < jsonArray.length(); j++) {

                            if (j == 0)
                                mActivty = jsonArray.getString(j);
                            else
                                mActivty += "," + jsonArray.getString(j);
                        }

                    }

                    // The first entry whose integer Value is above pValue stops the walk and keeps
                    // its fields; if no entry is, the last entry's fields stay. Example: with
                    // Values 40, 60, 90, a reading of 65 stops at 90.
                    if (pValue < mValue)
                        break;
                }

                mPromptToUser = processPromptValue(pValue);

                CLog.d(TAG, "  pValue:" + pValue + " mValue:" + mValue + " mColor: " + mColor + " mContent:" + mContent + " mLevelStr: " + mLevelStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the noise picture on every call. Returns the avoid prompt at 90 or more when mDay is
     * true, otherwise at 50 or more, and an empty string below that.
     */
    private String processPromptValue(float pValue) {

        String result = "";
        mAdvicePictureID = R.drawable.img_advice_noise;

        if (mDay) {

            if (pValue >= 90)
                result = "建议回避";
        } else {
            if (pValue >= 50)
                result = "建议回避";
        }

        return result;
    }
}
