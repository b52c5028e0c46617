package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can show its text with every occurrence of a keyword in another colour.
 */
public class SpecifiedTextView extends TextView {

	public SpecifiedTextView(Context context) {
		super(context);
	}

	public SpecifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpecifiedTextsColor(String text, String keyword, int color) {
		SpannableString span = new SpannableString(text);
		if (keyword.length() > 0) {
			for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
				span.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(span);
	}
}
