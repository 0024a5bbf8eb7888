package com.sina.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AccountMenuScreen;
import unnamed.DisclaimerScreen;

public class StartTest {
	@Test
	public void showsDisclaimerThenAccountList() throws Exception {
		long started = System.currentTimeMillis();
		final MainController app = Phone.start();
		assertTrue(app.currentStage instanceof DisclaimerScreen);
		assertTrue(Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return app.currentStage instanceof AccountMenuScreen;
			}
		}, 10000));
		assertTrue(System.currentTimeMillis() - started >= 3500);
		assertEquals(71, app.currentStage.pageType);
	}
}
