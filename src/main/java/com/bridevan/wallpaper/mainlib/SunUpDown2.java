/*
 * Computes a time-dependent tint for a wallpaper layer from a "sun down" fraction, where 0 means
 * full sun and 1 means night. setSunParams picks one of three kinds of mode: a fixed fraction, an
 * endless alternating sunset/sunrise, or real sunrise and sunset clock times. In clock-time mode,
 * setRunFixedSunriseSunset works out the current phase and then reschedules itself through Handler
 * callbacks. It can also set an AlarmManager broadcast whose receiver starts the light-alarm
 * activity. getActSunColor recomputes the fraction on each call and maps it through weighted color
 * intervals to a blended color, with most state changes made inside blocks synchronized on
 * mSunFractionSentinel.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;

import com.bridevan.wallpaper.mainlib.activity.DroidTecLiveWallpaperSettings;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public abstract class SunUpDown2 extends ShadeChangeObject implements AppDataSource {
	/**
	 * Broadcast action used both for the IntentFilter of doSunriseAlarm and for the Intent wrapped
	 * in the alarm PendingIntent; the two must match for the alarm to reach the receiver.
	 */
	static final String SUNUP_ACTION = "de.norlerix.livewallpaper.springflowers.SUNUP_ACTION";
	/**
	 * Modes accepted by setSunParams; any other value stores the new parameters but leaves the
	 * current fraction and timers as they were.
	 */
	public static final int SUNSET_TIMESET = 0;
    public static final int SUNSET_CONTINUOUS = 1;
    public static final int SUNSET_ALWAYS_SUN = 2;
    public static final int SUNSET_ALWAYS_NIGHT = 3;
    public static final int SUNSET_ALWAYS_RED = 4;
    public static final int SUNSET_ALWAYS_BLUE = 5;
    public static final int SUNSET_ALWAYS_ORANGE = 6;
	/**
	 * Set in setRunFixedSunriseSunset when an alarm clock is scheduled while it is night, so the
	 * next event is the sunrise alarm; removeAlarms clears it.
	 */
	public boolean mAlarmClockNext = false;
	private int mSunActionType;
	private int mSunLengthMillis;
	private float mSunFractionDown;   // this is a factor (0 .. 1 or beyond 0 or 1 for actual sun motions). Values of 1 mean that the sun is in the "down" top position
	private final Object mSunFractionSentinel = new Object();  // sentinel for mSunFractionDown
	private int mSunriseTime = -1;
	private int mSunsetTime = -1;
	private long mSunriseSunsetStartedMillis = -1;
	/**
	 * One of the SUN_MOTION_* values; NONE means mSunFractionDown is held fixed, otherwise
	 * calcSunFractionDown derives it from the time elapsed since mSunriseSunsetStartedMillis.
	 */
	private int mSunActualMovement = 0;
	private static final int SUN_MOTION_NONE = 0;
	private static final int SUN_MOTION_SUNSET = 1;
	private static final int SUN_MOTION_SUNRISE = 2;
	/**
	 * Only the proportions matter, because getActSunColor scales each entry by mSunLengthMillis /
	 * mTimeIntervalsSum; the first interval, for example, covers 10000 / 62500 = 16% of a
	 * transition.
	 */
	private final int[] mTimeIntervals = {10*1000, 2500, 5*1000, 12500, 7500, 15*1000, 10*1000};  // length of sunrise/sunset time intervals in milliseconds
	/**
	 * Must equal 10000+2500+5000+12500+7500+15000+10000 = 62500 so that the cumulative share in
	 * getActSunColor reaches exactly 1 at the last interval.
	 */
	private final int mTimeIntervalsSum = 62500;  // sum of mTimeIntervals
	/**
	 * One entry more than mTimeIntervals, because getActSunColor() reads index intervalIndex + 1;
	 * mSunColors() needs the same length.
	 */
	private final int[] mAlphas = new int[] {255,255,255,255,255,255,255,255};  // alpha values for the sun/sky color intervals
    private Class<?> mTransparentLightAlarmActivityClass = null;  // activity class started when the sunrise alarm fires
    private PendingIntent mPendingIntent = null;
    private boolean mSunAlarmClock = true;  // if true an alarm starts the light alarm activity at sunrise
	private boolean mReceiverRegistered = false;  // true if the doSunriseAlarm is currently registered
	public static boolean mAlarmRunning = false; // set when the light alarm activity has been started by the sunrise alarm
    private final Handler mHandler;
    private final AlarmManager mAlarmManager;
	private final Context mContext;
	
    /**
     * Runs when the sunrise alarm arrives: it flags the alarm as running, starts the light-alarm
     * activity, then recomputes the sun state and schedules the next events.
     */
    private final BroadcastReceiver doSunriseAlarm = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
            mAlarmRunning = true;
    	   Intent intentAlarmAlert = new Intent(mContext, mTransparentLightAlarmActivityClass);
    	   // NEW_TASK is needed to start an activity from a context that is not an Activity;
    	   // NO_USER_ACTION suppresses the user-leave hint on the activity being left.
    	   intentAlarmAlert.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
    	   mContext.startActivity(intentAlarmAlert);

            synchronized (mSunFractionSentinel) {
                // Rescheduling calls removeAlarms, which unregisters this receiver; it is
                // registered again if the alarm clock is still enabled.
                setRunFixedSunriseSunset(mSunriseTime, mSunsetTime);
            }
    	}
    	};
    /**
     * Posted on mHandler for the next sunset, and for the next sunrise when no alarm clock is
     * used; each run recomputes the phase and posts itself again, forming a self-renewing
     * schedule.
     */
    private final Runnable mDoSunriseSunset = new Runnable() {
    		@Override
    		public void run() {
    			synchronized (mSunFractionSentinel) {
    				setRunFixedSunriseSunset(mSunriseTime, mSunsetTime);
    			}	    			
    		}};
	private int mAddColor2 = Color.WHITE;
    private float mSunColorFraction = 1f;  // fraction with which the sun color is blended against white
	
	public SunUpDown2(GL10 gl, Texture texture, Handler handler, AlarmManager alarmManager, Context context, Class<?> transparentLightAlarmActivityClass,
            boolean doDrawShade) {
		super(gl, texture, doDrawShade);
		mHandler = handler;
		mAlarmManager = alarmManager;
		mContext = context;
		mTransparentLightAlarmActivityClass = transparentLightAlarmActivityClass;
	}

    /**
     *
     * @param sunActionType   must be one of
     *                        SUNSET_TIMESET, SUNSET_CONTINUOUS, SUNSET_ALWAYS_SUN, SUNSET_ALWAYS_NIGHT, SUNSET_ALWAYS_RED, SUNSET_ALWAYS_BLUE or SUNSET_ALWAYS_ORANGE
     */
	public void setSunParams(int sunActionType, int sunLengthMillis, int sunriseTime, int sunsetTime,
                             boolean sunAlarmClock, float sunColorFraction) {

    	// All parameters are written under one lock so that getActSunColor never combines a new
    	// mode with old times.
    	synchronized (mSunFractionSentinel) {
    		mSunActionType = sunActionType;
    		mSunLengthMillis = sunLengthMillis;
    		mSunriseTime = sunriseTime;
    		mSunsetTime = sunsetTime;
            mSunAlarmClock = sunAlarmClock;
            mSunColorFraction = sunColorFraction;
    		if (sunActionType == SUNSET_CONTINUOUS) {
    			// Continuous mode starts a sunset now from fraction 0 and alternates forever
    			// without timers, so pending alarms and callbacks are dropped.
    			startSunriseSunset(sunLengthMillis, true, true);
    			removeAlarms();
    		    }
    		else if (sunActionType == SUNSET_TIMESET) {
	    		// Clock-time mode computes the current phase and installs its own timers; it
	    		// clears the old ones first.
	    		setRunFixedSunriseSunset(sunriseTime, sunsetTime);
    		    }
    		else if (sunActionType == SUNSET_ALWAYS_SUN) {
    			// Fixed modes hold a constant fraction (0 full sun, 1 night) and cancel any timers
    			// left over from clock-time mode.
    			setFixedSunFractionDown(0);
        		removeAlarms();
                }
    		else if (sunActionType == SUNSET_ALWAYS_NIGHT) {
    			setFixedSunFractionDown(1.0f);
        		removeAlarms();
                }
    		else if (sunActionType == SUNSET_ALWAYS_RED) {
    			setFixedSunFractionDown(AppBasicData.sAppData.SUN_RED_FRACTION());
        		removeAlarms();
                }
    		else if (sunActionType == SUNSET_ALWAYS_BLUE) {
    			setFixedSunFractionDown(AppBasicData.sAppData.SUN_BLUE_FRACTION());
        		removeAlarms();
                }
    		else if (sunActionType == SUNSET_ALWAYS_ORANGE) {
    			// 0.23 lies in the third color interval (cumulative share 0.20 to 0.28), so the
    			// tint falls between mSunColors entries 2 and 3.
    			setFixedSunFractionDown(0.23f);
        		removeAlarms();
                }
    		}
		}

	
	@Override
	public abstract AppBasicData appData();
	
	
	/**
	 * Returns whether the sun is up now; the nearer of the two events decides, so if sunrise comes
	 * before sunset it is currently night.
	 */
	private boolean setRunFixedSunriseSunset(int sunriseTime, int sunsetTime) {
		synchronized (mSunFractionSentinel) {
			removeAlarms();
			mSunActionType=SUNSET_TIMESET;

	    	long nowTime = System.currentTimeMillis();
	    	int millisTillSunrise = calcMillisTill(sunriseTime, nowTime);
	    	int millisTillSunset = calcMillisTill(sunsetTime, nowTime);
	    	boolean isSunShining = true;
	    	// Example: at 20:00 with sunrise at 06:00 and sunset at 21:00, sunset is 1 h away and
	    	// sunrise 10 h away, so the sun is shining.
	    	if (millisTillSunrise < millisTillSunset)
	    		isSunShining = false;
	    	
	    	// check if we are currently in a sunrise/sunset phase
			int inTransitToGoTime = calcMillisTill(isSunShining ? sunriseTime : sunsetTime, nowTime - mSunLengthMillis);
	    	// Measuring from now - mSunLengthMillis finds whether the last passed event lies
	    	// within one transition length. Example: length 30 min, sunrise at 06:00, now 06:10
	    	// gives 20 min, so the start is 06:00 and the fraction is 1 - 10/30 ≈ 0.67.
	    	if (inTransitToGoTime > 0 && inTransitToGoTime <= mSunLengthMillis) {
	    		mSunActualMovement = isSunShining ? SUN_MOTION_SUNRISE : SUN_MOTION_SUNSET;
	    		mSunriseSunsetStartedMillis = nowTime - (mSunLengthMillis - inTransitToGoTime);
	    		// Called for its side effect of storing the fraction in mSunFractionDown.
	    		calcSunFractionDown();
	    		}
	    	else  // fixed sun state
	    		setFixedSunFractionDown(isSunShining);

            mAlarmClockNext = false;
            if (mSunAlarmClock) {
                // The receiver is registered only when needed, and the flag lets removeAlarms
                // unregister it once.
                IntentFilter intentFilter = new IntentFilter(SUNUP_ACTION);
                mContext.registerReceiver(doSunriseAlarm, intentFilter);
                mReceiverRegistered = true;
                Intent intent = new Intent(SUNUP_ACTION);
                // A fixed request code and flags 0 make repeated calls return the same
                // PendingIntent, so AlarmManager.set replaces the earlier alarm instead of adding
                // one.
                mPendingIntent = PendingIntent.getBroadcast(mContext, 234324243, intent, 0);
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, nowTime + millisTillSunrise, mPendingIntent);
                // At night the sunrise alarm is the next event to fire.
                if (!isSunShining)
                    mAlarmClockNext = true;
            }
            else {
                // Without the alarm clock, sunrise is refreshed only through the handler.
                mHandler.postDelayed(mDoSunriseSunset, millisTillSunrise);
            }
            // Both posts share one Runnable, so a single removeCallbacks in removeAlarms clears
            // them together.
            mHandler.postDelayed(mDoSunriseSunset, millisTillSunset);

	    	return isSunShining;
            }
		}

    public static Calendar getCalendarWithSetTime(int targetTimeMillis24) {
        Calendar alarmCal = Calendar.getInstance();
        return getCalendarWithSetTime(alarmCal, targetTimeMillis24);
        }

    /**
     * Splits milliseconds since midnight into fields and sets them on the given calendar in place,
     * keeping its date; for example, 23,400,000 ms gives 6 h 30 min 0 s 0 ms.
     */
    public static Calendar getCalendarWithSetTime(Calendar alarmCal, int targetTimeMillis24) {
    	int hours = targetTimeMillis24 / (1000*60*60);
    	int minutes = (targetTimeMillis24-hours*1000*60*60)/(1000*60);
    	int seconds = (targetTimeMillis24-hours*1000*60*60-minutes*60*1000)/1000;
    	int millis = targetTimeMillis24-hours*1000*60*60-minutes*60*1000-seconds*1000;
    	
        /* select a specific (device-local) time of day */
        alarmCal.set(Calendar.HOUR_OF_DAY, hours);
        alarmCal.set(Calendar.MINUTE, minutes);
        alarmCal.set(Calendar.SECOND, seconds);
        alarmCal.set(Calendar.MILLISECOND, millis);
        
        return alarmCal;
        }

    
    public static int calcMillisTill(int targetTimeMillis24) {
    	return calcMillisTill(targetTimeMillis24, System.currentTimeMillis());
    	}

    /**
     * Returns the milliseconds from nowTimeMillis to the next occurrence of that time of day, or 0
     * if it is exactly now. Example: now 22:00 and target 06:00 gives today's 06:00 as -16 h, so
     * one day is added, giving 28,800,000.
     */
    public static int calcMillisTill(int targetTimeMillis24, long nowTimeMillis) {
    	final Calendar nowCal = Calendar.getInstance();
    	nowCal.setTimeInMillis(nowTimeMillis);
    	final Calendar alarmCal = getCalendarWithSetTime(nowCal, targetTimeMillis24);
    	int millisToGo = 0;
    	
        /* advance day by day until the time of day lies in the future */
        while ((millisToGo = (int) (alarmCal.getTimeInMillis() - nowTimeMillis)) < 0)
        	alarmCal.add(Calendar.DAY_OF_YEAR, 1);
    	
        return millisToGo;
        }


    
    public void updateSun() {
    	// Only clock-time mode has a schedule to recompute; other modes are left unchanged.
    	if (mSunActionType==SUNSET_TIMESET) {
    		setRunFixedSunriseSunset(mSunriseTime, mSunsetTime);
        }
    }
    
    public void release() {
    	removeAlarms();
    }
    
    /**
     * Clears every update source: handler callbacks, the alarm and the receiver.
     * IllegalArgumentException, which unregisterReceiver throws for an unregistered receiver, is
     * swallowed; the steps after the throw are then skipped.
     */
    private void removeAlarms() {
    	try {
			mHandler.removeCallbacks(mDoSunriseSunset);
			if (mPendingIntent!=null)
				mAlarmManager.cancel(mPendingIntent);
			if (mReceiverRegistered) {
				mContext.unregisterReceiver(doSunriseAlarm);
				mReceiverRegistered = false;
				}
	        mAlarmClockNext = false;
    		} catch (IllegalArgumentException e) {
			// do nothing
			}
    }
    
    /**
     * The sunrise receiver also stays registered.
     */
    public void removeNonAlarmUpdateSun() {  // removes only the handler callbacks, the alarm stays set
		mHandler.removeCallbacks(mDoSunriseSunset);
    }
    
	/**
	 * Draws nothing itself; the tint is exposed through getActSunColor.
	 */
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		}
	
	/**
	 * Freezes the fraction at its currently computed value, so later calls return it unchanged.
	 */
	public void stopSunriseSunset() {
		synchronized (mSunFractionSentinel) {
			mSunFractionDown = calcSunFractionDown();
			mSunActualMovement = SUN_MOTION_NONE;
			}
		}
	
	public void setFixedSunFractionDown(boolean dayTime) {
		setFixedSunFractionDown(dayTime ? 0 : 1);
		}
	
	public void setFixedSunFractionDown(float fractionDown) {
		synchronized (mSunFractionSentinel) {
			mSunActualMovement = SUN_MOTION_NONE;
			mSunFractionDown = fractionDown;
			}
		}
	

	/**
	 * While a motion runs, the fraction is elapsed time divided by mSunLengthMillis, inverted for
	 * sunrise. Example: length 60 s with 15 s elapsed gives 0.25 for a sunset and 0.75 for a
	 * sunrise. Past the end, clock-time mode settles at 1 after a sunset or 0 after a sunrise and
	 * stops moving.
	 */
	private float calcSunFractionDown() {
		synchronized (mSunFractionSentinel) {
			if (mSunActualMovement != SUN_MOTION_NONE) {
				boolean stop = false;
				final long actTimeMillis = System.currentTimeMillis();
				final float factorTimeToShadeEnd = (float)(actTimeMillis - mSunriseSunsetStartedMillis) / ((float) mSunLengthMillis);
				float shadeFractionDown;
	
				if (factorTimeToShadeEnd > 1) {
					if (mSunActionType == SUNSET_CONTINUOUS) {
						mSunriseSunsetStartedMillis = actTimeMillis;
						// Continuous mode restarts in the opposite direction: a finished sunset
						// becomes a sunrise starting at 1, so it is still night.
						mSunActualMovement = mSunActualMovement == SUN_MOTION_SUNRISE ? SUN_MOTION_SUNSET : SUN_MOTION_SUNRISE;
						shadeFractionDown = 0;
	    				}
	    			else {
	    				stop = true;
	    				shadeFractionDown = 1;
	    				}
	    			}
				else
					shadeFractionDown = factorTimeToShadeEnd;
				
				if (mSunActualMovement != SUN_MOTION_SUNSET)
					shadeFractionDown = 1 - shadeFractionDown;
				
				mSunFractionDown = shadeFractionDown;
				
				if (stop)
					mSunActualMovement = SUN_MOTION_NONE;
				}
			
			return mSunFractionDown;
			}
		}
	
	private void startSunriseSunset(int sunLength, boolean isSunset, boolean sunContinuous) {
		startSunriseSunset(sunLength, isSunset, isSunset ? 0 : 1, sunContinuous);
		}
	
	private void startSunriseSunset(int sunLength, boolean isSunset, int fractionToApplyAtStart, boolean setContinuousProcess) {
		// Resets the motion clock to now; setSunParams calls this while holding the lock.
		mSunriseSunsetStartedMillis = System.currentTimeMillis();
		mSunLengthMillis = sunLength;
		mSunActualMovement = isSunset ? SUN_MOTION_SUNSET : SUN_MOTION_SUNRISE;
		mSunFractionDown = fractionToApplyAtStart;
		if (setContinuousProcess)
			mSunActionType = SUNSET_CONTINUOUS;
		else
			mSunActionType = SUNSET_TIMESET;
		}
	
	/**
	 * Finds the first interval whose cumulative share reaches the fraction, then interpolates
	 * between that color and the next. Example: 0.5 passes shares 0.16, 0.20, 0.28 and 0.48 and
	 * stops at 0.60 (index 4); inside it, (31250 - 30000) / 7500 ≈ 0.17. mSunColors needs at least
	 * eight entries, since index + 1 reaches 7.
	 */
	public int getActSunColor() {
		synchronized (mSunFractionSentinel) {
	        final float fraction = calcSunFractionDown(); // a fraction between 0 and 1.0, reflecting if the sun is down (1.0) or up (0)
			
	        int timeSum = 0;
	        // cumulative time at the start of the selected interval
	        int intervalStartTime = -1;
	        // Fallback when no cumulative share reaches the fraction, as with a fixed value above
	        // 1.
	        int intervalIndex = mTimeIntervals.length-1;
	        float timeMultiplier = mSunLengthMillis / ((float)  mTimeIntervalsSum);
	        
	        for (int i=0; i<mTimeIntervals.length; i++) {
	        	intervalStartTime = timeSum;
	        	timeSum += mTimeIntervals[i];
	        	
	        	if ((timeSum / ((float) mTimeIntervalsSum)) >= fraction) {
	        		intervalIndex = i;
	        		break;
	        		}
	        	}
	        
	        float lengthTimeActInterval = mTimeIntervals[intervalIndex] * timeMultiplier;
	        
	        int farbe1 = AppBasicData.sAppData.mSunColors()[intervalIndex];
	        int farbe2 = AppBasicData.sAppData.mSunColors()[intervalIndex + 1];
	        int alpha1 = mAlphas[intervalIndex];
	        int alpha2 = mAlphas[intervalIndex + 1];
	        // timeMultiplier cancels out, so this equals (fraction * mTimeIntervalsSum -
	        // intervalStartTime) / mTimeIntervals[intervalIndex].
	        float actShadeTimeDoneFraction = ((mSunLengthMillis * fraction) - (intervalStartTime * timeMultiplier)) / lengthTimeActInterval;
	        int color = getShadeChangeColor(actShadeTimeDoneFraction, farbe1, farbe2, alpha1, alpha2);
	        color = StaticUtil.getBlendColor(Color.WHITE, color, mSunColorFraction);  // blend sun color with white according to mSunColorFraction
	        // Further tints are layered on top: the inherited mAddColor, then mAddColor2, then the
	        // preference color while the settings screen is active.
	        color = StaticUtil.getBlendColor(color, mAddColor);
	        color = StaticUtil.getBlendColor(color, mAddColor2);

	        if (DroidTecLiveWallpaperSettings.sPrefsActive)
	        	color = StaticUtil.getBlendColor(color, appData().PREFS_WP_ADD_COLOR());
	        
	        return color;
			}
		}
	
	public float getActSundownFraction() {
		// Returns the stored value without recomputing it and without locking; the value only
		// advances when calcSunFractionDown runs.
		return mSunFractionDown;
		}
	
	@Override
	public void setAddColor(int addColor) {
		mAddColor = addColor;
		}
	
	/**
	 * A second tint applied after mAddColor; its white default leaves the color unchanged.
	 */
	public void setAddColor2(int addColor2) {
		mAddColor2 = addColor2;
		}

	}
