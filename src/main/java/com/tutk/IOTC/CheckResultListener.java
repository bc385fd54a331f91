/*
 * Turns check callbacks into success or failure on a TK_Listener that may be null. Codes 10001 and
 * 10002 read Camera.getCheckResult: 0 or more means success, else failure with that value. Codes
 * -10000 and -10003 fail with the code itself; others are ignored.
 */
package com.tutk.IOTC;

import com.tutk.utils.OnCheckListener;
import com.tutk.utils.TK_Listener;

final class CheckResultListener implements OnCheckListener {
	final TK_Listener listener;

	CheckResultListener(TK_Listener listener) {
		super();
		this.listener = listener;
	}


	@Override
	public void result(int requestCode, long time ,String account) {
		switch (requestCode) {
			case 10001:
			int result = Camera.getCheckResult();
			if(result >= 0){
				if(listener != null) listener.success();
			}else {
				if(listener != null) listener.failure(result);
			}
			break;
			case 10002:
				int checkResult = Camera.getCheckResult();
				if(checkResult >= 0){
					if(listener != null) listener.success();
				}else {
					if(listener != null) listener.failure(checkResult);
				}
				break;
			case -10000:
				if(listener != null) listener.failure(requestCode);
			break;
			case -10003:
				if(listener != null) listener.failure(requestCode);
			break;
		}
	}
}
