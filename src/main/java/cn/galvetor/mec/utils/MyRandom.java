/*
 * Produces a three-digit challenge shown as Chinese numerals and checks a typed answer against the
 * digits. GetRandom must run before match. The fields keep their values between calls, so a second
 * GetRandom appends three more digits, and once match succeeds it keeps returning true.
 */
package cn.galvetor.mec.utils;

import java.util.HashMap;
import java.util.Random;

/**
 * 随机数验证
 *
 */
public class MyRandom {

	private HashMap<String, String> hashMap;
	private String myKeyRandom = "";
	private String myRandom = "";
	private boolean matching = false;

	// 随机数
	public String GetRandom() {
		hashMap = new HashMap<String, String>();
		hashMap.put("0", "零");
		hashMap.put("1", "壹");
		hashMap.put("2", "贰");
		hashMap.put("3", "叁");
		hashMap.put("4", "肆");
		hashMap.put("5", "伍");
		hashMap.put("6", "陆");
		hashMap.put("7", "柒");
		hashMap.put("8", "捌");
		hashMap.put("9", "玖");

		Random random = new Random();

		for (int i = 0; i < 3; i++) {
			String sb = String.valueOf(random.nextInt(hashMap.size()));
			System.out.println("random.nextInt()=" + sb + hashMap.get(sb));
			myRandom += hashMap.get(sb) + ",";
			myKeyRandom += sb;
		}
		// Drops the trailing comma: digits 3, 0, 7 give "叁,零,柒" with key "307".
		myRandom = myRandom.substring(0, myRandom.length() - 1);
		return myRandom;
	}
	
	/**
	 * 验证
	 * 
	 * @param inputString
	 * @return
	 */
	public boolean match(String inputString) {

		if(inputString.equals(myKeyRandom)){
			matching = true;
		}
		return matching;
	}

}
