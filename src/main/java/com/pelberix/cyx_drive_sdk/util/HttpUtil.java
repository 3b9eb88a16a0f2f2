/*
 * Sends HTTP requests to the SDK's stroke and statistics endpoints and turns the JSON replies into
 * ReceivedData and StrokeResult objects. Each public getter builds its URL under DNA_BASE_URL in a
 * private ...SourceData helper. That helper fetches the URL with SendGET, or with sendPost for
 * stroke detail. The getter returns a parsed object only when the reply's code field is 0, and
 * null otherwise. Most replies are parsed with Gson; the day list and the week statistics are read
 * field by field with org.json. The lower-level senders use either HttpURLConnection or the static
 * Apache httpClient, and isNetworkAvailable checks connectivity on its own.
 */
package com.pelberix.cyx_drive_sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.bean.StrokeResult;
import com.pelberix.cyx_drive_sdk.data.ExtraDataProcess;
import com.google.gson.Gson;
import com.pelberix.wifi.util.HostSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    public static final String BASE_URL = "http://203.0.113.20:8888/PiccSdk/";
    /**
     * Prefix for every stroke and statistics endpoint in this class; the value comes from
     * HostSettings, so pointing that setting elsewhere moves all of these requests together.
     */
    public static final String DNA_BASE_URL = HostSettings.DNA_BASE_URL;
    public static final String DOWNLOAD_URL = "http://download.example/app/huihui.apk";
    private static final String TAG = "HttpUtil";
    /**
     * One client instance shared by getRequest and the form-posting postRequest; both are static
     * synchronized, so calls through it are serialized on the HttpUtil class.
     */
    public static HttpClient httpClient = new DefaultHttpClient();
    public static final String BASE_ORDERMANAGER_URL = "http://203.0.113.10:8369/orderManager/admin/";
    public static final String UID = "demo_user";

    public static final int DATA_SOURCE_DNA = 1;
    public static final int DATA_SOURCE_DVR = 2;
    public static final String TY_BASE_URL = "http://203.0.113.40:17123/fcityInterface/huiHui/clientIface.action";

    /**
     * Returns null when the request yields an empty body or the reply's code is not 0, otherwise
     * the data list exactly as Gson built it; time, flag and size are passed through unchanged to
     * the list query.
     */
    public static ArrayList<StrokeResult> getStrokeList(String uid,String time,int flag,int size) {
        ArrayList<StrokeResult> strokeList = null;
        String result = getStrokeListSourceData(uid,time,flag,size);
        // SendGET reports any failure as an empty string, never null, so this equality check is
        // the only failure test needed before parsing.
        if(!result.equals("")){
            Gson gson = new Gson();
            ReceivedData.StrokeList objList = gson.fromJson(result, ReceivedData.StrokeList.class);
            // A reply that parses but carries any code other than 0 counts as failure and is only
            // logged, leaving strokeList null.
            if(objList != null && objList.code == 0) {
                strokeList = objList.data;
            }else{
                Log.e(TAG,"HttpUtil.getStrokeList(): get Strokes is failed!");
            }
        }
        return strokeList;
    }

    @SuppressLint("SimpleDateFormat")
    public static ArrayList<StrokeResult> getStrokeList(String uid,int flag,int size) {
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe and
        // this static method may run on several threads.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        return getStrokeList(uid,time,flag,size);
    }

    /**
     * Builds the list query string and returns the raw body from SendGET, or an empty string when
     * the request fails.
     */
    private static String getStrokeListSourceData(String uid,String time,int flag,int size){
        String getStrokeUrl = "";
        try {
            // The time is encoded because it holds a space and colons: 12:30:00 becomes
            // 12%3A30%3A00 and the space becomes +. If encoding threw, the URL would stay empty,
            // SendGET would fail on it and return an empty string.
            getStrokeUrl = DNA_BASE_URL + "picc/stroke/list" + "?uid=" + encodeParam(uid) + "&time=" + URLEncoder.encode(time,"UTF-8") + "&flag=" + flag + "&size=" +size;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(TAG, getStrokeUrl);
        String results = HttpUtil.SendGET(getStrokeUrl, "");
        return results;
    }

    /**
     * Fetches one stroke; returns its strokeData when the reply code is 0, and null for an empty
     * body or any other code.
     */
    public static StrokeResult getStroke(String uid,String strokeID) {
        StrokeResult strokeResult = null;
        String result = getStrokeSourceData(uid,strokeID);
        if(!result.equals("")){
            Gson gson = new Gson();
            ReceivedData.StrokeInfo strokeInfo = gson.fromJson(result, ReceivedData.StrokeInfo.class);
            if(strokeInfo != null && strokeInfo.code == 0) {
                strokeResult = strokeInfo.strokeData;
            }else{
                Log.e(TAG,"HttpUtil.getStroke(): get Stroke is failed!");
            }
        }
        return strokeResult;
    }

    private static String getStrokeSourceData(String uid,String strokeID){
        // Both values pass through encodeParam, so a null strokeID is sent as the text null rather
        // than being left out.
        String getStrokeUrl = DNA_BASE_URL + "picc/stat/stroke" + "?uid=" + encodeParam(uid) + "&stroke=" + encodeParam(strokeID);
        Log.i(TAG, getStrokeUrl);
        String results = HttpUtil.SendGET(getStrokeUrl, "");
        return results;
    }

    /**
     * This getter goes through sendPost, whose failure value is null rather than an empty string,
     * hence the extra null check. On code 0 it returns the whole reply object, not only its data.
     */
    public static ReceivedData.StrokeDetailInfo getStrokeDetail(String uid, String stroke,String begin,String end,int page,int size) {
        ReceivedData.StrokeDetailInfo strokeDetailInfo = null;
        String result = getStrokeDetailSourceData(uid,stroke,begin,end,page,size);
        // sendPost returns null when the request fails
        if(result != null && !result.equals("")){
            Gson gson = new Gson();
            strokeDetailInfo = gson.fromJson(result, ReceivedData.StrokeDetailInfo.class);
            if(strokeDetailInfo == null || strokeDetailInfo.code != 0){
                strokeDetailInfo = null;
                Log.e(TAG,"HttpUtil.getStrokeDetail(): get StrokeDetail is failed!");
            }
        }
        return strokeDetailInfo;
    }

    private static String getStrokeDetailSourceData(String uid, String stroke,String begin,String end,int page,int size){
        String getStrokeDetailUrl = DNA_BASE_URL + "picc/stroke/detail";
        // The query values travel as a JSON body built by ExtraDataProcess instead of in the URL,
        // so nothing here is URL-encoded.
        JSONObject jsonObject = ExtraDataProcess.getQueryStrokeDetailData(uid, stroke, begin, end, page, size);
        String results = HttpUtil.sendPost(getStrokeDetailUrl,jsonObject.toString());
        return results;
    }

    /**
     * Returns the whole day-statistics reply when its code is 0; an empty body from SendGET or any
     * other code gives null.
     */
    public static ReceivedData.StatDayInfo getStatDay(String uid, String date) {
        ReceivedData.StatDayInfo statDayInfo =  null;
        String result = getStatDaySourceData(uid, date);
        if (!result.equals("")) {
            Gson gson = new Gson();
            statDayInfo = gson.fromJson(result, ReceivedData.StatDayInfo.class);
            if (statDayInfo == null || statDayInfo.code != 0) {
                statDayInfo = null;
                Log.e(TAG,"HttpUtil.getStatDay(): get StrokeDay is failed!");
            }
        }
        return statDayInfo;
    }

    private static String getStatDaySourceData(String uid, String date) {
        // uid and date are both encoded, so a date with characters such as spaces or colons still
        // forms a valid query.
        String getStatDayUrl = DNA_BASE_URL + "picc/stat/day" + "?uid=" + encodeParam(uid) + "&date=" + encodeParam(date);
        String results = HttpUtil.SendGET(getStatDayUrl, "");
        return results;
    }

    /**
     * Parses the day list by hand with org.json, copying each named field into a DayListInfo and
     * its nested StrokeInDayList entries. A missing or wrongly typed key throws JSONException,
     * which is mapped to code -1, so the caller gets null rather than a partly filled list.
     */
    public static ArrayList<ReceivedData.DayListInfo> getStatDayList(String uid, String date,int flag,int size) {
        ArrayList<ReceivedData.DayListInfo> dayStrokeList = null;
        String result = getStatDayListSourceData(uid,date,flag,size);
        if(!result.equals("")){
            ReceivedData.StatDaylistInfo statDayListInfo = new ReceivedData.StatDaylistInfo();
            try {
                JSONObject jResult = new JSONObject(result);
                statDayListInfo.code = jResult.getInt("code");
                statDayListInfo.msg = jResult.getString("msg");

                // The dayList array is read only on success, so an error reply needs just code and
                // msg to reach the failure branch.
                if(statDayListInfo.code == 0){
                    JSONArray jDayList = jResult.getJSONArray("dayList");
                    for(int i=0; i < jDayList.length();i++)
                    {
                        ReceivedData.DayListInfo dayInfo = new ReceivedData.DayListInfo();
                        JSONObject jDay = jDayList.getJSONObject(i);
                        dayInfo.date = jDay.getString("date");
                        dayInfo.week = jDay.getInt("week");
                        dayInfo.score = jDay.getInt("score");
                        dayInfo.mile = jDay.getInt("mile");
                        dayInfo.times = jDay.getInt("times");
                        // ave arrives as a double and is narrowed to float, keeping about seven
                        // significant digits.
                        dayInfo.ave = (float)jDay.getDouble("ave");
                        dayInfo.ntimes = jDay.getInt("ntimes");
                        dayInfo.aece = jDay.getInt("aece");
                        dayInfo.dece = jDay.getInt("dece");
                        dayInfo.turn = jDay.getInt("turn");
                        dayInfo.brake = jDay.getInt("brake");
                        JSONArray jStrokeList = jDay.getJSONArray("strokeList");
                        // Strokes are appended to the strokeList held by the new DayListInfo; this
                        // loop relies on that list already existing and only adds to it.
                        for(int j=0;j<jStrokeList.length();j++){
                            ReceivedData.StrokeInDayList stroke = new ReceivedData.StrokeInDayList();
                            JSONObject jStroke = jStrokeList.getJSONObject(j);
                            stroke.stroke = jStroke.getString("stroke");
                            stroke.source = jStroke.getInt("source");
                            stroke.begin = jStroke.getString("begin");
                            stroke.end = jStroke.getString("end");
                            stroke.startlon = jStroke.getDouble("startlon");
                            stroke.startlat = jStroke.getDouble("startlat");
                            stroke.endlon = jStroke.getDouble("endlon");
                            stroke.endlat = jStroke.getDouble("endlat");
                            stroke.mile = jStroke.getInt("mile");
                            stroke.times = jStroke.getInt("times");
                            stroke.ave = (float)jStroke.getDouble("ave");
                            stroke.aece = jStroke.getInt("aece");
                            stroke.dece = jStroke.getInt("dece");
                            stroke.turn = jStroke.getInt("turn");
                            stroke.brake = jStroke.getInt("brake");
                            stroke.score = jStroke.getInt("score");
                            stroke.end_flag = jStroke.getInt("end_flag");
                            dayInfo.strokeList.add(stroke);
                        }
                        // Days are added in the order the server sent them, so the result keeps
                        // the reply's ordering.
                        statDayListInfo.dayList.add(dayInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Forces the failure branch below even when code 0 had already been read before
                // the bad field was reached.
                statDayListInfo.code = -1;
            }
            // On success the accumulated dayList itself is returned; an empty JSON array yields an
            // empty list, not null.
            if(statDayListInfo.code == 0) {
                dayStrokeList = statDayListInfo.dayList;
            }else{
                Log.e(TAG,"HttpUtil.getStrokeList(): get Strokes is failed!");
            }
        }
        return dayStrokeList;
    }

    @SuppressLint("SimpleDateFormat")
    public static ArrayList<ReceivedData.DayListInfo> getStatDayList(String uid,int flag,int size) {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        return getStatDayList(uid,date,flag,size);
    }

    private static String getStatDayListSourceData(String uid, String date,int flag,int size){
        String getStatDayListUrl = "";
        try {
            // Same encoding as encodeParam for a non-null date; on failure the URL stays empty and
            // SendGET returns an empty string.
            getStatDayListUrl = DNA_BASE_URL + "picc/stat/daylist" + "?uid=" + encodeParam(uid) + "&date=" + URLEncoder.encode(date,"UTF-8") + "&flag=" + flag + "&size=" +size;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(TAG, getStatDayListUrl);
        String results = HttpUtil.SendGET(getStatDayListUrl, "");
        return results;
    }

    /**
     * Unlike getStatDayList, every top-level field is read before code is checked, so an error
     * reply lacking score or day lands in the JSONException path. Either way the method returns
     * null whenever code is not 0.
     */
    public static ReceivedData.StatWeekInfo getStatWeek(String uid,String date) {
        ReceivedData.StatWeekInfo statWeekInfo = null;
        String result = getStatWeekSourceData(uid,date);
        if(!result.equals("")) {
            statWeekInfo = new ReceivedData.StatWeekInfo();
            try {
                JSONObject jResult = new JSONObject(result);
                statWeekInfo.code = jResult.getInt("code");
                statWeekInfo.msg = jResult.getString("msg");
                statWeekInfo.score = jResult.getInt("score");
                statWeekInfo.mile = jResult.getInt("mile");
                statWeekInfo.times = jResult.getInt("times");
                statWeekInfo.ave = (float) jResult.getDouble("ave");
                statWeekInfo.ntimes = jResult.getInt("ntimes");
                statWeekInfo.aece = jResult.getInt("aece");
                statWeekInfo.dece = jResult.getInt("dece");
                statWeekInfo.turn = jResult.getInt("turn");
                statWeekInfo.brake = jResult.getInt("brake");
                // Each entry of the day array becomes one DayStrokeInWeek, appended in reply
                // order.
                JSONArray jDay = jResult.getJSONArray("day");
                for (int i = 0; i < jDay.length(); i++) {
                    ReceivedData.DayStrokeInWeek dayData = new ReceivedData.DayStrokeInWeek();
                    JSONObject day = jDay.getJSONObject(i);
                    dayData.date = day.getString("date");
                    dayData.week = day.getInt("week");
                    dayData.mile = day.getInt("mile");
                    dayData.time = day.getInt("time");
                    dayData.aece = day.getInt("aece");
                    dayData.dece = day.getInt("dece");
                    dayData.turn = day.getInt("turn");
                    dayData.brake = day.getInt("brake");
                    dayData.score = day.getInt("score");
                    statWeekInfo.day.add(dayData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statWeekInfo.code = -1;
            }
            // Covers both a non-zero code from the server and the -1 set after a parse failure.
            if (statWeekInfo.code != 0) {
                statWeekInfo = null;
                Log.e(TAG, "HttpUtil.getStatWeek(): get StrokeWeek is failed!");
            }
        }
        return statWeekInfo;
    }

    private static String getStatWeekSourceData(String uid,String date){
        String getStrokeWeekUrl = DNA_BASE_URL + "picc/stat/week" + "?uid=" + encodeParam(uid) + "&date=" + encodeParam(date);
        String results = HttpUtil.SendGET(getStrokeWeekUrl, "");
        return results;
    }

    /**
     * Returns the whole month-statistics reply when its code is 0, else null; parsing is left
     * entirely to Gson.
     */
    public static ReceivedData.StatMonthInfo getStatMonth(String uid,String date) {
        ReceivedData.StatMonthInfo statMonthInfo = null;
        String result = getStatMonthSourceData(uid,date);
        if(!result.equals("")){
            Gson gson = new Gson();
            statMonthInfo = gson.fromJson(result, ReceivedData.StatMonthInfo.class);
            if(statMonthInfo == null || statMonthInfo.code != 0){
                statMonthInfo = null;
                Log.e(TAG,"HttpUtil.getStatMonth(): get StrokeMonth is failed!");
            }
        }
        return statMonthInfo;
    }

    private static String getStatMonthSourceData(String uid, String date){
        String getStatMonthUrl = DNA_BASE_URL + "picc/stat/month" + "?uid=" + encodeParam(uid) + "&date=" + encodeParam(date);
        String results = HttpUtil.SendGET(getStatMonthUrl, "");
        return results;
    }

    /**
     * The single uid is sent under the plural uids parameter; begin and end are passed as given,
     * with no format check in this class.
     */
    public static ReceivedData.BatchDayInfo getBatchDay(String uid,String begin,String end) {
        ReceivedData.BatchDayInfo batchDayInfo = null;
        String result = getBatchDaySourceData(uid,begin,end);
        if(!result.equals("")){
            Gson gson = new Gson();
            batchDayInfo = gson.fromJson(result, ReceivedData.BatchDayInfo.class);
            if(batchDayInfo == null || batchDayInfo.code != 0){
                batchDayInfo = null;
                Log.e(TAG,"HttpUtil.getBatchDay(): get BatchDay is failed!");
            }
        }
        return batchDayInfo;
    }

    private static String getBatchDaySourceData(String uid,String begin,String end){
        String getBatchDayUrl = DNA_BASE_URL + "picc/batch/day" + "?uids=" + encodeParam(uid) + "&begin=" + encodeParam(begin) + "&end=" + encodeParam(end);
        String results = HttpUtil.SendGET(getBatchDayUrl, "");
        return results;
    }

    /**
     * Encodes one query value as UTF-8 form data. String.valueOf turns null into the text null, so
     * a null uid is sent as uid=null instead of throwing. UTF-8 is always supported on Java, so
     * the branch that returns the raw text is not expected to run.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Runs a GET on the shared Apache client and returns the body decoded as UTF-8 only for status
     * 200. Any other status gives null, and network errors propagate to the caller as exceptions.
     */
    public synchronized static String getRequest(String url) throws Exception {
        String result = null;

        // HttpGet连接对象
        HttpGet httpRequest = new HttpGet(url);

        HttpResponse httpResponse = httpClient.execute(httpRequest);
        // 取得HTTP response
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        // 若状态码为200 ok
        if (statusCode == 200) {
            Log.d("HttpUtil", "http status 200");
            HttpEntity httpEntity = httpResponse.getEntity();
            result = EntityUtils.toString(httpEntity,"utf-8");
        }

        return result;
    }

    /**
     * Sends a POST with no body over HttpURLConnection and returns the reply lines joined without
     * separators. Only a 10-second connect timeout is set; failures, including error statuses that
     * make getInputStream throw, propagate to the caller.
     */
    public static String postRequest(String url) throws Exception {
        Log.e("url", url);
        URL uploadUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.connect();
        BufferedReader reader; // 一行一行读入
        StringBuilder builder = new StringBuilder(); // 用来保存http服务器返回信息
        reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        String s;
        while ((s = reader.readLine()) != null) {
            builder.append(s);
        }
        reader.close();
        // The body is echoed to standard output as well as returned.
        System.out.println(builder.toString());
        return builder.toString();
    }

    /**
     * Standalone entry point that passes the fixed text url to postRequest. new URL rejects a
     * string without a protocol, so the exception is only printed.
     */
    public static void main(String[] args) {
        String url = "url";
        try {
            postRequest(url);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 执行一个HTTP POST请求，返回请求响应的内容
     *
     * @param url
     *            请求的URL地址
     * @param rawParams
     *            请求的表单参数
     * @return 返回请求响应的内容，状态码不为200时返回null
     */
    public synchronized static String postRequest(String url,
                                                  Map<String, String> rawParams) throws Exception {
        System.out.println(rawParams.toString());
        String result = null;
        HttpPost httpPost = new HttpPost(url);
        // 创建参数队列
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Every map entry becomes a form field in the map's iteration order, sent as a
        // form-encoded body in UTF-8.
        for (String key : rawParams.keySet()) {
            params.add(new BasicNameValuePair(key, rawParams.get(key)));
        }
        httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        // 发送POST请求
        HttpResponse httpResponse = httpClient.execute(httpPost);
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // 如果状态码为200,就是正常返回
        if (statusCode == 200) {
            Log.d("HttpUtil", "http status 200");
            // The body is read without a charset argument, unlike getRequest, so its decoding
            // follows the response's declared charset or the library default.
            result = EntityUtils.toString(httpResponse.getEntity());
            System.out.println(result);
        }
        return result;
    }

    //判断是否有网络
    public static boolean isNetworkAvailable(Context con) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getSystemService may return null, and in that case the method reports no network.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // An active network that is still connecting counts as unavailable; only a connected
            // one returns true.
            if(activeNetworkInfo != null && activeNetworkInfo.isConnected()){
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends param as the PUT body and returns the reply lines joined without separators. Any
     * exception, including an error status that makes getInputStream throw, is printed and null is
     * returned.
     */
    public static String sendPut(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            // Output has to be enabled before connect, or the body could not be written
            // afterwards. println then sends param followed by a line separator.
            conn.setDoOutput(true);

            conn.setRequestMethod("PUT");

            // 建立实际的连接
            conn.connect();
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
            // 发送请求参数
            out.println(param);

            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(),"utf-8"));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = in.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            // These closes run on both the success and the failure path; each stream is closed
            // only if it was opened.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url
     *            发送请求的 URL
     * @param param
     *            请求参数
     * @return 所代表远程资源的响应结果，请求失败时返回null
     */
    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");

            // 建立实际的连接
            conn.connect();
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8"));
            // 发送请求参数
            out.println(param);

            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(),"utf-8"));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = in.readLine()) != null) {
                stringBuilder.append(line);
            }
            // The result is set only after the whole body was read, so a failure midway still
            // returns null.
            result = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * GETs url and returns the body lines joined without line breaks. Any IOException, including a
     * malformed or empty URL, yields an empty string, which the getters above test for. Error
     * statuses make getInputStream throw, so they also give an empty string.
     */
    public static String SendGET(String url, String params) {
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl
                    .openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            // Request properties must be set before connect, because setting them on a connected
            // HttpURLConnection throws IllegalStateException.
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(),"UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // Line terminators are dropped while appending, so a JSON body spread over several
                // lines arrives as one line and still parses.
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
