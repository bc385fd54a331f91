// Stand-in for the calendar library's (com.dsw.calendar, no registry serves it) CircleCalendarView:
// a month grid with previous/next month arrows in the header. Tapping a day reports it through
// CallBackDate and dismisses the dialog set by setDig; today is circled.
package com.dsw.calendar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class CircleCalendarView extends View {

	// header, weekday names, six weeks
	private static final int ROWS = 8;

	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mYear, mMonth;
	private Dialog mDialog;
	private CallBackDate mCallBack;

	public CircleCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(15 * mDensity);
		Calendar now = Calendar.getInstance();
		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH);
	}

	public void setDig(Dialog dialog, CallBackDate callBack) {
		mDialog = dialog;
		mCallBack = callBack;
	}

	private Calendar firstOfMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth, 1);
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize((int) (320 * mDensity), widthMeasureSpec);
		setMeasuredDimension(w, resolveSize((int) (ROWS * 40 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, rh = getHeight() / (float) ROWS, dy = -(mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(Color.BLACK);
		canvas.drawText("<", cw / 2, rh / 2 + dy, mPaint);
		canvas.drawText(String.format(Locale.US, "%d-%02d", mYear, mMonth + 1), getWidth() / 2f, rh / 2 + dy, mPaint);
		canvas.drawText(">", getWidth() - cw / 2, rh / 2 + dy, mPaint);
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++)
			canvas.drawText(names[Calendar.SUNDAY + i], cw * (i + 0.5f), rh * 1.5f + dy, mPaint);
		Calendar c = firstOfMonth();
		int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar now = Calendar.getInstance();
		boolean thisMonth = now.get(Calendar.YEAR) == mYear && now.get(Calendar.MONTH) == mMonth;
		for (int d = 1; d <= days; d++) {
			int cell = lead + d - 1;
			float x = cw * (cell % 7 + 0.5f), y = rh * (cell / 7 + 2.5f);
			if (thisMonth && d == now.get(Calendar.DAY_OF_MONTH)) {
				mPaint.setColor(0xff1d82fe);
				canvas.drawCircle(x, y, Math.min(cw, rh) * 0.42f, mPaint);
				mPaint.setColor(Color.WHITE);
			} else
				mPaint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(d), x, y + dy, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() != MotionEvent.ACTION_UP)
			return true;
		int col = (int) (e.getX() / (getWidth() / 7f)), row = (int) (e.getY() / (getHeight() / (float) ROWS));
		if (row == 0 && (col == 0 || col == 6)) {
			Calendar c = firstOfMonth();
			c.add(Calendar.MONTH, col == 0 ? -1 : 1);
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			invalidate();
		} else if (row >= 2) {
			Calendar c = firstOfMonth();
			int day = (row - 2) * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
			if (day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH) && col < 7) {
				if (mCallBack != null)
					mCallBack.resultOk(mYear, mMonth + 1, day);
				if (mDialog != null)
					mDialog.dismiss();
			}
		}
		return true;
	}
}
