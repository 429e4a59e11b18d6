/*
 * Callback that reports a progress value, a text label and the maximum progress.
 */
package cn.galvetor.mec.customspace.view;

public interface InterfaceRoundProgressNotify {

	void roundProgressNotify(int progress,String plot,int maxProgress);
}
