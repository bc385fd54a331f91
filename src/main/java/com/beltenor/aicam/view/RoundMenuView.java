package com.beltenor.aicam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round control: n sectors around a centre disc. Sector i is centred at (i + 1) * 360 / n degrees,
 * clockwise from 3 o'clock, so with four sectors 0 is down, 1 left, 2 up and 3 right, and with
 * eight 0 is down-right and 7 right (PTZClickView, PTZDirectionControlView). Press and release are
 * reported per index through OnClickDown, -1 being the centre.
 */
public class RoundMenuView extends View {

	public static class RoundMenu {
		public int selectSolidColor;
		public int strokeColor;
		public Bitmap icon;
		/** The icon points right (0 degrees) and is turned to the sector's angle. */
		public boolean needRotate = true;
	}

	public interface OnClickDown {
		void clickDown(int index);

		void clickUp(int index);
	}

	// pressed value when nothing is held
	private static final int NONE = -2;

	private final List<RoundMenu> menus = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	// the centre's colours; unpressed sectors are filled with coreColor too
	private int coreColor = Color.WHITE, coreSelectColor = Color.LTGRAY, coreStrokeColor = Color.GRAY, strokeSize = 1;
	private double radiusRatio = 0.4;
	private Bitmap coreIcon;
	private OnClickListener coreListener;
	private OnClickDown onClickDown;
	private int pressed = NONE;

	public RoundMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addRoundMenu(RoundMenu menu) {
		menus.add(menu);
		invalidate();
	}

	/**
	 * radiusRatio is the centre disc's radius as a part of the whole radius; listener gets a tap on
	 * the centre.
	 */
	public void setCoreMenu(int color, int selectColor, int strokeColor, int strokeSize, double radiusRatio, Bitmap icon, OnClickListener listener) {
		coreColor = color;
		coreSelectColor = selectColor;
		coreStrokeColor = strokeColor;
		this.strokeSize = strokeSize;
		this.radiusRatio = radiusRatio;
		coreIcon = icon;
		coreListener = listener;
		invalidate();
	}

	public void setOnClickDown(OnClickDown onClickDown) {
		this.onClickDown = onClickDown;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f - strokeSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), rc = (float) (r * radiusRatio);
		int n = menus.size();
		float step = n == 0 ? 0 : 360f / n;
		rect.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(strokeSize);
		for (int i = 0; i < n; i++) {
			RoundMenu m = menus.get(i);
			float angle = (i + 1) * step;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(pressed == i ? m.selectSolidColor : coreColor);
			canvas.drawArc(rect, angle - step / 2, step, true, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(m.strokeColor);
			canvas.drawArc(rect, angle - step / 2, step, true, paint);
			if (m.icon != null) {
				double a = Math.toRadians(angle);
				float d = (r + rc) / 2;
				drawIcon(canvas, m.icon, cx + d * (float) Math.cos(a), cy + d * (float) Math.sin(a), (r - rc) * 0.6f, m.needRotate ? angle : 0);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed == -1 ? coreSelectColor : coreColor);
		canvas.drawCircle(cx, cy, rc, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(coreStrokeColor);
		canvas.drawCircle(cx, cy, rc, paint);
		if (coreIcon != null)
			drawIcon(canvas, coreIcon, cx, cy, rc * 1.2f, 0);
	}

	/** Draws the bitmap centred on (x, y), shrunk to fit max, turned by degrees. */
	private void drawIcon(Canvas canvas, Bitmap icon, float x, float y, float max, float degrees) {
		float s = Math.min(1f, max / Math.max(icon.getWidth(), icon.getHeight()));
		float hw = icon.getWidth() * s / 2, hh = icon.getHeight() * s / 2;
		canvas.save();
		canvas.rotate(degrees, x, y);
		canvas.drawBitmap(icon, null, new RectF(x - hw, y - hh, x + hw, y + hh), paint);
		canvas.restore();
	}

	/** -1 for the centre, the sector index, or NONE outside the circle. */
	private int indexAt(float x, float y) {
		float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, r = radius();
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist > r)
			return NONE;
		if (dist <= r * radiusRatio)
			return -1;
		int n = menus.size();
		if (n == 0)
			return NONE;
		double step = 360.0 / n, angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
		int k = (int) Math.floor((angle + step / 2) / step) % n;
		return (k - 1 + n) % n;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressed = indexAt(event.getX(), event.getY());
				if (pressed == NONE)
					return false;
				// keep the pager from taking a held press as a swipe
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				if (onClickDown != null)
					onClickDown.clickDown(pressed);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressed == NONE)
					return false;
				int index = pressed;
				pressed = NONE;
				invalidate();
				if (onClickDown != null)
					onClickDown.clickUp(index);
				if (index == -1 && event.getActionMasked() == MotionEvent.ACTION_UP && coreListener != null
						&& indexAt(event.getX(), event.getY()) == -1)
					coreListener.onClick(this);
				return true;
			default:
				return pressed != NONE;
		}
	}
}
