/*
 * Checks that the service reports a DRM refusal as exactly one error event. It registers DRM
 * settings through dmpExecute 1102, sets SET_REGIST_NOVEL, then sets DRM on a new player. It then
 * waits for the recorded "onError 116 3" and checks that no other event arrived.
 */
package com.huawei.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.entity.DRMInfo;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmPlayerTest
{
    @Test
    public void drmRefusedByTheCaIsReportedAsError116() throws Exception
    {
        ClientBinder client = Host.open();
        Host.Recorder listener = new Host.Recorder();
        int id = client.createPlayer(listener, 0, null);
        IRegistMediaPlay player = client.getMediaPlay();
        DRMInfo drm = new DRMInfo("http://127.0.0.1:1/vmx", "company", "device", "/tmp");

        // The same settings are registered through dmpExecute first and then set on the player.
        player.dmpExecute(1102, new RemoteParameter(drm));
        player.setParameter(id, HASetParam.SET_REGIST_NOVEL.getValue(), new RemoteParameter(1));
        player.setParameter(id, HASetParam.DRM.getValue(), new RemoteParameter(drm));
        // Waits up to 3 s, and on failure the message shows every recorded event.
        assertTrue(listener.events.toString(), listener.await("onError 116 3", 3000));
        // The error must be the only event, with no prepare or info events before it.
        assertEquals(1, listener.events.size());
        client.releasePlayer(id);
    }
}
