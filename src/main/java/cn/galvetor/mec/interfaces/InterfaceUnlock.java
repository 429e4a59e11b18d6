/*
 * Callback reporting through one boolean whether an unlock attempt succeeded.
 */
package cn.galvetor.mec.interfaces;

public interface InterfaceUnlock {
    public void callBackUnlock(boolean unlockSuccess);
}
