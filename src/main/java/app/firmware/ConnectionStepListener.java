package app.firmware;

/**
 * Told how an OTA step ended: 1 done (go on with the next step), 2 failed.
 */
public interface ConnectionStepListener {
    void advanceOtaStep(int result);
}
