/*
 * Hosts a camera preview screen: an upper container shows one of four screen-layout fragments, a
 * toolbar forwards play, sound, record and capture clicks to whichever of those fragments is
 * added, and a four-page ViewPager of control fragments sits below with matching tab buttons.
 * Layout swaps are driven by EventBus SendBean and RefreshFragment events delivered on the main
 * thread. The static position holds the selected camera index: it comes from the launching intent,
 * can be replaced by SendBean events, is handed to the single-screen fragment as its "key"
 * argument and to the full-screen activity, and is reset when the activity is destroyed. The back
 * key can be diverted to a registered FragmentBackListener.
 */
package com.beltenor.aicam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.beltenor.aicam.bean.RefreshFragment;
import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.fragment.FourFragment;
import com.beltenor.aicam.fragment.FragmentBackListener;
import com.beltenor.aicam.fragment.OneFragment;
import com.beltenor.aicam.fragment.ScreenV1Fragment;
import com.beltenor.aicam.fragment.ScreenV2Fragment;
import com.beltenor.aicam.fragment.ScreenV3Fragment;
import com.beltenor.aicam.fragment.ScreenV4Fragment;
import com.beltenor.aicam.fragment.ThreeFragment;
import com.beltenor.aicam.fragment.TwoFragment;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviewFragment extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Static map shared at class level; onDestroy clears it together with position.
	 */
	public static HashMap<Integer, String> map = new HashMap<Integer, String>();
	/**
	 * Static camera index: read from the intent extra "position" (0 when absent), overwritten by a
	 * SendBean's postion unless that is -1, and reset to 0 in onDestroy.
	 */
	public static int position = 0;
	/**
	 * Fragment that switchContent treats as currently shown; it is hidden before the next one is
	 * added or shown.
	 */
	private Fragment mContent;
	private FragmentManager mFm;
	/** 大屏幕 **/
	ScreenV1Fragment mScreenV1Fragment;
	/** 双屏 **/
	ScreenV2Fragment mScreenV2Fragment;
	/** 三屏 **/
	ScreenV3Fragment mScreenV3Fragment;
	/** 四屏 **/
	ScreenV4Fragment mScreenV4Fragment;
	ImageView btn_FullScreen;

	ImageView preview_toolbar_play;
	ImageView preview_toolbar_sound;
	ImageView preview_toolbar_record;
	ImageView preview_toolbar_capture;

	ViewPager mViewPager;
	List<Fragment> fragmentList;
	OneFragment oneFragment;
	TwoFragment twoFragment;
	ThreeFragment threeFragment;
	FourFragment fourFragment;
	View buttonOne, buttonTwo, buttonThree, buttonFour;
	int screenWidth;
	/**
	 * Pager page last handled by finishUpdate; starting at -1 guarantees the first finishUpdate
	 * differs from it and syncs the tab buttons.
	 */
	int currenttab = -1;

	private FragmentBackListener backListener;


	private boolean isInterception = false;//是否拦截返回键

	/**
	 * Toolbar container; handed to the single-screen fragment and made visible only when that
	 * fragment is placed, invisible for the multi-screen layouts.
	 */
	private View consoleV;

	private String TAG = "MorePlayActivity";

	/**
	 * Does nothing when the target is already current; a target not yet added is added to the
	 * container, an added one is only shown, so the same fragment is never added twice.
	 */
	private void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = mFm.beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(mContent).add(R.id.container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			// Recorded after the commit so the next call hides this fragment.
			mContent = to;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {

		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * Runs every time the activity returns to the front, clearing the play button's selected state
	 * and resetting the fourth control page.
	 */
	protected void onResume() {
		super.onResume();
		Log.d("lzc", "++++++++++previewFr onResume++++++++++++" + position);
		preview_toolbar_play.setSelected(false);
		if (fourFragment != null) {
			fourFragment.resetState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mui_ipc);
		if (getIntent() != null) {
			// Every new launch overwrites the static index from the intent.
			position = getIntent().getIntExtra("position", 0);
		}
		Log.d("lzc", "++++++++++previewFra onCreate++++++++++++" + position);

		consoleV = findViewById(R.id.preview_toolbar_permanent_button);

		preview_toolbar_play = (ImageView) findViewById(R.id.preview_toolbar_play);
		preview_toolbar_sound = (ImageView) findViewById(R.id.preview_toolbar_sound);
		preview_toolbar_record = (ImageView) findViewById(R.id.preview_toolbar_record);
		preview_toolbar_capture = (ImageView) findViewById(R.id.preview_toolbar_capture);
		btn_FullScreen = (ImageView) findViewById(R.id.btn_FullScreen);

		mFm = getSupportFragmentManager();

		mScreenV1Fragment = new ScreenV1Fragment();
		// The single-screen fragment receives the toolbar container and the camera index as
		// argument "key" before it is committed.
		mScreenV1Fragment.sendConsoleV(consoleV);
		Bundle b = new Bundle();
		b.putInt("key", position);
		mScreenV1Fragment.setArguments(b);
		mScreenV2Fragment = new ScreenV2Fragment();
		mScreenV3Fragment = new ScreenV3Fragment();
		mScreenV4Fragment = new ScreenV4Fragment();


		preview_toolbar_play.setOnClickListener(BtnClick);
		preview_toolbar_sound.setOnClickListener(BtnClick);
		preview_toolbar_record.setOnClickListener(BtnClick);
		preview_toolbar_capture.setOnClickListener(BtnClick);
		btn_FullScreen.setOnClickListener(BtnClick);

		FragmentTransaction transaction = mFm.beginTransaction();
		transaction.replace(R.id.container, mScreenV1Fragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved; the
		// transaction may then be lost on restore.
		transaction.commitAllowingStateLoss();

		buttonOne = findViewById(R.id.preview_tab_screen_mode_layout);
		// Tab one starts selected to match pager page 0.
		buttonOne.setSelected(true);
		buttonTwo = findViewById(R.id.preview_tab_ptz_layout);
		buttonThree = findViewById(R.id.preview_tab_stream_select_layout);
		buttonFour = findViewById(R.id.preview_tab_talk_layout);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		buttonFour.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.preview_tab_viewpager);

		fragmentList = new ArrayList<Fragment>();
		oneFragment = new OneFragment();
		twoFragment = new TwoFragment();
		threeFragment = new ThreeFragment();
		fourFragment = new FourFragment();
		fragmentList.add(oneFragment);
		fragmentList.add(twoFragment);
		fragmentList.add(threeFragment);
		fragmentList.add(fourFragment);

		// Used by imageMove to turn a tab index into an x offset of one quarter of the screen
		// width per tab.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		buttonTwo.measure(0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 4, buttonTwo.getMeasuredHeight());
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Pages are the four control fragments in fragmentList order, so tab index 0..3 equals
		// page index.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));

		// Registration makes EventBus call the onEventMainThread methods on the main thread;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * Rebuilds the matching multi-screen fragment with a fresh instance, but only if it is the one
	 * currently added. Tags are tested in the order "b", "c", "d", so a tag containing both "b"
	 * and "c" only acts on the two-screen fragment when that one is added.
	 */
	public void onEventMainThread(RefreshFragment mRefreshFragment) {
		if (mRefreshFragment != null) {
			if (mRefreshFragment.tag.contains("b")) {
				if (mScreenV2Fragment.isAdded()) {
					FragmentTransaction transaction = mFm.beginTransaction();
					// The field is pointed at the new instance so later isAdded checks and toolbar
					// forwarding target the fragment now in the container.
					mScreenV2Fragment = new ScreenV2Fragment();
					transaction.replace(R.id.container, mScreenV2Fragment);
					transaction.commitAllowingStateLoss();
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
			} else if (mRefreshFragment.tag.contains("c")) {
				if (mScreenV3Fragment.isAdded()) {
					FragmentTransaction transaction = mFm.beginTransaction();
					mScreenV3Fragment = new ScreenV3Fragment();
					transaction.replace(R.id.container, mScreenV3Fragment);
					transaction.commitAllowingStateLoss();
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
			} else if (mRefreshFragment.tag.contains("d")) {
				if (mScreenV4Fragment.isAdded()) {
					FragmentTransaction transaction = mFm.beginTransaction();
					mScreenV4Fragment = new ScreenV4Fragment();
					transaction.replace(R.id.container, mScreenV4Fragment);
					transaction.commitAllowingStateLoss();
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
			}
		}
	}

	/**
	 * Category 1 swaps the container to layout msg 1..4; category 3 forwards view msg.v to the
	 * single-screen fragment for msg 1..3; category 4 closes its speaker for msg 10 and forwards
	 * anything else. Other categories and values are ignored.
	 */
	public void  onEventMainThread(SendBean msg){
		if (msg.category ==1){
			switch (msg.msg){
				case 1:
					if (mScreenV1Fragment.isAdded()){
						// Already shown: returning avoids replacing the fragment with itself.
						return;
					}
					else {
						FragmentTransaction transaction = mFm.beginTransaction();
						Bundle b = new Bundle();
						boolean changePostion = true;
						// A postion of -1 means keep the current camera. Example: position 2 with
						// postion 5 sets position to 5 and posts SearchBean(2); postion -1 or 2
						// leaves position at 2 and posts nothing.
						if (msg.postion == -1 ||position == msg.postion){
							changePostion = false;
						}
						position = msg.postion ==-1? position :msg.postion;
						if (changePostion){
							EventBus.getDefault().post(new SearchBean(2));
						}
						b.putInt("key", position);
						// The "key" argument is refreshed before the replace so the fragment is
						// attached with the updated index.
						mScreenV1Fragment.setArguments(b);

						transaction.replace(R.id.container, mScreenV1Fragment);
						transaction.commitAllowingStateLoss();
						oneFragment.defaultSelect();
						// Only the single-screen layout shows the toolbar container.
						consoleV.setVisibility(View.VISIBLE);
						preview_toolbar_play.setSelected(false);
					}
					break;
				case 2:
					if (mScreenV2Fragment.isAdded()){
						return;
					}
					else {
						FragmentTransaction transaction = mFm.beginTransaction();
						transaction.replace(R.id.container, mScreenV2Fragment);
						transaction.commitAllowingStateLoss();
						consoleV.setVisibility(View.INVISIBLE);
						preview_toolbar_play.setSelected(false);
					}
					break;
				case 3:
					if (mScreenV3Fragment.isAdded()){
						return;
					}
					else {
						FragmentTransaction transaction = mFm.beginTransaction();
						transaction.replace(R.id.container, mScreenV3Fragment);
						transaction.commitAllowingStateLoss();
						consoleV.setVisibility(View.INVISIBLE);
						preview_toolbar_play.setSelected(false);
					}
					break;
				case 4:
					if (mScreenV4Fragment.isAdded()){
						return;
					}
					else {
						FragmentTransaction transaction = mFm.beginTransaction();
						transaction.replace(R.id.container, mScreenV4Fragment);
						transaction.commitAllowingStateLoss();
						consoleV.setVisibility(View.INVISIBLE);
						preview_toolbar_play.setSelected(false);
					}
					break;
			}
		}else if (msg.category ==3){
			switch (msg.msg){
				// Forwarded only while the single-screen fragment is added; other msg values are
				// dropped.
				case 1: case 2:case 3:
					if (mScreenV1Fragment.isAdded()){
						mScreenV1Fragment.sendMsg(msg.v);
					}
					break;
			}
		}else if (msg.category ==4){
			if (mScreenV1Fragment.isAdded()){
				// Both branches act only while the single-screen fragment is added.
				if (msg.msg ==10){
					mScreenV1Fragment.closeSpeake(msg.v);
				}else {
					mScreenV1Fragment.sendMsg(msg.v);
				}
			}
		}
	}




	/**
	 * Toolbar clicks go to the first added screen fragment, checked from single to four-screen; if
	 * none is added the click is ignored. Full screen opens only when the camera list is
	 * non-empty, using the current static position.
	 */
	private View.OnClickListener BtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.preview_toolbar_capture:
				case R.id.preview_toolbar_play:
				case R.id.preview_toolbar_sound:
				case R.id.preview_toolbar_record:
					if (mScreenV1Fragment.isAdded()) {
						mScreenV1Fragment.sendMsg(v);
					} else if (mScreenV2Fragment.isAdded()) {
						mScreenV2Fragment.sendMsg(v);
					} else if (mScreenV3Fragment.isAdded()) {
						mScreenV3Fragment.sendMsg(v);
					} else if (mScreenV4Fragment.isAdded()) {
						mScreenV4Fragment.sendMsg(v);
					}
					break;
				case R.id.btn_FullScreen:
					if (InitCamActivity.CameraList.size() > 0) {
						FullScreenActivity.startActivity(PreviewFragment.this, position);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.d("audy","------------mor onDestroy");
		// Unregistered before the static state is reset so no event arrives after the map and
		// position are cleared.
		EventBus.getDefault().unregister(this);
		map.clear();
		position = 0;
		super.onDestroy();

	}

	/**
	 * Marks only the tab button for index 0..3 as selected; any other index changes no selection.
	 * Offsets are quarter-width steps: with screenWidth 1080, moving from tab 1 to tab 3 gives 270
	 * to 810.
	 */
	private void imageMove(int moveToWhichLayout) {
		Log.d("temp", "+++++++++++++++++++++++++" + moveToWhichLayout);
		switch (moveToWhichLayout) {
			case 0:
				buttonOne.setSelected(true);
				buttonTwo.setSelected(false);
				buttonThree.setSelected(false);
				buttonFour.setSelected(false);
				break;
			case 1:
				buttonOne.setSelected(false);
				buttonTwo.setSelected(true);
				buttonThree.setSelected(false);
				buttonFour.setSelected(false);
				break;
			case 2:
				buttonOne.setSelected(false);
				buttonTwo.setSelected(false);
				buttonThree.setSelected(true);
				buttonFour.setSelected(false);
				break;
			case 3:
				buttonOne.setSelected(false);
				buttonTwo.setSelected(false);
				buttonThree.setSelected(false);
				buttonFour.setSelected(true);
				break;
		}
		// On the first call currenttab is -1, so with width 1080 the start offset is -270.
		int startTransX = currenttab * (screenWidth / 4);
		int endTransX = moveToWhichLayout * (screenWidth / 4);
		TranslateAnimation animation = new TranslateAnimation(startTransX, endTransX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
	}

	/**
	 * Sets the tab selection immediately, then pages the ViewPager; finishUpdate later calls
	 * imageMove, which applies the same selection again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.preview_tab_talk_layout:
				buttonOne.setSelected(false);
				buttonTwo.setSelected(false);
				buttonThree.setSelected(false);
				buttonFour.setSelected(true);
				changeView(3);
				break;

			case R.id.preview_tab_ptz_layout:
				buttonOne.setSelected(false);
				buttonTwo.setSelected(true);
				buttonThree.setSelected(false);
				buttonFour.setSelected(false);
				changeView(1);
				break;
			case R.id.preview_tab_stream_select_layout:
				buttonOne.setSelected(false);
				buttonTwo.setSelected(false);
				buttonThree.setSelected(true);
				buttonFour.setSelected(false);
				changeView(2);
				break;
			case R.id.preview_tab_screen_mode_layout:
				buttonOne.setSelected(true);
				buttonTwo.setSelected(false);
				buttonThree.setSelected(false);
				buttonFour.setSelected(false);
				changeView(0);
				break;
		}

	}


	private void changeView(int desTab) {
		// true requests a smooth scroll to the page.
		mViewPager.setCurrentItem(desTab, true);
	}

	/**
	 * getItem returns the prebuilt fragments from fragmentList instead of creating new ones, so
	 * the same instances stay referenced by the activity fields.
	 */
	class MyFrageStatePagerAdapter extends FragmentPagerAdapter {
		public MyFrageStatePagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		/**
		 * Called after each pager update; only a change of current page triggers imageMove and
		 * updates currenttab, so repeated updates on the same page do nothing.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem == currenttab) {
				return;
			} else {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}

		}

	}

	public FragmentBackListener getBackListener() {
		return backListener;
	}

	public void setBackListener(FragmentBackListener backListener) {
		this.backListener = backListener;
	}

	public boolean isInterception() {
		Log.d("lzc", "=============isInterception()==============" + isInterception);
		return isInterception;
	}

	public void setInterception(boolean interception) {
		isInterception = interception;
	}

	/**
	 * With interception on and a listener set, a back press goes to the listener and returns false
	 * without calling the superclass. With interception on but no listener, or off, the superclass
	 * handles the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInterception()) {
				if (backListener != null) {
					backListener.onbackForward();
					Log.d("lzc", "============onKeyDown==return=======false");
					return false;
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
