/*
 * Checks that the MIDlet showed the disclaimer first, and that the account list replaced it after
 * three to ten seconds.
 */
package com.sina.weibo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DisclaimerScreen;

public class StartTest {
	@Test
	public void showsDisclaimerThenAccountList() throws Exception {
		Phone.start();
		assertTrue(Phone.firstStage instanceof DisclaimerScreen);
		assertTrue(Phone.toAccountList >= 3000);
		assertTrue(Phone.toAccountList < 10000);
	}
}
