package app.core.storage;

/**
 * Camera calls beyond ICameraCore: video size and cancelling a photo.
 */
public interface StorageAware {
    int setVideoSize(int cameraId, int cameraType, int videoSize);

    int cancelTakePhoto(int cameraId, int cameraType);
}
