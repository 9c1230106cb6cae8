package app.connect;

public class CameraInfo {
}
