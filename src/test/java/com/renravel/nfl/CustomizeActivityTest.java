/*
 * Checks the Customize screen after TeamListsTest.setUpTeams has loaded the teams. Its manage
 * buttons open the add screens while nothing is saved and the manage screens afterwards, the About
 * screens render HTML with one link, and the feedback and contact buttons open mail choosers. One
 * test sets FavoritesManager's static instance to null through reflection, to show that a screen
 * built before any data is loaded sends the user to the loading screen; it then restores the
 * instance.
 */
package com.renravel.nfl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl09.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The Customize screen's buttons and the About screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeActivityTest {

	private CustomizeActivity activity;

	@Before
	public void setUp() {
		TeamListsTest.setUpTeams();
		activity = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
	}

	/**
	 * Clicks the button and returns the Intent it started, or null if it started none.
	 */
	private Intent click(int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void manageButtonsOpenAddWhenEmptyAndManageOtherwise() {
		assertEquals(AddFavoriteTeamsActivity.class.getName(), click(R.id.btn_manage_faves).getComponent().getClassName());
		// A single favorite is enough to switch the button from the add screen to the manage
		// screen.
		FavoritesManager.getInstance().addFavorite(SportsDao.getInstance().getTeamByKey("t.gb"));
		assertEquals(ManageFavoritesActivity.class.getName(), click(R.id.btn_manage_faves).getComponent().getClassName());

		assertEquals(AddNotificationsActivity.class.getName(), click(R.id.btn_manage_notify).getComponent().getClassName());
		NotificationUtil.addPushTag("t.gb");
		assertEquals(ManageNotificationsActivity.class.getName(), click(R.id.btn_manage_notify).getComponent().getClassName());
	}

	@Test
	public void restoredBeforeTheDataIsLoadedGoesToTheLoadingScreen() throws Exception {
		// a new process restored straight into this screen or a web section has no favorites manager yet
		Field instance = FavoritesManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		Object favorites = instance.get(null);
		instance.set(null, null);
		CustomizeActivity restored = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		assertEquals(LoadingScreenActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
		assertTrue(restored.isFinishing());
		Intent news = new Intent(activity, WebActivity.class).putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_NEWS);
		ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, news).setup();
		assertEquals(LoadingScreenActivity.class.getName(), shadowOf(web.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.get().isFinishing());
		web.pause();
		instance.set(null, favorites);
	}

	@Test
	public void aboutScreensShowTheirHtmlAndCompanyOneSendsMail() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.btn_manage_about_sn)).setup().get();
		assertEquals("About Sporting News", ((TextView) about.findViewById(R.id.header_text)).getText().toString());
		assertHtml((TextView) about.findViewById(R.id.about_body), "NFL 09: news, scores and standings.");

		about = Robolectric.buildActivity(AboutActivity.class, click(R.id.btn_manage_about_zn)).setup().get();
		assertHtml((TextView) about.findViewById(R.id.about_body), "Renravel builds sports apps.");
		about.findViewById(R.id.contact_us_button).performClick();
		assertMail(shadowOf(about).getNextStartedActivity(), "bizdev@example.com", "Contact us");
	}

	@Test
	public void sendFeedbackOpensMailChooser() {
		assertMail(click(R.id.btn_manage_send_fb), "support@example.com", "Feedback");
	}

	private static void assertHtml(TextView body, String text) {
		assertTrue(body.getText().toString().startsWith(text));
		// Exactly one URLSpan means the HTML's link survived into the displayed text.
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class).length);
	}

	private static void assertMail(Intent chooser, String address, String subject) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent in EXTRA_INTENT; the first EXTRA_EMAIL entry is the
		// recipient.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(address, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
