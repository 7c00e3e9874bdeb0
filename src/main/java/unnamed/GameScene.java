package unnamed;

import javax.microedition.lcdui.Graphics;

// Base class for game screens managed by the SceneManager
public abstract class GameScene {
/**
 * Every hook defaults to doing nothing. Only render must be supplied.
 */
public void onUpdate() {}
public void onKeyPressed(int keyCode) {}
public void onKeyReleased(int keyCode) {}
public abstract void render(Graphics g);
public void onExit() {}
public void onEnter() {}
public void onPause() {}
	// Paused / Focused 状态接口
public void onResume() {}
/**
 * Release comes without coordinates, unlike press and drag.
 */
public void onPointerReleased() {}

public void onPointerPressed(int x, int y) {}
public void onPointerDragged(int x, int y) {}
}
