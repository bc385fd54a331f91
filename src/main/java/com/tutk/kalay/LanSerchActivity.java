/*
 * Lists IOTC cameras found by a LAN search and offers four ways to start adding one: tapping a
 * found row, scanning a QR code, manual entry, or a Wi-Fi AP scan screen. The search runs on an
 * AsyncTask through Camera.SearchLAN and fills the shared list. The adapter redraws from that list
 * and greys rows whose UID is already in DeviceInfoFragment.CameraList. Each add path opens a
 * child activity for a result. onActivityResult then either relays result code 21, or returns the
 * child's data to the caller; when a "key" extra was given at launch, it also registers the new
 * camera in the static lists and announces it on EventBus.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltenor.aicam.activity.AddDeviceActivity;
import com.beltenor.aicam.activity.ApScanActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.bean.SendCam;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LanSerchActivity extends Activity {

	private ListView mlistView;
	/**
	 * Search results backing the adapter; each finished search replaces their contents on the main
	 * thread, and getCount, getView and the row click handler read them by position.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private SearchResultListAdapter adapter;
	/**
	 * Latest search task, kept so onDestroy can cancel it.
	 */
	private AsyncTask searchTask;
	private ImageView btn_back;
	private ImageView btn_refresh;
	/**
	 * Value of the "key" extra from the launching intent; it is echoed back in the result and,
	 * when non-empty, makes onActivityResult register the added camera itself.
	 */
	private String viewId;
	/**
	 * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
	 */
	private int CAMERA_GRANT = 1;
	public final static int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	public final static int REQUEST_CODE_GETUID_BY_MANUAL = 1;
	private LinearLayout btn_QRCode;
	private LinearLayout btn_manual;
	private LinearLayout btn_wifi;

	/**
	 * Position of the last row drawn by getView whose UID is already in CameraList, or -1 until
	 * one is drawn; isEnabled refuses clicks only for this position.
	 */
	private int pos = -1;

	/**
	 * Created on the main thread while the activity is constructed, so the delayed re-enable of
	 * the refresh button runs on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long time1 = System.currentTimeMillis();
		Log.i("LDF", " ===========onCreate==== start  " + time1);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lan_serch_activity);

		mlistView = findViewById(R.id.lv);

		// The "key" extra may be absent; viewId then stays null and onActivityResult skips the
		// camera registration.
		if (getIntent() != null) {
			viewId = getIntent().getStringExtra("key");
		}

		btn_back = findViewById(R.id.iv_bar_left);
		btn_back.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.navigationbar_title)).setText(R.string.dialog_LanSearch);

		btn_QRCode = findViewById(R.id.btn_QRCode);
		btn_manual = findViewById(R.id.btn_manual);
		btn_wifi = findViewById(R.id.btn_wifi);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_QRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				requestCamera();
			}
		});

		btn_manual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LanSerchActivity.this, AddDeviceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The result comes back to onActivityResult, which checks only resultCode and
				// data, not this request code.
				LanSerchActivity.this.startActivityForResult(intent, REQUEST_CODE_GETUID_BY_MANUAL);

			}
		});

		btn_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent wifi = new Intent(LanSerchActivity.this, ApScanActivity.class);
				wifi.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Started without a result, so nothing from this screen reaches onActivityResult.
				startActivity(wifi);
			}
		});

		// Sets up the adapter, the refresh button and row clicks, and schedules the first search.
		showListForLanSearch();

		long time2 = System.currentTimeMillis();
		Log.i("LDF", " ===========onCreate==== end " + ((time2 - time1) / 1000));
	}

	/**
	 * Both checks ask for CAMERA. On API 23+ without the grant, this requests it and returns, and
	 * the scanner is started from onRequestPermissionsResult under request code CAMERA_GRANT.
	 * Below API 23 it opens the scanner at once.
	 */
	private void requestCamera() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(LanSerchActivity.this, android.Manifest.permission.CAMERA);
			int checkonsePermission = ContextCompat.checkSelfPermission(LanSerchActivity.this, android.Manifest.permission.CAMERA);
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED || checkonsePermission != PackageManager.PERMISSION_GRANTED) {
				Log.e("权限检测", "读或写文件权限未获取");
				ActivityCompat.requestPermissions(LanSerchActivity.this, new String[] { android.Manifest.permission.CAMERA }, CAMERA_GRANT);
				return;
			}
		}
		Intent intent = new Intent();
		intent.setClass(LanSerchActivity.this, qr_codeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		LanSerchActivity.this.startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
	}

	/**
	 * 为显示搜索结果的list设置adapter
	 */
	private void showListForLanSearch() {
		adapter = new SearchResultListAdapter();
		mlistView.setAdapter(adapter);
		btn_refresh = findViewById(R.id.iv_bar_right);
		btn_refresh.setImageResource(R.drawable.icon_fresh);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reFreshLocalCamera();
			}
		});
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes list directly, since getItemId returns the position
				// itself.
				SearchResult searchResult = list.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("uid", searchResult.UID);
				Debug_Log.i("AAA", "onItemOnclick" + searchResult.UID);
				intent.putExtras(bundle);
				Log.d("lzc", "+++++++++bbbbbbb++++++++++101");
				intent.setClass(LanSerchActivity.this, AddDeviceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 101 is handled in onActivityResult the same way as the named codes.
				LanSerchActivity.this.startActivityForResult(intent, 101);
			}
		});

		// Defers the first search until the main queue is idle after setup; returning false
		// removes the idle handler, so it fires once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			public boolean queueIdle() {
				reFreshLocalCamera();
				return false;
			}
		});

	}

	private void reFreshLocalCamera() {
		// Refresh stays disabled while the search runs on a worker thread, and is re-enabled 1000
		// ms after its result by the handler.
		btn_refresh.setEnabled(false);
		// The native search blocks, so it runs in doInBackground; onPostExecute then changes list
		// and views on the main thread, the same thread the adapter reads from.
		searchTask = new AsyncTask<Void, Void, st_LanSearchInfo[]>() {
			@Override
			protected st_LanSearchInfo[] doInBackground(Void... params) {
				return Camera.SearchLAN();
			}

			@Override
			protected void onPostExecute(st_LanSearchInfo[] lans) {
				// Clearing first means a search that finds nothing also removes the rows left from
				// the previous search.
				list.clear();
				if (lans != null && lans.length > 0) {
					for (st_LanSearchInfo lan : lans) {
						// UID and IP arrive as byte arrays; new String decodes them with the
						// platform charset, and trim drops trailing NUL padding and spaces,
						// because String.trim removes every char at or below U+0020.
						list.add(new SearchResult(new String(lan.UID).trim(), new String(lan.IP).trim(), lan.port));
					}
					mlistView.setVisibility(View.VISIBLE);
					findViewById(R.id.nodata).setVisibility(View.GONE);
				} else {
					// On a null or empty result only the no-data view is shown; the list keeps
					// whatever visibility it had.
					findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				}

				// Must follow the list change so the ListView re-reads getCount and getView rather
				// than stale positions.
				adapter.notifyDataSetChanged();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_refresh.setEnabled(true);
					}
				}, 1000);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("LDF", " onActivityResult " + "  requestCode = " + requestCode + " resultCode =   " + resultCode + "  data = " + (data != null ? data.toString() : ""));
		// Result code 21 from a child is passed up unchanged to this activity's caller, with an
		// empty intent, and this screen closes.
		if (resultCode == 21) {
			setResult(21, new Intent());
			finish();
			return;
		}
		// A null data intent leaves this screen open.
		if (null != data) {
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			// Copies all of the child's extras into the reply and adds viewId under "key", so the
			// caller gets back the value it passed in.
			intent.putExtras(bundle);
			intent.putExtra("key", viewId);

			Log.d("lzc", "========LanSerchActivity==onActivityResult= 3=" + requestCode);
			// Only with a non-empty viewId does this screen build the camera itself: it reads the
			// device fields from the extras, appends entries to the static DeviceList and
			// CameraList, and posts a SendCam event; missing keys read as 0 or null.
			if (!TextUtils.isEmpty(viewId)) {
				long db_id = bundle.getLong("db_id");
				String dev_nickname = bundle.getString("dev_nickname");
				String dev_uid = bundle.getString("dev_uid");
				String view_acc = bundle.getString("view_acc");
				String view_pwd = bundle.getString("view_pwd");
				int camera_channel = bundle.getInt("camera_channel");
				int dev_type = bundle.getInt("dev_type");
				MyCamera myCamera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
				myCamera.LastAudioMode = 1;
				DeviceInfo innerDevice = new DeviceInfo();
				innerDevice.setId(db_id);
				innerDevice.UUID = myCamera.getUUID();
				innerDevice.setDev_nickname(dev_nickname);
				innerDevice.setDev_uid(dev_uid);
				innerDevice.setView_acc(view_acc);
				innerDevice.setView_pwd(view_pwd);
				innerDevice.setEvent_notification(3);
				innerDevice.setCamera_channel(camera_channel);
				// Phone is the stored "login_username" preference, or an empty string if none was
				// saved.
				innerDevice.setPhone((String) SharedPreferencesUtils.getParam(this, "login_username", ""));
				innerDevice.setDev_type(dev_type);
				innerDevice.setStatus("1");
				innerDevice.authStatus = 1;
				// Both static lists grow together, so the new DeviceInfo and MyCamera sit at the
				// ends of their lists.
				DeviceInfoFragment.DeviceList.add(innerDevice);
				DeviceInfoFragment.CameraList.add(myCamera);
				EventBus.getDefault().post(new SendCam(myCamera, innerDevice, viewId));
			}
			// RESULT_OK is sent for every child result that carried data, whether or not the
			// camera was registered here.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * One search hit as displayed: the trimmed UID and IP strings.
	 */
	private class SearchResult {

		public SearchResult(String uid, String ip, int port) {

			this.UID = uid;
			this.IP = ip;
		}

		public String UID;
		public String IP;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean isSuccess = true;
		// Any CAMERA entry that was not granted marks failure; entries for other permissions are
		// ignored, and empty arrays leave isSuccess true.
		int n = permissions.length;
		for (int i = 0; i < n; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED && android.Manifest.permission.CAMERA.equals(permissions[i])) {
				isSuccess = false;
			}
		}
		// Only CAMERA_GRANT, the code used by requestCamera, opens the scanner; other request
		// codes do nothing after the loop.
		if (requestCode == CAMERA_GRANT) {
			if (isSuccess) {
				Intent intent = new Intent();
				intent.setClass(LanSerchActivity.this, qr_codeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				LanSerchActivity.this.startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
			} else {
				Log.e("LDF", "读或写文件权限被拒绝");
				Toast.makeText(LanSerchActivity.this, LanSerchActivity.this.getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending re-enable of the refresh button so it cannot run after destruction.
		handler.removeCallbacksAndMessages(null);

		if (searchTask != null && !searchTask.isCancelled()) {
			// cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so a
			// late result never touches this destroyed activity's views.
			searchTask.cancel(true);
		}
	}

	/**
	 * Reads the outer list directly, so it always shows what the last finished search stored.
	 */
	private class SearchResultListAdapter extends BaseAdapter {

		public SearchResultListAdapter() {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// A row counts as disabled only after getView has drawn it as a match; until then the
			// BaseAdapter default applies.
			if (position == pos) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated with the application context and no parent; the ViewHolder tag lets
				// recycled rows skip findViewById.
				convertView = View.inflate(getApplicationContext(), R.layout.search_device_result, null);
				holder = new ViewHolder();
				holder.uid = convertView.findViewById(R.id.uid);
				holder.ip = convertView.findViewById(R.id.ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchResult result = (SearchResult) getItem(position);
			holder.uid.setText(result.UID);
			holder.ip.setText(result.IP);
			boolean isFind = false;
			// Linear scan of CameraList for every drawn row, ignoring case, so "ABC" and "abc"
			// count as the same device.
			for (MyCamera camera : DeviceInfoFragment.CameraList) {
				// 已经添加的设备灰色,不可点击状态
				if (result.UID.equalsIgnoreCase(camera.getUID())) {
					isFind = true;
					break;
				}
			}
			if (isFind) {
				// Records this row for isEnabled and greys both text views.
				pos = position;
				holder.uid.setEnabled(false);
				holder.ip.setEnabled(false);
			} else {
				// Recycled rows must be re-enabled explicitly, or a view last used for an added
				// device would stay grey.
				holder.uid.setEnabled(true);
				holder.ip.setEnabled(true);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView uid;
			public TextView ip;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With SINGLE_TOP launches, a new intent carrying "uid" arrives here instead of creating
		// another screen; the UID is forwarded to AddDeviceActivity as "SCAN_RESULT" under the
		// scan request code.
		if (intent != null && intent.hasExtra("uid")) {
			Intent scanIntent = new Intent();
			scanIntent.setClass(LanSerchActivity.this, AddDeviceActivity.class);
			scanIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bd = new Bundle();
			bd.putString("SCAN_RESULT", intent.getStringExtra("uid"));
			scanIntent.putExtras(bd);
			LanSerchActivity.this.startActivityForResult(scanIntent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	}

}
