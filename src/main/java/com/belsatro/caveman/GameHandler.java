/*
 * Receives the render thread's messages on the main looper and reads just the gameStatus int from
 * each message's bundle. Every status other than 3 is dropped, so only the end of a game reaches
 * the UI from here.
 */
package com.belsatro.caveman;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the render thread's game states on the main thread. Status 3 ends the game: the game-over
 * screen opens and the game screen closes.
 */
final class GameHandler extends Handler {
    private final GameView view;

    GameHandler(GameView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    public void handleMessage(Message message) {
        if (message.getData().getInt("gameStatus") == 3) {
            // The game-over screen is started before this one finishes, with the mode and score
            // read from gameLogic at that moment.
            GameView.showGameOver(view, 3, view.gameLogic.getMode(), view.gameLogic.getScore());
            GameView.finishActivity(view);
        }
    }
}
