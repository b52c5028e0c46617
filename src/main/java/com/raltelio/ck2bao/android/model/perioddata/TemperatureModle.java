/*
 * Reads temperature levels from the temperature.json asset into a JSON array when the shared
 * instance is created. processByValue decodes a raw device reading into degrees and looks it up in
 * that table. It fills the inherited level fields and sets a heating or cooling prompt with its
 * matching picture.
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
 * 这里是温度的等级Model
 */
public class TemperatureModle extends EnvLevelModel{

    private String TAG="TemperatureModle";
    private JSONArray mJsonArray;
    private static TemperatureModle mTemperatureModle=null;

    /**
     * The inner finally closes the stream even when reading fails; a parse or IO error leaves
     * mJsonArray null.
     */
    public TemperatureModle(){
        super();
        try{
        	Context con=BaoPlusApplication.getInstance().getApplicationContext();
            InputStream ins = con.getResources().getAssets().open("temperature.json");
            byte[] buffer;
            try{
                buffer = new byte[ins.available()];
                ins.read(buffer);
            }finally{
                ins.close();
            }
            String cure = new String(buffer,"utf-8");
            mJsonArray=new JSONArray(cure);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns one shared instance, created on the first call.
     */
    public static TemperatureModle getInstance(){
        if(mTemperatureModle==null){
            mTemperatureModle=new TemperatureModle();
        }
        return  mTemperatureModle;
    }

    /**
     * At 32 degrees or more it asks for cooling, at 10 or less for heating; in between the prompt
     * is empty and mAdvicePictureID keeps whatever value it had before.
     */
    private String processPromptValue(float pValue){
        String promptToUser="";
        if(pValue>=32){
            mAdvicePictureID=R.drawable.img_advice_cold;
            promptToUser="建议制冷";
        }else if(pValue<=10){
            mAdvicePictureID= R.drawable.img_advice_hot;
            promptToUser="建议制热";
        }
        return promptToUser;
    }

    @Override
    public void processByValue(float pValue){
        try{
            // -255 means no reading: only mValue changes.
            mType=1;
            if(pValue==-255){
                mValue=-255;
            }else{
                // The raw value is in tenths of a degree offset by 40, e.g. 652 gives 65.2 - 40 =
                // 25.2, displayed as "25.2".
                float tem=pValue/10-40;
                DecimalFormat df  = new DecimalFormat("0.0");
                mResultValueTem=df.format(tem);
                if(mJsonArray!=null){
                    // Rows are scanned in order and the first row whose integer Value exceeds the
                    // decoded temperature is kept; if none does, the last row's fields remain.
                    for(int i=0;i<mJsonArray.length();i++){
                        JSONObject jos=mJsonArray.getJSONObject(i);
                        mValue=jos.getInt("Value");
                        mColor=jos.getString("Color");
                        mContent=jos.getString("Comment");
                        mLevelStr=jos.getString("Level");
                        JSONArray jsa=jos.getJSONArray("Activity");
                        if(jsa!=null&&!jsa.equals("")){
                            for(int k=0;k<jsa.length();k++) {
                                if(k==0){
                                    mActivty=jsa.getString(k);
                                }else{
                                    mActivty+=","+jsa.getString(k);
                                }
                            }
                        }
                        if(tem<mValue){
                            break;
                        }
                    }
                    // Unlike the other level models, the prompt is chosen from the decoded
                    // degrees, not from the raw value.
                    mPromptToUser=processPromptValue(tem);
                    CLog.d(TAG,"  pValue:"+tem+" mValue:"+mValue+" mColor: "+mColor+" mContent:"+mContent+" mLevelStr: "+mLevelStr);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
