/*
 * Checks that FileUtil.writeStreamToFile writes a stream into the decoder config file only when
 * the stream holds well-formed XML. A malformed stream must leave the file written earlier exactly
 * as it was.
 */
package com.huawei.playerinterface.decoderConfig;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest
{
    @Test
    public void onlyWellFormedXmlReplacesTheConfig() throws Exception
    {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/decoder/";
        File config = new File(dir, "decoder.xml");

        new FileUtil().writeStreamToFile(dir, "decoder.xml", stream("<decoders>\n<codec name=\"a\"/>\n</decoders>"));
        // The well-formed document comes back with every line ended by CRLF, the last one
        // included.
        assertEquals("<decoders>\r\n<codec name=\"a\"/>\r\n</decoders>\r\n", read(config));

        new FileUtil().writeStreamToFile(dir, "decoder.xml", stream("<decoders><codec name=\"b\">"));
        // The unclosed document is rejected, so the content from the first write is still there
        // byte for byte.
        assertEquals("<decoders>\r\n<codec name=\"a\"/>\r\n</decoders>\r\n", read(config));
    }

    private static ByteArrayInputStream stream(String text)
    {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
