/*
 * Tests the VR rotation path end to end. The test creates a player through the host with the VR
 * surface turned on, gives it a 1280x720 surface and rotates it twice through setParameter. It
 * then releases the player and calls VRInterface.setRotate directly. The result is judged only by
 * the lines logged under the VRInterface tag.
 */
package com.huawei.vr;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VrPlayerTest
{
    @Test
    public void vrPlayerRendersAndRotatesUntilReleased() throws Exception
    {
        ClientBinder client = Host.open();
        int id = client.createPlayer(new Host.Recorder(), 0, null);
        IRegistMediaPlay player = client.getMediaPlay();
        player.setParameter(id, HASetParam.USE_VR_SURFACE.getValue(), new RemoteParameter(1));
        player.setSurfaceSize(id, new Surface(new SurfaceTexture(1)), new Rect(0, 0, 1280, 720));

        // From a start of 0, this rotation is expected to log yaw 400 wrapped to 40 and pitch -30.
        player.setParameter(id, HASetParam.SET_VR_ROTATE.getValue(), new RemoteParameter(new VRPosition(400F, -30F)));
        // Rotations add up. Yaw 40-50 = -10 wraps to 350, and pitch -30-70 = -100 is held at -90.
        // An absolute rotation would have logged 310 instead.
        player.setParameter(id, HASetParam.SET_VR_ROTATE.getValue(), new RemoteParameter(new VRPosition(-50F, -70F)));
        client.releasePlayer(id);
        // Called after the player is released, so the renderer is expected to be stopped and the
        // call ignored, leaving the third log line.
        VRInterface.setRotate(1F, 1F);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VRInterface");
        assertEquals(3, logs.size());
        assertEquals("rotate yaw:40.0 pitch:-30.0", logs.get(0).msg);
        assertEquals("rotate yaw:350.0 pitch:-90.0", logs.get(1).msg);
        assertEquals("rotate ignored: renderer not started", logs.get(2).msg);
    }
}
