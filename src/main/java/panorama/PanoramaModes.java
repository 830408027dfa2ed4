package panorama;

/**
 * 播放模式
 */
public class PanoramaModes {
    /**
     * Plain int codes, not an enum; compare by value.
     */
    public static int modeNone=0;  // 初始状态  播放什么都没开
    public static int modeSingle=1;// 单路
    public static int modePanorama=2;// 全景

}
