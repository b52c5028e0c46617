/*
 * Loads TVOC levels from the bundled TVOC.json asset into a JSON array once, when the shared
 * instance is built. processByValue turns a raw reading into a three-decimal display string and
 * picks the matching level row. It then sets the ventilation prompt and picture, and the inherited
 * fields carry the result to the caller.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import android.content.Context;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.InputStream;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这里是VOC的等级Model
 */
public class TVOCModle extends EnvLevelModel{

    private String TAG="TVOCModle";
    private JSONArray mJsonArray;
    private static TVOCModle mTvocModle=null;

    /**
     * Parses the asset as a UTF-8 JSON array; on any exception mJsonArray stays null and
     * processByValue skips the level lookup.
     */
    public TVOCModle(){
        super();
        try{
        	Context con=BaoPlusApplication.getInstance().getApplicationContext();
            InputStream ins = con.getResources().getAssets().open("TVOC.json");
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();

            String cure = new String(buffer,"utf-8");
            mJsonArray=new JSONArray(cure);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared instance on first use and returns that same object after that.
     */
    public static TVOCModle getInstance(){
        if(mTvocModle==null){
            mTvocModle=new TVOCModle();
        }
        return  mTvocModle;
    }

    /**
     * The condition picture is set on every call; only raw readings of 1000 or more get the
     * ventilation prompt.
     */
    private String processPromptValue(float pValue){
        String promptToUser="";
        mAdvicePictureID= R.drawable.img_advice_condition;
        if(pValue>=1000){
            promptToUser="建议通风";
        }
        return promptToUser;
    }

    @Override
    public void processByValue(float pValue){
        try{
            mType=5;
            if(pValue==-255){
                mValue=-255;
            }else{
                // The raw reading is divided by 1000 before display and lookup, e.g. 1250 becomes
                // 1.25 and is shown as "1.250".
                float tempResult=pValue/1000;
                DecimalFormat df  = new DecimalFormat("0.000");
                mResultValueTem=df.format(tempResult);
                if(mJsonArray!=null){
                    for(int i=0;i<mJsonArray.length();i++){
                        JSONObject jos=mJsonArray.getJSONObject(i);
                        // Row thresholds are read as strings and parsed, so they can hold
                        // fractions such as 0.6.
                        float tem=Float.parseFloat(jos.getString("Value"));
                        mColor=jos.getString("Color");
                        mContent=jos.getString("Comment");
                        mLevelStr=jos.getString("Level");

                        // Stops at the first row whose threshold exceeds the scaled reading,
                        // leaving that row's colour, comment and level; past every threshold the
                        // last row remains.
                        if(tempResult<tem){
                            break;
                        }
                    }
                    mPromptToUser=processPromptValue(pValue);
                    CLog.d(TAG,"  pValue:"+pValue+" mValue:"+mValue+" mColor: "+mColor+" mContent:"+mContent+" mLevelStr: "+mLevelStr);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
