/*
 * Grades a formaldehyde reading against a table from the HCHO.json asset. processByValue scales
 * the raw value by 1.34/1000 and rounds it to two decimals. That figure drives the table walk, the
 * advice prompt and two background picture choices: mOnlyHchoBgId from fixed cut-offs and
 * mOnlyHchoResultBgId from the first table Values. One shared instance from getInstance holds the
 * results, and each call overwrites them.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HCHOModle extends EnvLevelModel {

    private String TAG = HCHOModle.class.getSimpleName();

    private static HCHOModle mTvocModle;

    public int mOnlyHchoBgId;

    public int mOnlyHchoResultBgId;

    /**
     * Null if opening or parsing the asset fails; processByValue then sets only mType and
     * mResultValueTem.
     */
    private JSONArray mJsonArray;

    public HCHOModle() {

        try {

            InputStream is = BaoPlusApplication.getInstance().getApplicationContext().getResources()
                    .getAssets().open("HCHO.json");


            byte[] buffer;
            // The inner finally closes the stream even when sizing or reading throws; that
            // exception then reaches the outer catch and the array stays null.
            try {
                int size = is.available();

                // Read the entire asset into a local byte buffer.
                buffer = new byte[size];
                is.read(buffer);
            } finally {
                is.close();
            }
            // Convert the buffer into a string.
            String json = new String(buffer, "utf-8");

            // Parse the data into a JSON array.
            mJsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the object on first use and returns that same object afterwards.
     */
    public static HCHOModle getInstance() {
        if (mTvocModle == null)
            mTvocModle = new HCHOModle();

        return mTvocModle;
    }

    /**
     * 根据甲醛 指标值进行处理
     * <p/>
     * 设置value值,颜色值,内容值,水平和用户提醒的提示文案
     *
     * @param pValue
     */
    public void processByValue(float pValue) {

        try {

            mType = 6;

            if (pValue == -255) {
                mValue = -255;
                return;
            }
            // Locale.US fixes the decimal separator to a dot, which Float.parseFloat below
            // requires. Example: pValue 100 gives 1.34*100/1000 = 0.134, formatted as "0.13" and
            // parsed to 0.13.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

            String tVOCData = df.format( 1.34f* pValue / 1000f);
            float tVOCFloat = Float.parseFloat(tVOCData);
            mResultValueTem = tVOCData;


            if (this.mJsonArray != null) {

                for (int i = 0; i < this.mJsonArray.length(); i++) {

                    JSONObject childobj = this.mJsonArray.getJSONObject(i);

                    // Value is read as a string and parsed as a float, so fractional thresholds
                    // are compared; mValue is not assigned in this loop.
                    float _mValue = Float.parseFloat(childobj.getString("Value"));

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

                    CLog.d(TAG, "  _mValue:" + _mValue);

                    // Stops on the first entry whose threshold is above the scaled value, keeping
                    // that entry's color, comment, level and activities; with no such entry, the
                    // last entry's fields remain.
                    if (tVOCFloat < _mValue)
                        break;
                }

                // The prompt and both picture choices use the rounded, scaled value rather than
                // pValue.
                mPromptToUser = processPromptValue(tVOCFloat);

                bgPictureID(tVOCFloat);

                resultBG_PictureID(tVOCFloat, mJsonArray);

                CLog.d(TAG, "  pValue:" + tVOCFloat + " mValue:" + mValue + " mColor: " + mColor + " mContent:" + mContent + " mLevelStr: " + mLevelStr);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from img_green, then compares pValue with the first three entries' Values in order:
     * below the first is green, below the second yellow, below the third red, otherwise crimson.
     * If the array has fewer than four entries, getJSONObject throws and green is kept.
     */
    private int resultBG_PictureID(float pValue, JSONArray mJsonArray) {

        mOnlyHchoResultBgId = R.drawable.img_green;

        try {

            float _mValue1 = Float.parseFloat(mJsonArray.getJSONObject(0).getString("Value"));
            float _mValue2 = Float.parseFloat(mJsonArray.getJSONObject(1).getString("Value"));
            float _mValue3 = Float.parseFloat(mJsonArray.getJSONObject(2).getString("Value"));
            float Value4    = Float.parseFloat(mJsonArray.getJSONObject(3).getString("Value"));

            CLog.d(TAG, "_mValue1: "+_mValue1+"  _mValue2"+_mValue2+"  _mValue3:"+_mValue3+"  Value4:"+Value4);

            if (pValue < _mValue1)
                mOnlyHchoResultBgId = R.drawable.img_green;
            else if (pValue < _mValue2)
                mOnlyHchoResultBgId = R.drawable.img_yellow;
            else if (pValue < _mValue3)
                mOnlyHchoResultBgId = R.drawable.img_red;
            else
                mOnlyHchoResultBgId = R.drawable.img_crimson;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mOnlyHchoResultBgId;
    }

    private int bgPictureID(float pValue) {

        System.out.print("--------!!!pValue:"+pValue);

        // The value is scaled to hundredths and truncated. Example: 0.25 gives 25, which is the
        // red center.
        int temp = (int) (pValue * 100);

         // Cut-offs are 6, 10, 50 and 450 hundredths, and 450 and above uses the same crimson
         // center as 50 to 449. Example: 0.5 gives exactly 50, so it falls past the red range into
         // crimson.
         if(temp < 6)
            mOnlyHchoBgId = R.drawable.img_hcho_green_center;
        else if( temp < 10)
            mOnlyHchoBgId = R.drawable.img_hcho_yellow_center;
        else if( temp < 50)
            mOnlyHchoBgId = R.drawable.img_hcho_red_center;
        else if( temp < 450)
            mOnlyHchoBgId = R.drawable.img_hcho_crimson_center;
        else
            mOnlyHchoBgId = R.drawable.img_hcho_crimson_center;

        System.out.print("--------!!!mOnlyHchoBgId:"+mOnlyHchoBgId);

        return mOnlyHchoBgId;
    }

    /**
     * Sets the ventilation-condition picture on every call; the prompt text is set only for a
     * scaled value of 1 or more and is empty otherwise.
     */
    private String processPromptValue(float pValue) {

        String result = "";
        mAdvicePictureID = R.drawable.img_advice_condition;

        if (pValue >= 1)
            result = "建议通风";
        return result;
    }
}
