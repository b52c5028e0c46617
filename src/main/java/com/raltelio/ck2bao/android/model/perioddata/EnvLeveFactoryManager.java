/*
 * Routes sensor data to the environment grading models. getData turns a raw packet into an android
 * Message whose arg1 is a 16-bit value and whose what is a type code chosen from a comma-separated
 * field. getFactory takes a model class, fetches that model's shared singleton through a small
 * private factory class, and runs processByValue on it before returning it. The message codes
 * declared here are the values getData puts in what.
 */
package com.raltelio.ck2bao.android.model.perioddata;

import android.os.Message;

import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;

public class EnvLeveFactoryManager {

    private static String TAG= EnvLeveFactoryManager.class.getSimpleName();

    //温度
    public static final int mTemperatureMsg=1;
    //噪声
    public static final int mNoiseMsg=7;
    //气压
    public static final int mGasPressMsg=5;
    //海拔
    public static final int mElevationMsg=6;
    //有害气体
    public static final int mHarmfulGasMsg=4;
    //湿度
    public static final int mHumidityMsg= 3;
    //PM2.5
    public static final int mPmMsg = 2;

    //pm2.5
    public static final int mPm25 = 2 ;

    //CO2
    public static final int mCo2 = 11;

    //pm10
    public static final int mPm10 = 10;

    //TVOC
    public static final int mTVOC = 13;

    //综合指数
    public static final int mHarmfulMsg = 9;

    //空气舒适度
    public static final int mAnalyzeComfortMsg = 8;




    /**
     * Matches envLevelModelClass by its fully qualified name against eight model classes; a match
     * fetches that model's singleton and grades value into it. Any other class returns null
     * without processing. Because the returned object is shared, its fields change again on the
     * next call for the same class.
     */
    public static EnvLevelModel getFactory(Class envLevelModelClass, float value){

        String className = envLevelModelClass.getName();
        EnvLevelModel envLevelModel = null;
        if (className.equals(NoiseModel.class.getName())) {
            envLevelModel = NoiseModelFactory.getInstance( value);
            envLevelModel.processByValue(value);
        }
        if(className.equals(PMEvnModel.class.getName())){
            envLevelModel = PmFactory.getInstance();
            envLevelModel.processByValue(value);
        }
        if(className.equals(TVOCModle.class.getName())){
            envLevelModel = TvocFactory.getInstance(value);
            envLevelModel.processByValue(value);
        }
        if(className.equals(RelativeHumidityModle.class.getName())){
            envLevelModel = HumidityFactory.getInstance(value);
            envLevelModel.processByValue(value);
        }
        if(className.equals(TemperatureModle.class.getName())){
            envLevelModel = TemperatureFactory.getInstance(value);
            envLevelModel.processByValue(value);
        }
        if(className.equals(HCHOModle.class.getName())){
            envLevelModel = HchoFactory.getInstance(value);
            envLevelModel.processByValue(value);
        }
        if(className.equals(CO2Model.class.getName())){
            envLevelModel = Co2Factory.getInstance(value);
            envLevelModel.processByValue(value);
        }
        if(className.equals(PM10Model.class.getName())){
            envLevelModel = PM10Factory.getInstance(value);
            envLevelModel.processByValue(value);
        }

        return envLevelModel;
    }

    /**
     * Each nested factory returns the matching model's singleton.
     */
    private static class PM10Factory{
        private static PM10Model getInstance(float value){
            return PM10Model.getInstance();
        }
    }

    private static class Co2Factory{
            private static CO2Model getInstance(float value){
                return CO2Model.getInstance();
            }
    }

    private static class HchoFactory{
        private static HCHOModle getInstance(float value){
            return HCHOModle.getInstance();
        }
    }

    private static class TemperatureFactory{
        private static TemperatureModle getInstance(float value){
            return TemperatureModle.getInstance();
        }
    }

    private static class HumidityFactory{
        private static RelativeHumidityModle getInstance(float value){
            return RelativeHumidityModle.getInstance();
        }
    }
    private static class TvocFactory{
        private static TVOCModle getInstance(float value){
            return TVOCModle.getInstance();
        }
    }

    private static class PmFactory{
        private static PMEvnModel getInstance(){
            return PMEvnModel.getInstance();
        }
    }


    private static class NoiseModelFactory{
        private static NoiseModel getInstance(float value){
            return NoiseModel.getInstance();
        }
    }

    //把数据包解析为消息：arg1 为数值，what 为数据类型
    public   static Message getData(byte[] Data){
        // The third comma-separated field of the string built from the packet picks the data type;
        // fewer than three fields throws ArrayIndexOutOfBoundsException.
        String tFavorite = ConfigMain.value(Data);

        String[] favoriteArrays = tFavorite.split(",");
        String favorite = favoriteArrays[2];

        // Data[3] is the low byte, masked to 0-255, and Data[4] is the high byte, kept signed.
        // Example: Data[3]=0x2C and Data[4]=0x01 give 300, while Data[4]=0xFF gives -212. The
        // packet needs at least five bytes.
        int value  = ((int)Data[4]<<8 | Data[3]&0x00ff);

        // If no code matches, what keeps Message's default of 0.
        Message msg = new Message();
        msg.arg1 = value;
        // Codes map as follows: 01 temperature, 07 mGasPressMsg, 06 mHumidityMsg, 08 noise, 09
        // PM2.5, 0A harmful gas, 13 CO2, 11 PM10, 12 TVOC. The checks are independent ifs, so a
        // later match overwrites what.
        if (favorite.equalsIgnoreCase("01")) {
            CLog.d(TAG,"温度："+value);
            msg.what=mTemperatureMsg;
        }
        if (favorite.equalsIgnoreCase("07")) {
            CLog.d(TAG,"气压："+value);
            msg.what=mGasPressMsg;
        }

        if (favorite.equalsIgnoreCase("06")) {
            CLog.d(TAG,"湿度："+value);
            msg.what=mHumidityMsg;
        }

        if (favorite.equalsIgnoreCase("08")) {
            msg.what=mNoiseMsg;
            CLog.d(TAG,"噪声："+value);
        }

        if (favorite.equalsIgnoreCase("09")) {
            msg.what= mPmMsg;
            CLog.d(TAG,"PM："+value);
        }
        if (favorite.equalsIgnoreCase("0A")) {
            msg.what=mHarmfulGasMsg;
        }
        if (favorite.equalsIgnoreCase("13")) {
            msg.what=mCo2;
        }

        if (favorite.equalsIgnoreCase("11")) {
            msg.what=mPm10;
        }
        // 09 is matched a second time and the later assignment wins; mPm25 and mPmMsg are both 2,
        // so the result is the same.
        if (favorite.equalsIgnoreCase("09")) {
            msg.what=mPm25;
        }

        if (favorite.equalsIgnoreCase("12")) {
            msg.what=mTVOC;
        }



        return  msg;
    }
}
