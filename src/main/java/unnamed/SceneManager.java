/*
 * Keeps one active GameScene plus at most one covered scene. It forwards update, paint, input,
 * pause and resume to the active scene only, and does nothing when there is none. push lays a
 * scene over the current one without calling its onExit; pop brings the covered scene back and
 * calls onEnter on it again; setScene exits both before entering the new one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneManager {
    public GameScene current = null;
    public GameScene previous = null;

    public final void update() {
        if (this.current != null) {
            this.current.onUpdate();
        }
    }

    /**
     * The covered scene exits first, then the current one, then the new scene enters; passing null
     * leaves no active scene.
     */
    public final void setScene(GameScene gameState) {
        clearPrevious();
        if (this.current != null) {
            this.current.onExit();
            this.current = null;
        }
        this.current = gameState;
        enterCurrent();
    }

    private void enterCurrent() {
        if (this.current != null) {
            this.current.onEnter();
        }
    }

    private void clearPrevious() {
        if (this.previous != null) {
            this.previous.onExit();
            this.previous = null;
        }
    }

    public final void push(GameScene gameState) {
        this.previous = this.current;
        this.current = gameState;
        enterCurrent();
    }

    /**
     * The restored scene gets onEnter again, but the popped scene gets no onExit; with no previous
     * scene, current becomes null.
     */
    public final void pop() {
        this.current = this.previous;
        enterCurrent();
        this.previous = null;
    }

    public final void paint(Graphics graphics) {
        if (this.current != null) {
            this.current.render(graphics);
        }
    }

    public final void keyPressed(int code) {
        if (this.current != null) {
            this.current.onKeyPressed(code);
        }
    }

    public final void keyReleased(int code) {
        if (this.current != null) {
            this.current.onKeyReleased(code);
        }
    }

    public final void pause() {
        if (this.current != null) {
            this.current.onPause();
        }
    }

    public final void resume() {
        if (this.current != null) {
            this.current.onResume();
        }
    }

    public final void pointerPressed(int x, int y) {
        if (this.current != null) {
            this.current.onPointerPressed(x, y);
        }
    }

    /**
     * The coordinates are dropped; scenes receive only the release itself.
     */
    public final void pointerReleased(int x, int y) {
        if (this.current != null) {
            this.current.onPointerReleased();
        }
    }

    public final void pointerDragged(int x, int y) {
        if (this.current != null) {
            this.current.onPointerDragged(x, y);
        }
    }
}
