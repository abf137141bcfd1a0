/*
 * Exposes one binder stub that lets a remote client create media players, drive them by an integer
 * id, and run download, quality-monitoring and logging actions in native libraries.
 * createMediaPlayer builds a player, wraps it in a BinderHandler that receives all of the player's
 * events, and stores that handler in a map under a new id. Every later player call goes through
 * findPlayer with that id and does nothing if the id is unknown. downloadExecute, sqmExecute and
 * dmpExecute turn an integer key into one native call and return its result as a string. The
 * shared lock guards player creation and the flag recording whether the download library is
 * initialized.
 */
package com.huawei.remoteplayer;

import android.content.Context;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Surface;

import com.huawei.PEPlayerInterface.VeriMatrixCaInfo;
import com.huawei.ca.OTTCA;
import com.huawei.dmpbase.DmpBase;
import com.huawei.dmpbase.PlayerLog;
import com.huawei.ott.eop.OTTEop;
import com.huawei.playerinterface.DmpFactory;
import com.huawei.playerinterface.DmpPlayer;
import com.huawei.playerinterface.PowerPlayer;
import com.huawei.playerinterface.entity.DRMInfo;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.so.OTTProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * DOCUMENT INFORMATION
 * 
 * Description:Binder service for remote players, download and SQM actions
 * 
 *******************************************************************************/
public final class ServiceBinder
{
	// binder的handler消息
	public static final int CALLBACK_TYPE_PREPARE = 1006;

	public static final int CALLBACK_TYPE_COMPLETION = 1007;

	public static final int CALLBACK_TYPE_BUFFER = 1008;

	public static final int CALLBACK_TYPE_STARTING = 1009;

	public static final int CALLBACK_TYPE_SEEK_COMPLETION = 1010;

	public static final int CALLBACK_TYPE_SEEK_START = 1011;

	public static final int CALLBACK_TYPE_SIZE_CHANGE = 1012;

	private static final String TAG = "ServiceBinder";

	/**
	 * Guards player creation in createMediaPlayer and every read or write of eopInitialized, so
	 * two binder threads cannot both run the native init or interleave it with release.
	 */
	private final Object lock = new Object();
	

	// 序列号，每次创建播放器时+1

	private static int sequence = 10000;

	/**
	 * Maps each player id to its handler; a concurrent map lets binder threads look up, remove and
	 * iterate handlers without holding the lock.
	 */
	private Map<Integer, BinderHandler> handlers = null;

	/**
	 * Passed as the handle to the native tsOpen and resolution queries used by
	 * getResolutionHeights and getResolutionWidths.
	 */
	private long proxyHandle = 0;

	private Context context = null;

	/**
	 * Set by initProxy and cleared by download key 110, so the next download action runs the
	 * native init again.
	 */
	private boolean eopInitialized = false;
	
	public ServiceBinder(Context ctx)
	{
		handlers = new ConcurrentHashMap<Integer, BinderHandler>();

		context = ctx;
		PlayerLog.i(TAG, "new BinderConnector");
	}

	// AIDL序列号
	private static int getSequence()
	{
		// Post-increment, so the first player gets 10000 and the next 10001; the only caller,
		// createMediaPlayer, calls it while holding lock.
		return sequence++;
	}

	/**
	 * Returns 1 after a successful first init, -1 when eopInit fails, and 0 when init has already
	 * been attempted. The flag is set even on failure, so only the first failing call returns -1
	 * and later calls return 0 and let downloadExecute proceed.
	 */
	private int initProxy()
	{
		synchronized (lock)
		{
			if (!eopInitialized)
			{
				OTTProxy.native_proxy_init();
				if (OTTEop.eopInit() < 0)
				{
					eopInitialized = true;
					return -1;
				}
				eopInitialized = true;
				return 1;
			}
		}
		return 0;
	}

	// 释放所有播放器的资源
	public void releaseBinder()
	{
		PlayerLog.d(TAG, "releaseBinder");
		// Each handler releases its player before the map is emptied; the ids issued so far are
		// not handed out again because sequence keeps counting.
		for (BinderHandler handler : handlers.values())
		{
			handler.release();
		}
		handlers.clear();
	}

	IRegistMediaPlay.Stub getBinder()
	{
		return binderStub;
	}

	
	/**
	 * All public methods catch and log exceptions from the player, so a failing player call
	 * reaches the client only as a default return such as 0, null or nothing.
	 */
	private IRegistMediaPlay.Stub binderStub = new IRegistMediaPlay.Stub()
	{
		public int createMediaPlayer(String libPath, int playerType,
				String uvRumPrio) throws RemoteException
		{
			int sq = 0;
			// Holding the lock makes creating the player, taking the id and inserting the handler
			// one step, so no id is seen in the map before its listeners are attached.
			synchronized (lock)
			{
				// libPath is only logged; the player is built from playerType and uvRumPrio.
				PlayerLog.d(TAG, "createMediaPlayer" + "  libPath=" + libPath);
				DmpPlayer player = DmpFactory.createInner(context, playerType,
						uvRumPrio);

				sq = getSequence();

				BinderHandler handler = new BinderHandler(sq, player);

				// The one handler is attached as every listener, so all events from this player
				// reach the same BinderHandler, which knows the player's id.
				player.setOnBufferingUpdateListener(handler);
				player.setOnCompletionListener(handler);
				player.setOnErrorListener(handler);
				player.setOnInfoListener(handler);
				player.setOnPreparedListener(handler);
				player.setOnSeekListener(handler);
				player.setOnVideoSizeChangedListener(handler);

				PlayerLog.i(TAG, "DmpPlayer created:" + player);

				handlers.put(sq, handler);
			}
			return sq;
		}

		// 注册对应的实例对象
		public int registCallBack(int sequence, IMediaPlayCallBack cb)
				throws RemoteException
		{
			PlayerLog.d(TAG, "registCallBack---------:" + sequence);
			try
			{
				// An unknown or already released id is ignored, and 0 is returned either way, so
				// the caller cannot tell whether the callback was attached.
				BinderHandler handler = handlers.get(sequence);
				if (handler != null)
				{
					handler.setCallBack(cb);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}

			return 0;
		}

		// Returns null for an id never issued or already removed by release, which turns every
		// control method below into a silent no-op for that id.
		private DmpPlayer findPlayer(int sequence)
		{
			DmpPlayer player = null;

			BinderHandler handler = handlers.get(sequence);
			if (handler != null)
			{
				player = handler.getPlayer();
			}
			PlayerLog.d(TAG, "findPlayer:" + sequence + " ret:" + player);

			return player;

		}

		public void setMediaUrl(int sequence, String url)
				throws RemoteException
		{
			PlayerLog.d(TAG, "setMediaUrl id:" + sequence + " url:" + url);

			try
			{
				DmpPlayer player = findPlayer(sequence);

				if (player != null)
				{
					player.setDataSource(url);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public int setParameter(int id, int key, RemoteParameter data)
				throws RemoteException
		{
			PlayerLog.d(TAG, "getParameter id:" + id + " key:" + key
					+ " value:" + data);

			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					// Linear scan of HASetParam for the constant whose value equals key; if none
					// matches, or the player is missing, the method returns 0 without setting
					// anything.
					for (HASetParam p : HASetParam.values())
					{
						if (p.getValue() == key)
						{
							return player.setProperties(p, data.getData());
						}
					}
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}

			return 0;
		}

		public RemoteParameter getParameter(int id, int key)
				throws RemoteException
		{
			RemoteParameter ret = null;
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					// Five keys are answered by dedicated player getters; any other key is looked
					// up in HAGetParam and read through getProperties. If the key or the id is
					// unknown, null is returned.
					if (key == HAGetParam.IS_PLAYING.getValue())
					{
						ret = new RemoteParameter(player.isPlaying());
					}
					else if (key == HAGetParam.CURRENT_POSITION.getValue())
					{
						ret = new RemoteParameter(player.getCurrentPosition());
					}
					else if (key == HAGetParam.MEDIA_DURATION.getValue())
					{
						ret = new RemoteParameter(player.getDuration());
					}
					else if (key == HAGetParam.MEDIA_WIDTH.getValue())
					{
						ret = new RemoteParameter(player.getVideoWidth());
					}
					else if (key == HAGetParam.MEDIA_HEIGHT.getValue())
					{
						ret = new RemoteParameter(
								player.getVideoHeight());
					}
					else
					{
						for (HAGetParam p : HAGetParam.values())
						{
							if (p.getValue() == key)
							{
								ret = new RemoteParameter(player.getProperties(p));
								break;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
			PlayerLog.d(TAG, "getParameter id:" + id + " key:" + key
					+ " ret:" + ret);

			return ret;
		}

		public void start(int sequence) throws RemoteException
		{
			PlayerLog.d(TAG, "start id:" + sequence);
			try
			{
				DmpPlayer player = findPlayer(sequence);

				if (player != null)
				{
					player.start();
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void seek(int sequence, int position, int live)
				throws RemoteException
		{
			PlayerLog.d(TAG, "seek id:" + sequence + " time:" + position
					+ " play:" + live);
			try
			{
				DmpPlayer player = findPlayer(sequence);

				if (player != null)
				{
					PlayerLog.d(TAG, "seek---------:" + sequence);

					player.seekTo(position, live);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void pause(int sequence)
		{
			PlayerLog.d(TAG, "pause id:" + sequence);
			try
			{
				DmpPlayer player = findPlayer(sequence);

				if (player != null)
				{
					player.pause();
					PlayerLog.d(TAG, "pause end:" + sequence);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void stop(int sequence)
		{
			PlayerLog.d(TAG, "stop id:" + sequence);
			try
			{
				DmpPlayer player = findPlayer(sequence);

				if (player != null)
				{
					player.stop();
					PlayerLog.d(TAG, "stop---------:" + sequence);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void release(int sequence) throws RemoteException
		{
			PlayerLog.d(TAG, "release id:" + sequence);

			try
			{
				// Removing the entry before releasing means later calls with this id find no
				// player, even if handler.release throws.
				BinderHandler handler = handlers.remove(sequence);

				if (handler != null)
				{
					handler.release();
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void prepare(int id) throws RemoteException
		{
			PlayerLog.d(TAG, "prepare id:" + id);
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					player.prepare();
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void suspend(int id) throws RemoteException
		{
			PlayerLog.d(TAG, "suspend id:" + id);
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					player.suspend();
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void resume(int id, int live) throws RemoteException
		{
			PlayerLog.d(TAG, "resume id:" + id + " play:" + live);
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					player.resume(live);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public int getVideoHeightByBitrate(int id, int bitrate)
				throws RemoteException
		{

			PlayerLog.d(TAG, "getVideoHeightByBitrate id:" + id + " bitrate:"
					+ bitrate);
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					return player.getVideoHeightByBitrate(bitrate);
				}

			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}

			return 0;
		}

		public int getVideoWidthByBitrate(int id, int bitrate)
				throws RemoteException
		{
			PlayerLog.d(TAG, "getVideoWidthByBitrate id:" + id + " bitrate:"
					+ bitrate);
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					return player.getVideoWidthByBitrate(bitrate);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}

			return 0;
		}

		public void redrawSurface(int id, Rect display)
				throws RemoteException
		{
			PlayerLog.d(TAG, "redrawSurface id:" + id + " rect:" + display);
			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					((PowerPlayer) player).setDisplayRect(display);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}

		public void setSurfaceSize(int id, Surface surface, Rect sizeRect)
				throws RemoteException
		{
			PlayerLog.d(TAG, "setSurfaceSize id:" + id + " surface is :"
					+ surface + " rect:" + sizeRect);

			try
			{
				DmpPlayer player = findPlayer(id);

				if (player != null)
				{
					player.setSurfaceSize(surface, sizeRect);
				}
			}
			catch (Exception e)
			{
				PlayerLog.e(TAG, e);
			}
		}
		
		// download (EOP) actions, key 101 - 118
		public String downloadExecute(int key, int arg, String parameter,
				String value) throws RemoteException
		{

			String ret = "";
			// Runs before every key, including 110, so a release request on an uninitialized
			// library first initializes it and then releases it.
			if (initProxy() < 0)
			{
				return "Library is not initialed";
			}
			switch (key)
			{
			case 101:
				PlayerLog.d(TAG, "ACTION_INIT ");
				break;
			case 102:
				ret = OTTEop.eopStartDownload(value);
				break;
			case 103:
				OTTEop.eopPauseDownload(parameter);
				break;
			case 104:
				OTTEop.eopResumeDownload(parameter);
				break;
			case 105:
				OTTEop.eopDeleteContent(parameter);
				break;
			case 106:
				ret = OTTEop.eopGetTasklist();
				break;
			case 107:
				ret = OTTEop.eopGetPlayUrl(parameter);
				break;
			case 108:
				OTTEop.eopSetOpt(arg, value);
				break;
			case 109:
				ret = OTTEop.eopGetOpt(arg, value);
				break;
			case 110:
				// Clearing the flag under the lock makes the next download action call initProxy's
				// native init again.
				synchronized (lock)
				{
					OTTEop.eopRelease();
					eopInitialized = false;
				}
				break;
			case 111:
				OTTEop.refreshCa();
				break;
			case 112:
				OTTEop.refreshCa(parameter);
				break;
			case 113:
				ret = OTTEop.eopGetTaskListByFilter(value);
				break;
			case 114:
				ret = String.valueOf(OTTEop.initEopSqm());
				break;
			case 115:
				ret = OTTEop.getEopSqmInfo();
				break;
			case 116:
				ret = OTTEop.getEopMultiPara(parameter, value);
				break;	
			case 117:
				ret = getResolutionHeights(parameter, value);
				break;
			case 118:
				ret = getResolutionWidths(parameter, value);
				break;
			default:
				break;

			}
			return ret;
		}
		
		// parameter must be JSON such as {"intArray":[500000,1500000]}; the result is
		// {"result":[h0,h1]} with one height per bitrate, in input order. Malformed JSON or a
		// missing "intArray" makes it return null. An empty array still opens the stream and
		// returns {"result":[]}.
		private String getResolutionHeights(String url,String parameter){

			int[] heights;
			String resultJson = null;
			int [] bitrates = null;
			try {
				JSONObject jsonObject = new JSONObject(parameter);
				JSONArray array = jsonObject.getJSONArray("intArray");
				bitrates = new int[array.length()];
				for (int i = 0; i < bitrates.length; i++)
				{
					bitrates[i] = array.getInt(i);
				}
				heights = new int[bitrates.length];
				// The stream must be opened on the proxy handle before the per-bitrate resolution
				// queries are made.
				OTTProxy.native_proxy_tsOpen(proxyHandle, url, 0, 0, 0);
				for (int i = 0; i < bitrates.length; i++)
				{
					heights[i] = OTTProxy.native_proxy_get_resolution_height(proxyHandle, bitrates[i]);
				}			
				JSONObject resultObject = new JSONObject();
				resultObject.put("result",new JSONArray(heights));
				resultJson = resultObject.toString();
			} catch (JSONException e) {
				PlayerLog.e(TAG, e);
			}
			return resultJson;
		}	
		
		// Same flow as getResolutionHeights, but each bitrate is mapped to a width, returned as
		// {"result":[...]}, or null on bad JSON.
		private String getResolutionWidths(String url,String parameter){

			int[] widths;
			String resultJson = null;
			int [] bitrates = null;
			try {
				JSONObject jsonObject = new JSONObject(parameter);
				JSONArray array = jsonObject.getJSONArray("intArray");
				bitrates = new int[array.length()];
				for (int i = 0; i < bitrates.length; i++)
				{
					bitrates[i] = array.getInt(i);
				}
				widths = new int[bitrates.length];
				OTTProxy.native_proxy_tsOpen(proxyHandle, url, 0, 0, 0);
				for (int i = 0; i < bitrates.length; i++)
				{
					widths[i] = OTTProxy.native_proxy_get_resolution_width(proxyHandle, bitrates[i]);
				}			
				JSONObject resultObject = new JSONObject();
				resultObject.put("result",new JSONArray(widths));
				resultJson = resultObject.toString();
				
			} catch (JSONException e) {
				PlayerLog.e(TAG, e);
			}
			return resultJson;
			
		}	
		
		public String sqmExecuteNew(SQMExecuteParameter parameterNsqm) throws RemoteException
		{
			return null;
		}
		
		// SQM actions, key 201 - 237
		public String sqmExecute(int key, int arg, String parameter,
				String value) throws RemoteException
		{

			String ret = "";
			// short log for key 211 with arg 0 or 1
			if (key == SqmActionType.ACTION_SET_OPT_CHAR && (arg == 0 || arg == 1))
			{
				PlayerLog.d(TAG, "sqmExecute: int1 :" + key);
			}
			else
			{
				PlayerLog.d(TAG, "sqmExecute: int1 :" + key + " key is :" + arg
						+ " param1:" + parameter + " param2:" + value);
			}
			// Unlike downloadExecute, nothing here is wrapped in try: a non-numeric parameter
			// makes Long.parseLong throw out of this method, and unknown keys return "".
			switch (key)
			{
			case SqmActionType.ACTION_INIT:
				ret = String.valueOf(OTTProxy.initNative());
				break;
			case SqmActionType.ACTION_EOP_SQM_INIT:
				OTTProxy.native_eop_sqm_init();
				break;
			case SqmActionType.ACTION_RELEASE:
				OTTProxy.releaseNative(Long.parseLong(parameter));
				break;
			case SqmActionType.ACTION_UPLOAD_REPORT:
				ret = String.valueOf(OTTProxy.uploadLogNative(
						Long.parseLong(parameter), arg, value));
				break;
			case SqmActionType.ACTION_SET_NOT_BUFFER_TIME:
				OTTProxy.setDataNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_SET_OPT_INT:
				OTTProxy.setOptNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_SET_OPT_CHAR:
				OTTProxy.setOptNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_SET_CHANGE_DELAY_TIME:
				OTTProxy.setDataNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_SET_TS_INFO:
				// value must carry bitrate and count joined by "&_&", for example "2000000&_&15"
				// gives 2000000 and 15; without the separator the [1] access throws.
				String bitrateAndCount[] = value.split("&_&");
				OTTProxy.native_proxy_sqm_set_ts_info(
						Long.parseLong(parameter), Long.parseLong(bitrateAndCount[0]),
						Long.parseLong(bitrateAndCount[1]), arg);
				break;
			case SqmActionType.ACTION_SET_PLAYOUT_TIME:
				OTTProxy.setDataNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_SET_VMOS_PARAM:
				OTTProxy.setOptNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_GET_OPT_INT:
				ret = String.valueOf(OTTProxy.getOptIntegerNative(
						Long.parseLong(parameter), arg));
				break;
			case SqmActionType.ACTION_GET_OPT_CHAR:
				ret = OTTProxy.getOptStringNative(Long.parseLong(parameter),
						arg);
				break;
			case SqmActionType.ACTION_GET_PLAYLIST:
				ret = OTTProxy.native_proxy_get_playlist_content();
				break;
			case SqmActionType.ACTION_GET_TS_REQUEST_URL:
				ret = OTTProxy.native_proxy_get_ts_request_url();
				break;
			case SqmActionType.ACTION_GET_TS_REQUEST_NUM:
				ret = String
						.valueOf(OTTProxy.native_proxy_get_ts_request_num());
				break;

			case SqmActionType.ACTION_GET_TS_REQUEST_OK_NUM:
				ret = OTTProxy.getDataStringNative(
						Long.parseLong(parameter), Integer.parseInt(value), arg);
				break;
			case SqmActionType.ACTION_GET_HTTP_REQUEST_FAILED_NUM:

				ret = String
						.valueOf(OTTProxy.native_proxy_get_http_request_failed_num());
				break;
			case SqmActionType.ACTION_GET_HTTP_REQUEST_RECEIVED_BYTES:
				// Both byte and redirect counts are read from the last proxy the native side
				// reports; a handle of 0 or less yields "-1" rather than a native call.
				long pr = OTTProxy.getLastProxy();
				if (pr > 0) {
					ret = String
							.valueOf(OTTProxy.native_proxy_get_http_received_bytes(pr));
				} else {
					ret = "-1";
				}
				break;
			case SqmActionType.ACTION_GET_REDIRECT_NUM:
				long pr2 = OTTProxy.getLastProxy();
				if (pr2 > 0) {
					ret = String
							.valueOf(OTTProxy.native_proxy_get_redirect_num(pr2));
				} else {
					ret = "-1";
				}

				break;
			case SqmActionType.ACTION_GET_STREAM_INFO:
				ret = OTTProxy.native_proxy_get_stream_info(
						parameter, arg);
				break;
			case SqmActionType.ACTION_GET_OPT_DOUBLE:
				ret = OTTProxy.getOptStringNative(Long.parseLong(parameter),
						arg);
				break;
			case SqmActionType.ACTION_UVMOS_REGISTER:
				ret = String
						.valueOf(OTTProxy.uvmosRegisterNative(parameter));
				break;
			case SqmActionType.ACTION_UVMOS_UNREGISTER:
				ret = String.valueOf(OTTProxy.uvmosUnRegisterNative(Long
						.parseLong(parameter)));
				break;
			case SqmActionType.ACTION_UVMOS_CALC_SEGMENT:
				ret = OTTProxy.uvmosCalcSegmentNative(
						Long.parseLong(parameter), value);
				break;
			case SqmActionType.ACTION_UVMOS_CALC_NETWORK_PLAN:
				ret = OTTProxy.uvmosCalcNetworkPlan(parameter, value);
				break;
			case SqmActionType.ACTION_STATE:
				ret = String.valueOf(OTTProxy
						.getStateNative(Long.parseLong(parameter)));
				break;
			case SqmActionType.ACTION_REGISTER:
				// value holds the URL and init data joined by "&_&"; both parts must be present or
				// the [1] access throws.
				String urlAndInitData[] = value.split("&_&");
				ret = String.valueOf(OTTProxy.regisiterNative(
						Long.parseLong(parameter), urlAndInitData[0], urlAndInitData[1]));
				break;
			case SqmActionType.ACTION_GET_DATA_INT:
				ret = String.valueOf(OTTProxy.getDataIntegerNative(
						Long.parseLong(parameter), Integer.parseInt(value), arg));
				break;
			case SqmActionType.ACTION_GET_DATA_STRING:
				ret = OTTProxy.getDataStringNative(
						Long.parseLong(parameter), Integer.parseInt(value), arg);
				// Mapped to "" so that rewriteDnsAddresses and the client always receive a
				// non-null string for this key.
				if (ret == null)
				{
					ret = "";
				}
				// replace non-IP DNS entries with the local DNS address
				if (arg == 49)
				{
					ret = rewriteDnsAddresses(ret);
				}
				break;
			case SqmActionType.ACTION_SET_DATA:
				OTTProxy.setDataNative(Long.parseLong(parameter), arg, value);
				break;
			case SqmActionType.ACTION_RESET_STUN:
				OTTProxy.resetStunNative(Long.parseLong(parameter));
				break;
			default:
				break;

			}
			PlayerLog.i(TAG, "sqmExecute key:" + key + " ret :" + ret);
			return ret;
		}

		public void log(int level, String tag, String msg, int useid,
				String extra) throws RemoteException
		{
			DmpBase.writeRawLog(level, tag, msg, useid, extra);
		}

		public String dmpExecute(int key, RemoteParameter value)
				throws RemoteException
		{
			String ret = "";

			switch (key)
			{
			case 1101:
			{

				// The data must be a String array of at least two entries: the log file path, then
				// the level as a decimal string.
				String param[] = (String[]) value.getData();
				int level = Integer.parseInt(param[1]);

				// level 10 turns logging off
				if (level == 10)
				{
					DmpBase.closeLocalFileLog();
					DmpBase.closeLogCatLog();
				}
				else
				{
					// Both logs are closed before reopening so the new path and level replace the
					// previous ones instead of being added beside them.
					DmpBase.closeLocalFileLog();
					DmpBase.closeLogCatLog();

					DmpBase.openLocalFileLog(param[0], level);

					DmpBase.openLogCatLog(level);

					PlayerLog.i(TAG, "dmpExecute logON:" + level + "  path:"
							+ param[0]);
				}
			}
				break;
			case 1102:
			{
				// A null DRMInfo is skipped, so nothing is registered with the CA library.
				DRMInfo drmInfo = (DRMInfo) value.getData();
				if (drmInfo != null)
				{
					PlayerLog.i(TAG, "dmpExecute setDRM:" + drmInfo);

					VeriMatrixCaInfo vmxInfo = new VeriMatrixCaInfo(
							drmInfo.getServer(), drmInfo.getCompanyName(),
							drmInfo.getDeviceId(), drmInfo.getLogPath());

					OTTCA.vmxRegister(vmxInfo);
				}
			}
				break;
			case 1103:
				PlayerLog.i(TAG, "dmpExecute ACTION_START_DEBUG_AGENT:"
						+ value.getData());
				DmpBase.startDebugAgent((String) value.getData());
				break;
			case 1104:
				PlayerLog.i(TAG, "dmpExecute ACTION_STOP_DEBUG_AGENT:");
				DmpBase.stopDebugAgent();
				break;
			case 1105:

				PlayerLog.i(TAG, "dmpExecute ACTION_GET_CPU_USAGE:");

				ret = String.valueOf(DmpBase.getCpuUsage());
				break;
			}

			// Keys without a case, and all cases except 1105, return "".
			return ret;
		}
	};

	private String rewriteDnsAddresses(String orgDnsResults)
	{
		// Looked up before the emptiness check, so the WifiManager query runs even when there is
		// nothing to rewrite.
		String localDnsIp = getDnsAddress();

		if (TextUtils.isEmpty(orgDnsResults))
		{
			return orgDnsResults;
		}

		int index = 0;
		String[] dnsArray = orgDnsResults.split("\\),");
		StringBuilder dnsList = new StringBuilder();
		for (String dns : dnsArray)
		{
			index = dns.indexOf(',') + 1;
			int indexEnd = dns.lastIndexOf(',');
			// Entries with fewer than two commas, or with nothing between the first and last
			// comma, are kept unchanged.
			if (index > 0 && indexEnd > index)
			{
				String ip = dns.substring(index, indexEnd);
				if (!ip.matches("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}"
						+ "(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)"))
				{
					// String.replace swaps every occurrence of the address text within the entry,
					// not only the field between the commas.
					dns = dns.replace(ip, localDnsIp);
				}
				
			}
			// "),"" is appended after each entry because split dropped it; the final trim removes
			// only the last two characters, so the last entry keeps its own closing parenthesis.
			dnsList.append(dns + "),");
		}
		return dnsList.substring(0, dnsList.length() - 2);
	}

	/**
	 * Returns "" when there is no context or no DHCP info, and the rewrite then removes non-IP
	 * addresses instead of replacing them.
	 */
	private String getDnsAddress()
	{
		String dnsIp = "";
		if (null != context)
		{
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo info = wm.getDhcpInfo();
			if (null != info)
			{
				int address;
				if (info.dns1 != 0)
				{
					address = info.dns1;
				}
				else
				{
					address = info.dns2;
				}
				dnsIp = Formatter.formatIpAddress(address);
			}
		}
		return dnsIp;
	}

}
