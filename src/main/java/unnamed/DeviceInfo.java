package unnamed;

import javax.microedition.lcdui.Display;

// Device and billing values for the SMS purchase (from the app properties), and the vibration
public final class DeviceInfo {
	public static String getDeviceId() {
		return Globals.midlet.getAppProperty("DeviceId");
	}

	public static String getDeviceName() {
		return System.getProperty("microedition.platform");
	}

	public static String getOperatorCode() {
		return Globals.midlet.getAppProperty("OperatorCode");
	}

	public static String getChannelCode() {
		return Globals.midlet.getAppProperty("ChannelCode");
	}

	public static String getProductCode() {
		return Globals.midlet.getAppProperty("ProductCode");
	}

	// The command code and the SMS number for an item of the given number of segments
	public static String[] getSendCodes(int segments) {
		return new String[] { Globals.midlet.getAppProperty("SmsCode" + segments),
				Globals.midlet.getAppProperty("SmsNumber" + segments) };
	}

	public final void setVibrate(int ms) {
		if (Globals.vibrationOn) {
			Display.getDisplay(Globals.midlet).vibrate(ms);
		}
	}
}
