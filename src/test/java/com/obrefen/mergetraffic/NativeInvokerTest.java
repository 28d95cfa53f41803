/*
 * Tests how NativeInvoker routes calls between C# and Java. Sync events are answered by a
 * listener, and async events are answered through a callback envelope. It also covers error
 * envelopes and Java-to-C# calls matched to their callbacks by id. NativeInvoker is a singleton
 * whose listeners and ids outlive each test, so tests clear their event names before adding
 * listeners. They also read ids from the envelope sent rather than assuming them. Each envelope
 * Java sends is read back from the UnityPlayer log.
 */
package com.obrefen.mergetraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrefen.mergetraffic.component.jni.NativeAsyncCallback;
import com.obrefen.mergetraffic.component.jni.NativeAsyncInvokeCallback;
import com.obrefen.mergetraffic.component.jni.NativeAsyncListener;
import com.obrefen.mergetraffic.component.jni.NativeInvoker;
import com.obrefen.mergetraffic.component.jni.NativeSyncListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInvokerTest extends HostTestBase
{
    /**
     * The listener answers reply followed by the data's x as text. optString gives "" when x is
     * missing, so "first:" with {"x":1} gives "first:1", while {} gives just the prefix.
     */
    private static NativeSyncListener answer(final String reply)
    {
        return new NativeSyncListener()
        {
            @Override
            public String onInvoke(JSONObject data)
            {
                return reply + data.optString("x");
            }
        };
    }

    @Test
    public void initAnswersTheBridgesSyncEvents() throws Exception
    {
        // Component.init registers both events. MarketChannelConfig answers "{}" because
        // HostTestBase cleared the config.
        assertEquals("{}", sync("componentSync", "{}"));
        assertEquals("{}", sync("MarketChannelConfig", "{}"));
    }

    @Test
    public void syncCallsTheFirstListenerAndAnswersEmptyOtherwise() throws Exception
    {
        NativeInvoker invoker = NativeInvoker.getInstance();
        // Clearing first keeps listeners left on this name by an earlier test out of this one.
        invoker.removeSyncListener("t.sync");
        invoker.addSyncListener("t.sync", answer("first:"));
        invoker.addSyncListener("t.sync", answer("second:"));
        // With two listeners on one name, only the first one added answers.
        assertEquals("first:1", sync("t.sync", "{\"x\":1}"));

        // Removal drops both listeners for the name, so the call finds none and answers "".
        invoker.removeSyncListener("t.sync");
        assertEquals("", sync("t.sync", "{}"));
        invoker.addSyncListener("t.sync", answer("second:"));
        assertEquals("second:", sync("t.sync", "{}"));

        // Data that is not JSON also answers "" rather than ending in an exception.
        assertEquals("", sync("t.sync", "not json"));
    }

    @Test
    public void asyncReplyCarriesTheRequestsNameAndId() throws Exception
    {
        final List<String> seen = new ArrayList<String>();
        NativeInvoker.getInstance().removeAsyncListener("t.async");
        NativeInvoker.getInstance().addAsyncListener("t.async", new NativeAsyncListener()
        {
            @Override
            public void onInvoke(JSONObject data, NativeAsyncCallback callback)
            {
                seen.add(data.optString("x"));
                // Echoing data back through the callback is what produces the reply envelope
                // checked below.
                callback.onInvoke(data);
            }
        });
        async("t.async", 42, "{\"x\":\"y\"}");

        assertEquals("[y]", seen.toString());
        // The reply keeps the request's name and id. State 0 marks success, and callback true
        // marks it as an answer to a C# call.
        JSONObject reply = new JSONObject(lastSent());
        assertEquals("t.async", reply.getString("event_name"));
        assertEquals(42, reply.getInt("event_id"));
        assertEquals(0, reply.getInt("state"));
        assertTrue(reply.getBoolean("callback"));
        assertEquals("y", reply.getJSONObject("event_data").getString("x"));
        // get(0) is the first message sent in this test. It shows that envelopes go to the method
        // OnJavaInvoker on ComponentMgr_GameObject.
        assertTrue(logged(UnityPlayer.TAG).get(0).startsWith("ComponentMgr_GameObject.OnJavaInvoker "));

        NativeInvoker.getInstance().removeAsyncListener("t.async");
        // With the listener removed the event is not delivered, so seen stays [y], and the
        // envelope sent has state 1.
        async("t.async", 43, "{}");
        assertEquals("[y]", seen.toString());
        assertEquals(1, new JSONObject(lastSent()).getInt("state"));
    }

    @Test
    public void asyncWithoutListenerOrJsonSendsAnError() throws Exception
    {
        // An unhandled async event yields an error envelope: state 1, event_id -1, and the
        // original request as its event_data.
        async("t.gone", 5, "{}");
        JSONObject error = new JSONObject(lastSent());
        assertEquals(1, error.getInt("state"));
        assertEquals(-1, error.getInt("event_id"));
        assertEquals("t.gone", error.getJSONObject("event_data").getString("event_name"));

        async("t.gone", 5, "[");
        // The error embeds the request's raw text, so data such as "[" makes the error itself
        // invalid JSON. The test therefore matches the text instead of parsing it.
        assertTrue(lastSent().contains("\"state\":1, \"event_data\":{\"event_name\":\"t.gone\",\"event_id\":5,\"event_data\":[}, \"event_id\":-1"));
    }

    @Test
    public void javaCallsCSharpAndRunsTheReplysCallbackOnce() throws Exception
    {
        final List<JSONObject> replies = new ArrayList<JSONObject>();
        NativeAsyncInvokeCallback callback = new NativeAsyncInvokeCallback()
        {
            @Override
            public void onInvoke(JSONObject data)
            {
                replies.add(data);
            }
        };
        NativeInvoker invoker = NativeInvoker.getInstance();
        // A call made from Java goes out with callback false, and null data is sent as an empty
        // object.
        invoker.invokeCSharpAsync("t.ask", null, callback);
        JSONObject call = new JSONObject(lastSent());
        int id = call.getInt("event_id");
        assertEquals("t.ask", call.getString("event_name"));
        assertEquals(0, call.getJSONObject("event_data").length());
        assertFalse(call.getBoolean("callback"));

        // A call without a callback is sent with the same id as the call before it. The next call
        // with a callback gets id + 1.
        invoker.invokeCSharpAsync("t.tell", new JSONObject("{\"a\":1}"), null);
        assertEquals(id, new JSONObject(lastSent()).getInt("event_id"));
        invoker.invokeCSharpAsync("t.ask", null, callback);
        assertEquals(id + 1, new JSONObject(lastSent()).getInt("event_id"));

        // Only the first reply carrying id runs the callback. The repeat and the unknown id -7 are
        // ignored, which leaves one reply with n = 1.
        UnityHostExample.fromCSharp("invokeCSharpAsyncCallback", "t.ask", id, "{\"n\":1}");
        UnityHostExample.fromCSharp("invokeCSharpAsyncCallback", "t.ask", id, "{\"n\":2}");
        UnityHostExample.fromCSharp("invokeCSharpAsyncCallback", "t.ask", -7, "{\"n\":3}");
        assertEquals(1, replies.size());
        assertEquals(1, replies.get(0).getInt("n"));

        // InvokeCSharp sends its text to Unity unchanged, as the whole envelope.
        invoker.InvokeCSharp("{\"raw\":true}");
        assertEquals("{\"raw\":true}", lastSent());
    }
}
