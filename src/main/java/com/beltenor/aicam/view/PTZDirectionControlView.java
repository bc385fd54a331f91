/*
 * Builds an eight-way direction pad: inflates a layout with a RoundMenuView, adds eight identical
 * segments and a centre core, and maps presses to PTZ events on the default EventBus. Menu indexes
 * -1 to 7 each map to a fixed command posted as EventPTZ(10, command), and every release posts
 * EventPTZ(12, -100). A touch listener posts SendBean events coded 10 on down and 12 on up.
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

public class PTZDirectionControlView extends LinearLayout {


    private View mRootView;
    private Context mContext;

    private View btn_up;
    private View btn_down;
    private View btn_left;
    private View btn_right;
    private View btn_right_up;
    private View btn_left_down;
    private View btn_right_down;
    private View btn_left_up;
    private View btn_center;
    private RoundMenuView roundMenuView;

    public PTZDirectionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Skipped in the layout editor preview, which leaves roundMenuView null there.
        if (!isInEditMode()) {
            initView();
        }

    }



    private void initView() {
        // Attaching to this view lets findViewById below locate R.id.rmv among the inflated
        // children.
        mRootView = LayoutInflater.from(mContext).inflate(
                R.layout.ptz_direction, this, true);

        roundMenuView = findViewById(R.id.rmv);
        roundMenuView();
    }

    private void roundMenuView() {
        // All eight segments use the same ic_right bitmap and colours; needRotate is never set, so
        // each keeps RoundMenu's default.
        for (int i = 0; i < 8; i++) {
            RoundMenuView.RoundMenu roundMenu = new RoundMenuView.RoundMenu();
            roundMenu.selectSolidColor = Color.parseColor("#ececec");
            roundMenu.strokeColor = Color.parseColor("#1D82FE");
            roundMenu.icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_right);
            roundMenuView.addRoundMenu(roundMenu);
        }
        roundMenuView.setCoreMenu(Color.parseColor("#ffffff"),
                Color.parseColor("#ececec"), Color.parseColor("#1D82FE"), 1,
                0.43,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_center),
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
                        command=9;
                        break;
                    case 0:
                        command=8;
                        break;
                    case 1:
                        command=2;
                        break;
                    case 2:
                        command=5;
                        break;
                    case 3:
                        command=3;
                        break;
                    case 4:
                        command=4;
                        break;
                    case 5:
                        command=1;
                        break;
                    case 6:
                        command=7;
                        break;
                    case 7:
                        command=6;
                        break;
                }
                if (command!=-100){
                    EventBus.getDefault().post(new EventPTZ(10,command));
                }
            }

            @Override
            public void clickUp(int i) {
                // Sent for every release regardless of index, so a press that posted nothing is
                // still followed by this event.
                EventBus.getDefault().post(new EventPTZ(12, -100));
            }
        });
    }


    /**
     * Unlike the zoom pad's listener, this posts code 10 rather than 11 on ACTION_DOWN. It returns
     * false, so the view's own touch handling still runs.
     */
    private View.OnTouchListener BtnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    Log.d("slt", "  \ufffd\ufffd\ufffd\ufffd");
                    EventBus.getDefault().post(
                            new SendBean(10, 0, v));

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
