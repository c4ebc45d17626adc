/*
 * Streams audio to AudioStreamPointManager and checks the scored result from StandInServer. setUp
 * starts the manager and reads its private static sClient by reflection, only to wait for the long
 * link to connect. stream() sends a score pack, feeds PCM in 3200-byte chunks, marks the end and
 * waits until the stream's id is done. tearDown stops the manager after each test.
 */
package com.zaltator.pupil.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.pupil.model.audiostream.AudioStreamScorePack;
import com.zaltator.pupil.request.longlink.LonglinkClient;
import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.PointResData;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.VoiceSource;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamPointManagerTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        AudioStreamPointManager.start(null);
        // Reflection ties the test to the field name sClient; a rename makes setUp fail with
        // NoSuchFieldException.
        Field client = AudioStreamPointManager.class.getDeclaredField("sClient");
        client.setAccessible(true);
        final LonglinkClient link = (LonglinkClient) client.get(null);
        Await.until("the long link up", link::getConnectStatus);
    }

    @After
    public void tearDown() {
        AudioStreamPointManager.stop();
    }

    private static String stream(byte[] pcm) {
        AudioStreamScorePack pack = new AudioStreamScorePack();
        pack.questId = "m-unknown_0";
        pack.category = "read_word";
        AudioStreamPointManager.sendAudioStreamScorePack(pack);
        for (int at = 0; at < pcm.length; at += 3200) {
            // A 7000-byte buffer goes out as chunks of 3200, 3200 and 600, since the last chunk is
            // sized to the remainder.
            byte[] chunk = new byte[Math.min(3200, pcm.length - at)];
            System.arraycopy(pcm, at, chunk, 0, chunk.length);
            AudioStreamPointManager.addAudioStreamData(chunk, chunk.length);
        }
        AudioStreamPointManager.addEndAudioStreamData();
        // The test never sets streamId, so it is read from the pack only after the pack has been
        // sent.
        final String id = pack.streamId;
        Await.until("the stream's result", () -> AudioStreamPointManager.isDone(id));
        return id;
    }

    /** A streamed reading comes back scored, with its result xml saved where the item keeps it. */
    @Test
    public void aStreamedReadingIsScored() throws Exception {
        String id = stream(VoiceSource.voice(1200));
        PointRequestBean bean = new PointRequestBean();
        bean.getPointTimeInfo().setStreamId(id);
        // The result xml is requested under a res folder inside the app's files directory.
        bean.setPointResXmlDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "res").getPath());
        PointResData data = AudioStreamPointManager.getPointResData(bean);
        assertTrue(Float.parseFloat(data.getScore()) > 3);
        String xml = new String(Files.readAllBytes(new File(data.getXml()).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("is_rejected=\"false\""));
        assertTrue(data.getUpload_file_url().endsWith(".wav"));

        AudioStreamPointManager.setStopStreamPointingByFileOk(bean);
        // After the file-ok stop, the id no longer counts as done.
        assertFalse(AudioStreamPointManager.isDone(id));
    }
}
