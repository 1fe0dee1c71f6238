package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between a minimum and a maximum, shown between a "−" and a "+" control; stepping past
 * either end wraps to the other.
 */
public class NumberPicker extends LinearLayout {

	private int mStart;
	private int mEnd;
	public int mCurrent;
	private final TextView mText;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		Button increment = new Button(context);
		increment.setText("+");
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(20);
		Button decrement = new Button(context);
		decrement.setText("\u2212");
		addView(increment);
		addView(mText);
		addView(decrement);
		increment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent + 1);
			}
		});
		decrement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent - 1);
			}
		});
		setCurrent(0);
	}

	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
	}

	public void setMinimum(int minimum) {
		mStart = minimum;
	}

	public void setMaximum(int maximum) {
		mEnd = maximum;
	}

	public void setCurrent(int current) {
		mCurrent = current;
		mText.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return mCurrent;
	}

	/**
	 * Sets the value, wrapping past either end: one above the maximum gives the minimum.
	 */
	public void changeCurrent(int current) {
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		setCurrent(current);
	}
}
