package com.huawei.remoteplayer;

import com.huawei.remoteplayer.RemoteParameter;

interface IMediaPlayCallBack
{
    void callBack(int id, int key, in RemoteParameter parameter);
    boolean isClientAlive();
    boolean onError(int id, int what, int extra, in RemoteParameter parameter);
    boolean onInfo(int id, int what, int extra, in RemoteParameter parameter);
}
