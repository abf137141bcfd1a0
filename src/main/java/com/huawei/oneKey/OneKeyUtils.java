/*
 * Keeps one process-wide store of diagnosis records fed by a background thread that keeps reading
 * one-key data from the remote player. Each non-empty string read is handed to its own short
 * thread, turned into a DiagnoseModel by the database helper, added to a synchronized list and
 * announced to the registered listener. getInstance must run before anything else, since it sets
 * the static context, client and id that the constructor and the polling thread read.
 */
package com.huawei.oneKey;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.dmpbase.DmpLog;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.remoteplayer.RemoteParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton that polls the remote player for one-key records, maps them through SqmLiteHelp and
 * notifies one listener.
 */
public class OneKeyUtils {

    private static final String TAG = "Haplayer_OneKeyUtils";

    /**
     * Synchronized because parse threads add while the UI thread copies; since each record gets
     * its own thread, records can land out of arrival order.
     */
    private List<DiagnoseModel> diagnoseList = Collections.synchronizedList(new ArrayList<DiagnoseModel>());

    private SqmLiteHelp dbHelper;

    private static OneKeyUtils mOneKeyUtils;

    private OnLogChangeListener logChangeListener;

    private static ClientBinder mClient;

    private static Context mContext;

    private static int mId;

    private volatile boolean running = false;
    volatile Thread worker;

    private OneKeyUtils() {
        DmpLog.i(TAG, "OneKeyUtils");
        // Uses mContext from the getInstance call that created the singleton; later calls change
        // mContext but not this helper.
        dbHelper = SqmLiteHelp.getInstance(mContext);
    }

    public static OneKeyUtils getInstance(Context context, ClientBinder client, int id) {
        DmpLog.i(TAG, "getInstance");
        mContext = context;
        synchronized (OneKeyUtils.class) {
            if (null == mOneKeyUtils) {
                mOneKeyUtils = new OneKeyUtils();
            }
        }
        // Last caller wins: client and id are replaced on every call, and a running worker picks
        // them up on its next read.
        mClient = client;
        mId = id;
        return mOneKeyUtils;
    }

    public void startPolling() {
        // At most one worker from here; calling again while one is alive does nothing.
        if (worker != null && worker.isAlive())
            return;
        running = true;
        worker = new Thread(new Runnable() {
            public void run() {
                // The loop ends when running is cleared, when worker no longer points to this
                // thread, or when the player returns null.
                while (running && worker == Thread.currentThread()) {
                    try {
                        RemoteParameter remoteParameter = mClient.getMediaPlay().getParameter(mId,
                                HAGetParam.ONE_KEY_DATA.getValue());
                        DmpLog.i(TAG, "get one key data:" + remoteParameter);
                        if (null != remoteParameter) {
                            String data = (String) remoteParameter.getData();
                            DmpLog.i(TAG, "data:" + data);
                            if (!TextUtils.isEmpty(data)) {
                                parseAndAddLog(data);
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged and the loop carries on.
                                DmpLog.e(TAG, "Thread sleep 10 ms failed ,because :" + e);
                            }
                        } else {
                            break;
                        }
                    } catch (RemoteException e) {
                        // A RemoteException does not end the loop; the next read starts at once,
                        // without the 10 ms pause.
                        DmpLog.e(TAG, "get onekey data failed");
                        e.printStackTrace();
                    }
                }
            }
        });

        worker.start();
    }

    public void stopPolling() {
        // Clearing worker lets startPolling create a new thread. The old loop exits when it next
        // reads running or worker.
        running = false;
        worker = null;
    }

    public void clearList() {
        if (diagnoseList != null) {
            diagnoseList.clear();
        }
    }

    private void parseAndAddLog(final String log) {
        DmpLog.i(TAG, "addLogInfo()1");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Fields are split on '|': 1 is log text, 2 the trace id, and 3 onward the message
                // arguments. "0|msg|T1|$a%20b$" gives trace T1 with argument "a b". A record with
                // fewer than three fields is skipped.
                String[] items = log.split("\\|");
                if (items.length < 3) {
                    return;
                }
                String traceId = items[2];
                DiagnoseModel diagnoseModle = dbHelper.buildDiagnoseModel(traceId, items);
                if (diagnoseModle == null) {
                    DmpLog.i(TAG, "diagnoseModle object is null");
                    return;
                }
                DmpLog.i(TAG, "addLogInfo:" + diagnoseModle.toString());
                diagnoseList.add(diagnoseModle);
                // The listener is called on this parse thread, not on the UI thread.
                if (logChangeListener != null) {
                    logChangeListener.onLogChanged();
                }
            }

        }).start();

    }

    public List<DiagnoseModel> getDiagnoseList() {
        ArrayList<DiagnoseModel> diagnoseModels = new ArrayList<DiagnoseModel>();
        // addAll copies through the wrapper's toArray, which holds the list's lock, so callers get
        // a consistent snapshot they may change freely.
        diagnoseModels.addAll(diagnoseList);
        return diagnoseModels;
    }

    protected interface OnLogChangeListener {
        public void onLogChanged();
    }

    public void setOnLogChangeListener(OnLogChangeListener l) {
        // Single slot: a new listener replaces the old one, and null turns notifications off.
        logChangeListener = l;
    }
}
