package com.obrefen.mergetraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obrefen.mergetraffic.component.dynamicpay.DynamicPayAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicPayAgentTest extends HostTestBase
{
    @Before
    public void setUpComponents() throws Exception
    {
        sync("componentSync", "{}");
    }

    /**
     * Parses the newest envelope sent to Unity and returns its event_data. The test fails if that
     * envelope's event_name differs, so the event under test must be the latest message.
     */
    private static JSONObject lastSentData(String eventName) throws Exception
    {
        JSONObject sent = new JSONObject(lastSent());
        assertEquals(eventName, sent.getString("event_name"));
        return sent.getJSONObject("event_data");
    }

    @Test
    public void payQueriesAnswerForTheChannel() throws Exception
    {
        assertEquals("standin", sync("DynamicPayChannelName", "{}"));
        assertEquals("true", sync("DynamicPayIsUse", "{}"));
        assertEquals("true", sync("DynamicPayIsSupported", "{}"));

        DynamicPayAgent.getInstance().onIsSupported(false);
        assertEquals("false", lastSentData("DynamicPayOnIsSupported").getString("isSupported"));
    }

    @Test
    public void skuDetailsReachUnityWithInfosOnlyOnSuccess() throws Exception
    {
        async("DynamicPayGetSkuDetails", 1, "{\"lst\":[\"gems_10\",\"gems_50\"]}");
        JSONObject data = lastSentData("DynamicPayOnGotSkuDetails");
        assertEquals("true", data.getString("isSuccess"));
        JSONArray infos = data.getJSONArray("infos");
        assertEquals(2, infos.length());
        assertEquals("gems_10", infos.getJSONObject(0).getString("productId"));
        assertEquals("gems_50", infos.getJSONObject(1).getString("productId"));

        // On failure the message carries only isSuccess; infos is left out rather than sent as an
        // empty array.
        DynamicPayAgent.getInstance().onGotSkuDetails(false, null);
        data = lastSentData("DynamicPayOnGotSkuDetails");
        assertEquals("false", data.getString("isSuccess"));
        assertFalse(data.has("infos"));
    }

    @Test
    public void payFinishesUnpaidWithTheIdsEchoed() throws Exception
    {
        async("DynamicPayPay", 2, "{\"productId\":\"gems_10\",\"orderId\":\"order-1\"}");
        JSONObject data = lastSentData("DynamicPayOnPayFinish");
        assertEquals("false", data.getString("isSuccess"));
        assertEquals("false", data.getString("bIsRecovery"));
        assertEquals("gems_10", data.getString("productId"));
        assertEquals("order-1", data.getString("orderId"));
        assertEquals(activity.getPackageName(), data.getString("packageName"));

        int sent = sentToUnity().size();
        async("DynamicPayQueryInventory", 3, "{}");
        assertEquals(sent, sentToUnity().size());
    }
}
