/*
 * Stand-in for the game engine's player activity (the engine is a host program that is not
 * rebuilt here). It shows a plain placeholder where the game would draw, and its message call
 * is where the SDK's answers and events to the game's scripts end: each is printed as a line
 * and kept for the caller to read.
 */
package com.landaren.torvinor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TorviNorActivity extends Activity {
    /** Every message sent to the game, in order, as "receiver.method message". */
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("game");
        game.setGravity(Gravity.CENTER);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(40, 60, 90));
        setContentView(game);
    }

    /** The engine's message call: hands a message to the game's script object receiver. */
    public static void sendMessage(String receiver, String method, String message) {
        String line = receiver + "." + method + " " + message;
        MESSAGES.add(line);
        System.out.println("< " + line);
    }
}
