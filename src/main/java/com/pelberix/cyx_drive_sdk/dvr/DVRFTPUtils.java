/*
 * Downloads every entry in the remote /SENSOR/ directory over FTP into the current user's CSV
 * folder, skipping names DVRDatabase already records. A downloadFtpFile call stores the connection
 * settings in static fields and starts a thread running downloadFromFTPServer. That runnable calls
 * ftpInit and then downloadAllFile, which lists the files, checks each against the database,
 * fetches new ones through downloadCSVFileByFTP, records successes and closes the connection. The
 * FTPClient and settings are static and shared, so each call overwrites what the running worker
 * reads. Every listener callback runs on the worker thread.
 */
package com.pelberix.cyx_drive_sdk.dvr;

import android.os.Environment;
import android.util.Log;

import com.pelberix.cyx_drive_sdk.database.DVRDatabase;
import com.pelberix.cyx_drive_sdk.userManager.DVRUserInfo;
import com.pelberix.wifi.util.HostSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class DVRFTPUtils {

    private final static String TAG = "DVRFTPUtils";

    /**
     * Codes 1 to 4 reach the listener through onDownloadInit, codes 5 to 10 through
     * onDownloadFailed, and 0 means success.
     */
    private static final int ERROR_INIT_ADDRESS_PORT_ERROE = 1;
    private static final int ERROR_INIT_SERVICE_REJCT = 2;
    private static final int ERROR_INIT_CONNECT_ERROR = 3;
    private static final int ERROR_INIT_REGISTER_ERROR = 4;

    private static final int ERROR_DOWNLOAD_REJCT = 5;
    private static final int ERROR_DOWNLOAD_CONNECT_ERROR = 6;
    private static final int ERROR_DOWNLOAD_FILENAME_ERROR = 7;
    private static final int ERROR_DOWNLOAD_STORAGE_REJCT = 8;
    private static final int ERROR_DOWNLOAD_CREATEPANT_ERROR = 9;
    private static final int ERROR_DOWNLOAD_FTP_FAIL = 10;

    private static final int SUCCESS = 0;

    // FTP default settings
    private static String HOSTNAME = HostSettings.DEVICE_IP;
    /**
     * These defaults are replaced on every downloadFtpFile call. Being static, the last call's
     * values persist.
     */
    private static int PORT = 21;
    private static String USERNAME = HostSettings.DEVICE_FTP_USER;
    private static String PASSWORD = HostSettings.DEVICE_FTP_PASSWORD;
    /**
     * One client is shared by ftpInit, the listing, each download and ftpClose. ftpInit replaces
     * it with a new instance on every run.
     */
    private static FTPClient ftpClient;
    private static String mDownloadFilePath = "chainway";
    /**
     * The remote directory that both the listing and each download change into before working.
     */
    private final static String TARGETDIR = "/SENSOR/";

    /**
     * Holds the listener from the latest call. It may be null, and every callback site checks for
     * that.
     */
    private OnDownloadFTPFileListener mDownloadFTPListener;

    private String mDevice_id;

    private static DVRFTPUtils mDVRFTPUtil = null;

    public static DVRFTPUtils getInstance() {
        synchronized (DVRManager.class) {
            if (mDVRFTPUtil == null) {
                mDVRFTPUtil = new DVRFTPUtils();
            }
        }
        return mDVRFTPUtil;
    }


    /**
     * Returns at once. The connection, the downloads and all callbacks happen on a newly started
     * thread.
     */
    public void downloadFtpFile(String host_name, int port, String name, String password, String device_id, OnDownloadFTPFileListener downloadlistener) {
        HOSTNAME = host_name;
        PORT = port;
        USERNAME = name;
        PASSWORD = password;
        mDevice_id = device_id;
        mDownloadFTPListener = downloadlistener;
        new Thread(downloadFromFTPServer).start();
    }

    /**
     * Same as above, also replacing mDownloadFilePath, which becomes the user's CSV folder in
     * DVRUserInfo (like initRegisterInfo's downloadpath) and stays in effect for later calls of
     * the shorter overload.
     */
    public void downloadFtpFile(String host_name, int port, String name, String password, String device_id, String downloadfilepath, OnDownloadFTPFileListener downloadlistener) {
        HOSTNAME = host_name;
        PORT = port;
        USERNAME = name;
        PASSWORD = password;
        mDevice_id = device_id;
        mDownloadFilePath = downloadfilepath;
        DVRUserInfo.getInstance().Initialize(DVRUserInfo.getInstance().getmUid(), mDownloadFilePath, DVRUserInfo.getInstance().getmContext());
        mDownloadFTPListener = downloadlistener;
        new Thread(downloadFromFTPServer).start();
    }


    /**
     * Each run ends with onDownloadFinish on both paths: right after onDownloadInit(false) when
     * init fails, and at the end of downloadAllFile otherwise.
     */
    private final Runnable downloadFromFTPServer = new Runnable() {

        @Override
        public void run() {

            int resultCode = ftpInit();
            switch (resultCode) {
                case SUCCESS:
                    if (mDownloadFTPListener != null)
                        mDownloadFTPListener.onDownloadInit(resultCode, true);
                    // Also closes the FTP connection when done.
                    downloadAllFile();
                    break;
                case ERROR_INIT_ADDRESS_PORT_ERROE:
                case ERROR_INIT_SERVICE_REJCT:
                case ERROR_INIT_CONNECT_ERROR:
                case ERROR_INIT_REGISTER_ERROR:
                    if (mDownloadFTPListener != null) {
                        mDownloadFTPListener.onDownloadInit(resultCode, false);
                        mDownloadFTPListener.onDownloadFinish();
                    }
                    break;
            }
        }
    };

    /**
     * download all files of the sensor directory
     */
    private void downloadAllFile() {
        // Null when the listing failed; the database is then left untouched and no all-success
        // callback fires, but the close and finish still run. An empty directory reports
        // onDownloadAllSuccess(0).
        ArrayList<String> ftpFiles = getDVRSensorAllFiles();
        if (ftpFiles != null) {
            boolean isAllDownloadSuccess = true;
            // The database is opened once for the whole loop. It relies on DVRDatabase having been
            // initialized with a uid and context beforehand.
            DVRDatabase.getInstance().openDB();
            for (int i = 0; i < ftpFiles.size(); i++) {

                // Names already recorded are not fetched again but still report progress, so
                // progress fires per index. With 3 files where the second is recorded: f0
                // downloads then progress(f0,3,0), then progress(f1,3,1), then f2 downloads.
                boolean result = DVRDatabase.getInstance().queryDownload(ftpFiles.get(i));

                // check whether have download, else download it
                if (!result) {
                    // A record is added only after a success, so a failed file is tried again on
                    // the next run.
                    int nResult = downloadCSVFileByFTP(ftpFiles.get(i));
                    switch (nResult) {
                        case SUCCESS:
                            if (mDownloadFTPListener != null) {
                                // i is zero-based, so the last report carries nowfileIndex equal
                                // to total minus 1.
                                mDownloadFTPListener.onDownloadPrograss(ftpFiles.get(i), ftpFiles.size(), i);
                            }
                            // 成功后添加相应的记录
                            DVRDatabase.getInstance().addDownload(ftpFiles.get(i));
                            break;
                        case ERROR_DOWNLOAD_REJCT:
                        case ERROR_DOWNLOAD_CONNECT_ERROR:
                        case ERROR_DOWNLOAD_FILENAME_ERROR:
                        case ERROR_DOWNLOAD_STORAGE_REJCT:
                        case ERROR_DOWNLOAD_CREATEPANT_ERROR:
                        case ERROR_DOWNLOAD_FTP_FAIL:
                            if (mDownloadFTPListener != null)
                                mDownloadFTPListener.onDownloadFailed(nResult, ftpFiles.size(), i);
                            // One failure suppresses onDownloadAllSuccess, but the loop still goes
                            // on to the remaining files.
                            isAllDownloadSuccess = false;
                            break;
                    }
                } else {
                    if (mDownloadFTPListener != null)
                        mDownloadFTPListener.onDownloadPrograss(ftpFiles.get(i), ftpFiles.size(), i);
                }
            }
            DVRDatabase.getInstance().closeDB();
            if (mDownloadFTPListener != null && isAllDownloadSuccess) {
                mDownloadFTPListener.onDownloadAllSuccess(ftpFiles.size());
            }
        }
        // Runs whether or not the listing succeeded.
        ftpClose();
        if (mDownloadFTPListener != null)
            mDownloadFTPListener.onDownloadFinish();
    }

    /**
     * Initialize the FTP client so that you can connect to the FTP service
     *
     * @return error code, SUCCESS when connected and logged in
     */
    private static int ftpInit() {
        // Connects, then checks the greeting reply, logs in and checks that reply. It then
        // configures the client for the server's system type and sets binary stream transfers.
        int errCode;
        ftpClient = new FTPClient();
        try {
            ftpClient.setControlEncoding("UTF-8");
            // SocketException is a subclass of IOException and is caught first. This maps address
            // or port failures to code 1 and other I/O failures to code 3.
            ftpClient.connect(HOSTNAME, PORT);
            int replyCode = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftpClient.disconnect();
                errCode = ERROR_INIT_SERVICE_REJCT;
                Log.e(TAG, "FTP server refused connection. replyCode=" + replyCode);
            } else {
                ftpClient.login(USERNAME, PASSWORD);
                int loginReplyCode = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(loginReplyCode)) {
                    ftpClient.disconnect();
                    errCode = ERROR_INIT_REGISTER_ERROR;
                    Log.e(TAG, "FTP server refused login. replyCode=" + loginReplyCode);
                } else {
                    // Configuring with the server's reported system type lets listFiles parse that
                    // server's listing format.
                    FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType());
                    ftpClient.configure(conf);
                    // Binary mode passes CSV bytes through unchanged, with no line-ending
                    // conversion.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

                    errCode = SUCCESS;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            errCode = ERROR_INIT_ADDRESS_PORT_ERROE;
            Log.e(TAG, "ftpInit(): Maybe, the IP or Port is wrong!");
        } catch (IOException e) {
            e.printStackTrace();
            errCode = ERROR_INIT_CONNECT_ERROR;
            Log.e(TAG, "ftpInit(): Communication exception!");
            ftpClose();
        }
        return errCode;
    }

    private static void ftpClose() {
        if (ftpClient != null) {
            try {
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ftpClose(): Communication exception!");
            }
        }
    }

    /**
     * Returns null when ftpClient is missing, the directory change fails or an I/O error occurs,
     * and an empty list for an empty directory. Every entry name is added, directories included.
     */
    private static ArrayList<String> getDVRSensorAllFiles() {
        ArrayList<String> files = null;
        if (ftpClient != null) {
            try {
                if (!ftpClient.changeWorkingDirectory(TARGETDIR)) { // access SENSOR directory
                    Log.e(TAG, "getDVRSensorAllFiles(): Access SENSOR directory is failed!");
                } else {
                    FTPFile[] ftpFiles = ftpClient.listFiles(); // get file list of the directory
                    files = new ArrayList<>();
                    for (FTPFile file : ftpFiles) {
                        files.add(file.getName());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "getDVRSensorAllFiles(): Communication exception!");
            }
        } else {
            Log.e(TAG, "getDVRSensorAllFiles(): Pls confirm whether have called the static function ftpInit()!");
        }
        return files;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name like "../x.csv" lands outside the
     * folder and returns false. The trailing separator stops "/a/csv" from accepting "/a/csvx/f".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns SUCCESS or one of the download error codes. It changes into TARGETDIR before every
     * file, so the relative name passed to retrieveFile resolves there.
     */
    private static int downloadCSVFileByFTP(String fileName) {
        int errCode = SUCCESS;
        if (fileName == null) {
            Log.e(TAG, "downloadCSVFileByFTP(): fileName is invalid!");
            errCode = ERROR_DOWNLOAD_FILENAME_ERROR;
        } else {
            if (ftpClient != null) {
                OutputStream os = null;
                try {
                    //将路径切换到指定目录下
                    if (!ftpClient.changeWorkingDirectory(TARGETDIR)) { // access SENSOR directory
                        Log.e(TAG, "downloadCSVFileByFTP(): Access SENSOR directory is failed!");
                        errCode = ERROR_DOWNLOAD_CONNECT_ERROR;
                    } else {
                        // Only a MEDIA_MOUNTED state counts as writable; any other state gives
                        // code 8. The local folder comes from DVRUserInfo.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String targetdir = DVRUserInfo.getInstance().getmCSVFileDir();
                            File targetFileDir = new File(targetdir);
                            // An existing folder is reused; otherwise it is created along with its
                            // parents, and a failure gives code 9.
                            if (!targetFileDir.isDirectory() && !targetFileDir.mkdirs()) {
                                Log.e(TAG, "downloadCSVFileByFTP(): mkdirs " + targetdir + " is failed!");
                                errCode = ERROR_DOWNLOAD_CREATEPANT_ERROR;
                            } else {
                                File targetFile = new File(targetFileDir, fileName);
                                if (!isInsideDir(targetFileDir, targetFile)) {
                                    Log.e(TAG, "downloadCSVFileByFTP(): fileName " + fileName + " is invalid!");
                                    errCode = ERROR_DOWNLOAD_FILENAME_ERROR;
                                } else {
                                    // Opening the stream creates or truncates the local file
                                    // before the transfer, so a failed retrieve can leave an empty
                                    // or partial file behind.
                                    os = new FileOutputStream(targetFile);
                                    if (ftpClient.retrieveFile(fileName, os)) { // download file
                                        errCode = SUCCESS;
                                    } else {
                                        Log.e(TAG, "downloadCSVFileByFTP(): Download file " + fileName + " is failed!");
                                        errCode = ERROR_DOWNLOAD_FTP_FAIL;
                                    }
                                }
                            }
                        } else {
                            errCode = ERROR_DOWNLOAD_STORAGE_REJCT;
                            Log.e(TAG, "downloadCSVFileByFTP(): External Storage is unavailable!");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errCode = ERROR_DOWNLOAD_CONNECT_ERROR;
                    Log.e(TAG, "downloadCSVFileByFTP(): Communication exception!");
                } finally {
                    // Closing runs on every path that opened the stream. A close failure overrides
                    // a success code with 6.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "downloadCSVFileByFTP(): Communication exception!");
                            errCode = ERROR_DOWNLOAD_CONNECT_ERROR;
                        }
                    }
                }
            } else {
                Log.e(TAG, "downloadCSVFileByFTP(): Pls confirm whether have called the static function ftpInit()!");
                errCode = ERROR_DOWNLOAD_CONNECT_ERROR;
            }
        }
        return errCode;
    }
}
