/*
 * Feeds a list of measurement advice entries to a list view, one row per entry with a picture, a
 * type name and the advice text. A row layout is inflated only when no recycled convertView is
 * passed in, and its fields are looked up and refilled on every call.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.perioddata.MeasureAdviceModle;

import java.util.List;

public class MeasureAdviceAdapter extends BaseAdapter{
    private Context mContext;
    private List<MeasureAdviceModle> mListAdviceModles;
    
    public MeasureAdviceAdapter(Context context,List<MeasureAdviceModle> modles){
        mContext=context;
        mListAdviceModles=modles;
    }

    @Override
    public int getCount() {
        return mListAdviceModles.size();
    }

    @Override
    public MeasureAdviceModle getItem(int position) {
        return mListAdviceModles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view from the list is reused as is; only a fresh row needs inflating.
            convertView = inflater.inflate(R.layout.layout_advice_dialog_item, null);
        }

        MeasureAdviceModle modle = mListAdviceModles.get(position);

        ImageView mImageView = (ImageView) convertView.findViewById(R.id.imageview_advice);
        TextView mTextViewName = (TextView) convertView.findViewById(R.id.textview_advice_name);
        TextView mTextViewContent = (TextView) convertView.findViewById(R.id.textview_advice_content);
        
        // The model holds a drawable resource id, not a name or URL.
        mImageView.setImageResource(modle.getmPictureID());
        mTextViewName.setText(modle.getmTypeName());
        mTextViewContent.setText(modle.getmAdviceContent());

        return convertView;
    }

}
