package unnamed;

// SKELETON - to be replaced
public final class DeviceInfo {
	public static String getDeviceId() { return ""; }
	public static String getDeviceName() { return ""; }
	public static String getOperatorCode() { return ""; }
	public static String getChannelCode() { return ""; }
	public static String getProductCode() { return ""; }
	public static String[] getSendCodes(int segments) { return new String[2]; }
	public final void setVibrate(int ms) {}
}
