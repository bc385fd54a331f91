/*
 * Screen that shows a MoveImageView from the main layout and passes each touch event the activity
 * receives to that view's autoMouse method.
 */
package com.beltenor.aicam;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.beltenor.aicam.view.MoveImageView;
import com.tutk.kalay.R;

public class testAct  extends Activity
{
    private MoveImageView moveImageView;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // 获取Id为ImageView01的对象
        moveImageView = findViewById(R.id.ImageView01);
        
         
    }
     
    
   
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	moveImageView.autoMouse(event);
    	
    	// Returning false reports the event as not consumed by the activity.
    	return false;
    }

}
