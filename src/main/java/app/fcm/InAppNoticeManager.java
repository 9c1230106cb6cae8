package app.fcm;

public class InAppNoticeManager {
}
