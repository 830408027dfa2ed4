package app.camera.data;

/**
 * What a live preview asks the camera for: the source (preview mode) and, when the stream is
 * also to be dumped, the file it goes to.
 */
public class PreviewParam {
    private final int previewMode;
    private final String savePath;

    /**
     * Both values are fixed once the object is made.
     */
    public PreviewParam(int previewMode, String savePath) {
        this.previewMode = previewMode;
        this.savePath = savePath;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public String getSavePath() {
        return savePath;
    }
}
