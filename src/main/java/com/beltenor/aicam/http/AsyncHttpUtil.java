/*
 * Runs HTTP requests on the shared executor in CommonsConfig and delivers every result through
 * runnables posted to CommonsConfig.sHandler. doHttpTask drops a task id that is already running
 * and reports a missing network or an empty domain without starting any work. Otherwise, on a
 * worker thread, it adds device and version fields to params, turns every entry into a query
 * string, posts urlRequestStart, calls the GET, POST or upload method of RequestMethod chosen by
 * taskType, and posts the outcome. doUploadFile follows the same path for a file post and adds
 * signing fields, but it keeps no task id. getInstance hands out one shared instance.
 */
package com.beltenor.aicam.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.beltenor.aicam.utils.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncHttpUtil {
    private static AsyncHttpUtil instance;
    /**
     * A zero-length array used only as the lock object for getInstance.
     */
    private static final byte[] sLock = new byte[0];
    /**
     * In a POST, the value under this key becomes the request body. In other task types it is only
     * an ordinary query field.
     */
    public static final String KEY_POST_BODY = "body";
    /**
     * In an upload, the value under this key must be a File, because it is cast to one.
     */
    public static final String KEY_UPLOAD_LOCALFILE = "localfile";
    /**
     * Ids of tasks in flight, stored as both key and value. A request with an id already present
     * is dropped until the task ends or onDestry removes it. Concurrent, because the worker threads
     * remove their ids while the UI thread adds and checks.
     */
    public Map<Integer, Integer> taskMap = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Values for taskType. Any other value sends no request and completes with null data through
     * urlRequestComplete.
     */
    public static final int TASK_DO_GET = 2;
    public static final int TASK_DO_POST = 1;
    public static final int TASK_DO_UPLOAD = 3;
    /**
     * 返回码-网络断-放在errorCode
     */
    public static final int TASK_NET_DISCONNECT_CODE = 1;
    /**
     * 返回值-网络断
     */
    public static final String TASK_NET_DISCONNECT_NAME = "网络已断?!";

    /**
     * The instance is created once under sLock. Later calls see it already set and return it
     * without locking.
     */
    public static AsyncHttpUtil getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new AsyncHttpUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing at all when callback is null. params is changed in place, so the added fields
     * stay in the caller's map. The map is read on the worker thread, so the caller should not
     * change it meanwhile.
     */
    public <T> void doHttpTask(final Context context, final int taskId, final String domain, final int urlType, final HashMap<String, Object> params, final Class<T> entity, final int taskType, final IUrlRequestCallBack callback) {
        if (callback != null) {
            // An id still in taskMap means the earlier request has not finished. The new request
            // is dropped and gets no callback.
            if (taskMap.containsKey(taskId)) return;
            boolean isNetworkAvaliable = CommonsUtil.isNetworkAvailable(context);
            // Both failures are reported through sHandler and no id is recorded. An empty domain
            // is checked first and gives code 2; otherwise the code is TASK_NET_DISCONNECT_CODE.
            if (!isNetworkAvaliable || TextUtils.isEmpty(domain)) {
                CommonsConfig.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(domain)) {
                            callback.urlRequestException(taskId, 2, "域名有误");
                        } else {
                            callback.urlRequestException(taskId, TASK_NET_DISCONNECT_CODE, TASK_NET_DISCONNECT_NAME);
                        }
                    }
                });
                return;
            }
            // The id is recorded before submit, so a repeat call made before the worker starts is
            // already rejected.
            taskMap.put(taskId, taskId);
            CommonsConfig.sGloabHttpExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    Object data = null;
                    // domain is the URL prefix. "&" is added before each entry unless the URL ends
                    // with "?". For example, "x/y?" with a=1 and b=2 gives "x/y?a=1&b=2". A domain
                    // without "?" gets "x/y&a=1&b=2". Values are URL-encoded as UTF-8.
                    StringBuilder url = new StringBuilder(domain);
                    // These fields overwrite any entries of the same name that the caller
                    // supplied.
                    params.put("versionCode", CommonsUtil.getVersionCode(context));
                    params.put("versionName", CommonsUtil.getVersionName(context));
                    params.put("terminalType", "2");
                    params.put("mac", SystemUtil.getIMEI(context));
                    params.put("phoneBrand", SystemUtil.getDeviceBrand().replace(" ", "."));
                    params.put("phoneModel", SystemUtil.getSystemModel().replace(" ", ""));

                    String body = null;
                    File file = null;
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        if (!url.toString().endsWith("?")) {
                            url.append("&");
                        }

                        // The body and localfile entries are also appended to the query string,
                        // through their toString(), encoded.
                        if (taskType == TASK_DO_POST && KEY_POST_BODY.equals(entry.getKey())) {
                            body = entry.getValue().toString();
                        } else if (taskType == TASK_DO_UPLOAD && KEY_UPLOAD_LOCALFILE.equals(entry.getKey())) {
                            file = (File) entry.getValue();
                        }

                        url.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue())));
                    }
                    // This goes through the same handler as the result, and the handler runs posts
                    // in order, so urlRequestStart always reaches the callback before the outcome.
                    CommonsConfig.sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.urlRequestStart(taskId);
                        }
                    });

                    if (taskType == TASK_DO_GET) {
                        data = RequestMethod.GetMethod(url.toString(), entity, taskId);
                    } else if (taskType == TASK_DO_POST) {
                        data = RequestMethod.postMethod(url.toString(), entity, body);
                    } else if (taskType == TASK_DO_UPLOAD) {
                        data = RequestMethod.uploadMethod(url.toString(), entity, file,params);
                    }

                    final Object fetchData = data;
                    CommonsConfig.sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A BaseBean result with errorName set is reported through
                            // urlRequestException. One whose errorName is null reports nothing.
                            // Any other object, including null, goes to urlRequestComplete.
                            if (fetchData instanceof BaseBean) {
                                BaseBean base = (BaseBean) fetchData;
                                if (base.errorName != null) {
                                    callback.urlRequestException(taskId, base.errorCode, base.errorName);
                                }
                                return;
                            }
                            callback.urlRequestComplete(taskId, fetchData);
                        }
                    });

                    // The id is removed after the result is posted, not after it is delivered, so
                    // the same id can be accepted again before this task's callback has run.
                    taskMap.remove(taskId);
                }

            });
        }
    }

    /**
     * Gives no callback when the network is unavailable and never calls urlRequestStart. It uses
     * no taskMap entry, so calls with the same id can run at the same time. Like doHttpTask, it
     * adds its fields to params in place.
     */
    public <T> void doUploadFile(final Context context, final int taskId, final String domain, final File file, final HashMap<String, Object> params, final Class<T> entity, final UploadProgressCallback callback) {
        boolean isNetworkAvaliable = CommonsUtil.isNetworkAvailable(context);
        if (isNetworkAvaliable) {
            Log.d("slt","----a---");
            CommonsConfig.sGloabHttpExecutorService.submit(new Runnable() {

                @Override
                public void run() {
                    Object bean = null;
                    // One timestamp feeds both the sign and the timestamp fields, so the two
                    // match.
                    String timeStamp = CommonsUtil.getTimestamp();
                    StringBuilder url = new StringBuilder(domain);
                    params.put("version", CommonsUtil.getVersionName(context));
                    params.put("terminalType", "2");
                    params.put("sign", CommonsUtil.getSign(domain, timeStamp));
                    params.put("timestamp", timeStamp);
                    params.put("service", CommonsUtil.getService(domain));
                    params.put("mac", SystemUtil.getIMEI(context));
                    params.put("phoneBrand", SystemUtil.getDeviceBrand().replace(" ", "."));
                    params.put("phoneModel", SystemUtil.getSystemModel().replace(" ", ""));
                    String ticket = (String) SharedPreferencesUtils.getParam(context, "ticket", "");
                    params.put("ticket", ticket);

                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        if (!url.toString().endsWith("?")) {
                            url.append("&");
                        }
                        url.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue())));
                    }

                    bean = RequestMethod.postFile(url.toString(), file, null, true, entity);

                    final Object fetchData = bean;
                    CommonsConfig.sHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (fetchData instanceof BaseBean) {
                                BaseBean base = (BaseBean) fetchData;
                                if (base.errorName != null) {
                                    callback.urlRequestException(taskId, base.errorCode, base.errorName);
                                }
                                return;
                            }
                            callback.urlRequestComplete(taskId, fetchData);
                        }
                    });

                }

            });
        }
    }

    /**
     * Returns the text after the last "/" with every "?" removed. For example, "a/b/list?x=1"
     * gives "listx=1". A null or empty url, or one without "/", gives an empty string.
     */
    public String getCacheName(String url) {
        String cacheName = "";

        if (TextUtils.isEmpty(url)) {
            return cacheName;
        }
        if (url.lastIndexOf("/") != -1) {
            cacheName = url.substring(url.lastIndexOf("/") + 1);
            cacheName = cacheName.replace("?", "");
        }

        return cacheName;
    }

    /**
     * Forgets taskId so that a new request with it is accepted. A worker already running is not
     * stopped and still posts its callbacks.
     */
    public void onDestry(int taskId) {
        if (taskMap.containsKey(taskId)) {
            taskMap.remove(taskId);
        }

    }
}
