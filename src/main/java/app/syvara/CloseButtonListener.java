package app.syvara;

/**
 * The select callback of the guide's camera-model step (SelectCameraView): the guide's
 * SyvaRaMessageHandler, through which the tap on a model (AdapterItemClickListener kind 3) reaches
 * the guide activity. It declares nothing to call; the tap handler reads the activity from it.
 */
public interface CloseButtonListener {
}
