/*
 * Checks a remote host for a newer app release on AsyncTask's worker thread and reports the
 * outcome to registered listeners on the UI thread. doInBackground downloads and pull-parses a
 * version XML into an AppVersionInfo. When that version code exceeds the installed one, it also
 * fetches a per-version description file to external storage. onPostExecute repeats the comparison
 * and calls every listener with the need-update flag and the parsed info, or with false and null
 * when fetching or parsing failed. Listeners are read only when onPostExecute runs, so any added
 * before then receive the result.
 */
package com.pelberix.wifi.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.pelberix.wifi.util.HostSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker extends AsyncTask<URL /*params*/, Integer /*progress*/, UpdateChecker.AppVersionInfo /*return result*/>
{
    /**
     * Parsed contents of the current_version node; being a non-static inner class, it can only be
     * created through an UpdateChecker instance.
     */
    public class AppVersionInfo
    {
        public int mVersionCode;
        public String mVersionName;
        public String mVersionURL;
        public String mVersionURL_YingYongBao;
        public String mVersionURL_YYB_OFFICIAL;

        public AppVersionInfo(int verCode, String verName, String verURL,String verURL_Yingyongbao,String verURL_yyb_official)
        {
            mVersionCode = verCode;
            mVersionName = verName;
            mVersionURL = verURL;
            mVersionURL_YingYongBao=verURL_Yingyongbao;
            mVersionURL_YYB_OFFICIAL=verURL_yyb_official;
        }
    }

    public static final String UPDATE_CHECKED_DAY_KEY = "update_checked_day";

    public interface IUpdateCheckerListener
    {
        public void onUpdateCheckResult(boolean bNeedUpdate, AppVersionInfo verInfo);
    }

    PackageManager mPackMgr;
    /**
     * Filled once in the constructor; both version comparisons read versionCode from it and so
     * depend on this package lookup having succeeded.
     */
    PackageInfo mPackInfo;

    private Context mContext;
    private LinkedList<IUpdateCheckerListener> mListeners = new LinkedList<IUpdateCheckerListener>();

    /**
     * Set from HostSettings.UPDATE_URL at the start of doInBackground and reused as the base
     * address by downloadVersionInfoFile, so that method must run after it is set.
     */
    private String DOWN_URL = "";

    public UpdateChecker(Context context)
    {
        mContext = context;
        mPackMgr = mContext.getPackageManager();
        try {
            mPackInfo = mPackMgr.getPackageInfo(mContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing before adding keeps at most one equal entry and moves a re-added listener to the
     * end of the notification order; only a null listener gives false.
     */
    public boolean addUpdateCheckerListener(IUpdateCheckerListener lsr)
    {
        boolean ret = false;
        if (null != lsr) {
            mListeners.remove(lsr);
            ret = mListeners.add(lsr);
        }
        return ret;
    }

    public boolean removeUpdateCheckerListener(IUpdateCheckerListener lsr)
    {
        boolean ret = false;
        if (null != lsr)
            ret = mListeners.remove(lsr);
        return ret;
    }

    @Override
    protected AppVersionInfo doInBackground(URL... params)
    {
        // Defaults used for fields the XML lacks: version code 0 is not greater than a positive
        // installed code, so a document without curr_ver_code reports no update.
        AppVersionInfo verInfo = new AppVersionInfo(0, "v1.0","","","");

        // Start to check the version.
        {
            // Download the version xml.
            HttpURLConnection urlConnection = null;
            try {
                Log.i("UpdateChecker", "Start check the new version...");

                DOWN_URL = HostSettings.UPDATE_URL;
                // The task's URL params are not read; the address is the configured base followed
                // by this fixed file name.
                URL url = new URL(DOWN_URL + "cwcex_version.xml");
                urlConnection = (HttpURLConnection)url.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Analyze the xml file data.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(in, null);

                // tagName remembers the most recent start tag so TEXT events know which field they
                // fill; the two flags record entering android_app and then current_version inside
                // it, and once set they stay set.
                int eventType = xpp.getEventType();
                String tagName = new String("");
                boolean bAppNode = false;
                boolean bCurrVerNode = false;

                Log.i("UpdateChecker", "Begin to analyze the version data.");
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if ( eventType == XmlPullParser.START_TAG ) {
                        tagName = xpp.getName();
                        // After current_version is entered only tagName changes, so any later
                        // element with a matching field name writes into verInfo and later
                        // occurrences overwrite earlier ones.
                        if (false == bCurrVerNode) {
                            if (tagName.equalsIgnoreCase("android_app"))
                                bAppNode = true;
                            else if (bAppNode && tagName.equalsIgnoreCase("current_version"))
                                bCurrVerNode = true;
                        }
                    }
                    else if (eventType == XmlPullParser.END_TAG) {
                        // tagName still holds the last start tag here and any other end tag clears
                        // it, so this break fires only when android_app closes with no child
                        // element inside; otherwise the loop runs to END_DOCUMENT.
                        if (tagName.equalsIgnoreCase("android_app"))
                            break;
                        else
                            tagName = new String("");
                    }
                    else if (eventType == XmlPullParser.TEXT) {
                        if (bCurrVerNode) {
                            // Only curr_ver_code is trimmed; non-numeric text throws
                            // NumberFormatException, which the catch below turns into a null
                            // result, while the other fields keep their text as read.
                            if (tagName.equalsIgnoreCase("curr_ver_code"))
                                verInfo.mVersionCode = Integer.parseInt(xpp.getText().trim());
                            else if (tagName.equalsIgnoreCase("curr_ver_name"))
                                verInfo.mVersionName = xpp.getText();
                            else if (tagName.equalsIgnoreCase("curr_ver_url"))
                                verInfo.mVersionURL = xpp.getText();
                            else if (tagName.equalsIgnoreCase("curr_ver_url_yingyongbao"))
                                verInfo.mVersionURL_YingYongBao = xpp.getText();
                            else if (tagName.equalsIgnoreCase("curr_ver_url_yyb_official"))
                                verInfo.mVersionURL_YYB_OFFICIAL = xpp.getText();
                        }
                    }
                    else {
                        // START_DOCUMENT and any other event type also clear tagName.
                        tagName = new String("");
                    }

                    eventType = xpp.next();
                }

                Log.i("UpdateChecker", "Analyze the version data completed.");
            }
            catch (MalformedURLException e) {
                // Each of these failures yields null, which onPostExecute reports as no update
                // with no info.
                verInfo = null;
                e.printStackTrace();
            }
            catch (IOException e) {
                verInfo = null;
                e.printStackTrace();
            }
            catch (XmlPullParserException e) {
                verInfo = null;
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                verInfo = null;
                e.printStackTrace();
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        // The description download runs synchronously on the worker thread before the result is
        // returned; its success flag is not used.
        if (null != verInfo && verInfo.mVersionCode > mPackInfo.versionCode)
        {
            // Download the version desc.
            downloadVersionInfoFile(verInfo.mVersionCode);
        }

        return verInfo;
    }

    /**
     * Saves the description for one version code, e.g. 25 gives cwcex_version_desc_25.xml, into a
     * VersionFiles folder on external storage, downloading only when no file of that name exists.
     * Returns true only after a download is fully copied and both streams closed; an existing file
     * or any exception gives false.
     */
    private boolean downloadVersionInfoFile(int mVersionCode) {
        HttpURLConnection urlConnection_desc = null;
        boolean bGoodExit = false;
        String fileName="cwcex_version_desc_"+Integer.toString(mVersionCode) +".xml";
        // Check the version desc.
        File VersionFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/chainway/168cardev/"+ File.separator + "VersionFiles" + File.separator);
        try
        {
            if(!VersionFile.exists())
                VersionFile.mkdirs();
            URL url;
            InputStream in;
            OutputStream outFile;
            File VersionDescFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/chainway/168cardev/"+ File.separator + "VersionFiles" + File.separator + fileName);
            if (!VersionDescFile.exists()) {
                url = new URL(DOWN_URL + fileName);
                urlConnection_desc = (HttpURLConnection) url.openConnection();
                if (null != urlConnection_desc && !urlConnection_desc.equals("")) {
                    in = new BufferedInputStream(urlConnection_desc.getInputStream());

                    outFile = new BufferedOutputStream(new FileOutputStream(VersionDescFile));
                    int b;
                    // Copies one byte at a time; the buffered streams on both sides keep each read
                    // and write from reaching the underlying socket or file directly.
                    while ((b = in.read()) != -1)  {
                        outFile.write(b);
                    }
                    in.close();
                    outFile.close();
                    bGoodExit = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // a partial file would be taken as downloaded by every later check
            new File(VersionFile, fileName).delete();
        }
        finally {
            if (null != urlConnection_desc)
                urlConnection_desc.disconnect();
        }
        return bGoodExit;
    }

    @Override
    protected void onPostExecute(AppVersionInfo result){
        // Runs on the UI thread after doInBackground; null means the check failed.
        if (null == result) {
            notifyAllListener(false, null);
        }
        else {
            Log.i("UpdateChecker", "verCode:" + Integer.valueOf(result.mVersionCode).toString() + " verName:" + result.mVersionName + " verURL:" + result.mVersionURL);

            // Same comparison as in doInBackground, so listeners get true exactly when the
            // description download was attempted.
            if (result.mVersionCode > mPackInfo.versionCode)
                notifyAllListener(true, result);
            else
                notifyAllListener(false, result);

            super.onPostExecute(result);
        }
    }

    private void notifyAllListener(boolean bNeedUpdate, AppVersionInfo verInfo)
    {
        for (int i=0; i < mListeners.size(); i++) {
            mListeners.get(i).onUpdateCheckResult(bNeedUpdate, verInfo);
        }
    }
}
