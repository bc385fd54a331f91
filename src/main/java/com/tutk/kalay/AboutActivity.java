/*
 * When the activity is created, it shows the app's version name and the versions of two native
 * libraries in three text views.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

public class AboutActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_activity);
		
		TextView tvVersion = findViewById(R.id.tvVersion);
		TextView tvIOTC = findViewById(R.id.tvIOTC);
		TextView tvAV = findViewById(R.id.tvAV);
		
		// If the package cannot be looked up, the version view shows an empty string instead of
		// failing.
		String _version;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			_version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			_version = "";
			e.printStackTrace();
		}
		
		tvVersion.setText(_version);
		
		String _iotc = getIOTCAPis();
		tvIOTC.setText(_iotc);
		
		String _av= getAVAPis();
		tvAV.setText(_av);
	}
	
	private String getIOTCAPis() {
		byte[] VersionByte = new byte[4];
		int[] output = new int[1];
		// The version comes back through the one-element array rather than as a return value.
		IOTCAPIs.IOTC_Get_Version(output);
		int version = output[0];
		StringBuffer sBuffer = new StringBuffer();
		
		// The 32-bit value is split into four bytes, highest first, and each byte is masked with
		// 0xFF so that values of 128 and above print as 128–255 rather than as negatives. For
		// example, 0x01020304 becomes 1.2.3.4.
		VersionByte[3] = ((byte) version);
		VersionByte[2] = ((byte) (version >>> 8));
		VersionByte[1] = ((byte) (version >>> 16));
		VersionByte[0] = ((byte) (version >>> 24));
		sBuffer.append(VersionByte[0] & 0xFF).append('.');
		sBuffer.append(VersionByte[1] & 0xFF).append('.');
		sBuffer.append(VersionByte[2] & 0xFF).append('.');
		sBuffer.append(VersionByte[3] & 0xFF);
		return sBuffer.toString();

	}
	
	private String getAVAPis() {
		byte[] VersionByte = new byte[4];
		// Same formatting as getIOTCAPis, except that the version is this call's return value.
		int version = AVAPIs.avGetAVApiVer();
		StringBuffer sBuffer = new StringBuffer();
		
		VersionByte[3] = ((byte) version);
		VersionByte[2] = ((byte) (version >>> 8));
		VersionByte[1] = ((byte) (version >>> 16));
		VersionByte[0] = ((byte) (version >>> 24));
		sBuffer.append(VersionByte[0] & 0xFF).append('.');
		sBuffer.append(VersionByte[1] & 0xFF).append('.');
		sBuffer.append(VersionByte[2] & 0xFF).append('.');
		sBuffer.append(VersionByte[3] & 0xFF);
		return sBuffer.toString();
	}
}
