package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommending the app: a Recommend row shares a link that carries the server's token. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest extends Famy {

	/** Family screen → quick menu → Recommend → Share: the share sheet gets the recommend link with its token. */
	@Test
	public void shareRowSharesARecommendLink() {
		MyFamyActivity me = join("recommend@example.com");
		me.findViewById(R.id.btn_more).performClick();
		QuickMenuActivity menu = (QuickMenuActivity) next(me);
		menu.findViewById(R.id.quick_recommend).performClick();
		SnsInviteActivity recommend = (SnsInviteActivity) next(menu);

		recommend.findViewById(R.id.layout_share).performClick();

		Intent chooser = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is inside the intent that the chooser wraps.
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// (?s) lets .* cross line breaks; the link must end the text with a hex crypto, such as
		// "/recommend.php?sns=sms&crypto=3fa9".
		assertTrue(text, text.matches("(?s).*/recommend\\.php\\?sns=sms&crypto=[0-9a-f]+"));
	}
}
