package chatsdk;

import android.content.Intent;

/**
 * Stand-in for the client of the chat app's share SDK, which can't be had. The SDK reads the chat
 * app's reply from the intent that opened the sharing screen and hands it to the handler; without
 * the SDK there is no reply to read, so init does nothing.
 */
public class ShareClient {
    public void init(Intent intent, Object handler) {
    }
}
