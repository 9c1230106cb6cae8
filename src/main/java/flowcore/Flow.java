package flowcore;

/** A stream of values that a collector reads step by step. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface Flow {
}
