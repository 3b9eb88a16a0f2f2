/*
 * Packs a list of GPS points into a compact binary record and unpacks it again, for format version
 * 1 only. The record starts with a 14-byte header: version, count, the last point's time in
 * seconds, and base longitude and latitude as ints. Then come 14 bytes per point:
 * longitude/latitude offsets from the base, height, direction, speed, meter, turn and three axis
 * values. Per-point times are not stored; parse rebuilds them as one-second steps ending at the
 * header time. Both sides use ByteBuffer's default big-endian order and must match byte for byte.
 */
package com.pelberix.cyx_drive_sdk.util;

import com.pelberix.cyx_drive_sdk.bean.GpsInfo;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GPS压缩
 *
 */
public class CEXCompress implements Compress {
    /**
     * Time pattern used both when zip reads GpsInfo times and when parse writes them back.
     */
    public static String format = "yyyy-MM-dd HH:mm:ss";

    /**
     * 数据parse
     */
    @Override
    public List<GpsInfo> parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        List<GpsInfo> result = null;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int version = (buffer.get() & 0xff);
        // Only version 1 is decoded; other versions return null. So does a one-byte array holding
        // just 1, since that version byte equals the length.
        if (version != data.length && version == 1)
            result = parse_V1(buffer);
        return result;
    }

    private List<GpsInfo> parse_V1(ByteBuffer buffer) {
        List<GpsInfo> buff = new ArrayList<GpsInfo>();
        try {
            // Rewinds to read from the start again, then skips the version byte parse already
            // checked.
            buffer.rewind();
            final int dataLen = buffer.limit();
            buffer.get();
            int gps_size = (buffer.get() & 0xff);
            // 头部：版本(1) + 数量(1) + 时间/经度/纬度(12)，之后每个点14字节
            int gps_off_num = (dataLen - 1 - 12 - 1) / 14;
            long cur_time = buffer.getInt();
            // zip writes the count as n + 1, so this gives header time minus n plus 1. With n = 3
            // and header time T, points get T-2, T-1 and T.
            cur_time = cur_time - gps_size + 2;
            int cur_Longitude = buffer.getInt();
            int cur_latitude = buffer.getInt();
            GpsInfo gps = null;
            for (int i = 0; i < gps_off_num; i++) {
                gps = new GpsInfo();
                // Records beyond the header count are still added, but as GpsInfo objects with no
                // fields set.
                if (i < gps_size) {
                    int long_off = buffer.getShort();
                    int lat_off = buffer.getShort();
                    short high = buffer.getShort();
                    int dire = buffer.get();
                    // 127 passes through unscaled on both sides. Other values were divided by 3
                    // when zipped, so 200 comes back as 66 * 3 = 198.
                    if (dire != 127)
                        dire *= 3;
                    // Masking reads the byte as 0..255. zip keeps only the low byte of speed, so
                    // 300 comes back as 44.
                    short speed = (short) (buffer.get() & 0XFF);
                    short meter = (short) (buffer.get() & 0xff);
                    short turn = buffer.getShort();
                    float x = buffer.get();
                    if (x != 127)
                        x = 2f * x / 100f;
                    float y = buffer.get();
                    if (y != 127)
                        y = 2f * y / 100f;
                    float z = buffer.get();
                    if (z != 127)
                        z = 2f * z / 100f;
                    double longitude = 32767, latitude = 32767;
                    // Offsets of 32767 on both axes mark a point written without a usable
                    // position. It keeps 32767 as longitude and latitude and has height, speed,
                    // direction and meter zeroed.
                    if (long_off != 32767 || lat_off != 32767) {
                        longitude = lonlat2Double(long_off + cur_Longitude);
                        latitude = lonlat2Double(lat_off + cur_latitude);
                    } else {
                        high = speed = 0;
                        dire = meter = 0;
                    }

                    String time = getTimeFormat((i + cur_time) * 1000, format);
                    gps.setLongitude(longitude);
                    gps.setLatitude(latitude);
                    gps.setTime(time);
                    gps.setSpeed(speed);
                    gps.setMeter(meter);
                    gps.setHigh(high);
                    gps.setDirection(dire);
                    gps.setTurn(turn);
                    gps.setX(x);
                    gps.setY(y);
                    gps.setZ(z);
                }
                buff.add(gps);
            }
        } catch (Exception e) {
        }
        // Any exception during decoding, such as running out of bytes, is caught and the points
        // added so far are returned.
        return buff;
    }

    /**
     * ZIP数据
     */
    @Override
    public byte[] zip(List list, int version) {
        if (version == 1)
            return zip_V1(list, version);
        return null;
    }

    private byte[] zip_V1(List<GpsInfo> buffer, int version) {
        if (buffer != null && buffer.size() > 0) {
            final int offSize = 14;
            // Reserves one record more than needed plus 6 spare bytes; only the written bytes are
            // copied out at the end.
            final int size = (buffer.size() + 1) * offSize + 14 + 6;
            ByteBuffer buff = ByteBuffer.allocate(size);
            buff.put((byte) version);
            // Stored as size + 1, which parse's time arithmetic subtracts back out, so both must
            // change together.
            buff.put((byte) (buffer.size() + 1));
            GpsInfo gps = null;
            // Whole seconds of the last point's time; a time that does not parse gives 0 through
            // getTimeMillis.
            int cur_time = (int) (getTimeMillis(buffer.get(buffer.size() - 1).getTime(), format) / 1000L);
            buff.putInt(cur_time);
            // Integer.MAX_VALUE means no base point has been chosen yet; it stays in the header if
            // no point has coordinates.
            int cur_lon = Integer.MAX_VALUE, cur_lat = Integer.MAX_VALUE;
            buff.putInt(cur_lon);
            buff.putInt(cur_lat);
            short speed, meter, high, turn;
            byte dire, x, y, z;
            // 32767 is written as both offsets for points without coordinates or too far from the
            // base.
            short lonlat_off_min = 0B01111111_11111111;
            for (int i = 0; i < buffer.size(); i++) {
                gps = buffer.get(i);
                speed = gps.getSpeed();
                meter = gps.getMeter();
                high = gps.getHigh();
                dire = 127;
                // Stored in a signed byte as a third of the value, so 359 becomes 119.
                if (gps.getDirection() != 127)
                    dire = (byte) (gps.getDirection() / 3);
                turn = gps.getTurn();
                x = 127;
                if (gps.getX() != 127f)
                    x = (byte) float2Int(gps.getX() / 2f);
                y = 127;
                if (gps.getY() != 127f)
                    y = (byte) float2Int(gps.getY() / 2f);
                z = 127;
                if (gps.getZ() != 127f)
                    z = (byte) float2Int(gps.getZ() / 2f);
                short long_off = lonlat_off_min, lat_off = lonlat_off_min;
                if ((gps.getLongitude() != 32767f && gps.getLatitude() != 32767f)) {
                    if (cur_lon == Integer.MAX_VALUE) {
                        // 第一个有效点作为基准经纬度，写回头部
                        cur_lon = lonlat2Int(gps.getLongitude());
                        cur_lat = lonlat2Int(gps.getLatitude());
                        // Absolute indexes 6 and 10 are the header's longitude and latitude slots
                        // after version, count and time. An absolute putInt leaves the write
                        // position unchanged.
                        buff.putInt(6, cur_lon);
                        buff.putInt(10, cur_lat);
                        long_off = 0;
                        lat_off = 0;
                    } else {
                        int lon_diff = lonlat2Int(gps.getLongitude()) - cur_lon;
                        int lat_diff = lonlat2Int(gps.getLatitude()) - cur_lat;
                        // A difference outside ±32766 units (about 0.33 degrees at 100000 units
                        // per degree) leaves the 32767 marker, so that point decodes without a
                        // position.
                        if (lon_diff < Short.MAX_VALUE && lon_diff > -Short.MAX_VALUE
                                && lat_diff < Short.MAX_VALUE && lat_diff > -Short.MAX_VALUE) {
                            long_off = (short) lon_diff;
                            lat_off = (short) lat_diff;
                        }
                    }
                }
                buff.putShort(long_off);
                buff.putShort(lat_off);
                buff.putShort(high);
                buff.put(dire);
                buff.put((byte) speed);
                buff.put((byte) meter);
                buff.putShort(turn);
                buff.put(x);
                buff.put(y);
                buff.put(z);
            }
            // Copies only the bytes actually written, dropping the unused slack in the buffer.
            byte[] b = new byte[buff.position()];
            buff.rewind();
            buff.get(b);
            return b;
        }
        return null;
    }

    /**
     * @param format
     * @param time
     * @return 时间毫秒值格式化字符串或空
     */
    private static String getTimeFormat(long time, String format) {
        // Returns null when format is null or formatting throws.
        String result = null;
        try {
            if (format != null) {
                Date date = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                result = sdf.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static long getTimeMillis(String time, String format) {
        // Returns 0 when either argument is null or the text does not parse.
        long result = 0;
        try {
            if (format != null && time != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                result = sdf.parse(time).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static int getTimeDiffer(String t1, String t2) {
        long tp1 = getTimeMillis(t1, format), tp2 = getTimeMillis(t2, format);
        // Seconds from t2 to t1, truncated toward zero; an unparseable time counts as 0.
        return (int) ((tp1 - tp2) / 1000);
    }

    private static int lonlat2Int(double lonlat_Double) {
        // Fixed point at 100000 units per degree, truncated: 116.397428 becomes 11639742.
        double input = lonlat_Double * 100000;
        return (int) input;
    }

    private static double lonlat2Double(int lonlat_int) {
        // Inverse of lonlat2Int, rounded to six decimals: 11639742 becomes 116.39742.
        double d = Math.round(((double) lonlat_int / 100000) * 1000000) / 1000000d;
        return d;
    }

    private static int float2Int(float f) {
        // Scales by 100 and truncates toward zero, so 0.185 becomes 18.
        int r = (int) (100 * f);
        return r;
    }

    @SuppressWarnings("unused")
    private static float int2Float(int i) {
        return (float) i / 100;
    }
}
