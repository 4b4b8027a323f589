package pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.cameranew;

/**
 * Steps of one capture sequence, from preview through the focus and exposure waits to the taken
 * picture.
 */
public enum ProcessState {
    STATE_PREVIEW,              //standard prev mode
    STATE_WAITING_LOCK,         //waiting place after autofocus lock
    STATE_PRECAPTURE_PROCESSING,//AE processing waiting place
    STATE_WAITING_PRECAPTURE,   //waiting place before AE will leave processing state
    STATE_WAITING_NON_PRECAPTURE,   //waiting place before AE will leave processing   state
    STATE_PICTURE_TAKEN
}
