/*
 * Drives the fingerprint and subtitle popups over a player view and collects per-period SQM play
 * statistics. A single-thread scheduler ticks every 100 ms from construction on. It does nothing
 * until createWindow sets running; then each tick updates SQM counters when SQM is initialised and
 * posts MSG_LOOP. The handler then shows the fingerprint and repositions subtitles for whichever
 * windows are enabled. release clears running, shuts the scheduler, drops queued ticks and
 * dismisses both windows. The scheduler is only started from the constructor, so a released
 * instance stops ticking for good.
 */
package com.huawei.clientplayer;

import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.huawei.PEPlayerInterface.PESubtitle;
import com.huawei.dmpbase.DmpLog;
import com.huawei.playerinterface.DmpFactory;
import com.huawei.playerinterface.PlayerLogic;
import com.huawei.playerinterface.fingerprint.FingerPrintPara;
import com.huawei.playerinterface.fingerprint.HAFingerPrint;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.playerinterface.popupwindow.HAMessageStyle;
import com.huawei.playerinterface.popupwindow.SubtitlePopupWindow;
import com.huawei.sqm.SQMManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 显示控制器，主要用于设置指纹、字幕等在surface窗口上的显示，秒刷功能的sqm数据的收集和处理
 */
public class DisPlayController
{

    /**
     * Message id of the periodic refresh tick posted by the timer.
     */
    private static final int MSG_LOOP = 4587001;

    private static final String TAG = "DisPlayController";

    private DmpClient client = null;

    private HAFingerPrint fingerPrint = null;

    private HAMessageStyle messageStyle;

    private SubtitlePopupWindow subtitleWindow;

    private boolean fingerPrintEnabled = false;

    private boolean subtitleEnabled = false;

    // 调测版本的指纹显示参数
    private static int FINGER_PRINT_ENABLE_IN_DEBUG_VERSION = 1;

    private static int FINGER_PRINT_DURATION_IN_DEBUG_VERSION = 5;

    private static int FINGER_PRINT_INTERVAL_IN_DEBUG_VERSION = 0;

    private static String DEBUG_VERSION_FINGER_PRINT_CONTENT = "This version is only for debugging!";

    /**
     * Gates the timer's work. createWindow sets it to true and release sets it to false.
     */
    private boolean running = false;

    /**
     * Milliseconds used as both the initial delay and the repeat period of the timer.
     */
    private static final int DISPLAY_INTERVAL = 100;

    /**
     * Applies only to debug builds. It turns the fingerprint flag on and pushes enable 1, duration
     * 5, interval 0 and a fixed notice text through client.setProperties.
     */
    private void enableDebugFingerPrint()
    {
        if (isDebugVersion())
        {
            // 调测版本默认显示指纹
            fingerPrintEnabled = true;
            client.setProperties(HASetParam.FINGER_PRINT, FINGER_PRINT_ENABLE_IN_DEBUG_VERSION);
            client.setProperties(HASetParam.FINGER_PRINT_DURATION, FINGER_PRINT_DURATION_IN_DEBUG_VERSION);
            client.setProperties(HASetParam.FINGER_PRINT_INTERVAL, FINGER_PRINT_INTERVAL_IN_DEBUG_VERSION);
            client.setProperties(HASetParam.FINGER_PRINT_CONTENT, DEBUG_VERSION_FINGER_PRINT_CONTENT);

        }
    }

    private boolean isDebugVersion()
    {
        String version = DmpFactory.getHAPlayerVersion();
        // A version string containing "debug" or "prerelease" counts as a debug build; any other
        // string does not.
        if (version.contains("debug") || version.contains("prerelease"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 对外接口，修改指定窗口的显示状态
     * 
     * @param type WindowType
     * @param isEnable boolean
     */
    public void setWindowEnabled(WindowType type, boolean isEnable)
    {
        // Only flips the flag. Windows are created from these flags in createWindow, and MSG_LOOP
        // checks them on every tick.
        switch (type)
        {
            case FINGER_PRINT:
                fingerPrintEnabled = isEnable;
                break;
            case SUBTITLE:
                subtitleEnabled = isEnable;
                break;

            default:
                break;
        }

    }

    /** @param client DmpClient */
    public DisPlayController(DmpClient client)
    {
        this.client = client;
        // Debug fingerprint settings are applied before the timer starts. The timer stays idle
        // until running is set.
        enableDebugFingerPrint();
        startTimer();
    }

    /**
     * 对外接口，设置指纹属性
     * 
     * @param paraId HASetParam
     * @param value Object
     */
    public void setFingerPrintProperty(HASetParam paraId, Object value)
    {
        DmpLog.i(TAG, "setFingerPrintsetProperties:" + this.fingerPrint);
        // Does nothing until createFingerPrintWindow has created the fingerprint window.
        if (this.fingerPrint != null)
        {
            this.fingerPrint.setProperty(paraId, value);
        }
    }

    /** @param view View */
    protected void createSubtitleWindow(View view)
    {
        DmpLog.i(TAG, "createSubtitleWindow:");
        // Any previous window is dismissed first, so at most one subtitle popup exists.
        if (this.subtitleWindow != null)
        {
            this.subtitleWindow.dismiss();
            this.subtitleWindow = null;
        }
        HAMessageStyle style = new HAMessageStyle(-2, -2);
        this.subtitleWindow = new SubtitlePopupWindow(view.getContext(), view, style);
        // Hides both popups, including a fingerprint window that createWindow created just before.
        hideWindows();
    }

    /**
     * 创建指纹窗口
     * 
     * @param view View
     */
    protected void createFingerPrintWindow(View view)
    {
        if (this.fingerPrint != null)
        {
            this.fingerPrint.dismiss();
            this.fingerPrint = null;
        }
        // The style (sized by createWindow) and FingerPrintPara are created once and reused
        // whenever the window is recreated.
        if (messageStyle == null)
        {
            messageStyle = new HAMessageStyle(-2, -2);
        }
        if (fingerPrintPara == null)
        {
            fingerPrintPara = new FingerPrintPara();
        }
        // Reuses messageStyle, whose text size createWindow has just set for the view's
        // orientation.
        this.fingerPrint = new HAFingerPrint(view.getContext(), view, messageStyle, fingerPrintPara);

        fingerPrint.show();
        DmpLog.i(TAG, "createFingerPrintPopupWindow :" + this.fingerPrint);

    }

    /**
     * 隐藏所有子窗口
     */
    public void hideWindows()
    {

        if (this.fingerPrint != null)
        {
            this.fingerPrint.hide();
        }
        if (this.subtitleWindow != null)
        {
            this.subtitleWindow.hide();
        }
    }

    /**
     * Dismisses but keeps the reference, so MSG_LOOP still calls display on it while the flag is
     * on, and release or recreation dismisses it again.
     */
    public void hideFingerPrint()
    {
        if (this.fingerPrint != null)
        {
            this.fingerPrint.dismiss();
        }
    }

    /**
     * 资源释放
     */
    public void release()
    {
        DmpLog.i(TAG, "release");
        // running is cleared first so a tick already in progress stops posting. Queued MSG_LOOP
        // messages are then removed before the windows are dismissed.
        this.running = false;
        stopTimer();
        handler.removeMessages(MSG_LOOP);
        if (this.fingerPrint != null)
        {
            this.fingerPrint.dismiss();
            this.fingerPrint = null;
        }
        if (this.subtitleWindow != null)
        {
            this.subtitleWindow.dismiss();
            this.subtitleWindow = null;
        }
    }

    /**
     * 设置窗口位置等信息
     * 
     * @param view View
     */
    public void createWindow(View view)
    {
        if (view == null)
        {
            DmpLog.e(TAG, "createWindow failed .because view is null");
            return;
        }
        // For example, a view 1080 wide and 1920 tall is portrait and gets text size 9, while 1920
        // by 1080 gets 15.
        int width = view.getWidth();
        int height = view.getHeight();
        // The fingerprint window takes this style, so its text size follows the orientation.
        if (messageStyle == null)
        {
            messageStyle = new HAMessageStyle(-2, -2);
        }
        HAMessageStyle style = messageStyle;
        if (width < height)
        {
            style.setTextSize(9);

        }
        else
        {
            style.setTextSize(15);
            
        }

        DmpLog.i(TAG, "createWindow" + "width:" + width + "height" + height);

        // Set before the windows are created, so the next timer tick starts refreshing them.
        this.running = true;
        if (this.fingerPrintEnabled)
        {
            createFingerPrintWindow(view);
        }
        if (this.subtitleEnabled)
        {
            createSubtitleWindow(view);
        }
    }

    /**
     * 对外接口，显示字幕
     * 
     * @param subtitle Parcelable[]
     */
    public void onSubtitles(Parcelable[] subtitle)
    {
        if (this.subtitleWindow != null)
        {
            // Each element is cast to PESubtitle, and an element of another type throws
            // ClassCastException. Only the first subtitle is shown.
            PESubtitle[] subtitles = new PESubtitle[subtitle.length];
            for (int i = 0; i < subtitle.length; i++)
            {
                subtitles[i] = (PESubtitle) subtitle[i];
            }
            if (subtitles.length > 0)
            {
                this.subtitleWindow.setSubtitle(subtitles[0]);
            }
            else
            {
                DmpLog.i(TAG, "onPEPlayerSubtitle: 0 ");
            }
        }
        else
        {
            DmpLog.i(TAG, "onPEPlayerSubtitle: subtitlewindow is null ");
        }
    }

    /**
     * updateSubtitle
     */
    protected void updateSubtitle()
    {
        DmpLog.d(TAG, "updateSubtitle!");

        if (subtitleWindow != null && client != null)
        {
            // PLAY_TYPE may not be available yet. In that case the update is skipped rather than
            // guessed.
            Integer type = (Integer) client.getProperties(HAGetParam.PLAY_TYPE);
            if (type == null)
            {
                DmpLog.e(TAG, "get PLAY_TYPE failed ,got param object is null");
                return;
            }

            Long current = null;
            // 播放类型0和3使用当前播放位置，其他使用绝对播放时间
            if (type.intValue() == 0 || type.intValue() == 3)
            {
                current = Long.valueOf(client.getCurrentPosition());
            }
            else
            {
                // The absolute time is read as a Long and passed to the window unchanged.
                current = (Long) client.getProperties(HAGetParam.PLAYING_ABSOLUTE_TIME);
                
            }
            this.subtitleWindow.updatePosition(current);

        }
    }
    
    private FingerPrintPara fingerPrintPara; 
    
    /**
     * sqmElapsed and playingElapsed are reset each reporting cycle. totalElapsed only grows.
     */
    private int sqmElapsed = 0;
    
    private int playingElapsed = 0;
    
    private int totalElapsed = 0;
    
    /**
     * Reporting threshold, in the same units that getPlayerSysTick returns.
     */
    private static final int mSQMParaCycle = 1000;
    
    /**
     * 更新SQM秒刷参数
     */

    protected void updateSqmPara()
    {
        Log.i(TAG, "updateSQMPara ");
        // Runs on the timer thread and reads getPlayerSysTick separately for each counter. For
        // example, at 100 per call, the tenth call brings sqmElapsed to 1000 and triggers a
        // report.
        sqmElapsed += PlayerLogic.getPlayerSysTick();
        totalElapsed += PlayerLogic.getPlayerSysTick();
        Integer playState = (Integer) client.getProperties(HAGetParam.PRESENT_STATE);
        if (playState != null)
        {
            // Time counts as playing only while the state equals 3 and the client reports play
            // started.
            if (3 == playState && client.isPlayStarted())
            {
                playingElapsed += PlayerLogic.getPlayerSysTick();
            }
            // 每个统计周期上报一次播放状态
            if (sqmElapsed >= mSQMParaCycle)
            {
                // If no bitrate is available, nothing is reported for the cycle, but both counters
                // are still reset below.
                Integer playBitRate = (Integer) client.getProperties(HAGetParam.PLAY_BITRATE);
                if (playBitRate != null)
                {
                // The middle argument is 1 when the state equals 4, otherwise 0.
                SQMManager.notifyPlayStatus(playBitRate, 4 == playState?1:0,
                        playingElapsed);
                }
            
                sqmElapsed = 0;
                playingElapsed = 0;
            }
        }
    }
        
    private ScheduledExecutorService timer = null;

    /**
     * stopTimer
     */
    private void stopTimer()
    {
        if (null != timer)
        {
            DmpLog.i(TAG, "stop download time tick");
            // shutdown lets a tick already running finish but starts no new ones.
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * startTimer
     */
    private void startTimer()
    {
        if (timer == null)
        {
            Log.i(TAG, "startTimer ");
            // One thread, so ticks never overlap and the SQM counters are touched from a single
            // thread.
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(new Runnable()
            {

                @Override
                public void run()
                {
                	if (running)
                	{
		                // SQM counters advance only once SQM reports it is initialised. The
		                // display refresh is posted either way.
		                if (SQMManager.isSQMInitedOK())
		                {
		                	updateSqmPara();
		                }
		                // 通过handler在主线程刷新指纹和字幕
		                handler.sendEmptyMessage(MSG_LOOP);
                	}
                }
            }, DISPLAY_INTERVAL, DISPLAY_INTERVAL, TimeUnit.MILLISECONDS);
        }

    }
    
    /**
     * Created with no explicit Looper, so it uses the looper of the thread that constructs the
     * controller. Window updates run there, not on the timer thread.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LOOP:
                {
                    if (fingerPrintEnabled && null != fingerPrint)
                    {
                        fingerPrint.display();
                    }
                    if (subtitleEnabled)
                    {
                        updateSubtitle();
                    }
                    // Logged on every 100 ms tick while running.
                    Log.i(TAG, "Loop 1");
                }
                    break;
                default:
                    break;
            }
        }
        
        
    };

}
