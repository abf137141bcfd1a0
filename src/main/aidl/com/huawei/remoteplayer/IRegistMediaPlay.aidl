package com.huawei.remoteplayer;

import android.graphics.Rect;
import android.view.Surface;
import com.huawei.remoteplayer.IMediaPlayCallBack;
import com.huawei.remoteplayer.RemoteParameter;
import com.huawei.remoteplayer.SQMExecuteParameter;

interface IRegistMediaPlay
{
    int createMediaPlayer(String libPath, int playerType, String uvRumPrio);
    int registCallBack(int sequence, IMediaPlayCallBack cb);
    void setMediaUrl(int sequence, String url);
    int setParameter(int id, int key, in RemoteParameter data);
    RemoteParameter getParameter(int id, int key);
    void start(int sequence);
    void seek(int sequence, int position, int live);
    void pause(int sequence);
    void stop(int sequence);
    void release(int sequence);
    void prepare(int id);
    void suspend(int id);
    void resume(int id, int live);
    int getVideoHeightByBitrate(int id, int bitrate);
    int getVideoWidthByBitrate(int id, int bitrate);
    void redrawSurface(int id, in Rect display);
    void setSurfaceSize(int id, in Surface surface, in Rect sizeRect);
    String downloadExecute(int key, int arg, String parameter, String value);
    String sqmExecuteNew(in SQMExecuteParameter parameterNsqm);
    String sqmExecute(int key, int arg, String parameter, String value);
    void log(int level, String tag, String msg, int useid, String extra);
    String dmpExecute(int key, in RemoteParameter value);
}
