/*
 * Groups the shapes of server responses for trip data as nested containers, each with a status
 * code, mostly a message, and a payload. The payloads are a single trip, a trip list, day, week,
 * month or batch statistics, or one page of track positions. Containers expose public fields to be
 * filled from a response, while their per-trip and per-day rows use either private fields with
 * accessors or public fields. Most nested types are inner classes, so creating one directly needs
 * an enclosing instance; StatWeekInfo, DayStrokeInWeek, StatDaylistInfo, DayListInfo and
 * StrokeInDayList are static and can be created alone.
 */
package com.pelberix.cyx_drive_sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务端返回的包装类
 */
public class ReceivedData {

	// 对应于一段行程数据
	public class StrokeInfo {// data里面只有一段，代表一个stroke的4会见信息
		/**
		 * Response for one trip; strokeData holds a single result and stays null until assigned.
		 */
		public int code;
		public String msg;
		public StrokeResult strokeData;
	}

	/**
	 * Unlike StrokeList, this container has no msg field and its list holds StrokeResultOld items,
	 * so readers must not expect a message here.
	 */
	public class StrokeInfoData {
		public int code;
		public ArrayList<StrokeResultOld> data;
	}

	public class StrokeList {// data参数是一个数组，
		public int code;
		/**
		 * data is null until assigned, so check it before iterating.
		 */
		public ArrayList<StrokeResult> data;
		public String msg;
	}

	// 对应于某车某日全部行程数据
	public class StatDayInfo {
		public int code;
		public String msg;
		public int score ;// 综合得分
		public int level ;// 等级
		public String hint;
		public int mile ;//  定义：驾驶里程(最大100) 0~20, 21~75, 76~100
		public int times ;// 驾驶时间(最大100) 0~21, 22~74 ,75~100
		public float ave ;// 平稳指数(最大100) 0~20, 21~75 ,76~100
		public int ntimes ;//夜间驾驶分(最大100) 0~20, 21~75 ,76~100
		public int aece ;//急加速分(最大100) 0~20, 21~75 ,76~100
		public int dece ;//急减速分(最大100) 0~20, 21~75 ,76~100
		public int turn ;//急转弯分(最大100) 0~20, 21~75 ,76~100
		public int brake ;//急刹车分(最大100) 0~20, 21~75 ,76~100
		/**
		 * stroke is not initialized, so it stays null when a response leaves it out, unlike the
		 * lists in StatWeekInfo and DayListInfo which start empty.
		 */
		public ArrayList<StrokeInDay> stroke;

		/**
		 * Prints the summary scores only; the stroke list is left out, so per-trip rows must be
		 * logged separately.
		 */
		@Override
		public String toString() {
			return "StatDayInfo [code=" + code + ", msg=" + msg + ", score=" + score + ", level=" + level + ", hint="
					+ hint + ", mile=" + mile + ", times=" + times + ", ave=" + ave + ", ntimes=" + ntimes + ", aece="
					+ aece + ", dece=" + dece + ", turn=" + turn + ", brake=" + brake + "]";
		}

		// 某车某日的某一段行程
		public class StrokeInDay implements Serializable {

			/**
			 * StrokeInDay is an inner class of StatDayInfo, so each instance needs an enclosing
			 * StatDayInfo; the fixed version id 1L keeps serialized rows loadable across
			 * compatible field changes.
			 */
			private static final long serialVersionUID = 1L;

			private String id;// 对应serverMessage里面的Stroke字段
			private String begin;// 开始时间
			private String end;// 结束时间
			private double startlon;// 起始位置经
			private double startlat;// 起始位置纬
			private double endlon;// 结束位置经
			private double endlat;// 结束位置纬
			/**
			 * Distance and duration are whole ints here, while DVRStroke keeps distance as a
			 * double, so copying one across needs a cast that truncates, e.g. 12.9 becomes 12.
			 */
			private int mile;// 驾驶行程 公里
			private int times;// 行程时间
			private int score;// 驾驶得分

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getBegin() {
				return begin;
			}

			public void setBegin(String begin) {
				this.begin = begin;
			}

			public String getEnd() {
				return end;
			}

			public void setEnd(String end) {
				this.end = end;
			}

			public double getStartlon() {
				return startlon;
			}

			public void setStartlon(double startlon) {
				this.startlon = startlon;
			}

			public double getStartlat() {
				return startlat;
			}

			public void setStartlat(double startlat) {
				this.startlat = startlat;
			}

			public double getEndlon() {
				return endlon;
			}

			public void setEndlon(double endlon) {
				this.endlon = endlon;
			}

			public double getEndlat() {
				return endlat;
			}

			public void setEndlat(double endlat) {
				this.endlat = endlat;
			}

			public int getMile() {
				return mile;
			}

			public void setMile(int mile) {
				this.mile = mile;
			}

			public int getTimes() {
				return times;
			}

			public void setTimes(int times) {
				this.times = times;
			}

			public int getScore() {
				return score;
			}

			public void setScore(int score) {
				this.score = score;
			}

			@Override
			public String toString() {
				// Skips id, begin and end when null so they never print as null, but always prints
				// the numeric fields; with only id a1 set the result is StrokeInDay [id=a1,
				// startlon=0.0, startlat=0.0, ... score=0].
				StringBuilder builder = new StringBuilder();
				builder.append("StrokeInDay [");
				if (id != null)
					builder.append("id=").append(id).append(", ");
				if (begin != null)
					builder.append("begin=").append(begin).append(", ");
				if (end != null)
					builder.append("end=").append(end).append(", ");
				builder.append("startlon=").append(startlon).append(", startlat=").append(startlat).append(", endlon=")
						.append(endlon).append(", endlat=").append(endlat).append(", mile=").append(mile)
						.append(", times=").append(times).append(", score=").append(score).append("]");
				return builder.toString();
			}

		}
	}

	// 对应于某车重复请求批量一段时间的主要数据，具体的StrokeDataBean的Stroke字段存储的值可以通过daystart.getstroke来请求
	public class BatchDayInfo {
		public int code;
		public String msg;
		public ArrayList<DayStrokeInBatch> day;

		@Override
		public String toString() {
			// Prints only code and msg; the day list is omitted.
			return "BatchDayInfo [code=" + code + ", msg=" + msg + "]";
		}

		//BatchDayBean中的表示某车某天的一段行程的主要数据
		public class DayStrokeInBatch implements  Serializable {

			private static final long serialVersionUID = 1L;

			private String uid;// 车牌
			private String date;// yyyy-MM-dd
			private int score;// 综合得分
			private int level;// 等级
			private int mile;// 驾驶里程，公里
			private int time;// 驾驶时间，秒
			private float ave;// 平均车速，m/s
			private int ntime;// 夜间驾驶时间，秒
			private int aece;// 急加速次数，次
			private int dece;// 急减速次数，次
			private int turn;// 转弯，次
			private int brake;// 急刹车，次

			public String getUid() {
				return uid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public String getDate() {
				return date;
			}

			public void setDate(String date) {
				this.date = date;
			}

			public int getScore() {
				return score;
			}

			public void setScore(int score) {
				this.score = score;
			}

			public int getLevel() {
				return level;
			}

			public void setLevel(int level) {
				this.level = level;
			}

			public int getMile() {
				return mile;
			}

			public void setMile(int mile) {
				this.mile = mile;
			}

			public int getTime() {
				return time;
			}

			public void setTime(int time) {
				this.time = time;
			}

			public float getAve() {
				return ave;
			}

			public void setAve(float ave) {
				this.ave = ave;
			}

			public int getNtime() {
				return ntime;
			}

			public void setNtime(int ntime) {
				this.ntime = ntime;
			}

			public int getAece() {
				return aece;
			}

			public void setAece(int aece) {
				this.aece = aece;
			}

			public int getDece() {
				return dece;
			}

			public void setDece(int dece) {
				this.dece = dece;
			}

			public int getTurn() {
				return turn;
			}

			public void setTurn(int turn) {
				this.turn = turn;
			}

			public int getBrake() {
				return brake;
			}

			public void setBrake(int brake) {
				this.brake = brake;
			}

			@Override
			public String toString() {
				// Prints every field by string concatenation, so a null uid or date appears as the
				// word null.
				return "DayStrokeInBatch [uid=" + uid + ", date=" + date + ", score=" + score + ", level=" + level
						+ ", mile=" + mile + ", time=" + time + ", ave=" + ave + ", ntime=" + ntime + ", aece=" + aece
						+ ", dece=" + dece + ", turn=" + turn + ", brake=" + brake + "]";
			}

		}
	}

	public class StrokeDetailInfo {
		public int code;
		public String msg;
		public int pagenum;// 一共分为多少页
		public int nowpage;// 当前分类第几页
		public int end_flag;// 是否已经是最后一页,1:表示结束了,0:表示没结束
		/**
		 * Holds only the points of the page numbered by nowpage; it is null until assigned.
		 */
		public ArrayList<TrackPosition> hises;

		@Override
		public String toString() {
			// Leaves out hises, so the output shows paging state but no points.
			return "StrokeDetailInfo [code=" + code + ", msg=" + msg + ", pagenum=" + pagenum + ", nowpage=" + nowpage
					+ ", end_flag=" + end_flag + "]";
		}

		public class TrackPosition implements Serializable {

			private static final long serialVersionUID = 1L;

			private double lon;
			private double lat;
			private int type;// 点类型：00（0） 正常行驶点 01（1）急加速点 02（2）急减速点 03（3
								// ）急转弯 04（4）急刹车 05（5）疲劳驾驶 06（6）超速 07（7）急变道 08（8）停车点
			private String times;

			/**
			 * times is a string, so any ordering of points by time depends on its text format;
			 * nothing here parses it.
			 */
			public String getTimes() {
				return times;
			}

			public void setTimes(String times) {
				this.times = times;
			}

			public double getLon() {
				return lon;
			}

			public void setLon(double lon) {
				this.lon = lon;
			}

			public double getLat() {
				return lat;
			}

			public void setLat(double lat) {
				this.lat = lat;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

			@Override
			public String toString() {
				return "TrackPosition [times=" + times + ", lon=" + lon + ", lat=" + lat + ", type=" + type + "]";
			}

		}
	}

	/**
	 * Static, so it can be created without a ReceivedData; day starts as an empty list, so
	 * iterating a fresh instance does not throw.
	 */
	public static class StatWeekInfo {
		public int code;
		public String msg;
		public int score ;// 综合得分(最大100) 0~20, 21~75 ,76~100
		public int mile ;// 驾驶里程(最大100) 0~20, 21~75 ,76~100
		public int times ;// 驾驶时间(最大100) 0~21, 22~74 ,75~100
		public float ave ;// 平稳指数(最大100) 0~20, 21~75 ,76~100
		public int ntimes ;//夜间驾驶分(最大100) 0~20, 21~75 ,76~100
		public int aece ;//急加速分(最大100) 0~20, 21~75 ,76~100
		public int dece ;//急减速分(最大100) 0~20, 21~75 ,76~100
		public int turn ;//急转弯分(最大100) 0~20, 21~75 ,76~100
		public int brake ;//急刹车分(最大100) 0~20, 21~75 ,76~100
		public ArrayList<DayStrokeInWeek> day = new ArrayList<DayStrokeInWeek>();
		@Override
		public String toString() {
			// Omits the day list from the output.
			return "StatWeekInfo [code=" + code + ", msg=" + msg + ", score=" + score + ", mile=" + mile + ", times="
					+ times + ", ave=" + ave + ", ntimes=" + ntimes + ", aece=" + aece + ", dece=" + dece + ", turn="
					+ turn + ", brake=" + brake + "]";
		}
		
		

	}

	/**
	 * Per-day row of a week summary; unlike DayStrokeInMonth it uses public fields and carries
	 * week where that class has dd.
	 */
	public static class DayStrokeInWeek{
		public String date;
		public int week;
		public int mile;
		public int time;
		public int aece;
		public int dece;
		public int turn;
		public int brake;
		public int score;
		@Override
		public String toString() {
			// Leaves out date when null; numeric fields always print, defaulting to 0.
			StringBuilder builder = new StringBuilder();
			builder.append("DayStrokeInWeek [");
			if (date != null)
				builder.append("date=").append(date).append(", ");
			builder.append("week=").append(week).append(", mile=").append(mile).append(", time=").append(time)
					.append(", aece=").append(aece).append(", dece=").append(dece).append(", turn=").append(turn)
					.append(", brake=").append(brake).append(", score=").append(score).append("]");
			return builder.toString();
		}
		
	}

	public static class StatDaylistInfo {
		/**
		 * code, msg and dayList start at 0, an empty string and an empty list, so a freshly built
		 * instance reads as empty rather than null.
		 */
		public int code = 0;
		public String msg = "";
		public ArrayList<DayListInfo> dayList = new ArrayList<DayListInfo>();
	}

	// StatDaylistBean(java),表示当前周的具体情况，包含7个数据，表示周一到周日
	public static class DayListInfo {
		public String date;// 日期
		public int week;// 星期
		public int score ;// 综合得分(最大100) 0~20, 21~75 ,76~100
		public int mile ;// 驾驶里程(最大100) 0~20, 21~75 ,76~100
		public int times ;// 驾驶时间(最大100) 0~21, 22~74 ,75~100
		public float ave ;// 平稳指数(最大100) 0~20, 21~75 ,76~100
		public int ntimes ;//夜间驾驶分(最大100) 0~20, 21~75 ,76~100
		public int aece ;//急加速分(最大100) 0~20, 21~75 ,76~100
		public int dece ;//急减速分(最大100) 0~20, 21~75 ,76~100
		public int turn ;//急转弯分(最大100) 0~20, 21~75 ,76~100
		public int brake ;//急刹车分(最大100) 0~20, 21~75 ,76~100
		/**
		 * strokeList starts empty rather than null; nothing here limits its size or ties it to the
		 * day totals above.
		 */
		public ArrayList<StrokeInDayList> strokeList = new ArrayList<StrokeInDayList>();
		@Override
		public String toString() {
			// Omits strokeList from the output.
			return "DayListInfo [date=" + date + ", week=" + week + ", score=" + score + ", mile=" + mile + ", times="
					+ times + ", ave=" + ave + ", ntimes=" + ntimes + ", aece=" + aece + ", dece=" + dece + ", turn="
					+ turn + ", brake=" + brake + "]";
		}
		

	}

	// DayListInfo(java),表示某车某天全部行程信息的列表
	public static class StrokeInDayList{
		public String stroke;// 行程id
		public int source ;// 信息来源 1 手机端 ,2 车机端 ,3 路测
		public String begin;// 起始时间
		public String end;// 结束时间
		public double startlon;// 开始经度
		public double startlat;// 开始纬度
		public double endlon;// 结束经度
		public double endlat;// 结束纬度
		public int mile ;// 行程里程--按公里为单位
		/**
		 * times here is in minutes while DayStrokeInBatch.time is in seconds, so combining them
		 * needs a factor of 60, e.g. 30 minutes is 1800 seconds.
		 */
		public int times ;// 用车时间--按分钟为单位
		public int score;// 驾驶得分
		public float ave ;// 平稳指数(最大100) 0~20, 21~75 ,76~100
		public int aece ;//急加速分(最大100) 0~20, 21~75 ,76~100
		public int dece ;//急减速分(最大100) 0~20, 21~75 ,76~100
		public int turn ;//急转弯分(最大100) 0~20, 21~75 ,76~100
		public int brake ;//急刹车分(最大100) 0~20, 21~75 ,76~100
		/**
		 * Same meaning as DVRStroke.end_flag; StrokeDetailInfo.end_flag instead marks the last
		 * page, so the two flags are not interchangeable.
		 */
		public int end_flag ;//是否可以拿详情，0：可以拿详情，1：不可以拿详情
	}

	/**
	 * Non-static inner class, so creating it directly needs a ReceivedData instance; day is null
	 * until assigned.
	 */
	public class StatMonthInfo {
		public int code;
		public String msg;
		public int score ;// 综合得分(最大100) 0~20, 21~75 ,76~100
		public int mile ;// 驾驶里程(最大100) 0~20, 21~75 ,76~100
		public int times ;// 驾驶时间(最大100) 0~21, 22~74 ,75~100
		public float ave ;// 平稳指数(最大100) 0~20, 21~75 ,76~100
		public int ntimes ;//夜间驾驶分(最大100) 0~20, 21~75 ,76~100
		public int aece ;//急加速分(最大100) 0~20, 21~75 ,76~100
		public int dece ;//急减速分(最大100) 0~20, 21~75 ,76~100
		public int turn ;//急转弯分(最大100) 0~20, 21~75 ,76~100
		public int brake ;//急刹车分(最大100) 0~20, 21~75 ,76~100
		public ArrayList<DayStrokeInMonth> day;

		@Override
		public String toString() {
			// Omits the day list from the output.
			return "StatMonthInfo [code=" + code + ", msg=" + msg + ", score=" + score + ", mile=" + mile + ", times="
					+ times + ", ave=" + ave + ", ntimes=" + ntimes + ", aece=" + aece + ", dece=" + dece + ", turn="
					+ turn + ", brake=" + brake + "]";
		}

		/**
		 * Row for one day of the month; as an inner class of StatMonthInfo each instance needs an
		 * enclosing StatMonthInfo.
		 */
		public class DayStrokeInMonth implements Serializable {

			private static final long serialVersionUID = 1L;

			private String date;
			private int dd;// 本月的第 N 天
			private int mile;// 驾驶里程
			private int time;// 驾驶时间
			private int aece;// 急加速次数
			private int dece;// 急减速
			private int turn;// 急转弯
			private int brake;// 急刹车
			private int score;// 驾驶综合得分

			public String getDate() {
				return date;
			}

			public void setDate(String date) {
				this.date = date;
			}

			public int getDd() {
				return dd;
			}

			public void setDd(int dd) {
				this.dd = dd;
			}

			public int getMile() {
				return mile;
			}

			public void setMile(int mile) {
				this.mile = mile;
			}

			public int getTime() {
				return time;
			}

			public void setTime(int time) {
				this.time = time;
			}

			public int getAece() {
				return aece;
			}

			public void setAece(int aece) {
				this.aece = aece;
			}

			public int getDece() {
				return dece;
			}

			public void setDece(int dece) {
				this.dece = dece;
			}

			public int getTurn() {
				return turn;
			}

			public void setTurn(int turn) {
				this.turn = turn;
			}

			public int getBrake() {
				return brake;
			}

			public void setBrake(int brake) {
				this.brake = brake;
			}

			public int getScore() {
				return score;
			}

			public void setScore(int score) {
				this.score = score;
			}

			@Override
			public String toString() {
				// Skips date when null, as DayStrokeInWeek does; numeric fields always print.
				StringBuilder builder = new StringBuilder();
				builder.append("DayStrokeInMonth [");
				if (date != null)
					builder.append("date=").append(date).append(", ");
				builder.append("dd=").append(dd).append(", mile=").append(mile).append(", time=").append(time)
						.append(", aece=").append(aece).append(", dece=").append(dece).append(", turn=").append(turn)
						.append(", brake=").append(brake).append(", score=").append(score).append("]");
				return builder.toString();
			}

		}
	}
}
