/*
 * Java binding to the native DriveBh library. The static block loads the library when the class is
 * first used. Each public static method forwards its arguments unchanged to a matching native
 * method and returns the native result. Sensor samples go in as arrays of MotionData, GPSData or
 * GPSSensorData, parameters come back by filling a DriveBhlibParameter, and getDistance reads a
 * value back. The class holds no state of its own and checks no call order, so pairing
 * initDriveBhLib with uninitDriveBhLib is left to callers.
 */
package com.pelberix.cyx_drive_sdk.libDriveBh;

/**
 * 驾驶行为算法库接口
 */
public class DriveBh {

	public static final int SENSOR_CLOSE 	= 0;
	public static final int SENSOR_OPEN	= 1;

	public static final int SENSOR_NONEXISTENCE = 0;
	public static final int SENSOR_EXIST		 = 1;

	public static final int SENSOR_NORMAL	= 1;
	public static final int SENSOR_SLOW	= 0;
	public static final int SENSOR_FASTER	= 2;
	public static final int SENSOR_FASTEST	= 3;

	public static final int EQUIVALENT_TO_DEFINE	= 0;
	public static final int FASTER_THEN_DEFINE	= 1;
	public static final int SLOWER_THEN_DEFINE	= 2;
	public static final int RESULT_SUCCEED	= 0;						//!< 结果成功
	public static final int RESULT_ERROR	= 1;							//!< 结果错误

	public static final int HARDACCL	= 6;
	public static final int HARDTURN	= 7;
	public static final int FATIGUEDRIVING	= 8;
	public static final int SNAP	= 9;
	public static final int OVERSPEED	= 22;
	public static final int HARDBRAK	= 29;

	static {
		// If the library cannot be found or loaded, this throws UnsatisfiedLinkError and the class
		// fails to initialize, so no method here can be called.
		System.loadLibrary("DriveBh");
	}


	/**
	 * 初始化算法库
	 * @param availableSensor 输入 可用传感器列表，并附带每个传感器的数据输入频率
	 */
	private static native int NativeInitDriveBhLib(byte[] availableSensor);

	public static int initDriveBhLib(byte[] availableSensor) {
		return NativeInitDriveBhLib(availableSensor);
	}

	/**
	 * 获取算法库内部的输入参数
	 * @param parmeter 用于接收参数的对象
	 * @return
	 */
    private static native int NativeGetDriveBhParameter(DriveBhlibParameter parameter);
	/**
	 * The native side receives the caller's object to fill, so the caller supplies the instance
	 * that ends up holding the values.
	 */
	public static int getDriveBhParameter(DriveBhlibParameter parmeter) {
		return NativeGetDriveBhParameter(parmeter);
	}

    private static native int NativeAccDataHandler(MotionData[] motionDatas);

	public static int accDataHandler(MotionData[] motionDatas) {
		return NativeAccDataHandler(motionDatas);
	}


    private static native int NativeGyroDataHandler(MotionData[] motionDatas);
	public static int gyroDataHandler(MotionData[] motionDatas) {
		return NativeGyroDataHandler(motionDatas);
	}

    private static native int NativeGravityDataHandler(MotionData[] motionDatas);
	public static int gravityDataHandler(MotionData[] motionDatas) {
		return NativeGravityDataHandler(motionDatas);
	}

    private static native int NativeOrientationDataHandler(MotionData[] motionDatas);
	public static int orientationDataHandler(MotionData[] motionDatas) {
		return NativeOrientationDataHandler(motionDatas);
	}

    private static native int NativeGpsDataHandler(GPSData[] gpsDatas);
	public static int gpsDataHandler(GPSData[] gpsDatas) {
		return NativeGpsDataHandler(gpsDatas);
	}

    private static native int NativeAutoDrDataHandler(GPSSensorData[] autoDrDatas);
	public static int autoDrDataHandler(GPSSensorData[] autoDrDatas) {
		return NativeAutoDrDataHandler(autoDrDatas);
	}

    private static native int NativeClearAutoDrData();
	public static int clearAutoDrData() {
		return NativeClearAutoDrData();
	}





	private static native double NativeGetDistance();
	public static double getDistance() {
		return NativeGetDistance();
    }

	private static native int NativeUninitDriveBhLib();
	public static int uninitDriveBhLib() {
		return NativeUninitDriveBhLib();
	}
}
