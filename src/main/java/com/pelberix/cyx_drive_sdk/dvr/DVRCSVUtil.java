/*
 * Reads the driving-record CSV files in the user's CSV directory on a background thread and
 * uploads each file's trips to the trip server, reporting progress through OnUploadStrokeListener.
 * For each file not yet marked in DVRDatabase, parseCSVFile fills mOriPosList, and
 * splitCSVFileList groups those rows into per-stroke holders in mSDHolderList. judgeDBEvent then
 * feeds each holder through DriveBh to tag event types and measure distance. sendDayStrokes posts
 * the point details and then the trip summary for each qualifying holder. These steps share the
 * singleton's fields, so they must run in this order for each file, and a file is recorded in the
 * database once it is uploaded or judged unusable.
 */
package com.pelberix.cyx_drive_sdk.dvr;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.csvreader.CsvReader;
import com.pelberix.cyx_drive_sdk.bean.DVROriginalPosition;
import com.pelberix.cyx_drive_sdk.bean.DVRSentPosition;
import com.pelberix.cyx_drive_sdk.bean.DVRStroke;
import com.pelberix.cyx_drive_sdk.bean.GpsInfo;
import com.pelberix.cyx_drive_sdk.data.DriveBhHandler;
import com.pelberix.cyx_drive_sdk.data.INotifyDriveBhListener;
import com.pelberix.cyx_drive_sdk.database.DVRDatabase;
import com.pelberix.cyx_drive_sdk.libDriveBh.DriveBh;
import com.pelberix.cyx_drive_sdk.libDriveBh.GPSData;
import com.pelberix.cyx_drive_sdk.libDriveBh.GPSSensorData;
import com.pelberix.cyx_drive_sdk.libDriveBh.SensorData;
import com.pelberix.cyx_drive_sdk.userManager.DVRUserInfo;
import com.pelberix.cyx_drive_sdk.util.CEXCompress;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.pelberix.cyx_drive_sdk.util.NetworkUtil;
import com.pelberix.cyx_drive_sdk.util.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelberix.wifi.util.HostSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CSV操作类
 */
public class DVRCSVUtil implements INotifyDriveBhListener {
	private static final String TAG = "DVRCSVUtil";
	/**
	 * Zero-based column indexes of a CSV record, read with reader.get(); EVENT holds "G" in files
	 * treated as GPS files.
	 */
	private final static int StrokeID = 0;
	private final static int DATE = 1;
	private final static int TIME = 2;
	private final static int LONGITUDE = 3;
	private final static int LATITUDE = 4;
	private final static int SPEED = 5;
	private final static int ORENITATION = 6;
	private final static int ELEVATION = 7;
	private final static int ACC_X = 8;
	private final static int ACC_Y = 9;
	private final static int ACC_Z = 10;
	private final static int EVENT = 11;
	
	/**
	 * Result codes returned by the steps below and passed unchanged to the listener's onUploadInit
	 * and onUploadFailed.
	 */
	private static final int SUCCESS = 0;
	private static final int ERROR_EXTERNAL_STORAGE_USELESS = 1;
	private static final int ERROR_FILE_NOT_EXIST = 2;
	private static final int ERROR_PARSE_CONNECT_ERROR  = 3;
	private static final int ERROR_PARSE_INVALID_FILE  = 4;
	private static final int ERROR_SPLIT_INVALID_DATA  = 5;
	private static final int ERROR_SPLIT_INVALID_FILE  = 6;
	private static final int ERROR_SPLIT_ONE_STROKE = 7;
	private static final int ERROR_SEND_STROKEDETAIL_INVALID_DATA = 8;
	private static final int ERROR_SEND_STROKEDETAIL_FAILED = 9;
	private static final int ERROR_SEND_STROKE_INVALID_DATA = 10;
	private static final int ERROR_SEND_STROKE_FAILED = 11;
	private static final int ERROR_UERINFO_INVALID = 12;
	private static final int ERROR_NETWORK_UNAVAILABLE = 13;
	private static final int ERROR_DIR_NOT_EXIST = 14;
	
	private static DVRCSVUtil mDVRCSVUtil = null;
	private OnUploadStrokeListener mUploadListener;
	
	/**
	 * Working state for the file being processed: the parsed rows, their split into strokes, and
	 * the holder that judgeDBEvent is currently feeding, which onDriveBhHappened reads.
	 */
	private ArrayList<DVROriginalPosition> mOriPosList = null;
	private ArrayList<StrokeDetailHolder> mSDHolderList = null;
	private StrokeDetailHolder mSDHolder = null;
	private GPSSensorData [] mGPSSensorData;
	/**
	 * Set while probing a file; it chooses the zero-coordinate filter in parsing, the distance
	 * measurement in judgeDBEvent and the upload threshold in sendDayStrokes.
	 */
	private boolean isGPSFile = false;
	
	private String mUID;
	private String mTargetDir;
	
	private DVRCSVUtil() {
		
	}
	
	/**
	 * Lazily creates the single shared instance; locking on the class keeps two threads from each
	 * creating one.
	 */
	public static DVRCSVUtil getInstance() {
		synchronized (DVRCSVUtil.class) {
			if (mDVRCSVUtil == null)
				mDVRCSVUtil = new DVRCSVUtil();
		}
		
		return mDVRCSVUtil;
	}

	/**
	 * Starts a new thread for each call, so every listener callback runs on that worker thread
	 * rather than the caller's.
	 */
	public void uploadStrokeRecordToServer(OnUploadStrokeListener uploadListener) {
		this.mUploadListener = uploadListener;
		
		Thread thread = new Thread(uploadStrokeToServer);
		thread.start();
	}
	
	private final Runnable uploadStrokeToServer = new Runnable() {
		@Override
		public void run() {
			// uploadInit returns only these four codes, so every outcome leads either to
			// processing or to an init failure followed by onUploadFinish.
			int initCode = uploadInit();
			
			switch (initCode) {
			case SUCCESS:
				handleAllCSVFile();
				break;
				
			case ERROR_EXTERNAL_STORAGE_USELESS:
			case ERROR_UERINFO_INVALID:
			case ERROR_NETWORK_UNAVAILABLE:
				if (null != mUploadListener) {
					mUploadListener.onUploadInit(initCode, false);
					mUploadListener.onUploadFinish();
				}
				
				break;
			}
		}
	};
	
	/**
	 * The checks run in sequence and each failure overwrites checkCode, so when several fail the
	 * result is the last one: user info beats storage, which beats network.
	 */
	private int uploadInit() {
		int checkCode = SUCCESS;
		
		// 判断网络是否可用
		if (!NetworkUtil.isNetworkConnected(DVRUserInfo.getInstance().getmContext())) {
			checkCode = ERROR_NETWORK_UNAVAILABLE;
		}
		
		// 判断sd卡是否可用
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			checkCode = ERROR_EXTERNAL_STORAGE_USELESS;
		}
		
		// 得到uid,CSV文件目录
		mUID = DVRUserInfo.getInstance().getmUid();
		mTargetDir = DVRUserInfo.getInstance().getmCSVFileDir();
		if (TextUtils.isEmpty(mUID) || TextUtils.isEmpty(mTargetDir)) {
			checkCode = ERROR_UERINFO_INVALID;
		}
		
		return checkCode;
	}
	
	/**
	 * 处理目标目录下的csv文件
	 */
	private void handleAllCSVFile() {
		File targetDirFile = new File(mTargetDir);
		if (targetDirFile.isDirectory()) {
			String fileNameTemp = "";
			int resultCode = -1;
			int sentFileCount = 0;
			
			// canUpload is reported as true only once the target path is confirmed to be a
			// directory.
			if (null != mUploadListener) {
				mUploadListener.onUploadInit(SUCCESS, true);
			}
			
			DVRDatabase.getInstance().openDB();
			
			File [] csvFileList = null;
			csvFileList = targetDirFile.listFiles();
			int allFileCount = csvFileList.length;
			
			// Each directory entry is handled by name; progress is reported with the zero-based
			// index i out of allFileCount.
			for (int i = 0; i < allFileCount; i++) {
				resultCode = -1;
				fileNameTemp = csvFileList[i].getName();
				
				// Files already recorded as uploaded count toward sentFileCount, so a directory
				// that is fully uploaded still ends with onUploadAllSuccess.
				if (DVRDatabase.getInstance().queryUpload(fileNameTemp)) {
					if (null != mUploadListener) {
						mUploadListener.onUploadPrograss(fileNameTemp, allFileCount, i);
					}
					sentFileCount++;
					continue;
				} else {
					resultCode = parseCSVFile(fileNameTemp);
				}
				
				switch (resultCode) {
				case SUCCESS:
					resultCode = splitCSVFileList();
					
					// Unparseable data is reported as a failure and is not recorded, so the file
					// is retried on the next run; files with too few rows are recorded so they are
					// skipped from then on.
					if (resultCode == ERROR_SPLIT_INVALID_DATA) {
						if (null != mUploadListener) {
							mUploadListener.onUploadFailed(resultCode, fileNameTemp, allFileCount, i);
						}
						break;
					} else if (resultCode == ERROR_SPLIT_INVALID_FILE) {
						// Files are counted only when addUpload succeeds, so one that cannot be
						// recorded blocks onUploadAllSuccess without any failure callback.
						if (DVRDatabase.getInstance().addUpload(fileNameTemp)) {
							if (null != mUploadListener) {
								mUploadListener.onUploadPrograss(fileNameTemp, allFileCount, i);
							}
							sentFileCount++;
						}
						break;
					} else if (resultCode == SUCCESS) {
						// Runs only after a successful split, because it needs mSDHolderList; it
						// fills in event types and distances before any sending.
						judgeDBEvent();
					}
					break;
					
				case ERROR_EXTERNAL_STORAGE_USELESS:
				case ERROR_FILE_NOT_EXIST:
				case ERROR_PARSE_CONNECT_ERROR:
					if (null != mUploadListener) {
						mUploadListener.onUploadFailed(resultCode, fileNameTemp, allFileCount, i);
					}
					break;
	
				case ERROR_PARSE_INVALID_FILE:
					if (DVRDatabase.getInstance().addUpload(fileNameTemp)) {
						if (null != mUploadListener) {
							mUploadListener.onUploadPrograss(fileNameTemp, allFileCount, i);
						}
						sentFileCount++;
					}
					
					break;
				}
					
				// resultCode is still SUCCESS here only when both the parse and the split
				// succeeded.
				if (resultCode == SUCCESS) {
					resultCode = sendDayStrokes();
					
					switch (resultCode) {
					// -1 means no holder met the sending threshold, so the file is recorded as
					// done just like a successful upload.
					case -1: // 文件里没有可上传的行程，同无效文件处理
					case SUCCESS:
						if (DVRDatabase.getInstance().addUpload(fileNameTemp)) {
							if (null != mUploadListener) {
								mUploadListener.onUploadPrograss(fileNameTemp, allFileCount, i);
							}
							sentFileCount++;
						}
						break;
						
					case ERROR_SEND_STROKEDETAIL_INVALID_DATA:
					case ERROR_SEND_STROKEDETAIL_FAILED:
					case ERROR_SEND_STROKE_INVALID_DATA:
					case ERROR_SEND_STROKE_FAILED:
					case ERROR_NETWORK_UNAVAILABLE:
						if (null != mUploadListener) {
							mUploadListener.onUploadFailed(resultCode, fileNameTemp, allFileCount, i);
						}
						break;
					}
				}
			}
			
			// All files count as sent only if every entry was either already recorded or newly
			// recorded in this run.
			if (allFileCount == sentFileCount && null != mUploadListener) {
				mUploadListener.onUploadAllSuccess(allFileCount);
			}
			
			if (null != mUploadListener) {
				mUploadListener.onUploadFinish();
			}
			
			DVRDatabase.getInstance().closeDB();
		} else {
			Log.e(TAG, "handleAllCSVFile(): Directory " + mTargetDir + " is inexistence!");
			
			if (null != mUploadListener) {
				mUploadListener.onUploadInit(ERROR_DIR_NOT_EXIST, false);
				mUploadListener.onUploadFinish();
			}
		}
	
	}
	
	/**
	 * 
	 * 发送一天的行程
	 */
	private int sendDayStrokes() {
		// Stays -1 when the loop sends nothing; otherwise it holds the code of the last stroke
		// that was sent.
		int resultCode = -1;
		
		if (null == mSDHolderList) {
			resultCode = ERROR_SEND_STROKEDETAIL_INVALID_DATA;
			Log.e(TAG, "sendDayStrokeDetail(): Pls first call parseCSVFile()&splitCSVFileList() to init data!");
			return resultCode;
		} else {
			if (!NetworkUtil.isNetworkConnected(DVRUserInfo.getInstance().getmContext())) {
				resultCode = ERROR_NETWORK_UNAVAILABLE;
				return resultCode;
			}
			
			for (StrokeDetailHolder sdHolder : mSDHolderList) {
				// Non-GPS strokes need more than 10 points; GPS strokes need strokeMiles of at
				// least 200, as set by judgeDBEvent. For a non-GPS file strokeMiles is 0, so only
				// the point count applies.
				if ( (!isGPSFile && sdHolder.strokeDetailList.size() > 10) ||
						( isGPSFile && sdHolder.strokeMiles >= 200) ) {
					// 发送行迹详情数据
					resultCode = sendStrokeDetailToServer(getStrokeDetaiList(sdHolder.strokeDetailList));
					
					// The detail upload must succeed before the summary is sent, and the first
					// failure stops the remaining strokes. Strokes already sent are not undone, so
					// a retry resends them.
					if (resultCode == ERROR_SEND_STROKEDETAIL_INVALID_DATA || resultCode == ERROR_SEND_STROKEDETAIL_FAILED) {
						return resultCode;
					}
					
					// 发送一次行迹行程数据
					resultCode = sendStrokeToServer(getStrokeData(sdHolder));
					if ( resultCode == ERROR_SEND_STROKE_INVALID_DATA || resultCode == ERROR_SEND_STROKE_FAILED) {
						return resultCode;
					}
				} 
			}
		}
		
		return resultCode;
	}
	
	/**
	 * 
	 * 解析Csv文件
	 * 
	 * @param fileName
	 * @return
	 */
	private int parseCSVFile(String fileName) {
		int resultCode = SUCCESS;
		
		// The file is decoded as GBK, and the first record is read and dropped as the header.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File targetDirFile = new File(mTargetDir);
			File targetFile = new File(targetDirFile, fileName);
			
			if (targetFile.exists()) {
				InputStreamReader isr = null; 
				CsvReader reader = null;
				
				try { 
				    isr = new InputStreamReader(new FileInputStream(targetFile), "GBK");
				    reader = new CsvReader(isr);
				    
				    //throw away header
				    if (reader.readRecord()) 
				    	reader.getRawRecord();
				    
				    mOriPosList = new ArrayList<DVROriginalPosition>();
				    int probedRows = 0;
				    // Reads up to three records only to decide the file type, so the flag reflects
				    // the last record probed. These records are consumed here, and the loops below
				    // start after them.
				    while (probedRows < 3 && reader.readRecord()) {
				    	if ("G".equals(reader.get(EVENT).trim()))
				    		isGPSFile = true;
				    	else
				    		isGPSFile = false;
				    	++probedRows;
				    }
				    
				    if(isGPSFile) {
				    	while(reader.readRecord()) {
				    		try {
				    			// Coordinates are rounded to 7 decimals by formatData before they
				    			// are stored or compared.
				    			double lon = formatData(Double.valueOf(reader.get(LONGITUDE)), 7);
				    			double lat = formatData(Double.valueOf(reader.get(LATITUDE)), 7);
				    			
				    			// In GPS files, rows with a zero longitude or latitude after
				    			// rounding are skipped; the non-GPS loop below keeps them.
				    			if(lon==0 || lat==0)
				    				continue;
				    			
				    			DVROriginalPosition originalPos = new DVROriginalPosition();
				    			originalPos.setStrokeID(reader.get(StrokeID));
				    			String times = reader.get(DATE) + " " + reader.get(TIME);
				    			originalPos.setTimes(TimeUtil.parseToUTC(times));
				    			originalPos.setLongitude(lon);
				    			originalPos.setLatitude(lat);
				    			originalPos.setSpeed(Short.valueOf(reader.get(SPEED)));
				    			originalPos.setOrenitation(Short.valueOf(reader.get(ORENITATION)));
				    			originalPos.setElevation(Short.valueOf(reader.get(ELEVATION)));
				    			originalPos.setAcc_x(Float.valueOf(reader.get(ACC_X)));
				    			originalPos.setAcc_y(Float.valueOf(reader.get(ACC_Y)));
				    			originalPos.setAcc_z(Float.valueOf(reader.get(ACC_Z)));
				    			mOriPosList.add(originalPos);
				    		} catch (NumberFormatException e) {
				    			// 有空字段或非数字字段的记录跳过
				    		}
				    	}
				    } else {
				    	while(reader.readRecord()) {
				    		try {
				    			DVROriginalPosition originalPos = new DVROriginalPosition();
				    			double lon = formatData(Double.valueOf(reader.get(LONGITUDE)), 7);
				    			double lat = formatData(Double.valueOf(reader.get(LATITUDE)), 7);
				    			originalPos.setStrokeID(reader.get(StrokeID));
				    			String times = reader.get(DATE) + " " + reader.get(TIME);
				    			originalPos.setTimes(TimeUtil.parseToUTC(times));
				    			originalPos.setLongitude(lon);
				    			originalPos.setLatitude(lat);
				    			originalPos.setSpeed(Short.valueOf(reader.get(SPEED)));
				    			originalPos.setOrenitation(Short.valueOf(reader.get(ORENITATION)));
				    			originalPos.setElevation(Short.valueOf(reader.get(ELEVATION)));
				    			originalPos.setAcc_x(Float.valueOf(reader.get(ACC_X)));
				    			originalPos.setAcc_y(Float.valueOf(reader.get(ACC_Y)));
				    			originalPos.setAcc_z(Float.valueOf(reader.get(ACC_Z)));
				    			mOriPosList.add(originalPos);
				    		} catch (NumberFormatException e) {
				    			// 有空字段或非数字字段的记录跳过
				    		}
				    	}
				    }
				    
				    // An empty result is turned back into null with ERROR_PARSE_INVALID_FILE,
				    // which handleAllCSVFile records as done; splitCSVFileList treats null as
				    // ERROR_SPLIT_INVALID_DATA.
				    if (null != mOriPosList) {
					    if (mOriPosList.isEmpty()) {
					    	mOriPosList = null;
					    	resultCode = ERROR_PARSE_INVALID_FILE;
					    }
				    }
				} catch (FileNotFoundException e) {
					resultCode = ERROR_FILE_NOT_EXIST;
					Log.e(TAG, "parseCSVFile(): File " + fileName + " not found!");
					e.printStackTrace();
				} catch (IOException e) {
					resultCode = ERROR_PARSE_CONNECT_ERROR;
					Log.e(TAG, "parseCSVFile(): Communication exception!");
					e.printStackTrace();
				} finally {
				    if (reader != null) {
				        reader.close();
				    }
				    
				    if (isr != null) {
				        try {
							isr.close();
						} catch (IOException e) {
							// A failure while closing overwrites any earlier result, including
							// SUCCESS, with ERROR_PARSE_CONNECT_ERROR.
							resultCode = ERROR_PARSE_CONNECT_ERROR;
							Log.e(TAG, "parseCSVFile(): Communication exception!");
							e.printStackTrace();
						}
				    }
				}
		
			} else {
				resultCode = ERROR_FILE_NOT_EXIST;
				Log.e(TAG, "parseCSVFile(): " + fileName + " is not exists!");
			}
		
		} else {
			resultCode = ERROR_EXTERNAL_STORAGE_USELESS;
			Log.e(TAG, "parseCSVFile(): External Storage is unavailable!");
		}
    
		return resultCode;
	}
	
	
	/**
	 * Requires parsed rows: null gives ERROR_SPLIT_INVALID_DATA, fewer than 30 rows gives
	 * ERROR_SPLIT_INVALID_FILE, and otherwise it builds mSDHolderList and returns SUCCESS.
	 */
	private int splitCSVFileList() {
		int splitResultCode = -1;
		
		if (mOriPosList == null) {
			splitResultCode = ERROR_SPLIT_INVALID_DATA;
			Log.e(TAG, "splitCSVFileList(): invalid stroke original data!");
		} else if (mOriPosList.size() < 30) {
			splitResultCode = ERROR_SPLIT_INVALID_FILE;
			Log.e(TAG, "splitCSVFileList(): invalid stroke file!");
		} else {
			mSDHolderList = new ArrayList<StrokeDetailHolder>();
			// The last row's ID seeds the run tracker, and the first row's ID is compared with it
			// to decide whether to split.
			String connectStrokeID = mOriPosList.get(mOriPosList.size() - 1).getStrokeID();
			String lastStrokeID = mOriPosList.get(0).getStrokeID();
			
			// connectStrokeID starts as the last ID, which differs from the first, so row 0 always
			// opens a new holder before any add. For IDs A,A,B,B,C the holders are [A,A], [B,B]
			// and [C]; an ID that comes back later starts a new holder.
			if (!lastStrokeID.equals(connectStrokeID)) {
				StrokeDetailHolder sdHolder = null;
				for (int i = 0; i < mOriPosList.size(); i++) {
					if (connectStrokeID.equals(mOriPosList.get(i).getStrokeID())) {
						sdHolder.strokeDetailList.add(mOriPosList.get(i));
					} else {
						if (sdHolder != null)
							mSDHolderList.add(sdHolder);
						
						connectStrokeID = mOriPosList.get(i).getStrokeID();
						sdHolder = new StrokeDetailHolder();
						sdHolder.strokeDetailList.add(mOriPosList.get(i));
					}
				}
				
				// The loop pushes a holder only when the next run starts, so the final run is
				// added here.
				mSDHolderList.add(sdHolder);
				
				splitResultCode = SUCCESS;
			} else {
				// When the first and last IDs match, the whole list becomes a single holder, even
				// if other IDs appear in between.
				StrokeDetailHolder sdHolder = new StrokeDetailHolder();
				sdHolder.strokeDetailList = mOriPosList;
				mSDHolderList.add(sdHolder);
				splitResultCode = SUCCESS;
			}
		}
		
		return splitResultCode;
	}
	
	private void judgeDBEvent() {
		// The listener is registered for the whole pass so that onDriveBhHappened can tag rows in
		// mSDHolder; it is removed at the end.
		DriveBhHandler.addNotifyDriveBhListener(this);
		for (int j = 0; j < mSDHolderList.size(); j++) {
			// Assigned before feeding, so any event callback matches times against this holder's
			// rows.
			mSDHolder = mSDHolderList.get(j);
			for (int i = 0; i < mSDHolder.strokeDetailList.size(); i++) {
				DVROriginalPosition oriPos = mSDHolder.strokeDetailList.get(i);
				GPSSensorData gpsData = new GPSSensorData();
				// Time is passed as the stringTolong value divided by 1000. onDriveBhHappened
				// matches events back to rows with the same division.
				gpsData.time = TimeUtil.stringTolong(oriPos.getTimes())/1000;
				gpsData.direction = oriPos.getOrenitation();
				gpsData.speed = oriPos.getSpeed();
				gpsData.altitude = oriPos.getElevation();
				// Accelerations are scaled by 100 and cast to short, so 0.98 becomes 98.
				gpsData.acc_x = (short) (oriPos.getAcc_x()*100);
				gpsData.acc_y = (short) (oriPos.getAcc_y()*100);
				gpsData.acc_z = (short) (oriPos.getAcc_z()*100);
				gpsData.longitude = oriPos.getLongitude();
				gpsData.latitude = oriPos.getLatitude();
				// Each sample is passed on its own in a one-element array.
				ArrayList<GPSSensorData> mGPSList = new ArrayList<GPSSensorData>();
				mGPSList.add(gpsData);
				mGPSSensorData = mGPSList.toArray( new GPSSensorData[mGPSList.size()]);
				DriveBh.autoDrDataHandler(mGPSSensorData);
			}
			// The distance accumulated for this holder's samples is scaled by 1000 and truncated.
			// Clearing afterwards makes the next holder start from zero.
			mSDHolder.strokeMiles = isGPSFile ? (int)(DriveBh.getDistance()*1000) : 0;
			DriveBh.clearAutoDrData();
		}
		DriveBhHandler.removeNotifyDriveBhListener(this);
	}
	
	/**
	 * Callbacks for the upload run: one init result, a progress or failure call per file,
	 * onUploadAllSuccess when every file is sent, and onUploadFinish last.
	 */
	public interface OnUploadStrokeListener {
		void onUploadInit(int code, boolean canUpload);
		void onUploadPrograss(String fileName, int sum, int nowCount);
		void onUploadFailed(int code, String fileName, int sum, int nowCount);
		
		// 目录下所有文件都已上传
		void onUploadAllSuccess(int csvFileCount);
		
		void onUploadFinish();
	}
	
	/**
	 * 
	 * 得到行迹详细数据
	 * 
	 * @param originalPositions
	 */
	private ArrayList<DVRSentPosition> getStrokeDetaiList(ArrayList<DVROriginalPosition> originalPositions) {
		ArrayList<DVRSentPosition> sentPositions = null;
		// Needs at least two points; otherwise it returns null, which sendStrokeDetailToServer
		// reports as ERROR_SEND_STROKEDETAIL_INVALID_DATA.
		if (originalPositions == null || originalPositions.size() <= 1) {
			Log.e(TAG, "getStrokeDetaiList(): invalid data!");
			return sentPositions;
		}
		CEXCompress mCEX = new CEXCompress();
		
		sentPositions = new ArrayList<DVRSentPosition>();
		ArrayList<GpsInfo> gpsInfos = new ArrayList<GpsInfo>();
		// Each point is added to gpsInfos. A sent point is emitted at index 0, at each index where
		// i % 30 == 29, at the last index, and at any point with a non-zero event type; it carries
		// the zipped batch gathered since the previous emit. For 65 untyped points, emits happen
		// at indexes 0, 29, 59 and 64, holding 1, 29, 30 and 5 points.
		for (int i = 0; i < originalPositions.size(); i++) {
			DVROriginalPosition oriPos = originalPositions.get(i);
			GpsInfo gpsInfo = new GpsInfo();
			gpsInfo.setTime(oriPos.getTimes());
			gpsInfo.setLongitude(oriPos.getLongitude());
			gpsInfo.setLatitude(oriPos.getLatitude());
			gpsInfo.setSpeed(oriPos.getSpeed());
			gpsInfo.setDirection(oriPos.getOrenitation());
			gpsInfo.setHigh(oriPos.getElevation());
            gpsInfo.setX(oriPos.getAcc_x());
			gpsInfo.setY(oriPos.getAcc_y()); 
			gpsInfo.setZ(oriPos.getAcc_z());
			gpsInfos.add(gpsInfo);
			
				if (i == 0 || i % 30 == 29 ||
						i == originalPositions.size() - 1 ||
						oriPos.getType() != 0 ) {
					DVRSentPosition sentPos= new DVRSentPosition();
					sentPos.setStroke(oriPos.getStrokeID());
					sentPos.setTimes(oriPos.getTimes());
					sentPos.setType(oriPos.getType());
					sentPos.setLon(oriPos.getLongitude());
					sentPos.setLat(oriPos.getLatitude());
					sentPos.setSpeed(oriPos.getSpeed());
					sentPos.setHeight(oriPos.getElevation());
					sentPos.setDirection(oriPos.getOrenitation());
					sentPos.setState(1);
					sentPos.setZipData(mCEX.zip(gpsInfos, 1));
					sentPositions.add(sentPos);
					// Clearing after each emit makes the batches consecutive and non-overlapping.
					gpsInfos.clear();
				}
		}
		return sentPositions;
	}
	
	/**
	 * 
	 * 解析发送json串是否正确
	 */
	private class PositionsFeedbackMsg{
		/**
		 * Filled by Gson from the server's reply; a code of 0 means the batch was accepted.
		 */
		public int code;
		public String msg;
	}
	
	/**
	 * 
	 * 向服务器发送行迹详情
	 */
	private int sendStrokeDetailToServer(ArrayList<DVRSentPosition> sentPositions) {
		// Posts all sent points of one stroke as one JSON body with uid and source. A null reply
		// makes Gson return null, which counts as a failure, as does a non-zero code or a reply
		// that is not valid JSON.
		int resultCode = SUCCESS;
		
		if (sentPositions == null || sentPositions.isEmpty()) {
			resultCode = ERROR_SEND_STROKEDETAIL_INVALID_DATA;
			Log.e(TAG, "sendStrokeDetailToServer(): invalid data!");
			return resultCode;
		}

		JSONObject jObject = new JSONObject();
		JSONArray jArray = new JSONArray();
		
		try {
			JSONObject jTemp = null;
			for (DVRSentPosition sentPosition : sentPositions) {
				jTemp = new JSONObject();
				jTemp.put("stroke", sentPosition.getStroke());
				jTemp.put("times", sentPosition.getTimes());
				jTemp.put("type", sentPosition.getType());
				jTemp.put("lon", sentPosition.getLon());
				jTemp.put("lat", sentPosition.getLat());
				jTemp.put("speed", sentPosition.getSpeed());
				jTemp.put("height", sentPosition.getHeight());
				jTemp.put("direction", sentPosition.getDirection());
				jTemp.put("state", sentPosition.getState());
				// The zipped bytes are sent as the text form of the array, such as "[1, 2, 3]",
				// not as a JSON array.
				jTemp.put("zipData", Arrays.toString(sentPosition.getZipData()));
				jArray.put(jTemp);
			}
	
			jObject.put("uid", mUID);
			jObject.put("source", HttpUtil.DATA_SOURCE_DVR);
			jObject.put("positions", jArray);
			
			String Url = HostSettings.TRIP_SERVER + "/sdk/position/batch";
			String returnVal = HttpUtil.sendPut(Url, jObject.toString());
			Log.e(TAG, String.valueOf(returnVal));
			
			Gson gson = new Gson();
			PositionsFeedbackMsg msg = gson.fromJson(returnVal, PositionsFeedbackMsg.class);
			if (msg == null || msg.code != 0) {
				resultCode = ERROR_SEND_STROKEDETAIL_FAILED;
				Log.e(TAG, "sendStrokeDetailToServer(): send StrokeDetail is failed!");
				return resultCode;
			}
			
		} catch (JSONException e) {
			resultCode = ERROR_SEND_STROKEDETAIL_INVALID_DATA;
			e.printStackTrace();
			Log.e(TAG, "sendStrokeDetailToServer(): JSONException ");
			return resultCode;
		} catch (JsonSyntaxException e) {
			resultCode = ERROR_SEND_STROKEDETAIL_FAILED;
			Log.e(TAG, "sendStrokeDetailToServer(): send StrokeDetail is failed!");
			return resultCode;
		}

		return resultCode;
	}
	
	/**
	 * 
	 * 得到一次行迹数据，用于解析json
	 * 
	 * @param sdHolder
	 * @return
	 */
	private DVRStroke getStrokeData(StrokeDetailHolder sdHolder) {
		// Builds the trip summary from the holder's first and last rows, its measured distance and
		// counts of the event types set by onDriveBhHappened; it returns null when the holder or
		// its list is null.
		DVRStroke sendStroke = null;
		
		if (sdHolder != null && sdHolder.strokeDetailList != null) {
			sendStroke = new DVRStroke();
			 
			sendStroke.setUid(mUID);
			sendStroke.setStroke(sdHolder.strokeDetailList.get(0).getStrokeID());
			sendStroke.setSource(HttpUtil.DATA_SOURCE_DVR);
			sendStroke.setMode(0);
			sendStroke.setBegin(sdHolder.strokeDetailList.get(0).getTimes());
			sendStroke.setEnd(sdHolder.strokeDetailList.get(sdHolder.strokeDetailList.size() - 1).getTimes());
			sendStroke.setStartlon(sdHolder.strokeDetailList.get(0).getLongitude());
			sendStroke.setStartlat(sdHolder.strokeDetailList.get(0).getLatitude());
			sendStroke.setEndlon(sdHolder.strokeDetailList.get(sdHolder.strokeDetailList.size() - 1).getLongitude());
			sendStroke.setEndlat(sdHolder.strokeDetailList.get(sdHolder.strokeDetailList.size() - 1).getLatitude());
			
			double miles = sdHolder.strokeMiles;
			// Duration in seconds: the difference of the stringTolong values divided by 1000 and
			// truncated to int. vspeed is the distance divided by this value.
			int times = (int)((TimeUtil.stringTolong(sendStroke.getEnd())-TimeUtil.stringTolong(sendStroke.getBegin())) / 1000);
			sendStroke.setMiles(miles);
			sendStroke.setTimes(times);
			sendStroke.setVspeed((float)(miles/times));

			float max = 0;
			int acc = 0; //急加速
			int dec = 0; //急减速
			int turn = 0; //急转弯
			int tired = 0; //疲劳驾驶
			int brake = 0; //急刹车
			int overspeed = 0; //超速

			// The maximum speed and the event counts come from a single pass; the case values are
			// the type codes assigned in onDriveBhHappened.
			for (DVROriginalPosition item : sdHolder.strokeDetailList) {
				if (max < item.getSpeed())
					max = item.getSpeed();
				
				switch (item.getType()) {
				case 6: // 急加速
					acc++;
					break;
				case 7: // 急转弯
					turn++;
					break;
				case 8: // 急减速
					dec++;
					break;
				case 21: // 疲劳
					tired++;
					break;
				case 22: // 超速
					overspeed++;
					break;
				case 29: // 急刹车
					brake++;
					break;

				default:
					break;
				}
			}
			sendStroke.setMax(max);
			sendStroke.setAcc(acc);
			sendStroke.setDec(dec);
			sendStroke.setTurn(turn);
			sendStroke.setTired(tired);
			sendStroke.setBrake(brake);
			sendStroke.setOverspeed(overspeed);
			
			sendStroke.setEnd_flag(1);
			
		} else {
			Log.e(TAG, "getStrokeData(): invalid data!");
		}

		return sendStroke;
	}
	
	/**
	 * Gson target for the summary upload's reply; as with the detail upload, only code 0 counts as
	 * success.
	 */
	private class StrokeFeedbackMsg{
		public int code;
		public String msg;
		public String score;
	}
	
	/**
	 *
	 * 向服务器发送行迹
	 * @param stroke
	 * @return
	 */
	private int sendStrokeToServer(DVRStroke stroke) {
		// A null stroke gives ERROR_SEND_STROKE_INVALID_DATA without any request; otherwise the
		// summary is sent to the stroke endpoint and the reply is checked like the detail upload.
		int resultCode = SUCCESS;
		if (stroke != null) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("uid", stroke.getUid());
				jObject.put("stroke", stroke.getStroke());
				jObject.put("source", stroke.getSource());
				jObject.put("mode", stroke.getMode());
				jObject.put("begin", stroke.getBegin());
				jObject.put("end", stroke.getEnd());
				jObject.put("startlon", stroke.getStartlon());
				jObject.put("startlat", stroke.getStartlat());
				jObject.put("endlon", stroke.getEndlon());
				jObject.put("endlat", stroke.getEndlat());
				jObject.put("miles", stroke.getMiles());
				jObject.put("times", stroke.getTimes());
				jObject.put("vspeed", stroke.getVspeed());
				jObject.put("max", stroke.getMax());
				jObject.put("acc", stroke.getAcc());
				jObject.put("dec", stroke.getDec());
				jObject.put("turn", stroke.getTurn());
				jObject.put("tired", stroke.getTired());
				jObject.put("brake", stroke.getBrake());
				jObject.put("overspeed", stroke.getOverspeed());
				jObject.put("end_flag", stroke.getEnd_flag());
				
				String Url = HostSettings.TRIP_SERVER + "/sdk/stroke";

				String returnVal = HttpUtil.sendPut(Url, jObject.toString());
				Log.e(TAG, String.valueOf(returnVal));
				
				Gson gson = new Gson();
				StrokeFeedbackMsg msg = gson.fromJson(returnVal, StrokeFeedbackMsg.class);
				if (msg == null || msg.code != 0) {
					resultCode = ERROR_SEND_STROKE_FAILED;
					Log.e(TAG, "sendStrokeToServer(): send Strokes is failed!");
					return resultCode;
				}
				
			} catch (JSONException e) {
				resultCode = ERROR_SEND_STROKE_INVALID_DATA;
				e.printStackTrace();
				Log.e(TAG, "sendStrokeToServer(): JSONException ");
				return resultCode;
			} catch (JsonSyntaxException e) {
				resultCode = ERROR_SEND_STROKE_FAILED;
				Log.e(TAG, "sendStrokeToServer(): send Strokes is failed!");
				return resultCode;
			}
		} else {
			resultCode = ERROR_SEND_STROKE_INVALID_DATA;
			Log.e(TAG, "sendStrokeToServer(): invalid data!");
		}
		return resultCode;
	}
	
	/**
	 * Rounds to n decimals through a text pattern. For n = 7 the pattern is "#0.0000000", so
	 * 116.39712345 becomes 116.3971235. Locale.US keeps '.' as the separator so that
	 * Double.valueOf can parse the result.
	 */
	private static double formatData(double data, int n) {
		String pattern = "#0";
		for (int i = 0; i < n; i++) {
			if (i == 0)
				pattern = pattern + ".0";
			else
				pattern = pattern + "0";
		}
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df.format(data));
		
	}

	@Override
	public void onDriveBhHappened(int eventCode, GPSData gpsData, SensorData sensorData) {
		// Converts the engine's event codes to the type codes counted in getStrokeData; codes not
		// listed, and 9, become 0.
		int type = 0;
		switch (eventCode) {
		case 4:
			type = 8; // 急减速
			break;
		case 5:
			type = 6; // 急加速
			break;
		case 6:
			type = 7; // 急转弯
			break;
		case 7:
			type = 22; // 超速
			break;
		case 8:
			type = 21; // 疲劳
			break;
		case 9:
			type = 0; // 正常
			break;
		case 29:
			type = 29; // 急刹车
			break;
		default:
			type = 0;	//正常
			break;
		}
		
		// Events are ignored until judgeDBEvent has set a current holder.
		if(mSDHolder == null)
			return;
		for(DVROriginalPosition po : mSDHolder.strokeDetailList) {
			// Only the first row whose time, divided by 1000, equals the event's time is tagged;
			// later rows with the same second keep their type.
			if(TimeUtil.stringTolong(po.getTimes())/1000 == gpsData.time) {
				po.setType(type);
				break;
			}
		}
	}
	
	/**
	 * One stroke's consecutive rows and its distance from judgeDBEvent; both are read when
	 * sending.
	 */
	private class StrokeDetailHolder {
		private ArrayList<DVROriginalPosition> strokeDetailList = new ArrayList<DVROriginalPosition>();
		private int strokeMiles = 0;
	}

}
