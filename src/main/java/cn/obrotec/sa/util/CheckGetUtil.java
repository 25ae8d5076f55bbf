/*
 * Makes a four-digit check code as an int array and checks typed text against it by joining the
 * digits into a string.
 */
package cn.obrotec.sa.util;

import java.util.Random;

/**
 * 图形验证码：生成与校验
 */
public class CheckGetUtil {

	private static final int CHECK_LENGTH = 4;

	/**
	 * One shared Random serves all calls.
	 */
	private static final Random random = new Random();

	/**
	 * 获取验证码：4个0-9的数字
	 */
	public static int[] getCheckNum() {
		int[] nums = new int[CHECK_LENGTH];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = random.nextInt(10);
		}
		return nums;
	}

	/**
	 * 校验用户输入：须与验证码的数字逐位相同，例如 {1,2,3,4} 对应 "1234"
	 */
	public static boolean checkNum(String userInput, int[] checkNum) {
		if (userInput == null || checkNum == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (int num : checkNum) {
			sb.append(num);
		}
		// Spaces before and after the input are ignored, so " 1234 " matches; a code of {0,1,2,3}
		// needs "0123", leading zero included.
		return sb.toString().equals(userInput.trim());
	}
}
