/*
 * Stand-in for outside utility code. The channel config that it would decrypt is hidden data, so
 * no decoder is written: decryptBase64EncodeData always throws, and MarketChannelConfigManager
 * keeps its config empty.
 */
package com.starelement.component.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AESUtil
{
    public static byte[] inputStreamToByte(InputStream is) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] decryptBase64EncodeData(byte[] data, byte[] key, byte[] iv, String transformation)
    {
        throw new UnsupportedOperationException("the channel config is hidden data: no decoder here");
    }
}
