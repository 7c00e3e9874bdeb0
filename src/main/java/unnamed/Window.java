/*
 * Abstract base for scenes whose resources load behind a loading screen. onEnter stops the current
 * audio and, while finished is false, pushes the LoadingWindow for windowId and starts its thread.
 * That thread calls the subclass loadResources and then markFinished, so later entries skip
 * loading.
 */
package unnamed;

public abstract class Window extends GameScene {

    public LoadingWindow loadingWindow = null;
    public boolean finished = false;
    public int windowId = 0;

    public Window() {
    }

    public Window(int windowId) {
        this.windowId = windowId;
    }

    public final void onEnter() {
        System.out.println("显示子窗口");
        AudioPlayer.getInstance().stop();

        if (!this.finished) {

            this.loadingWindow = this.createLoadingWindow(this.windowId);
            Globals.sceneManager.push(this.loadingWindow);
            this.loadingWindow.startLoading();
        }
    }

    // 子类实现具体加载
    public abstract void loadResources();

    private LoadingWindow createLoadingWindow(int windowId) {
        // Only windowId 0 maps to a loading screen, the LoadingScreen.
        switch (windowId) {
            case 0:
                return new LoadingScreen(this);
            default:
                return null;
        }
    }

    /**
     * Forwards progress to the loading screen, which clamps it; a value of 100 or more also sets
     * finished, so a later onEnter skips loading. Does nothing when no loading window exists.
     */
    public final void updateProgress(int progress) {
        if (loadingWindow == null) {
            return;
        }

        loadingWindow.setProgress(progress);
        if (progress >= 100) {
            finished = true;
        }
    }

    public final void markFinished() {
        finished = true;
    }
}
