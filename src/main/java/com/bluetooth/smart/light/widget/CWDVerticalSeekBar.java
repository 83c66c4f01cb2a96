package com.bluetooth.smart.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: bottom is 0, top is max.
 */
public class CWDVerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public CWDVerticalSeekBar(Context context) {
		super(context);
	}

	public CWDVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWDVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnProgressChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	// The bar is laid out as a horizontal one with width and height swapped
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	// Keeps the thumb in place on the rotated bar after a progress change
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			if (mListener != null) {
				mListener.onProgressChanged(this, getProgress(), true);
			}
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	// Maps the touch height to progress: bottom edge 0, top edge max
	private void trackTouch(MotionEvent event) {
		int height = getHeight();
		if (height <= 0) {
			return;
		}
		int progress = getMax() - (int) (getMax() * event.getY() / height);
		if (progress < 0) {
			progress = 0;
		} else if (progress > getMax()) {
			progress = getMax();
		}
		setProgress(progress);
	}
}
