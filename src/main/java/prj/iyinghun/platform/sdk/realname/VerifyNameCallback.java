/*
 * The game's callback for the real-name flow: go on playing, or leave the game.
 */
package prj.iyinghun.platform.sdk.realname;

public interface VerifyNameCallback {
    void onFinish();

    void onExitGame();
}
