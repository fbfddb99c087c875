package com.quavovik.notepad.manager.camera;

/**
 * Package-private, so only the camera package sees these values.
 */
interface Constants {

    /** The facing of the camera is opposite to that of the screen. */
    int FACING_BACK = 0;

    /** The facing of the camera is the same as that of the screen. */
    int FACING_FRONT = 1;

    /** Flash will not be fired. */
    int FLASH_OFF = 0;

    /** Flash will always be fired during snapshot. */
    int FLASH_ON = 1;

    /** Constant emission of light during preview, auto-focus and snapshot. */
    int FLASH_TORCH = 2;

    /** Flash will be fired automatically when required. */
    int FLASH_AUTO = 3;

    /** Flash will be fired in red-eye reduction mode. */
    int FLASH_RED_EYE = 4;

    /**
     * Rotation values, in degrees, for the two landscape orientations.
     */
    int LANDSCAPE_90 = 90;

    int LANDSCAPE_270 = 270;

    /**
     * Aspect ratio used when no other ratio is chosen.
     */
    AspectRatio DEFAULT_ASPECT_RATIO
            = AspectRatio.of(4, 3);

}
