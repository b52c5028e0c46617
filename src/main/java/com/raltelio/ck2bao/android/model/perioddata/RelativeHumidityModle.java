/*
 * Loads a table of relative-humidity levels from the bundled Humidity.json asset once, when the
 * shared instance is first created. processByValue scans that table against a reading and fills
 * the inherited display fields (value, colour, comment, level, activities), and then sets an
 * advice prompt and advice picture. Callers should go through getInstance so the asset is parsed
 * only once.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import android.content.Context;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这里是相对湿度的等级Model
 */
public class RelativeHumidityModle extends EnvLevelModel{

    private String TAG="RelativeHumidityModle";
    private JSONArray mJsonArray;
    private static RelativeHumidityModle mRelativeHumidityModle=null;

    /**
     * Reads the whole asset into one buffer sized by available() and parses it as a UTF-8 JSON
     * array; any failure is only printed, leaving mJsonArray null so processByValue later skips
     * the table scan.
     */
    public RelativeHumidityModle(){
        super();
        InputStream ins = null;
        try{
        	Context con=BaoPlusApplication.getInstance().getApplicationContext();
            ins = con.getResources().getAssets().open("Humidity.json");
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            String cure = new String(buffer,"utf-8");
            mJsonArray=new JSONArray(cure);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(ins!=null){
                try{
                    ins.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static RelativeHumidityModle getInstance(){
        if(mRelativeHumidityModle==null){
            mRelativeHumidityModle=new RelativeHumidityModle();
        }
        return  mRelativeHumidityModle;
    }

    /**
     * Always sets the humidifier picture as a side effect; 67 and above asks for dehumidifying, 39
     * and below for humidifying, and anything between returns an empty prompt.
     */
    private String processPromptValue(float pValue){
        String promptToUser="";
        mAdvicePictureID= R.drawable.img_advice_humidifier;
        if(pValue>=67){
            promptToUser="建议除湿";
        }else if(pValue<=39){
            promptToUser="建议加湿";
        }
        return promptToUser;
    }

    /**
     * -255 marks a missing reading: only mValue is set and all other fields keep their old values.
     */
    @Override
    public void processByValue(float pValue){
        try{
            mType=2;
            if(pValue==-255){
                mValue=-255;
            }else{
                // The reading is truncated toward zero, so 66.9 compares as 66.
                mResultValue=(int)pValue;
                if(mJsonArray!=null){
                    // Each row overwrites the fields and the loop stops at the first row whose
                    // Value is above the reading, so that row's level wins; with rows of Value 40
                    // and 70, a reading of 55 passes row 0 and breaks on row 1, and a reading
                    // above every Value keeps the last row.
                    for(int i=0;i<mJsonArray.length();i++){
                        JSONObject jos=mJsonArray.getJSONObject(i);
                        mValue=jos.getInt("Value");
                        mColor=jos.getString("Color");
                        mContent=jos.getString("Comment");
                        mLevelStr=jos.getString("Level");
                        JSONArray jsa=jos.getJSONArray("Activity");
                        if(jsa!=null&&!jsa.equals("")){
                            // Joins the row's activities with commas; k==0 restarts the string so
                            // text from an earlier row is not carried over.
                            for(int k=0;k<jsa.length();k++) {
                                if(k==0){
                                    mActivty=jsa.getString(k);
                                }else{
                                    mActivty+=","+jsa.getString(k);
                                }
                            }
                        }
                        if(mResultValue<mValue){
                            break;
                        }
                    }
                    // The prompt uses the untruncated reading, so 66.5 gets no prompt even though
                    // 67 would.
                    mPromptToUser=processPromptValue(pValue);
                    CLog.d(TAG,"  pValue:"+pValue+" mValue:"+mValue+" mColor: "+mColor+" mContent:"+mContent+" mLevelStr: "+mLevelStr);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
