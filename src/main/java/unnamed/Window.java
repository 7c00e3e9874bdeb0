package unnamed;

public abstract class Window extends GameScene {

    public LoadingWindow currentWindow = null;
    public boolean finished = false;
    public int windowId = 0;

    public Window() {
    }

    public Window(int windowId) {
        this.windowId = windowId;
    }

    public final void onUpdate() {
        System.out.println("显示子窗口");
        AudioPlayer.getInstance().stop();

        if (!this.finished) {

            this.currentWindow = this.createWindow(this.windowId);
            Globals.sceneManager.push(this.currentWindow);
            this.currentWindow.startLoading();
        }
    }

    // 子类实现具体加载
    public abstract void update();

    private LoadingWindow createWindow(int windowId) {
        switch (windowId) {
            case 0:
                return new LoadingScreen(this);
            default:
                return null;
        }
    }

    public final void updateProgress(int progress) {
        if (currentWindow == null) {
            return;
        }

        currentWindow.setProgress(progress);
        if (progress >= 100) {
            finished = true;
        }
    }

    public final void markFinished() {
        finished = true;
    }
}
