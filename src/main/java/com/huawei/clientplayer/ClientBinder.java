/*
 * Binds to the remote player service in this app's own package and forwards player creation,
 * release and execute calls to it over the IRegistMediaPlay binder. One process-wide instance,
 * created under initLock, starts the bind from its constructor. mediaPlay stays null until
 * onServiceConnected, so calls made before then throw RemoteException or return fixed defaults.
 * Each player id from createPlayer maps to a DmpListener. Service callbacks arrive on binder
 * threads, become Handler messages keyed by that id, and reach the matching listener on the
 * handler's thread. On disconnect the bind is retried and every registered player gets an error
 * with code 100.
 */
package com.huawei.clientplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.dmpbase.DmpLock;
import com.huawei.remoteplayer.IMediaPlayCallBack;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.Pair;
import com.huawei.remoteplayer.RemoteParameter;
import com.huawei.remoteplayer.ServiceBinder;
import com.huawei.sqm.SQMManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该类实现远程播放服务端 绑定操作
 * <p>
 * <li>客户端主要接口：{@link #createPlayer(DmpListener, int, String) }和 </li>
 * <li>{@link #releasePlayer(int)}。</li>
 */
public final class ClientBinder
{

    private static final String TAG = "ClientBinder";

    /**
     * Message codes for error and info callbacks. callBack passes the service's key through as the
     * message what, so the handler tests these two codes before it treats what as a ServiceBinder
     * callback type.
     */
    private static final int MSG_CALLBACK_ERROR = 2011;

    private static final int MSG_CALLBACK_INFO = 2012;

    /**
     * 绑定远程播放服务的Action，
     * 客户端必须在其AndroidManifest.xml中为media service配置。
     */

    public static final String ACTION_BIND_MEDIASERVICE = "com.huawei.remoteplayer.startservice";

    /**
     * 播放ID与监听器的映射
     */
    private Map<Integer, DmpListener> listeners = new ConcurrentHashMap<Integer, DmpListener>(20);

    /**
     * 单例
     */
    private static ClientBinder instance = null;

    /**
     * Context
     */
    private Context context = null;

    /**
     * 远程播放服务端注册接口
     */
    private IRegistMediaPlay mediaPlay = null;

    /**
     * 远程播放服务未初始化
     */
    private static final int SERVICE_STATUS_UN_INITED = 0;

    /**
     * 远程播放服务连接成功
     */
    private static final int SERVICE_STATUS_CONNECTED = 1;

    /**
     * 远程播放服务连接断开
     */
    private static final int SERVICE_STATUS_DISCONNECTED = 2;

    /**
     * serviceStatus 
     */
    private int serviceStatus = SERVICE_STATUS_UN_INITED;

    private static final String Line_Break = System.lineSeparator();

    private static final String mediaServerError = " mediaServer is null: please add remoteService in AndroidManifest.xml and "
            + "invoke DmpBase.open() in Application.onCreate()" + Line_Break;

    private static String manifestXML ="        <service android:name=\"com.huawei.remoteplayer.RemoteService\" " + Line_Break
            + " android:process=\":player\"" + Line_Break + "android:enabled=\"true\"> " + Line_Break + " <intent-filter>" + Line_Break
            + "  <action android:name=\"com.huawei.remoteplayer.startservice\"></action>"+ Line_Break
            + "</intent-filter></service>";

    /**
     * Full text thrown by getMediaPlay and logged by log while unbound: the setup hint plus a
     * sample service entry whose action matches ACTION_BIND_MEDIASERVICE.
     */
    private static final String mediaServerException = mediaServerError + manifestXML;

    /**
     * Guards only the creation of the singleton, not the calls made on it afterwards.
     */
    private static final DmpLock initLock = new DmpLock();

    /**
     * getInstance
     * 
     * @param context
     *            Context
     * @return ClientBinder
     */
    public static ClientBinder getInstance(Context context)
    {
    	// The lock stops two threads from each constructing an instance and each starting a bind.
    	// A null context returns the existing instance, or null if none exists yet. Only the first
    	// non-null context is kept, and later contexts are ignored.
    	synchronized (initLock)
    	{
	        if(instance == null && context!=null)
	        {
	            instance = new ClientBinder(context);
	        }
    	}
        return instance;
    }

    /**
     * getMediaPlay
     * 
     * @return IRegistMediaPlay
     * @throws RemoteException
     */
    public IRegistMediaPlay getMediaPlay() throws RemoteException
    {
        // mediaPlay is null before onServiceConnected and after onServiceDisconnected, so every
        // remote call in this class fails here with the manifest hint until the binding is up.
        if (mediaPlay == null)
        {
            throw new RemoteException(mediaServerException);
        }
        return mediaPlay;
    }

    /**
     * release,调用服务端release接口
     * 
     * @param id
     *            int
     * @throws RemoteException
     *             RemoteException
     */
    public void releasePlayer(int id) throws RemoteException
    {
        // The service release runs first; if it throws, the listener stays registered. Once the
        // listener is removed, later callbacks for this id are dropped by both callBack and the
        // handler, since neither finds a listener.
        getMediaPlay().release(id);

        DmpListener removed = listeners.remove(id);
        Log.i(TAG, "releaseDmpPlayer: " + removed + " serviceStatus:" + serviceStatus);

    }

    /**
     * 该处定义 UE 播放需要注册最终Listener和 libPath,该接口内部使用异常抛出
     * 
     * @param listener
     *            DmpListener
     * @param playerType
     *            int
     * @param uvRumPrio
     *            String
     * @return 播放ID
     * @throws RemoteException
     *             RemoteException
     */
    public int createPlayer(DmpListener listener, int playerType, String uvRumPrio) throws RemoteException
    {
        IRegistMediaPlay iRegistMp = getMediaPlay();

        // The app's native library directory under its data dir is what the service is given to
        // load the player libraries from.
        String libPath = context.getApplicationInfo().dataDir + "/lib/";

        // 远程播放服务层创建播放器，返回播放ID给UE
        int id = iRegistMp.createMediaPlayer(libPath, playerType, uvRumPrio);

        // 注册回调
        iRegistMp.registCallBack(id, callback);

        // 根据播放ID和DmpListener完成listener和playID的绑定
        this.listeners.put(id, listener);

        return id;
    }

    /**
     * @param action
     *            int
     * @param arg
     *            int 
     * @param parameter
     *            String
     * @param value
     *            String
     * @return String
     */
    public String executeDownload(final int action, final int arg, final String parameter, final String value) 
    {
    	// Returned when the remote call throws, including the unbound case where getMediaPlay
    	// throws.
    	String result="Library is crashed";
    	try
        {
            result = getMediaPlay().downloadExecute(action, arg, parameter, value);
        }
        catch (RemoteException e)
        {

            Log.e(TAG, "downloadExecute", e);
        }
    	return result;
    }

    /**
     * executeSqm
     * 
     * @param action
     *            int
     * @param arg
     *            int
     * @param handle
     *            String
     * @param value
     *            String
     * @return String
     */
    public String executeSqm(int action, int arg, String handle, String value)
    {
    	// Returned when the remote call throws, including when no service is bound.
    	String result="-1000";
        try
        {
            result = getMediaPlay().sqmExecute(action, arg,handle,value);
        }
        catch (RemoteException e)
        {

            Log.e(TAG, "sqmExecute", e);
        }
        return result;
    }

    /**
     * executeDmp
     * 
     * @param action
     *            int
     * @param parameter
     *            RemoteParameter
     * @return result
     */
    public String executeDmp(int action, RemoteParameter parameter)
    {
    	// Same fallback as executeSqm when the remote call throws or the service is unbound.
    	String result="-1000";
        try
        {
            result = getMediaPlay().dmpExecute(action, parameter);
        }
        catch (RemoteException e)
        {

            Log.e(TAG, "dmpExecute", e);
        }
    	return result;
    }


    /**
     * 构造函数，私有，用public static getInstance() 获取调用，单例处理
     * 
     */
    private ClientBinder(Context context)
    {
        Log.i(TAG, "new ClientBinder:" + context);
        this.context = context;
        // The bind is asynchronous, so the new instance is returned before onServiceConnected sets
        // mediaPlay, and early calls throw in getMediaPlay.
        initPlayer(context);
    }

    /**
     * Created with no explicit Looper, so it uses the looper of the thread that constructs the
     * ClientBinder, the first getInstance caller. Every listener callback runs on that thread.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // 通过ID获取对应实例的listener
            DmpListener listener = listeners.get(msg.arg1);

            // arg1 always carries the player id, so messages for released ids end here.
            if (listener == null)
            {
                Log.e(TAG, "mediaPlayCallBack():null");
                return;
            }

            if (msg.what == MSG_CALLBACK_ERROR)
            {
                int id = msg.arg1;
                int what = msg.arg2;
                Pair result = (Pair) msg.obj;
                // Pair.first holds extra boxed as an Integer, and Pair.second holds the
                // RemoteParameter whose data goes to the listener.
                int extra = (Integer) result.first;
                if (listeners.containsKey(id))
                {
                    DmpListener l = listeners.get(id);
                    l.onError(l.getDmpPlayer(), what, extra, ((RemoteParameter) result.second).getData());
                }
            }
            else if (msg.what == MSG_CALLBACK_INFO)
            {
                int id = msg.arg1;
                int what = msg.arg2;
                Pair result = (Pair) msg.obj;
                int extra = (Integer) result.first;
                if (listeners.containsKey(id))
                {
                    DmpListener l = listeners.get(id);
                    l.onInfo(l.getDmpPlayer(), what, extra, ((RemoteParameter) result.second).getData());
                }
            }
            else
            {
            // For any other what, the message came from callBack: what is a ServiceBinder callback
            // type and obj is the RemoteParameter.
            RemoteParameter parameter = (RemoteParameter) msg.obj;

            switch (msg.what)
            {

                // 准备完成
                case ServiceBinder.CALLBACK_TYPE_PREPARE:
                    listener.onPrepared(listener.getDmpPlayer());
                    break;
                // 播放完成
                case ServiceBinder.CALLBACK_TYPE_COMPLETION:
                    listener.onCompletion(listener.getDmpPlayer());
                    break;
                // 缓冲进度
                case ServiceBinder.CALLBACK_TYPE_BUFFER:
                    // Buffering data arrives as an Integer, so it is unboxed for the listener.
                    listener.onBufferingUpdate(listener.getDmpPlayer(), (Integer) parameter.getData());
                    break;
                // 开始播放
                case ServiceBinder.CALLBACK_TYPE_STARTING:
                    listener.onStartPlaying(listener.getDmpPlayer());
                    break;
                // seek完成
                case ServiceBinder.CALLBACK_TYPE_SEEK_COMPLETION:
                    listener.onSeekComplete(listener.getDmpPlayer());
                    break;
                // seek开始
                case ServiceBinder.CALLBACK_TYPE_SEEK_START:
                	// SQM is told about the seek before the listener sees it.
                	SQMManager.notifySeek();
                    listener.onSeekStart(listener.getDmpPlayer());
                    break;
                // 视频尺寸变化
                case ServiceBinder.CALLBACK_TYPE_SIZE_CHANGE:
                    // Size-change data is a Rect, and only its width and height are passed on.
                    Rect videoSize = (Rect) parameter.getData();
                    listener.onVideoSizeChanged(listener.getDmpPlayer(), videoSize.width(), videoSize.height());               
                    break;
                default:
                    break;

            }
        }
        }

    };

    private IMediaPlayCallBack.Stub callback = new IMediaPlayCallBack.Stub()
    {
      /**
       * 该函数为回调实现函数，接口层面发消息至handler层处理
       */
        @Override
        public void callBack(int id, int key, RemoteParameter parameter) throws RemoteException
        {
            Log.i(TAG, "mediaPlayCallBack() key:" + key + " value:" + parameter.getData());
            DmpListener listener = listeners.get(id);

            if (listener == null)
            {
                Log.e(TAG, "mediaPlayCallBack():null");
                return;
            }
            // Builds what=key, arg1=id, arg2=key, obj=parameter. The handler branches on what and
            // finds the listener by arg1.
            handler.sendMessage(handler.obtainMessage(key, id, key, parameter)); 
        }

        @Override
        public boolean isClientAlive() throws RemoteException
        {
            Log.i(TAG, "isClientAlive():");
            // Always reports alive, so the service sees the client as present for as long as this
            // process runs.
            return true;
        }


		@Override
		public boolean onError(int id, int what, int extra, RemoteParameter parameter) throws RemoteException
		{
			Log.i(TAG, "onError what:"+what+" extra:"+extra);
			// extra and the parameter share one Pair in obj, while arg2 carries what.
			handler.sendMessage(handler.obtainMessage(MSG_CALLBACK_ERROR, id, what, new Pair(extra, parameter)));
			return true;
		}

        @Override
        public boolean onInfo(int id, int what, int extra, RemoteParameter parameter) throws RemoteException
        {
            handler.sendMessage(handler.obtainMessage(MSG_CALLBACK_INFO, id, what, new Pair(extra, parameter)));

            return true;
        }

    };

    /**
     * 绑定远程播放服务
     * 
     * @param context
     *            Context
     */
    private void initPlayer(Context context)
    {
        Log.i(TAG, "bindServce");
        Intent intent = new Intent(ACTION_BIND_MEDIASERVICE);
        // setPackage limits the bind to a service inside this app. The service must be declared
        // with this action, as in manifestXML, or the bind never connects.
        intent.setPackage(context.getPackageName());
        // BIND_AUTO_CREATE starts the service if needed. The result arrives later through
        // serviceConnection.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

            Log.i(TAG, "onServiceDisconnected:" + name);
            serviceStatus = SERVICE_STATUS_DISCONNECTED;
            // Clearing the binder makes every call fail fast in getMediaPlay until the rebind
            // below connects.
            mediaPlay = null;
            // 尝试重新绑定Service
            initPlayer(context);

            // 远程播放服务连接断开，回调至UE 
            for (Integer id : listeners.keySet())
            {
                // Each registered id gets MSG_CALLBACK_ERROR with what 100, extra 0 and
                // RemoteParameter(0). The listeners stay registered.
                int what = 100;
                RemoteParameter remoteparameter = new RemoteParameter(0);
                handler.sendMessage(handler.obtainMessage(MSG_CALLBACK_ERROR, id, what, 
                    new Pair(0, remoteparameter)));
            }

        }

        // 绑定远程播放服务成功建立远程Binder
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {

            Log.i(TAG, "onServiceConnected:" + name);
            serviceStatus = SERVICE_STATUS_CONNECTED;
            // The raw binder is wrapped in the interface proxy, and from here on getMediaPlay
            // succeeds.
            mediaPlay = IRegistMediaPlay.Stub.asInterface(service);
        }

    };

    /**
     *  日志输出打印接口
     *  @param priority
     *  @param tag
     *  @param file
     *  @param line
     *  @param message
     */
    public void log(int priority, String tag, String file, int line, String message)
    {
        // While unbound, only message goes to the local log, and file is not written.
        if (mediaPlay == null)
        {
            Log.i(tag, message);
            // The setup hint is logged again on every call made while unbound.
            Log.e(TAG, mediaServerException);
        }
        else
        {
            try
            {
                // priority, file and line reach only the service's log. A failed transaction is
                // logged locally, and the message is not retried.
                mediaPlay.log(priority, tag, file, line, message);
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "log", e);
            }

        }
    }

}
