/*
 * Keeps the broadcast receivers created by two adapters and one activity in three static stacks,
 * so they can be unregistered together. Callers add a receiver after registering it, then call a
 * finish method with the activity that registered it. Each stack is created on the first add for
 * its type and is cleared after unregistering.
 */
package cn.galvetor.mec.utils;

import android.app.Activity;

import cn.galvetor.mec.activity.SingleRecommendActivity;
import cn.galvetor.mec.adapter.RecyclerViewAdapter;
import cn.galvetor.mec.adapter.SevenThreeAdapter;

import java.util.Stack;

/**
 * 广播接收器管理对象
 * 
 * 包括压栈、注销操作
 * 
 */
public class RecommentsDownloadServiceManager {

	/**
	 * Created on the first getInstance call; the stacks are static, so they are shared regardless
	 * of the instance.
	 */
	private static RecommentsDownloadServiceManager instance; // 管理类对象

	private static Stack<RecyclerViewAdapter.MyReceiver> myReceiverStack = null;

	private static Stack<SingleRecommendActivity.MyReceiver> mySingleReceiverStack = null;
	
	private static Stack<SevenThreeAdapter.MyReceiver> mySevenThreeReceiverStack = null;

	// 获得单例
	public static RecommentsDownloadServiceManager getInstance() {
		if (instance == null) {
			instance = new RecommentsDownloadServiceManager();
		}
		return instance;
	}

	public void addMyReceivers(RecyclerViewAdapter.MyReceiver myReceiver) {
		if (myReceiverStack == null) {
			myReceiverStack = new Stack<RecyclerViewAdapter.MyReceiver>();
		}
		myReceiverStack.add(myReceiver);
	}
	
	public void addSevenThreeMyReceivers(SevenThreeAdapter.MyReceiver myReceiver) {
		if (mySevenThreeReceiverStack == null) {
			mySevenThreeReceiverStack= new Stack<SevenThreeAdapter.MyReceiver>();
		}
		mySevenThreeReceiverStack.add(myReceiver);
	}

	public void addSingleMyReceivers(SingleRecommendActivity.MyReceiver myReceiver) {
		if (mySingleReceiverStack == null) {
			mySingleReceiverStack = new Stack<SingleRecommendActivity.MyReceiver>();
		}
		mySingleReceiverStack.add(myReceiver);
	}

	public void finishAllMyReceivers(Activity activity) {
		if (myReceiverStack != null) {
			int size = myReceiverStack.size();
			// Walks the stack from the bottom in the order receivers were added, skipping nulls.
			// Each receiver must still be registered with the given activity, because Android's
			// unregisterReceiver throws IllegalArgumentException otherwise.
			for (int i = 0; i < size; i++) {
				if (myReceiverStack.get(i) != null) {
					activity.unregisterReceiver(myReceiverStack.get(i));
				}
			}
			myReceiverStack.clear();
		}
	}

	public void finishAllMySevenThreeReceivers(Activity activity) {
		if (mySevenThreeReceiverStack != null) {
			int size = mySevenThreeReceiverStack.size();
			for (int i = 0; i < size; i++) {
				if (mySevenThreeReceiverStack.get(i) != null) {
					activity.unregisterReceiver(mySevenThreeReceiverStack.get(i));
				}
			}
			mySevenThreeReceiverStack.clear();
		}
	}

}
