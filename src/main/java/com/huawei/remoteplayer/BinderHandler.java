/*
 * Adapts one player's listener events into binder calls to the client. Each DmpPlayer callback
 * becomes either callBack with a CALLBACK_TYPE key and a wrapped value, or onError/onInfo, always
 * tagged with this player's id. Nothing is queued: without a registered callback, or when the
 * remote call fails, the event is logged and lost.
 */
package com.huawei.remoteplayer;

import android.graphics.Rect;
import android.os.RemoteException;

import com.huawei.dmpbase.PlayerLog;
import com.huawei.playerinterface.DmpPlayer;

/**
 * One player of the service and its client callback: sends every player event to the client.
 */
public class BinderHandler implements DmpPlayer.OnPreparedListener, DmpPlayer.OnCompletionListener,
        DmpPlayer.OnBufferingUpdateListener, DmpPlayer.OnErrorListener, DmpPlayer.OnInfoListener,
        DmpPlayer.OnSeekListener, DmpPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "BinderHandler";

    /**
     * Sent with every event so the client can route it to the right player.
     */
    private final int id;

    private final DmpPlayer player;

    /**
     * Events before registCallBack are dropped.
     */
    private volatile IMediaPlayCallBack callBack;

    public BinderHandler(int id, DmpPlayer player) {
        this.id = id;
        this.player = player;
    }

    public void setCallBack(IMediaPlayCallBack cb) {
        callBack = cb;
    }

    public DmpPlayer getPlayer() {
        return player;
    }

    public void release() {
        PlayerLog.d(TAG, "release:" + id);
        // The player is released before the callback is cleared, so events raised while releasing
        // can still reach the client.
        player.release();
        callBack = null;
    }

    private void send(int key, Object data) {
        // Read once into a local so a release between the null check and the call cannot cause a
        // NullPointerException.
        IMediaPlayCallBack cb = callBack;
        if (cb == null) {
            PlayerLog.w(TAG, "no callback for " + id + ", event dropped:" + key);
            return;
        }
        try {
            // Even a null payload is wrapped in a RemoteParameter.
            cb.callBack(id, key, new RemoteParameter(data));
        } catch (RemoteException e) {
            // A failed remote call is only logged; the event is not retried.
            PlayerLog.e(TAG, e);
        }
    }

    @Override
    public void onPrepared(DmpPlayer p) {
        send(ServiceBinder.CALLBACK_TYPE_PREPARE, null);
    }

    @Override
    public void onCompletion(DmpPlayer p) {
        send(ServiceBinder.CALLBACK_TYPE_COMPLETION, null);
    }

    @Override
    public void onBufferingUpdate(DmpPlayer p, int percent) {
        send(ServiceBinder.CALLBACK_TYPE_BUFFER, percent);
    }

    @Override
    public void onStartPlaying(DmpPlayer p) {
        send(ServiceBinder.CALLBACK_TYPE_STARTING, null);
    }

    @Override
    public void onSeekStart(DmpPlayer p) {
        send(ServiceBinder.CALLBACK_TYPE_SEEK_START, null);
    }

    @Override
    public void onSeekComplete(DmpPlayer p) {
        send(ServiceBinder.CALLBACK_TYPE_SEEK_COMPLETION, null);
    }

    @Override
    public void onVideoSizeChanged(DmpPlayer p, int width, int height) {
        // Sent as a Rect anchored at the origin, so 1920x1080 becomes Rect(0, 0, 1920, 1080).
        send(ServiceBinder.CALLBACK_TYPE_SIZE_CHANGE, new Rect(0, 0, width, height));
    }

    @Override
    public void onError(DmpPlayer p, int what, int extra, Object data) {
        report(true, what, extra, data);
    }

    @Override
    public void onInfo(DmpPlayer p, int what, int extra, Object data) {
        report(false, what, extra, data);
    }

    /**
     * Same single-read and drop rules as send, but goes to the dedicated onError and onInfo
     * methods with what and extra kept separate.
     */
    private void report(boolean error, int what, int extra, Object data) {
        IMediaPlayCallBack cb = callBack;
        if (cb == null) {
            PlayerLog.w(TAG, "no callback for " + id + ", dropped " + (error ? "error:" : "info:") + what);
            return;
        }
        try {
            if (error) {
                cb.onError(id, what, extra, new RemoteParameter(data));
            } else {
                cb.onInfo(id, what, extra, new RemoteParameter(data));
            }
        } catch (RemoteException e) {
            PlayerLog.e(TAG, e);
        }
    }
}
