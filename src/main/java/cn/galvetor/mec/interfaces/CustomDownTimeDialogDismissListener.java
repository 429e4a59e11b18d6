/*
 * Callback contract with a single no-argument method, run on dismissal.
 */
package cn.galvetor.mec.interfaces;

/**
 * 对话框dismiss监听
 */
public interface CustomDownTimeDialogDismissListener {
	void DismissListener();
}
