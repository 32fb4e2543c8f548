/*
 * Tests the chat engine's entry point and the channel dispatch that carries chat calls, game
 * items, keyboard height and locale between Dart and the native side. Calls into the native
 * methods are read back from ShadowGameActivity.calls.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import io.flutter.embedding.engine.dart.DartExecutor;

public class TimSdkChannelTest extends GameTestBase {

    @Test
    public void initFlutterEngineRunsTheChatEntryAndDispatchesDartCalls() {
        DartExecutor.DartEntrypoint entry = chatEngine.getDartExecutor().getExecutedDartEntrypoint();
        assertEquals("chat_entry", entry.dartEntrypointFunctionName);
        // Dart gets a keyboard height of 0 at start.
        assertEquals(0, last(chatEngine, CHAT, "updateKeyboardHeight").arguments);

        // A method the channel does not know answers error -404, while langid answers
        // notImplemented.
        Reply reply = chat("nothing", null);
        assertEquals("error", reply.kind);
        assertEquals("-404", reply.code);
        assertEquals("notImplemented", chat("langid", "{}").kind);
    }

    @Test
    public void c2sAnswersMissingAndUnknownFuncs() {
        // c2s answers -998 for text that is not JSON or has no func, and -997 for a func it does
        // not serve, such as TIMLogin.
        assertEquals(-998, chat("c2s", "not json").value);
        assertEquals(-998, chat("c2s", "{}").value);
        assertEquals(-997, chat("c2s", "{\"func\":\"TIMLogin\"}").value);
    }

    @Test
    public void itemsAndUnreadCountsPassBetweenGameAndChat() {
        TimSdk.itemToChat("sword", 3, "{\"n\":1}");
        assertEquals(List.of("sword", 3, "{\"n\":1}"), last(chatEngine, CHAT, "itemToChat").arguments);

        assertEquals("success", chat("itemFromChat", "{\"id\":\"sword\"}").kind);
        assertEquals("success", chat("unreadUpdate", "{\"unread\":2}").kind);
        // Items and unread counts from Dart reach the native methods as the raw JSON text, in call
        // order.
        assertEquals(List.of("nativeTimItemFromChat({\"id\":\"sword\"})", "nativeTimUnreadUpdate({\"unread\":2})"),
                ShadowGameActivity.calls);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void keyboardHeightGoesInLogicalPixels() {
        // xhdpi has density 2, so 840 physical pixels reach Dart as 420.
        TimSdk.updateKeyboardHeight(840);
        assertEquals(420, last(chatEngine, CHAT, "updateKeyboardHeight").arguments);
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void theLocaleIsPushedAsLanguageScriptAndCountry() {
        login();
        // A locale without a script sends an empty string in the middle place, and login pushes it
        // along with the s2c events.
        assertEquals(List.of("fr", "", "CA"), last(chatEngine, CHAT, "updateLocale").arguments);
        assertTrue(sent(chatEngine, CHAT).contains("s2c"));
    }
}
