// Stand-in for the time-ruler library's (com.hdl.ruler, no registry serves it) RulerView: a
// one-day time ruler. The centre bar marks the current time, a horizontal drag moves the time
// under it, and the recordings (time slots) are drawn as bands.
package com.hdl.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hdl.ruler.bean.OnBarMoveListener;
import com.hdl.ruler.bean.OnSelectedTimeListener;
import com.hdl.ruler.bean.TimeSlot;
import com.hdl.ruler.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RulerView extends View {

	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;
	private static final long TICK = 10 * 60 * 1000L;

	private final float mDensity;
	// one hour spans 80 dp
	private final float mPxPerMs;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mBarFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private List<TimeSlot> mSlots = new ArrayList<>();
	private long mDayStart;
	private long mCurrentTime;
	private float mLastX;
	private OnSelectedTimeListener mSelectedTimeListener;
	private OnBarMoveListener mBarMoveListener;

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPxPerMs = 80 * mDensity / HOUR;
		mPaint.setTextSize(11 * mDensity);
		mCurrentTime = System.currentTimeMillis();
		mDayStart = DateUtils.getTodayStart(mCurrentTime);
	}

	public void setOnSelectedTimeListener(OnSelectedTimeListener listener) {
		mSelectedTimeListener = listener;
	}

	public void setOnBarMoveListener(OnBarMoveListener listener) {
		mBarMoveListener = listener;
	}

	/** Shows a copy of the list; call again after changing it. */
	public void setVedioTimeSlot(List<TimeSlot> slots) {
		mSlots = slots == null ? new ArrayList<TimeSlot>() : new ArrayList<>(slots);
		invalidate();
	}

	/** Moves the bar to timeMillis; the ruler then shows that time's day. */
	public void setCurrentTimeMillis(long timeMillis) {
		mCurrentTime = timeMillis;
		mDayStart = DateUtils.getTodayStart(timeMillis);
		invalidate();
		if (mBarMoveListener != null)
			mBarMoveListener.onDragBar(false, mCurrentTime);
	}

	private float x(long time) {
		return getWidth() / 2f + (time - mCurrentTime) * mPxPerMs;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (60 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float half = w / 2f / mPxPerMs;
		long from = Math.max(mDayStart, mCurrentTime - (long) half), to = Math.min(mDayStart + DAY, mCurrentTime + (long) half);
		mPaint.setStrokeWidth(mDensity);
		// recordings
		mPaint.setColor(0x803d9bff);
		for (TimeSlot slot : mSlots)
			if (slot.endTime >= from && slot.startTime <= to)
				canvas.drawRect(x(slot.startTime), 20 * mDensity, Math.max(x(slot.endTime), x(slot.startTime) + mDensity), h, mPaint);
		// scale: a tick every 10 minutes, a longer one with its label every hour
		mPaint.setColor(Color.GRAY);
		canvas.drawLine(x(mDayStart), 0, x(mDayStart + DAY), 0, mPaint);
		for (long t = mDayStart + (from - mDayStart) / TICK * TICK; t <= to; t += TICK) {
			boolean hour = (t - mDayStart) % HOUR == 0;
			canvas.drawLine(x(t), 0, x(t), (hour ? 12 : 6) * mDensity, mPaint);
			if (hour)
				canvas.drawText(String.format(Locale.US, "%02d:00", (t - mDayStart) / HOUR), x(t) + 2 * mDensity, 24 * mDensity, mPaint);
		}
		// centre bar with the current time
		mPaint.setColor(Color.RED);
		canvas.drawLine(w / 2f, 0, w / 2f, h, mPaint);
		canvas.drawText(mBarFormat.format(new Date(mCurrentTime)), w / 2f + 3 * mDensity, h - 4 * mDensity, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(e.getX() - mLastX);
			mLastX = e.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBarMoveListener != null) {
				mBarMoveListener.onBarMoveFinish(mCurrentTime);
				if (e.getActionMasked() == MotionEvent.ACTION_UP)
					mBarMoveListener.actionUp();
			}
			break;
		}
		return true;
	}

	// dragging to the right shows earlier times under the bar
	private void moveBy(float dx) {
		long time = mCurrentTime - (long) (dx / mPxPerMs);
		long min = mDayStart, max = mDayStart + DAY - 1;
		mCurrentTime = Math.max(min, Math.min(time, max));
		invalidate();
		if (mSelectedTimeListener != null) {
			if (time <= min)
				mSelectedTimeListener.onMinTime();
			else if (time >= max)
				mSelectedTimeListener.onMaxTime();
			long half = (long) (getWidth() / 2f / mPxPerMs);
			mSelectedTimeListener.onDragging(mCurrentTime - half, mCurrentTime + half);
		}
		if (mBarMoveListener == null)
			return;
		if (!mSlots.isEmpty()) {
			long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
			for (TimeSlot slot : mSlots) {
				first = Math.min(first, slot.startTime);
				last = Math.max(last, slot.endTime);
			}
			if (mCurrentTime < first)
				mBarMoveListener.onMoveExceedStartTime();
			else if (mCurrentTime > last)
				mBarMoveListener.onMoveExceedEndTime();
		}
		mBarMoveListener.onBarMoving(mCurrentTime);
	}
}
