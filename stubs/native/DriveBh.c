/*
 * Stand-in for libDriveBh, the native driving-behaviour library that
 * com.pelberix.cyx_drive_sdk.libDriveBh.DriveBh loads with System.loadLibrary("DriveBh").
 * Small and our own: it sums the distance between consecutive GPS points and detects events
 * from simple thresholds, reporting each one synchronously through
 * com.pelberix.cyx_drive_sdk.data.DriveBhHandler.onNativeDriveBh(int, GPSData, SensorData).
 *
 * Event codes are the ones DVRCSVUtil.onDriveBhHappened reads:
 *   4 hard deceleration, 5 hard acceleration, 6 hard turn, 29 hard braking.
 * Thresholds (per second between samples; speed in the caller's unit, km/h for the CSV):
 *   speed change >= +10 -> 5; <= -15 -> 29; <= -10 -> 4;
 *   or accelerometer (g x 100): acc_x >= 35 -> 5, acc_x <= -50 -> 29, acc_x <= -35 -> 4;
 *   heading change >= 30 deg/s at speed >= 20, or |acc_y| >= 35 -> 6.
 * The same code is not reported again within 3 s.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libDriveBh.so DriveBh.c -lm
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define EV_HARD_DECEL 4
#define EV_HARD_ACCEL 5
#define EV_HARD_TURN 6
#define EV_HARD_BRAKE 29

#define RESULT_SUCCEED 0

struct sample {
    long long time;     /* s */
    double lat, lon;    /* deg */
    double altitude;
    double speed;
    double direction;   /* deg */
    int acc_x, acc_y, acc_z; /* g x 100 */
};

static double g_distance_km;
static int g_has_last;
static struct sample g_last;
static int g_has_last_pos;
static double g_last_lat, g_last_lon;
static int g_last_event;
static long long g_last_event_time;
static int g_acc_x, g_acc_y, g_acc_z; /* latest accelerometer values for the GPS path */
static jbyte g_sensors[8];
static int g_sensor_count;

static void reset_state(void)
{
    g_distance_km = 0;
    g_has_last = 0;
    g_has_last_pos = 0;
    g_last_event = 0;
    g_last_event_time = 0;
}

static double haversine_km(double lat1, double lon1, double lat2, double lon2)
{
    const double r = 6371.0088;
    double p1 = lat1 * M_PI / 180.0, p2 = lat2 * M_PI / 180.0;
    double dp = (lat2 - lat1) * M_PI / 180.0, dl = (lon2 - lon1) * M_PI / 180.0;
    double a = sin(dp / 2) * sin(dp / 2) + cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2);
    return 2 * r * atan2(sqrt(a), sqrt(1 - a));
}

static void report(JNIEnv *env, int code, const struct sample *s)
{
    jclass gpsCls = (*env)->FindClass(env, "com/pelberix/cyx_drive_sdk/libDriveBh/GPSData");
    jclass handlerCls = (*env)->FindClass(env, "com/pelberix/cyx_drive_sdk/data/DriveBhHandler");
    if (gpsCls == NULL || handlerCls == NULL)
        return;
    jobject gps = (*env)->AllocObject(env, gpsCls);
    (*env)->SetLongField(env, gps, (*env)->GetFieldID(env, gpsCls, "time", "J"), s->time);
    (*env)->SetDoubleField(env, gps, (*env)->GetFieldID(env, gpsCls, "latitude", "D"), s->lat);
    (*env)->SetDoubleField(env, gps, (*env)->GetFieldID(env, gpsCls, "longitude", "D"), s->lon);
    (*env)->SetDoubleField(env, gps, (*env)->GetFieldID(env, gpsCls, "altitude", "D"), s->altitude);
    (*env)->SetFloatField(env, gps, (*env)->GetFieldID(env, gpsCls, "speed", "F"), (jfloat) s->speed);
    (*env)->SetFloatField(env, gps, (*env)->GetFieldID(env, gpsCls, "direction", "F"), (jfloat) s->direction);
    jmethodID m = (*env)->GetStaticMethodID(env, handlerCls, "onNativeDriveBh",
            "(ILcom/pelberix/cyx_drive_sdk/libDriveBh/GPSData;Lcom/pelberix/cyx_drive_sdk/libDriveBh/SensorData;)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, handlerCls, m, (jint) code, gps, NULL);
    (*env)->DeleteLocalRef(env, gps);
    (*env)->DeleteLocalRef(env, gpsCls);
    (*env)->DeleteLocalRef(env, handlerCls);
}

/* one sample: distance and events */
static void step(JNIEnv *env, const struct sample *s)
{
    int code = 0;

    if (s->lat != 0 && s->lon != 0) {
        if (g_has_last_pos)
            g_distance_km += haversine_km(g_last_lat, g_last_lon, s->lat, s->lon);
        g_last_lat = s->lat;
        g_last_lon = s->lon;
        g_has_last_pos = 1;
    }

    if (s->acc_x <= -50)
        code = EV_HARD_BRAKE;
    else if (s->acc_x <= -35)
        code = EV_HARD_DECEL;
    else if (s->acc_x >= 35)
        code = EV_HARD_ACCEL;

    if (g_has_last && s->time > g_last.time) {
        double dt = (double) (s->time - g_last.time);
        double dv = (s->speed - g_last.speed) / dt;
        double dd = fabs(s->direction - g_last.direction);
        if (dd > 180)
            dd = 360 - dd;
        dd /= dt;
        if (code == 0) {
            if (dv <= -15)
                code = EV_HARD_BRAKE;
            else if (dv <= -10)
                code = EV_HARD_DECEL;
            else if (dv >= 10)
                code = EV_HARD_ACCEL;
        }
        if (code == 0 && dd >= 30 && s->speed >= 20)
            code = EV_HARD_TURN;
    }
    if (code == 0 && (s->acc_y >= 35 || s->acc_y <= -35))
        code = EV_HARD_TURN;

    g_last = *s;
    g_has_last = 1;

    if (code != 0) {
        if (code == g_last_event && s->time - g_last_event_time < 3)
            return;
        g_last_event = code;
        g_last_event_time = s->time;
        report(env, code, s);
    }
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeInitDriveBhLib(JNIEnv *env, jclass cls, jbyteArray availableSensor)
{
    reset_state();
    g_acc_x = g_acc_y = g_acc_z = 0;
    g_sensor_count = 0;
    if (availableSensor != NULL) {
        jsize n = (*env)->GetArrayLength(env, availableSensor);
        if (n > (jsize) sizeof(g_sensors))
            n = sizeof(g_sensors);
        (*env)->GetByteArrayRegion(env, availableSensor, 0, n, g_sensors);
        g_sensor_count = n;
    }
    return RESULT_SUCCEED;
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeGetDriveBhParameter(JNIEnv *env, jclass cls, jobject parameter)
{
    /* defaults: handler every 1000 ms; four sensors (acc, gyro, gravity, orientation) at normal rate, on
       unless init said otherwise */
    jbyte rates[4] = {1, 1, 1, 1};
    jbyte switches[4] = {1, 1, 1, 1};
    int i;
    jclass pc;
    jbyteArray ra, sa;
    if (parameter == NULL)
        return 1;
    for (i = 0; i < 4 && i < g_sensor_count; i++)
        switches[i] = g_sensors[i] ? 1 : 0;
    pc = (*env)->GetObjectClass(env, parameter);
    (*env)->SetIntField(env, parameter, (*env)->GetFieldID(env, pc, "intervalForHandler", "I"), 1000);
    ra = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, ra, 0, 4, rates);
    sa = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, sa, 0, 4, switches);
    (*env)->SetObjectField(env, parameter, (*env)->GetFieldID(env, pc, "sensorRateArray", "[B"), ra);
    (*env)->SetObjectField(env, parameter, (*env)->GetFieldID(env, pc, "sensorSwitchArray", "[B"), sa);
    return RESULT_SUCCEED;
}

/* accelerometer (m/s^2): kept for the GPS path as g x 100 */
JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeAccDataHandler(JNIEnv *env, jclass cls, jobjectArray datas)
{
    jsize n;
    jobject last;
    jclass mc;
    if (datas == NULL || (n = (*env)->GetArrayLength(env, datas)) == 0)
        return RESULT_SUCCEED;
    last = (*env)->GetObjectArrayElement(env, datas, n - 1);
    if (last == NULL)
        return RESULT_SUCCEED;
    mc = (*env)->GetObjectClass(env, last);
    g_acc_x = (int) ((*env)->GetFloatField(env, last, (*env)->GetFieldID(env, mc, "mx", "F")) / 9.80665f * 100);
    g_acc_y = (int) ((*env)->GetFloatField(env, last, (*env)->GetFieldID(env, mc, "my", "F")) / 9.80665f * 100);
    g_acc_z = (int) ((*env)->GetFloatField(env, last, (*env)->GetFieldID(env, mc, "mz", "F")) / 9.80665f * 100);
    return RESULT_SUCCEED;
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeGyroDataHandler(JNIEnv *env, jclass cls, jobjectArray datas)
{
    return RESULT_SUCCEED;
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeGravityDataHandler(JNIEnv *env, jclass cls, jobjectArray datas)
{
    return RESULT_SUCCEED;
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeOrientationDataHandler(JNIEnv *env, jclass cls, jobjectArray datas)
{
    return RESULT_SUCCEED;
}

/* GPS points (GPSData) with the latest accelerometer values */
JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeGpsDataHandler(JNIEnv *env, jclass cls, jobjectArray datas)
{
    jsize n, i;
    if (datas == NULL)
        return RESULT_SUCCEED;
    n = (*env)->GetArrayLength(env, datas);
    for (i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, datas, i);
        jclass c;
        struct sample s;
        if (o == NULL)
            continue;
        c = (*env)->GetObjectClass(env, o);
        s.time = (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, "time", "J"));
        s.lat = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "latitude", "D"));
        s.lon = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "longitude", "D"));
        s.altitude = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "altitude", "D"));
        s.speed = (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "speed", "F"));
        s.direction = (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "direction", "F"));
        s.acc_x = g_acc_x;
        s.acc_y = g_acc_y;
        s.acc_z = g_acc_z;
        step(env, &s);
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, o);
    }
    return RESULT_SUCCEED;
}

/* GPS and accelerometer samples from the dashcam CSV (GPSSensorData) */
JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeAutoDrDataHandler(JNIEnv *env, jclass cls, jobjectArray datas)
{
    jsize n, i;
    if (datas == NULL)
        return RESULT_SUCCEED;
    n = (*env)->GetArrayLength(env, datas);
    for (i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, datas, i);
        jclass c;
        struct sample s;
        if (o == NULL)
            continue;
        c = (*env)->GetObjectClass(env, o);
        s.time = (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, "time", "J"));
        s.lat = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "latitude", "D"));
        s.lon = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "longitude", "D"));
        s.altitude = (*env)->GetShortField(env, o, (*env)->GetFieldID(env, c, "altitude", "S"));
        s.speed = (*env)->GetShortField(env, o, (*env)->GetFieldID(env, c, "speed", "S"));
        s.direction = (*env)->GetShortField(env, o, (*env)->GetFieldID(env, c, "direction", "S"));
        s.acc_x = (*env)->GetShortField(env, o, (*env)->GetFieldID(env, c, "acc_x", "S"));
        s.acc_y = (*env)->GetShortField(env, o, (*env)->GetFieldID(env, c, "acc_y", "S"));
        s.acc_z = (*env)->GetShortField(env, o, (*env)->GetFieldID(env, c, "acc_z", "S"));
        step(env, &s);
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, o);
    }
    return RESULT_SUCCEED;
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeClearAutoDrData(JNIEnv *env, jclass cls)
{
    reset_state();
    return RESULT_SUCCEED;
}

/* km since the last clear/init */
JNIEXPORT jdouble JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeGetDistance(JNIEnv *env, jclass cls)
{
    return g_distance_km;
}

JNIEXPORT jint JNICALL Java_com_pelberix_cyx_1drive_1sdk_libDriveBh_DriveBh_NativeUninitDriveBhLib(JNIEnv *env, jclass cls)
{
    reset_state();
    g_acc_x = g_acc_y = g_acc_z = 0;
    return RESULT_SUCCEED;
}
