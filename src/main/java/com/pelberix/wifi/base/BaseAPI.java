/*
 * Sends HTTP GET and POST requests through two static, lazily created AsyncHttpClient instances
 * and passes each reply back to the caller. Each request method wraps its anonymous response
 * handler in hold(), which adds it to the shared pending list; the handler's onFinish removes it
 * again. The BaseActivity overloads return results through refresh, with the request code on
 * success and BaseActivity.ERROR on failure. requestNoLister returns only successful bodies,
 * through a MessageListener. The overload with a type argument uses the second client, so the
 * headers it adds stay apart from the first client.
 */
package com.pelberix.wifi.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;

import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.HostSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * http 基类， 统一处理http访问
 */
public abstract class BaseAPI {
    /**
     * Cloud base address, from HostSettings (empty by default).
     */
    public static String API_SERVER = HostSettings.API_SERVER;
    /**
     * Shared by the static get/post helpers and by the three methods that take no type argument.
     * Whichever method runs first creates it.
     */
    public static AsyncHttpClient client = null;
    /**
     * Used only by the overload that takes a type argument, so the headers added there never reach
     * client.
     */
    public static AsyncHttpClient client2 = null;
    public static PersistentCookieStore cookieStore;
    /**
     * The library's handler keeps only a weak reference to a response handler, so each one is held
     * here until its onFinish; else a reply waiting in the main queue is lost to a garbage collection.
     */
    protected static final List<AsyncHttpResponseHandler> pending = Collections.synchronizedList(new ArrayList<AsyncHttpResponseHandler>());

    public static String WEATHER_PRE = "WEATHER";
    public static String WEATHER_INFO_PRE = "WEATHER_INFO_PRE";
    public static String WEATHER_DAY_PRE = "WEATHER_DAY_PRE";
    public static String WEATHER_CITY_PRE = "WEATHER_CITY_PRE";

    public static final String HTTPMETHOD_POST = "POST";
    public static final String HTTPMETHOD_GET = "GET";

    /**
     * Called only with the body of a successful requestNoLister response; failures produce no
     * callback.
     */
    public interface MessageListener
    {
        void OnMessageGet(String message);
    }

    /** Holds a response handler until its onFinish removes it. */
    protected static AsyncHttpResponseHandler hold(AsyncHttpResponseHandler handler) {
        // Returns the same handler so it can be passed inline. Every handler in this class calls
        // pending.remove(this) in onFinish, which runs after both success and failure.
        pending.add(handler);
        return handler;
    }

    public static void get(String urlString, RequestParams res, AsyncHttpResponseHandler responseHandler) {
        // Reads client without creating it, so a request method must already have created it;
        // client2 is never used here.
        client.get(urlString, res, responseHandler);
    }

    public static void post(String urlString, RequestParams res, AsyncHttpResponseHandler responseHandler) {
        client.post(urlString, res, responseHandler);
    }

    /**
     * This is the only overload that can show a dialog and log the request and response.
     */
    protected void request(final String url, final RequestParams params,
                           String postMethod, final boolean showDealing, final BaseActivity listener, final int requestCode) {
        if (client == null) {
            // The 45-second timeout is set only when this overload creates the client. A client
            // first created by another overload keeps the library default timeout.
            client = new AsyncHttpClient();
            client.setTimeout(45*1000);
        }

        // Any method string other than the exact, case-sensitive "POST" takes the GET branch. The
        // GET branch never shows a dialog, even when showDealing is true.
        if (postMethod.equals(HTTPMETHOD_POST)) {
            post(url, params, hold(new AsyncHttpResponseHandler() {
                // One per request, so concurrent requests each close their own dialog.
                private Dialog mDialog;

                @Override
                public void onStart() {
                    if (showDealing) {
                        // The dialog uses the listener activity as its context. Any exception is
                        // swallowed so that a failed show does not stop the request, and mDialog
                        // then stays null.
                        try {
                            mDialog = new AlertDialog.Builder(listener).create();
                            mDialog.show();
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // If logging or refresh throws, the catch block calls refresh again, so
                    // refresh can run twice for one response when it is the call that threw.
                    try {
                        Log.d("params", params.toString());
                        Log.d("url", url);
                        Log.d("response", response);
                        listener.refresh(requestCode,response);
                    } catch (Exception ex) {
                        listener.refresh(requestCode,response);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // POST failures pass the request code together with ERROR, while the GET
                    // branch calls the one-argument refresh without a code.
                    listener.refresh(requestCode,BaseActivity.ERROR);
                }

                @Override
                public void onFinish() {
                    // The handler leaves pending before the dialog is cancelled, so a throw during
                    // cleanup cannot keep it held.
                    pending.remove(this);
                    if (showDealing) {
                        try {
                            if (mDialog != null) {
                                mDialog.cancel();
                                mDialog = null;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }));
        } else {
            get(url, params, hold(new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    Log.d("params", params.toString());
                    Log.d("url", url);
                    Log.d("response", response);
                    listener.refresh(requestCode,response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    // Uses the one-argument refresh, so the listener gets ERROR without knowing
                    // which request failed.
                    listener.refresh(BaseActivity.ERROR);
                }

                @Override
                public void onFinish() {
                    pending.remove(this);
                }
            }));
        }

    }


    /**
     * Unlike the request overloads, this method never sets a timeout and never reports failures to
     * the caller.
     */
    protected void requestNoLister(final String url, final RequestParams params,
                           String postMethod, final MessageListener liste) {
        if (client == null) {
            client = new AsyncHttpClient();
        }

        if (postMethod.equals(HTTPMETHOD_POST)) {
            post(url, params, hold(new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    Log.d("count post url", url);
                    Log.d("count post params", params.toString());
                    Log.d("count post Success",response);
                    liste.OnMessageGet(response);
                }

                @Override
                public void onFailure(Throwable e, String response) {

                }

                @Override
                public void onFinish() {
                    pending.remove(this);

                }
            }));
        } else {
            get(url, params, hold(new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    liste.OnMessageGet(response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                }

                @Override
                public void onFinish() {
                    pending.remove(this);
                }
            }));
        }

    }

    /**
     * The plain overload has no dialog and no logging on success. On failure it logs the error and
     * calls the one-argument refresh.
     */
    protected void request(final String url, final RequestParams params,
                           String postMethod, final BaseActivity listener, final int requestCode) {
        if (client == null) {
            client = new AsyncHttpClient();
        }

        if (postMethod.equals(HTTPMETHOD_POST)) {
            client.post(url, params, hold(new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    listener.refresh(requestCode, response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    // Logs the request code and any error body before reporting the generic ERROR.
                    Dbug.i("CODE_PENGCIINFO",requestCode+"---"+response);
                    listener.refresh(BaseActivity.ERROR);
                }

                @Override
                public void onFinish() {
                    pending.remove(this);

                }
            }));
        } else {
            client.get(url, params, hold(new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    listener.refresh(requestCode, response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    listener.refresh(BaseActivity.ERROR);
                }

                @Override
                public void onFinish() {
                    pending.remove(this);
                }
            }));
        }

    }


    /**
     * The type value is never read; it only selects this overload and its separate client2.
     */
    protected void request(final String url, final RequestParams params,
                           String postMethod, final BaseActivity listener, final int requestCode, int type) {
        if (client2 == null) {
            client2 = new AsyncHttpClient();
        }

        if (postMethod.equals(HTTPMETHOD_POST)) {
            // Headers are added to the shared client2, so they stay in place for later requests
            // made through it, including GET requests.
            client2.addHeader("Content-Type", "application/x-www-form-urlencoded");
            client2.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
            client2.post(url, params, hold(new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    listener.refresh(requestCode, response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    listener.refresh(BaseActivity.ERROR);
                }

                @Override
                public void onFinish() {
                    pending.remove(this);

                }
            }));
        } else {
            client2.get(url, params, hold(new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    listener.refresh(requestCode, response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    listener.refresh(BaseActivity.ERROR);
                }

                @Override
                public void onFinish() {
                    pending.remove(this);
                }
            }));
        }

    }

}
