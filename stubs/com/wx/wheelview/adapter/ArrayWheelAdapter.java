// Stand-in for the wheelview library's (com.wx.wheelview, no registry serves it) ArrayWheelAdapter:
// shows each item's text in a centred TextView.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

	private final Context mContext;

	public ArrayWheelAdapter(Context context) {
		mContext = context;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setText(String.valueOf(mList.get(position)));
		return tv;
	}
}
