// Stand-in for the wheelview library's (com.wx.wheelview, no registry serves it) WheelView: a
// vertical wheel of adapter rows that scrolls by drag or fling, snaps to a row and reports the
// row in the centre.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * Draws its adapter's rows on a plain View, unlike the wheelview library's WheelView, which
 * extends ListView, so ListView methods are not available on this stub.
 */
public class WheelView<T> extends View {

	public enum Skin { Holo }

	/** Colours are ARGB ints; text sizes are in sp. */
	public static class WheelViewStyle {
		public int textColor = Color.GRAY;
		public int selectedTextColor = Color.BLACK;
		public int holoBorderColor = Color.GRAY;
		public int selectedTextSize = 16;
	}

	public interface OnWheelItemSelectedListener<T> {
		void onItemSelected(int position, T t);
	}

	private static final int WHEEL_SIZE = 3;
	private static final int TEXT_SIZE = 16;

	private BaseWheelAdapter<T> mAdapter;
	private Skin mSkin;
	private WheelViewStyle mStyle = new WheelViewStyle();
	private OnWheelItemSelectedListener<T> mListener;
	private final int mItemHeight;
	// scroll position in px: row i is centred when mOffset == i * mItemHeight
	private int mOffset;
	private int mSelection = -1;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private float mLastY;
	private final int mMinFling, mMaxFling;
	private final Paint mLinePaint = new Paint();
	private View mConvert;

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			mScroller.computeScrollOffset();
			mOffset = mScroller.getCurrY();
			invalidate();
			if (mScroller.isFinished())
				settled();
			else
				postOnAnimation(this);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		mLinePaint.setStrokeWidth(mItemHeight / 40f);
	}

	public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
		mAdapter = adapter;
		mConvert = null;
		invalidate();
	}

	public void setWheelData(List<T> list) {
		mAdapter.setData(list);
		mOffset = clamp(mOffset);
		invalidate();
	}

	public void setSkin(Skin skin) {
		mSkin = skin;
		invalidate();
	}

	public void setStyle(WheelViewStyle style) {
		mStyle = style;
		invalidate();
	}

	public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
		mListener = listener;
	}

	/** Moves to the row at once and reports it to the listener. */
	public void setSelection(int position) {
		int count = count();
		if (count == 0)
			return;
		mScroller.forceFinished(true);
		removeCallbacks(mAnimator);
		mOffset = clamp(position * mItemHeight);
		mSelection = -1;
		settled();
		invalidate();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int clamp(int offset) {
		return Math.max(0, Math.min(offset, Math.max(0, count() - 1) * mItemHeight));
	}

	private void settled() {
		int pos = Math.round((float) mOffset / mItemHeight);
		if (pos != mSelection && pos < count()) {
			mSelection = pos;
			if (mListener != null)
				mListener.onItemSelected(pos, mAdapter.getItem(pos));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mItemHeight * 2, widthMeasureSpec), resolveSize(mItemHeight * WHEEL_SIZE, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), cy = getHeight() / 2, h = mItemHeight;
		int centre = Math.round((float) mOffset / h);
		int reach = getHeight() / (2 * h) + 1;
		for (int i = Math.max(0, centre - reach); i <= Math.min(count() - 1, centre + reach); i++) {
			View v = mConvert = mAdapter.getView(i, mConvert, null);
			if (v.getLayoutParams() == null)
				v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
			if (v instanceof TextView) {
				((TextView) v).setTextColor(i == centre ? mStyle.selectedTextColor : mStyle.textColor);
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, i == centre ? mStyle.selectedTextSize : TEXT_SIZE);
			}
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, cy - h / 2 + i * h - mOffset);
			v.draw(canvas);
			canvas.restore();
		}
		if (mSkin == Skin.Holo) {
			mLinePaint.setColor(mStyle.holoBorderColor);
			canvas.drawLine(0, cy - h / 2, w, cy - h / 2, mLinePaint);
			canvas.drawLine(0, cy + h / 2, w, cy + h / 2, mLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (count() == 0)
			return false;
		if (mVelocity == null)
			mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			removeCallbacks(mAnimator);
			mLastY = e.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (mLastY - e.getY());
			mLastY -= dy;
			mOffset = clamp(mOffset + dy);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocity.computeCurrentVelocity(1000, mMaxFling);
			int vy = (int) mVelocity.getYVelocity();
			mVelocity.recycle();
			mVelocity = null;
			if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(vy) > mMinFling) {
				mScroller.fling(0, mOffset, 0, -vy, 0, 0, 0, clamp(Integer.MAX_VALUE));
				mScroller.setFinalY(Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight);
			} else {
				int target = Math.round((float) mOffset / mItemHeight) * mItemHeight;
				mScroller.startScroll(0, mOffset, 0, target - mOffset, 200);
			}
			postOnAnimation(mAnimator);
			break;
		}
		return true;
	}
}
