/*
 * Callback receiving a key and a local file path once a download completes.
 */
package cn.galvetor.mec.interfaces;

public interface InterfaceDownComplete {
	/**
	 * 下载完成
	 */
	public void downComplete(String key,String localPath);
}
