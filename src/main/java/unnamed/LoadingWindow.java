/*
 * Loading scene that runs its parent Window's loadResources on a background thread, marks the
 * parent finished, and then pops itself off the scene stack. Pushing it and calling startLoading
 * are done by Window.onEnter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LoadingWindow extends GameScene {
    private Window parent;
    public int progress = 1;
    public Thread loadThread = null;

    public LoadingWindow(Window parent) {
        this.parent = parent;
    }

    /**
     * Calling again once a thread exists does nothing; the anonymous thread starts itself in its
     * initializer, so constructing it is enough to launch it.
     */
    public final void startLoading() {
        if (this.loadThread != null) {
            return;
        } else {
            this.loadThread = new Thread() {
                {
                    this.start();
                }

                public final void run() {
                    try {
                        Thread.sleep(200L);
                        LoadingWindow.this.parent.loadResources();
                        LoadingWindow.this.parent.markFinished();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.out.println("显示父窗口");
                    // The pop runs even after a loading exception, so the loading scene always
                    // leaves; the parent is then not marked finished.
                    Globals.sceneManager.pop();
                }
            };
        }
    }

    public void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("LOAD界面", 120, 0, 17);
    }

    public void setProgress(int progress) {
        // Clamps to 1..100, so 150 becomes 100 and 0 becomes 1.
        if (progress > 100) {
            progress = 100;
        }

        if (progress < 1) {
            progress = 1;
        }

        this.progress = progress;
    }

    public static Window getParent(LoadingWindow window) {
        return window.parent;
    }
}
