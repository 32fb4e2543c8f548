/*
 * Tests the IM side of TimSdk against TIMBackend, which the tests use to create groups and to
 * send, revoke and acknowledge messages as other users or as the server. The tests cover init and
 * version, login and logout reports, the get funcs and their error codes, and the pruning of
 * groups left. They also cover message conversion for each element type, the self profile,
 * fetching a signature over HTTP, and SDK events forwarded to Dart. Results are read from three
 * places: the reply to a Dart call, the s2c events sent to the chat engine, and the native calls
 * recorded in ShadowGameActivity.calls.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMBackend;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.conversation.ConversationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TimSdkImTest extends GameTestBase {

    /**
     * Builds a text element for backend sends.
     */
    private static TIMTextElem text(String content) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        return elem;
    }

    /**
     * When the func does not succeed, the assertion shows the reply's value as its message, so a
     * failing test prints the error text. On success the value is parsed as JSON.
     */
    private JSONObject getJson(String func, String arguments) throws Exception {
        Reply reply = get(func, arguments);
        assertEquals(String.valueOf(reply.value), "success", reply.kind);
        return new JSONObject((String) reply.value);
    }

    @Test
    public void initVersionAndUninit() {
        assertTrue(TimSdk.init("1400000001"));
        assertFalse(TimSdk.getVersion().isEmpty());
        assertTrue(TimSdk.uninit());
        // uninit answers false once the SDK is already uninitialized.
        assertFalse(TimSdk.uninit());
    }

    @Test
    public void loginReportsToTheEngineAndFlutterAndJoinsTheConfiguredGroups() throws Exception {
        // Both groups exist before login, so the world_channel and server_channel ids in the login
        // JSON can be joined.
        TIMBackend.createGroup("admin", "world", "AVChatRoom", "World");
        TIMBackend.createGroup("admin", "server1", "AVChatRoom", "Server");
        TimSdk.init("1400000001");

        assertTrue(TimSdk.login("alice", "sig", "{\"world_channel\":\"world\",\"server_channel\":\"server1\"}"));

        // The native login result has an empty description on success. TIMLoginCB to Dart carries
        // code 0, the user id as desc and the login JSON echoed back in json_params.
        assertEquals(List.of("nativeTimLoginResult(true, )"), ShadowGameActivity.calls);
        JSONObject loginCb = s2c("TIMLoginCB");
        assertEquals(0, loginCb.getInt("code"));
        assertEquals("alice", loginCb.getString("desc"));
        assertEquals("world", loginCb.getJSONObject("json_params").getString("world_channel"));
        JSONArray groups = getJson("TIMGroupGetJoinedGroupList", "{\"user_data\":\"\"}").getJSONArray("json_params");
        assertEquals(2, groups.length());
        // Both groups are AVChatRoom groups, reported as group type 4.
        assertEquals(4, groups.getJSONObject(0).getInt("group_detial_info_group_type"));

        assertTrue(TimSdk.logout());
        assertEquals("nativeTimLogoutResult(true, )", ShadowGameActivity.calls.get(1));
        assertEquals(0, s2c("TIMLogoutCB").getInt("code"));
        // After logout there is no self profile, so the string is empty.
        assertEquals("", TimSdk.getSelfProfile());
    }

    @Test
    public void failedLoginAndLogoutAreReported() throws Exception {
        // No init was done in this test, so login and logout both fail. Each failure is reported
        // to the engine with false and to Dart with a nonzero code.
        TimSdk.login("alice", "sig", "{}");
        assertTrue(ShadowGameActivity.calls.get(0).startsWith("nativeTimLoginResult(false, "));
        assertTrue(s2c("TIMLoginCB").getInt("code") != 0);

        TimSdk.logout();
        assertTrue(ShadowGameActivity.calls.get(1).startsWith("nativeTimLogoutResult(false, "));
        assertTrue(s2c("TIMLogoutCB").getInt("code") != 0);
    }

    @Test
    public void getFunctionsServeConversationsMessagesProfilesAndTheBlackList() throws Exception {
        login();
        // One incoming text creates the C2C conversation, type 1, with one unread message.
        TIMBackend.send("bob", TIMConversationType.C2C, "alice", text("hi"));

        JSONObject conv = getJson("TIMGetConversationList", "{}").getJSONArray("json_conv_array").getJSONObject(0);
        assertEquals("bob", conv.getString("conv_id"));
        assertEquals(1, conv.getInt("conv_type"));
        assertEquals(1, conv.getInt("conv_unread_num"));
        assertEquals("hi", conv.getJSONObject("conv_last_msg").getJSONArray("message_elem_array").getJSONObject(0)
                .getString("text_elem_content"));

        String sent = getJson("TIMMsgSendNewMsg", "{\"conv_id\":\"bob\",\"conv_type\":1,\"user_data\":\"\","
                + "\"json_msg_param\":{\"message_elem_array\":[{\"elem_type\":0,\"text_elem_content\":\"yo\"}]}}").toString();
        assertTrue(new JSONObject(sent).getBoolean("message_is_from_self"));
        // The remote list of up to 10 holds both messages, with the newest, the one just sent,
        // first. The local list is capped by count at 1.
        JSONArray page = getJson("TIMGetConvMessageList", "{\"conv_type\":1,\"conv_id\":\"bob\",\"last_message\":\"{}\","
                + "\"count\":10,\"is_local\":false}").getJSONArray("json_msg_array");
        assertEquals(2, page.length());
        assertEquals("alice", page.getJSONObject(0).getString("message_sender"));
        assertEquals(1, getJson("TIMGetConvMessageList", "{\"conv_type\":1,\"conv_id\":\"bob\",\"last_message\":\"{}\","
                + "\"count\":1,\"is_local\":true}").getJSONArray("json_msg_array").length());

        // Reporting the messages as read clears the unread count in the SDK's own conversation.
        getJson("TIMMsgReportReaded", "{\"conv_id\":\"bob\",\"conv_type\":1,\"json_msg_param\":\"{}\",\"user_data\":\"\"}");
        assertEquals(0, ConversationManager.getInstance().getConversation(TIMConversationType.C2C, "bob").getUnreadMessageNum());

        JSONObject profile = getJson("TIMGetUserProfile", "{\"json_uid_array\":[\"bob\"],\"force_update\":false}")
                .getJSONArray("json_user_profile_array").getJSONObject(0);
        assertEquals("bob", profile.getString("user_profile_identifier"));

        // Adding two users and deleting one leaves only bob; deleting the conversation then
        // empties the list.
        getJson("TIMAddBlackList", "{\"json_uid_array\":[\"bob\",\"carol\"]}");
        getJson("TIMDeleteBlackList", "{\"json_uid_array\":[\"carol\"]}");
        assertEquals("[\"bob\"]", getJson("TIMGetBlackList", "{}").getJSONArray("json_uid_array").toString());

        getJson("TIMConvDelete", "{\"conv_id\":\"bob\",\"conv_type\":1}");
        assertEquals(0, getJson("TIMGetConversationList", "{}").getJSONArray("json_conv_array").length());
    }

    @Test
    public void getAnswersMissingFuncsBadArgumentsAndSdkErrors() throws Exception {
        // A missing func and an unknown func both answer -405. A missing conv_type answers -999,
        // and a json_uid_array that is not an array answers -3.
        assertEquals("-405", chat("get", "{}").code);
        assertEquals("-405", get("TIMNothing", "{}").code);
        assertEquals("-999", get("TIMConvDelete", "{\"conv_id\":\"bob\"}").code);
        assertEquals("-3", get("TIMAddBlackList", "{\"json_uid_array\":\"bob\"}").code);

        // Before login the SDK call itself fails, and its positive error code passes through as
        // the reply code.
        Reply loggedOut = get("TIMGetBlackList", "{}");
        assertEquals("error", loggedOut.kind);
        assertTrue(Integer.parseInt(loggedOut.code) > 0);

        login();
        // These steps build a blocked pair: alice receives hi, bob logs in and blacklists alice,
        // then alice logs back in and tries to answer.
        TIMBackend.send("bob", TIMConversationType.C2C, "alice", text("hi"));
        TimSdk.logout();
        TimSdk.login("bob", "sig", "{}");
        getJson("TIMAddBlackList", "{\"json_uid_array\":[\"alice\"]}");
        TimSdk.logout();
        TimSdk.login("alice", "sig", "{}");
        Reply blocked = get("TIMMsgSendNewMsg", "{\"conv_id\":\"bob\",\"conv_type\":1,\"user_data\":\"\","
                + "\"json_msg_param\":{\"message_elem_array\":[{\"elem_type\":0,\"text_elem_content\":\"yo\"}]}}");
        // The send fails and the local history keeps only the one received message, so the failed
        // message is not listed.
        assertEquals("error", blocked.kind);
        JSONArray history = getJson("TIMGetConvMessageList", "{\"conv_type\":1,\"conv_id\":\"bob\",\"last_message\":\"{}\","
                + "\"count\":10,\"is_local\":true}").getJSONArray("json_msg_array");
        assertEquals(1, history.length());
    }

    @Test
    public void theJoinedGroupListPrunesConversationsOfGroupsLeft() throws Exception {
        // Alice first holds a conversation with the old group, then logs in again naming guild and
        // a group id that does not exist.
        TIMBackend.createGroup("admin", "guild", "Public", "Guild");
        TIMBackend.createGroup("admin", "old", "Public", "Old");
        login();
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "old");
        TimSdk.login("alice", "sig", "{\"world_channel\":\"guild\",\"server_channel\":\"none\"}");

        JSONArray groups = getJson("TIMGroupGetJoinedGroupList", "{\"user_data\":\"\"}").getJSONArray("json_params");
        // Only guild is joined and the old group's conversation is pruned. Guild's conversation
        // ends with a group tips element, type 5, that lists alice as its user.
        assertEquals(1, groups.length());
        assertEquals("guild", groups.getJSONObject(0).getString("group_detial_info_group_id"));
        JSONArray convs = getJson("TIMGetConversationList", "{}").getJSONArray("json_conv_array");
        assertEquals(1, convs.length());
        JSONObject tips = convs.getJSONObject(0).getJSONObject("conv_last_msg").getJSONArray("message_elem_array").getJSONObject(0);
        assertEquals(5, tips.getInt("elem_type"));
        assertEquals("guild", tips.getString("group_tips_elem_group_id"));
        assertEquals("alice", tips.getJSONArray("group_tips_elem_user_array").getString(0));
    }

    @Test
    public void messagesConvertToAndFromJsonForEachElementType() throws Exception {
        login();
        // One four-byte file is the source for both the image and the sound, so every reported
        // size is 4.
        File file = new File(activity.getCacheDir(), "media.bin");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        String elems = "[{\"elem_type\":0,\"text_elem_content\":\"hi\"},"
                + "{\"elem_type\":1,\"image_elem_orig_path\":\"" + file + "\",\"image_elem_level\":1},"
                + "{\"elem_type\":2,\"sound_elem_file_path\":\"" + file + "\",\"sound_elem_file_time\":3},"
                + "{\"elem_type\":3,\"custom_elem_data\":\"d\",\"custom_elem_desc\":\"e\",\"custom_elem_ext\":\"x\",\"custom_elem_sound\":\"s\"},"
                + "{\"elem_type\":4},"
                + "{\"elem_type\":6,\"face_elem_index\":4,\"face_elem_buf\":\"b\"}]";
        // Six elements go in and five come out. The type 4 element yields nothing, so the face
        // element lands at index 4.
        JSONObject msg = getJson("TIMMsgSendNewMsg", "{\"conv_id\":\"bob\",\"conv_type\":1,\"user_data\":\"\","
                + "\"json_msg_param\":{\"message_elem_array\":" + elems + "}}");

        assertEquals("bob", msg.getString("message_conv_id"));
        assertEquals("alice", msg.getString("message_sender"));
        assertEquals(2, msg.getInt("message_priority"));
        JSONArray out = msg.getJSONArray("message_elem_array");
        assertEquals(5, out.length());
        assertEquals("hi", out.getJSONObject(0).getString("text_elem_content"));
        JSONObject image = out.getJSONObject(1);
        assertEquals(1, image.getInt("elem_type"));
        assertEquals(file.getPath(), image.getString("image_elem_orig_path"));
        assertEquals(1, image.getInt("image_elem_level"));
        assertEquals(4, image.getLong("image_elem_orig_pic_size"));
        assertEquals(4, image.getLong("image_elem_thumb_pic_size"));
        assertEquals(4, image.getLong("image_elem_large_pic_size"));
        // Ids are filled in on send, so both the image id and the sound id are non-empty.
        assertFalse(image.getString("image_elem_orig_id").isEmpty());
        JSONObject sound = out.getJSONObject(2);
        assertEquals(4, sound.getLong("sound_elem_file_size"));
        assertEquals(3, sound.getLong("sound_elem_file_time"));
        assertFalse(sound.getString("sound_elem_file_id").isEmpty());
        JSONObject custom = out.getJSONObject(3);
        assertEquals("d e x s", custom.getString("custom_elem_data") + " " + custom.getString("custom_elem_desc") + " "
                + custom.getString("custom_elem_ext") + " " + custom.getString("custom_elem_sound"));
        assertEquals(6, out.getJSONObject(4).getInt("elem_type"));
        assertEquals(4, out.getJSONObject(4).getInt("face_elem_index"));
        assertEquals("b", out.getJSONObject(4).getString("face_elem_buf"));
    }

    @Test
    public void selfProfileIsReadAndSet() throws Exception {
        // Trace of the recorded native calls: index 0 is the failed set before login, index 1 is
        // login's result, and index 2 is the set after login.
        assertEquals("", TimSdk.getSelfProfile());
        // Valid JSON returns true even when logged out, because the outcome arrives separately
        // through the native result. The non-JSON call returns false and records nothing.
        assertTrue(TimSdk.setSelfProfile("{\"user_profile_nick_name\":\"Al\"}"));
        assertTrue(ShadowGameActivity.calls.get(0).startsWith("nativeTimSetSelfProfileResult(false, "));
        assertFalse(TimSdk.setSelfProfile("not json"));

        login();
        assertTrue(TimSdk.setSelfProfile("{\"user_profile_nick_name\":\"Al\",\"user_profile_gender\":1,"
                + "\"user_profile_level\":7,\"user_profile_custom_rank\":3}"));
        assertEquals("nativeTimSetSelfProfileResult(true, )", ShadowGameActivity.calls.get(2));
        JSONObject changed = s2c("TIMUserProfileChangedCallback");
        assertEquals("alice", changed.getString("identifier"));
        assertEquals("alice", changed.getJSONObject("json_user_profile").getString("user_profile_identifier"));

        JSONObject self = new JSONObject(TimSdk.getSelfProfile());
        assertEquals("Al", self.getString("user_profile_nick_name"));
        assertEquals(1, self.getInt("user_profile_gender"));
        assertEquals(7, self.getLong("user_profile_level"));
        // user_profile_custom_rank is read back under the custom key Tag_Profile_Custom_rank.
        assertEquals(3, self.getLong("Tag_Profile_Custom_rank"));
    }

    @Test
    public void getUserSigAsksTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL. The
        // handler answers code 0 with a sig only for uid=alice, and code 7 for anything else.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sig", exchange -> {
            boolean known = exchange.getRequestURI().getQuery().equals("uid=alice");
            byte[] body = (known ? "{\"code\":0,\"data\":{\"sig\":\"s1\"}}" : "{\"code\":7}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sig";
            assertEquals("s1", TimSdk.getUserSig("alice", url));
            // A nonzero code from the server makes getUserSig throw IllegalAccessException.
            try {
                TimSdk.getUserSig("mallory", url);
                fail();
            } catch (IllegalAccessException expected) {
            }
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void imEventsReachFlutter() throws Exception {
        login();
        // Login alone yields a network status event with 0 and a conversation event with 2.
        assertEquals(0, s2c("TIMNetworkStatusListenerCallback").getInt("status"));
        assertEquals(2, s2c("TIMConvEventCallback").getInt("conv_event"));

        TIMMessage hi = TIMBackend.send("bob", TIMConversationType.C2C, "alice", text("hi"));
        JSONObject received = s2c("TIMRecvNewMsgCallback").getJSONArray("json_msg_array").getJSONObject(0);
        assertEquals("bob", received.getString("message_sender"));
        assertFalse(received.getBoolean("message_is_from_self"));

        // Revoking bob's message reports a locator with its conversation id, the conversation type
        // and the revoked flag.
        TIMBackend.revoke(hi);
        JSONObject locator = s2c("TIMMsgRevokeCallback").getJSONObject("json_msg_locator_array");
        assertEquals("bob", locator.getString("message_locator_conv_id"));
        assertEquals(1, locator.getInt("message_locator_conv_type"));
        assertTrue(locator.getBoolean("message_locator_is_revoked"));

        TIMBackend.readReceipt("bob");
        JSONObject receipt = s2c("TIMMsgReadedReceiptCallback").getJSONArray("json_msg_readed_receipt_array").getJSONObject(0);
        assertEquals("bob", receipt.getString("msg_receipt_conv_id"));

        // An expired signature does not count as being kicked offline; only forceOffline sends
        // that event.
        TIMBackend.expireUserSig();
        assertTrue(s2c("TIMUserSigExpiredCallback") != null);
        assertNull(s2c("TIMKickedOfflineCallback"));
        TIMBackend.forceOffline();
        assertTrue(s2c("TIMKickedOfflineCallback") != null);
    }
}
