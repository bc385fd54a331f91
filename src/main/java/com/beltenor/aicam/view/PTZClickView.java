/*
 * Builds a zoom pad: inflates a layout holding a RoundMenuView, fills it with four icon segments
 * and a centre core, and turns presses into PTZ events on the default EventBus. A press on a menu
 * index posts EventPTZ(10, command) using a fixed code from a switch, and any release posts
 * EventPTZ(12, -100). Segments are added in the order down, left, up, right. A separate touch
 * listener posts SendBean events with codes 11 and 12 for the view it is attached to.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.beltenor.aicam.bean.EventPTZ;
import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

public class PTZClickView extends LinearLayout {


    private View mRootView;
    private Context mContext;
    private View zoom_up;
    private View zoom_right;
    private View zoom_left;
    private View zoom_down;
    private View zoom_center;
    private RoundMenuView roundMenuView;

    public PTZClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inside the layout editor preview, inflation and bitmap decoding are skipped, so
        // roundMenuView stays null there.
        if (!isInEditMode()) {
            initView();
        }

    }



    private void initView() {
        // With attachToRoot true, the layout's children are added straight into this LinearLayout,
        // so findViewById on this view finds R.id.rmv, and inflate returns this view itself.
        mRootView = LayoutInflater.from(mContext).inflate(
                R.layout.ptz_zoom, this, true);

         roundMenuView = findViewById(R.id.rmv);
        // Must run after findViewById, because roundMenuView() dereferences the field right away.
        roundMenuView();
    }

    private void roundMenuView() {


        // All four segments share the same selected fill and stroke colours and differ only in
        // icon; needRotate is false for each.
        RoundMenuView.RoundMenu roundMenuDown = new RoundMenuView.RoundMenu();
        roundMenuDown.selectSolidColor = Color.parseColor("#ececec");
        roundMenuDown.strokeColor = Color.parseColor("#1D82FE");
        roundMenuDown.icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_zoom_down);
        roundMenuDown.needRotate = false;
        roundMenuView.addRoundMenu(roundMenuDown);


        RoundMenuView.RoundMenu roundMenuLeft = new RoundMenuView.RoundMenu();
        roundMenuLeft.selectSolidColor = Color.parseColor("#ececec");
        roundMenuLeft.strokeColor = Color.parseColor("#1D82FE");
        roundMenuLeft.icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_zoom_left);
        roundMenuLeft.needRotate = false;
        roundMenuView.addRoundMenu(roundMenuLeft);


        RoundMenuView.RoundMenu roundMenuUp = new RoundMenuView.RoundMenu();
        roundMenuUp.selectSolidColor = Color.parseColor("#ececec");
        roundMenuUp.strokeColor = Color.parseColor("#1D82FE");
        roundMenuUp.icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_zoom_up);
        roundMenuUp.needRotate = false;
        roundMenuView.addRoundMenu(roundMenuUp);


        RoundMenuView.RoundMenu roundMenuRight = new RoundMenuView.RoundMenu();
        roundMenuRight.selectSolidColor = Color.parseColor("#ececec");
        roundMenuRight.strokeColor = Color.parseColor("#1D82FE");
        roundMenuRight.icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_zoom_right);
        roundMenuRight.needRotate = false;
        roundMenuView.addRoundMenu(roundMenuRight);

        // The core's OnClickListener is empty, so a tap handled through it posts nothing from this
        // class.
        roundMenuView.setCoreMenu(Color.parseColor("#ffffff"),
                Color.parseColor("#ececec"), Color.parseColor("#1D82FE"), 1,
                0.43,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom_center),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        roundMenuView.setOnClickDown(new RoundMenuView.OnClickDown() {
            @Override
            public void clickDown(int i) {
                // -100 means no command for this menu index
                int command=-100;
                switch (i){
                    case -1:
                        command=35;
                        break;
                    case 0:
                        command=26;
                        break;
                    case 1:
                        command=23;
                        break;
                    case 2:
                        command=25;
                        break;
                    case 3:
                        command=24;
                        break;
                }
                if (command!=-100){
                    EventBus.getDefault().post(new EventPTZ(10,command));
                }
            }

            @Override
            public void clickUp(int i) {
                // Posted on every release, whatever the index, including releases whose press
                // posted nothing.
                EventBus.getDefault().post(new EventPTZ(12, -100));
            }
        });
    }


    /**
     * Posts SendBean(11, 0, v) on down and SendBean(12, 0, v) on up, passing the touched view;
     * other actions post nothing. Returning false leaves the event unconsumed, so the view's own
     * touch handling still runs.
     */
    private View.OnTouchListener BtnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    Log.d("slt", "  \ufffd\ufffd\ufffd\ufffd");
                    EventBus.getDefault().post(
                            new SendBean(11, 0, v));

                    break;

                case MotionEvent.ACTION_UP:

                    Log.d("slt", "   \ufffd\ufffd\ufffd\ufffd");

                    EventBus.getDefault().post(
                            new SendBean(12, 0, v));


                    break;

            }
            return false;
        }
    };
}
