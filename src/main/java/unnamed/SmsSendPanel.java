package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 短信发送面板：管理短信发送状态、提示绘制、触屏交互和 RMS 发送统计持久化。
public final class SmsSendPanel extends TextPanel {

    /**
     * This is built at class load, so the RMS read and device lookups in the constructor happen
     * then.
     */
    private static SmsSendPanel instance = new SmsSendPanel("", 30, 40, 180, 240);

    public Achievement host;

    private boolean active;
    private int state;

    // 边框在面板高度之外额外包含的高度（按钮文字所在行）。
    private int hitWidth = 14;

    public boolean sending = false;
    private boolean idle = false;

    public byte[] counts;

    private String sendCode = "";
    private String sendPort = "";
    private String deviceId = "";
    private String deviceName = "";
    private String operatorCode = "";
    public String channelCode = "";
    private String productCode = "";

    /**
     * Indexed by host.index, as is segmentCounts. An index above 9 throws.
     */
    private final String[] codes = {
        "01", "01", "01", "01", "01", "01", "01", "01", "03", "03"
    };

    private final int[] segmentCounts = {
        1, 1, 1, 1, 1, 1, 1, 1, 2, 2
    };

    // 显示指定任务的短信面板。
    public final void open(Achievement task) {
        host = task;
        loadSendCodes();
        showMessage(task.getName());
        // setState also resets scrollOffset, restarting the dots animation.
        setState(0);
        active = true;
    }

    public static SmsSendPanel getInstance() {
        return instance;
    }

    private SmsSendPanel(String text, int x, int y, int width, int height) {
        super(text, x, y, width, height);
        getCount(0);
        loadDeviceInfo();
    }

    // 绘制短信面板边框。
    public final void drawFrame(Graphics g) {
        g.setColor(45, 84, 201);
        g.fillRect(left - 4, top - 4, width + 8, height + hitWidth + 8);

        g.setColor(255, 255, 255);
        g.fillRect(left - 3, top - 3, width + 6, height + hitWidth + 6);

        g.setColor(72, 81, 204);
        g.fillRect(left - 2, top - 2, width + 4, height + hitWidth + 4);

        g.setColor(192, 211, 231);
    }

    public final boolean handleKey(int key) {
        if (!active) {
            return false;
        }

        // Keys are ignored in state 1, so sending cannot be cancelled from the keypad.
        switch (state) {
            case 0:
                handleStateKey(key);
                break;

            case 2:
            case 3:
                handleSelectKey(key);
                break;
        }

        return true;
    }

    private void handleSelectKey(int key) {
        // 53 is the '5' key.
        if (key == -5 || key == 53) {
            active = false;
            setState(0);
        }
    }

    // 设置提示信息并激活面板。
    private void showMessage(String message) {
        new ResourceUtil();
        lines = ResourceUtil.wrapText(message, width);
        active = true;
    }

    private void finishSend() {
        host.unlock();
        setState(2);
    }

    private void startSending() {
        sending = true;
        idle = false;
    }

    public final void stopSending() {
        sending = false;
        idle = true;
    }

    // 全部发出且未被停止才开启物品，否则进入失败状态。
    public final void onSendDone(int result) {
        // Success needs both result 0 and sending still true, so a result arriving after
        // stopSending() counts as failure. Either way the panel ends with sending false and idle
        // true.
        if (result == 0 && sending) {
            finishSend();
        } else {
            setState(3);
        }
        stopSending();
    }

    // 向计费号码发送一条短信并计数，失败返回 false。
    public final boolean sendMessage() {
        MessageConnection connection = null;
        try {
            // Any exception, including a failed cast, returns false before host.increment(). The
            // connection is closed on both paths.
            connection = (MessageConnection) Connector.open(buildSmsUrl());
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(buildMessage());
            connection.send(message);
            host.increment();
            return true;
        } catch (Exception ignored) {
            return false;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // 绘制发送等待状态动画。
    private void drawSending(Graphics g) {
        drawFrame(g);

        // The dot count cycles every frame, driven by scrollOffset.
        if (scrollOffset % 3 == 0) {
            Globals.bitmapFont.drawString(g, "发送中", 120, 160, 33);
        } else if (scrollOffset % 3 == 1) {
            Globals.bitmapFont.drawString(g, "发送中.", 120, 160, 33);
        } else {
            Globals.bitmapFont.drawString(g, "发送中..", 120, 160, 33);
        }

        scrollOffset++;
    }

    private void handleStateKey(int key) {
        switch (key) {
            case -7:
                active = false;
                setState(0);
                break;

            case -6:
                new SendThread(this, host.getRemaining());
                break;
        }
    }

    public final void render(Graphics g) {
        if (!active) {
            return;
        }

        g.setFont(Fonts.defaultFont);

        switch (state) {
            case 0:
                // State 0 draws two buttons under the panel, TOP | LEFT (20) and TOP | RIGHT (24).
                // States 2 and 3 draw one TOP | HCENTER (17) button at x 120. handlePointer tests
                // these same spots.
                super.render(g);
                Globals.bitmapFont.drawString(g, "发送", left, top + height, 20);
                Globals.bitmapFont.drawString(g, "放弃", left + width, top + height, 24);
                break;

            case 1:
                drawSending(g);
                break;

            case 2:
            case 3:
                super.render(g);
                Globals.bitmapFont.drawString(g, "确定", 120, top + height, 17);
                break;
        }
    }

    // 设置当前发送状态并更新提示文案。
    public final void setState(int nextState) {
        // Only states 2 and 3 replace the text. States 0 and 1 keep the current lines.
        switch (nextState) {
            case 2:
                showMessage("发送成功！");
                break;

            case 3:
                showMessage("短信发送失败，请检查您的手机是否禁止了JAVA程序发送短信的功能；您的手机卡是否有足够的余额。");
                break;
        }

        state = nextState;
        scrollOffset = 0;
    }

    public final void setCount(int index, int count) {
        // The cast keeps only the low 8 bits, so 256 is stored as 0.
        counts[index] = (byte) count;
    }

    // 将发送次数写入 RMS 记录。
    public final void saveCounts() {
        try {
            RecordStore store = RecordStore.openRecordStore("rmsCount", true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);

            for (int index = 0; index < counts.length; index++) {
                output.writeByte(counts[index]);
            }

            byte[] payload = byteStream.toByteArray();
            // Record id 1 is the one getCount adds on first run. Failures are dropped silently.
            store.setRecord(1, payload, 0, payload.length);
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    // 从 RMS 记录读取发送次数。
    public final int getCount(int index) {
        // This loads once. An empty store gets a record of 64 zero bytes. On any exception 0 is
        // returned, and since counts is already allocated, later calls read that zero array
        // without retrying.
        if (counts == null) {
            counts = new byte[64];

            try {
                RecordStore store = RecordStore.openRecordStore("rmsCount", true);

                if (store.getNumRecords() == 0) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(byteStream);

                    for (int i = 0; i < counts.length; i++) {
                        output.writeByte(counts[i]);
                    }

                    byte[] payload = byteStream.toByteArray();
                    store.addRecord(payload, 0, payload.length);
                    store.closeRecordStore();

                    return counts[index] & 255;
                }

                byte[] data = store.getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(byteStream);

                for (int i = 0; i < counts.length; i++) {
                    counts[i] = input.readByte();
                }

                return counts[index] & 255;
            } catch (Exception ignored) {
                return 0;
            }
        }

        return counts[index];
    }

    // 处理短信面板中的触屏操作。
    public final boolean handlePointer(int x, int y) {
        if (!active) {
            return false;
        }

        // All three hit boxes use the width of the two-character button label. The first box that
        // matches wins, and a tap is always consumed while the panel is active.
        int width = Fonts.defaultFont.stringWidth("确定");
        int height = Fonts.defaultFont.getHeight();

        // this.height is the panel field, and the local height is the font height.
        if (ResourceUtil.inRect(x, y, left, top + this.height, width, height)) {
            handleKey(-6);
        } else if (ResourceUtil.inRect(x, y, 120 - (width >> 1), top + this.height, width, height)) {
            handleKey(-5);
        } else if (ResourceUtil.inRect(x, y, left + this.width - width, top + this.height, width, height)) {
            handleKey(-7);
        }

        return true;
    }

    private void loadDeviceInfo() {
        deviceId = DeviceInfo.getDeviceId();
        deviceName = DeviceInfo.getDeviceName();
        operatorCode = DeviceInfo.getOperatorCode();
        channelCode = DeviceInfo.getChannelCode();
        productCode = DeviceInfo.getProductCode();
    }

    // 根据短信段数选择发送号码。
    private void loadSendCodes() {
        // The returned array holds the send code first and the port second.
        String[] codes = DeviceInfo.getSendCodes(segmentCounts[host.index]);
        sendCode = codes[0];
        sendPort = codes[1];
    }

    private String buildSmsUrl() {
        return "sms://" + sendPort;
    }

    // 组装短信发送内容。
    private String buildMessage() {
        String companyCode = new String();
        companyCode = "003";

        String versionCode = new String();
        versionCode = "Z600";

        // This is one-based and zero-padded to two digits: index 0 gives "01" and index 9 gives
        // "10".
        String index = host.index + 1 >= 10
            ? String.valueOf(host.index + 1)
            : "0" + (host.index + 1);

        // Fields are joined with single spaces in a fixed order, so empty fields still leave their
        // separators.
        String message = sendCode
            + " "
            + "123"
            + " "
            + companyCode
            + " "
            + versionCode
            + " "
            + deviceId
            + " "
            + deviceName
            + " "
            + operatorCode
            + " "
            + channelCode
            + " "
            + productCode
            + " "
            + codes[host.index]
            + " "
            + index
            + " "
            + versionCode;

        return message;
    }

    // 将面板标记为发送中。
    public static void startSend(SmsSendPanel panel) {
        panel.startSending();
    }
}
