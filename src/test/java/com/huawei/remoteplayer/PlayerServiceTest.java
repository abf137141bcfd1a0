/*
 * Checks the smallest path through the service: a player created through ClientBinder with type 0
 * on the local master playlist must report onPrepared within 5 s, with the recorded events as the
 * failure message. The player is released before the server closes.
 */
package com.huawei.remoteplayer;

import static org.junit.Assert.assertTrue;

import com.huawei.Host;
import com.huawei.HlsServer;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.parameter.HASetParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest
{
    @Test
    public void playerBuiltThroughTheServicePrepares() throws Exception
    {
        try (HlsServer server = new HlsServer())
        {
            ClientBinder client = Host.open();
            Host.Recorder listener = new Host.Recorder();
            int id = client.createPlayer(listener, 0, null);
            IRegistMediaPlay player = client.getMediaPlay();
            player.setParameter(id, HASetParam.VIDEO_TYPE.getValue(), new RemoteParameter(0));
            player.setMediaUrl(id, server.url("/hls/master.m3u8"));
            player.prepare(id);
            assertTrue(listener.events.toString(), listener.await("onPrepared", 5000));
            client.releasePlayer(id);
        }
    }
}
