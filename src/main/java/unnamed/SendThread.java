package unnamed;

// 后台发送线程：切换面板到发送中状态，逐条发送剩余短信，结束后通知面板。
public final class SendThread extends Thread {

    public int index;

    private final SmsSendPanel panel;

    // 创建并启动后台发送线程。
    public SendThread(SmsSendPanel panel, int index) {
        this.panel = panel;
        this.index = 0;
        panel.setState(1);
        this.index = index;
        start();
    }

    public final void run() {
        SmsSendPanel.startSend(panel);
        while (index > 0 && panel.sending && panel.sendMessage()) {
            index--;
        }
        panel.onSendDone(index);
    }
}
