/*
 * Keeps a time-shift clock whose base time a background thread advances by 100 ms about every 100
 * ms while running. While held, those ticks add to a relative offset instead. Setting the offset
 * moves the base time back by the same change. getTsTime reports the base time only once the
 * offset reaches 30 seconds. Ticking begins after startClock and ends after stop.
 */
package com.huawei.playerinterface;

import com.huawei.dmpbase.PlayerLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeShiftTimer {

	private static final String TAG = "TimeShiftTimer";
	private long baseTime;
	/**
	 * Guards against starting a second ticking thread; the loop exits at its next check after stop
	 * clears it.
	 */
	private volatile boolean running = false;
	private volatile boolean advancing = true;


	interface TimeSource {
		long currentTime();
	}


	TimeSource timeSource;

	public TimeShiftTimer(int videoType, TimeSource timeSource) {
		PlayerLog.d(TAG, "create:");
		this.timeSource = timeSource;
	
	}

	public void startClock(long startTime) {
		PlayerLog.d(TAG, "start:");

		if (!running) {
			running = true;
			baseTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {

					PlayerLog.d(TAG, " Thread created:");

					int cnt = 0;

					while (running) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// while held, elapsed time goes to the relative offset instead of the base time
						synchronized (TimeShiftTimer.this) {
							if (advancing) {
								baseTime += 100L;
							} else{
								relativeTime += 100;
							}
						}
						// A base time that is zero or negative is replaced by the time source's
						// reading, but only when that reading is positive.
						if (baseTime <= 0) {
							long sourceTime = timeSource.currentTime();
							if (sourceTime > 0) {
								baseTime = sourceTime;
							}
						}

					}
				

				}

			}).start();

		}

	}

	private int relativeTime = 0;

	public synchronized void setRelativeTime(int timeRel) {
		PlayerLog.d(TAG, "setTsRelativeTime:" + timeRel);

		// For example, moving the offset from 40000 to 50000 gives a delta of 10000, so the base
		// time moves 10000 ms earlier.
		int delta = timeRel - getRelativeTime(); // 目标时间与当前时间差

		baseTime -= delta;
		relativeTime = timeRel;
	}

	public int getRelativeTime() {
		return relativeTime;

	}

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss SSS");

	public void stop() {
		PlayerLog.d(TAG, "stop:");
		running = false;
	}

	/**
	 * @return the time-shift time, or 0 while the relative time is under 30 seconds
	 */
	public synchronized long getTsTime() {
		int relTime = getRelativeTime();
		// An offset of 29999 returns 0, while 30000 returns the base time.
		if (relTime < 30000) {
			PlayerLog.d(TAG, "getTSTime:toSmall:" + relTime);
			return 0;
		}
		long bt = baseTime ;
		PlayerLog.d(TAG, "getTSTime:" + bt + " Date:"+ dateFormat.format(new Date(bt)));
		return bt;
	}

	/**
	 * @param refTime
	 */
	public synchronized void setTsTime(long refTime) {
		PlayerLog.d(TAG, "adjustTSTime:" + refTime + " Date:"+ dateFormat.format(new Date(refTime)));
		baseTime = refTime;
	}

	public void hold() {
		PlayerLog.d(TAG, "hold:");
		advancing = false;
	}

	public void resume() {
		PlayerLog.d(TAG, "go:");
		advancing = true;
	}
}
