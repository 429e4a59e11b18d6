/*
 * Pair of no-argument callbacks, marking when loading starts and when it finishes.
 */
package cn.galvetor.mec.interfaces;

public interface ImageLoadingCompleteInterface {

    /**
     * 开始加载
     */
    public void onLoadingStarted();

    /**
     * 加载完成
     */
    public void onLoadingComplete();
}
