/*
 * Shows the entries of the timezoom_name string array in a list and returns the user's pick to the
 * caller started through startActivity. A tap stores the row in mSelect and refreshes the adapter
 * so only that row shows its check image. It then puts the name and the value at the same index of
 * timezoom_value into the result intent with RESULT_OK and finishes. Both arrays are read by the
 * same position, so timezoom_value must have at least as many entries as timezoom_name. The back
 * arrow and the back key finish without setting a result.
 */
package com.beltenor.aicam.activity.TimeZoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.kalay.R;

public class TimeZoonActivity extends Activity {

    private String[] mZoneNames;
    private String[] mZoneValues;
    /**
     * Index of the checked row; -1 means none is checked, so every row hides its check image until
     * a tap.
     */
    private int mSelect = -1;
    private ListView list;
    private int pos = -1;
    private boolean mIsSetting = false;
    private TextView bar_title;
    private RelativeLayout layout_loading;

    /**
     * Launches for a result with request code 339; the caller reads the "name" and "value" extras
     * in onActivityResult when the result code is RESULT_OK.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, TimeZoonActivity.class);
        activity.startActivityForResult(intent, 339);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_zone);
        bar_title = ((TextView) this.findViewById(R.id.navigationbar_title));
        bar_title.setText(getText(R.string.select_time_zone));
        ImageView iv_bar_left = (ImageView) this.findViewById(R.id.iv_bar_left);
        iv_bar_left.setVisibility(View.VISIBLE);
        iv_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        // Hidden from the start; within this class only sendCmd makes it visible again.
        layout_loading.setVisibility(View.GONE);
        mZoneNames = getResources().getStringArray(R.array.timezoom_name);
        mZoneValues = getResources().getStringArray(R.array.timezoom_value);
        list = (ListView) findViewById(R.id.lvTimeZone);
        final NicnameAdapter adapter = new NicnameAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelect = position;
                // Redraw so the check image moves to the tapped row before the activity closes.
                adapter.notifyDataSetChanged();
                String value = mZoneValues[position];
                String name = mZoneNames[position];
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                bundle.putString("name", name);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                TimeZoonActivity.this.finish();
            }
        });
    }

    /**
     * Records the index in pos, shows the loading overlay and sets mIsSetting; onDestroy clears
     * the flag again.
     */
    private void sendCmd(int index) {
        pos = index;
        layout_loading.setVisibility(View.VISIBLE);
        mIsSetting = true;

    }


    /**
     * KEYCODE_BACK监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and returns false without calling super, so no result is set and
        // the caller receives RESULT_CANCELED.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {

        mIsSetting = false;
        super.onDestroy();
    }

    private static final String TAG = "TimeZoonActivity";

    public class NicnameAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows the names array; the last-row divider check in getView relies on
            // the same count.
            return mZoneNames.length;
        }

        @Override
        public Object getItem(int position) {
            return mZoneNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1, so the click listener works from the position, not the id.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row inflates its layout and looks up the three views once; a recycled row gets
            // them back from its tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_timezoom, null);
                holder = new ViewHolder();

                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);

                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
                holder.split = (ImageView) convertView.findViewById(R.id.split);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {

                holder.Nickname.setText(mZoneNames[position]);

                // Visibility is set both ways because a recycled row may still carry the previous
                // row's check state.
                if (position == mSelect) {
                    holder.imgCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheck.setVisibility(View.GONE);
                }
                // Only the last row's divider gets zero margins. Other rows get back the 12dp
                // left margin of item_timezoom, which a recycled last row has lost.
                if (position == getCount() - 1) {
                    // The cast requires the split view to sit in a RelativeLayout in
                    // item_timezoom; any other parent type would throw ClassCastException here.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    holder.split.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
                    // Converts 12 dp to pixels by multiplying by density and rounding, e.g. 12 ×
                    // 1.5 = 18 px, 12 × 2.75 = 33 px.
                    params.setMargins(Math.round(12 * convertView.getResources().getDisplayMetrics().density), 0, 0, 0);
                    holder.split.setLayoutParams(params);
                }
            }

            return convertView;
        }

        /**
         * Caches the three views of one row; stored as the row view's tag so getView can skip
         * findViewById on reuse.
         */
        public class ViewHolder {

            public TextView Nickname;
            public ImageView imgCheck;
            public ImageView split;
        }
    }
}
