package com.obrefen.mergetraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrefen.mergetraffic.component.Component;
import com.obrefen.mergetraffic.component.marketchannel.MarketChannelConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.paychannel.StandInPayChannel;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest extends HostTestBase
{
    @Test
    public void componentSyncWithKeyInitsTheEmptyChannelConfig() throws Exception
    {
        // With a key present the manager becomes inited, yet its config stays empty, because the
        // stubbed AESUtil throws instead of decrypting.
        assertEquals("{}", sync("componentSync", "{\"ChannelConfigDecKey\":\"0123456789abcdef\"}"));
        assertTrue(MarketChannelConfigManager.isInited());
        assertTrue(MarketChannelConfigManager.getConfig().isEmpty());
    }

    @Test
    public void componentSyncWithoutKeyLeavesTheConfigManagerAlone() throws Exception
    {
        // Without ChannelConfigDecKey the reply is still "{}", but the manager is left not inited.
        assertEquals("{}", sync("componentSync", "{}"));
        assertFalse(MarketChannelConfigManager.isInited());
    }

    @Test
    public void channelConfigIsServedWithADefaultName() throws Exception
    {
        // A missing name and an empty name both give "default". The served JSON then holds just
        // the one key put here, because the map was cleared before the test.
        assertEquals("default", MarketChannelConfigManager.getMarketChannelName());
        MarketChannelConfigManager.getConfig().put(MarketChannelConfigManager.MKCHNL_NAME, "");
        assertEquals("default", MarketChannelConfigManager.getMarketChannelName());

        MarketChannelConfigManager.getConfig().put(MarketChannelConfigManager.MKCHNL_NAME, "store");
        assertEquals("store", MarketChannelConfigManager.getMarketChannelName());
        JSONObject served = new JSONObject(sync("MarketChannelConfig", "{}"));
        assertEquals("store", served.getString(MarketChannelConfigManager.MKCHNL_NAME));
        assertEquals(1, served.length());
    }

    @Test
    public void lifecycleReachesTheOnePluginThatComponentSyncCreated() throws Exception
    {
        // componentSync runs twice, yet the expected log holds each call once, so the lifecycle
        // reaches a single plugin.
        sync("componentSync", "{}");
        sync("componentSync", "{}");

        Component.onResume();
        Component.onPause();
        Component.onActivityResult(3, 4, new Intent("t.result"));
        Component.onNewIntent(new Intent("t.new"));
        assertTrue(Component.onExit());
        Component.destroy();

        assertEquals("[onResume, onPause, onActivityResult 3 4 Intent { act=t.result }, "
                + "onNewIntent Intent { act=t.new }, onExit, onDestroy]", logged(StandInPayChannel.TAG).toString());
    }
}
