package app.nordatra;

public class FirmInfo {
}
