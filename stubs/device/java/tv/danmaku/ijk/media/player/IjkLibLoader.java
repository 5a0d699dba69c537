/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: the loader type. */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
