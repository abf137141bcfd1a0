/*
 * Contract for the app's receiver of remote player events. Each callback passes the object
 * returned by getDmpPlayer first, then the event's values. The callbacks match the DmpPlayer
 * listener methods one for one.
 */
package com.huawei.clientplayer;

/**
 * What the app hands to {@link ClientBinder#createPlayer}: the player events of its remote
 * player, delivered on the thread that created the ClientBinder.
 */
public interface DmpListener
{
    /** the app's player object, passed back as the first argument of each event */
    Object getDmpPlayer();

    void onError(Object player, int what, int extra, Object data);

    void onInfo(Object player, int what, int extra, Object data);

    void onPrepared(Object player);

    void onCompletion(Object player);

    void onBufferingUpdate(Object player, int percent);

    void onStartPlaying(Object player);

    void onSeekComplete(Object player);

    void onSeekStart(Object player);

    void onVideoSizeChanged(Object player, int width, int height);
}
