// Stand-in for the host app's settings (the host is not part of this project): holds the saved
// codec choice, an index into the "解码方式" menu, which the host sets.
package setting;

public class MySettings {
    private static final MySettings instance = new MySettings();
    private int mediaCodec;

    public static MySettings get() {
        return instance;
    }

    public int getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }
}
