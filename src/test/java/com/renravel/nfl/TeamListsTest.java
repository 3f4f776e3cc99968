/*
 * Robolectric tests drive the add-favorites, add-notifications, manage-favorites and
 * manage-notifications screens through their list views. They check the results in
 * FavoritesManager, in NotificationUtil push tags and in PushManager quiet time. Before each test,
 * setUpTeams writes a teams table into the app's content database and rebuilds the data
 * singletons, so every screen lists the same three teams. The private helpers find a row by the
 * city its text starts with, read row texts in display order, and tap rows or their check boxes,
 * idling after each action. Persistence is checked by pausing a screen and then building a new
 * FavoritesManager from what was saved.
 */
package com.renravel.nfl;

import static com.renravel.android.nfl2010.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.ScoresDao;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl09.R;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Add and manage screens for favorite teams and notifications, run on a content database holding
 * three teams: Baltimore (AFC North), Buffalo (AFC East) and Green Bay (NFC North).
 */
@RunWith(RobolectricTestRunner.class)
public class TeamListsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the three-team table and newly built
		// data singletons.
		setUpTeams();
	}

	/** Content database with the three teams, and the data singletons the screens check for. */
	static void setUpTeams() {
		SportingNewsApplication app = (SportingNewsApplication) RuntimeEnvironment.getApplication();
		// The table goes into the file at getContentDBPath, which the screens read teams from; the
		// database is closed before the DAOs are initialized on the app's database manager.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getContentDBPath(), null);
		db.execSQL("create table teams (team_key text, city_name text, team_name text, abbreviation text,"
				+ " division text, wins integer, losses integer)");
		// The keys t.bal, t.buf and t.gb are what favorites and push tags are stored under in the
		// tests below, and the division strings decide which tab and which header a team appears
		// under.
		db.execSQL("insert into teams values ('t.bal', 'Baltimore', 'Ravens', 'BAL', 'AFC North', 0, 0),"
				+ " ('t.buf', 'Buffalo', 'Bills', 'BUF', 'AFC East', 0, 0),"
				+ " ('t.gb', 'Green Bay', 'Packers', 'GB', 'NFC North', 0, 0)");
		db.close();
		SportsDao.init(app.getDatabaseManager());
		// getNewInstance replaces the FavoritesManager singleton; the tests call it again after a
		// pause to reload what a screen saved.
		FavoritesManager.getNewInstance(app, SportsDao.getInstance(), ScoresDao.getInstance());
	}

	@Test
	public void addingFavoriteAsksAboutNotificationsAndOkAddsTag() {
		ActivityController<AddFavoriteTeamsActivity> controller = Robolectric.buildActivity(AddFavoriteTeamsActivity.class).setup();
		AddFavoriteTeamsActivity activity = controller.get();
		// The built activity is idled once so its list has rows laid out before rows are searched
		// by city.
		idle();

		// A tap on Baltimore makes it the first favorite, selects its team button and opens a
		// dialog asking about notifications, because t.bal has no push tag yet.
		clickRow(activity, "Baltimore");
		assertEquals("t.bal", FavoritesManager.getInstance().getFavorites().get(0).getKey());
		assertTrue(row(activity, "Baltimore").findViewById(R.id.team_button).isSelected());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.add_notification_message), shadowOf(ask).getMessage());
		// In this dialog the negative button is the one expected to add the t.bal tag and turn
		// notifications on; the positive button, used next for Buffalo, is expected to keep the
		// favorite with no tag.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(NotificationUtil.containsTag("t.bal"));
		assertTrue(NotificationUtil.isNotificationEnabled(activity));

		// "No thanks" keeps the favorite without a tag
		clickRow(activity, "Buffalo");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(NotificationUtil.containsTag("t.buf"));
		assertEquals(2, FavoritesManager.getInstance().getCount());

		// a team that already has its tag is not asked about; unticking removes the favorite
		NotificationUtil.addPushTag("t.gb");
		// Green Bay is in the NFC, so the tab is switched before its row can be found.
		activity.findViewById(R.id.league_tabs).performClick();
		idle();
		// The latest dialog is kept and compared by identity after the tap: the same object means
		// no new notification question was shown.
		Object lastDialog = ShadowDialog.getLatestDialog();
		clickRow(activity, "Green Bay");
		assertTrue(lastDialog == ShadowDialog.getLatestDialog());
		assertEquals(3, FavoritesManager.getInstance().getCount());
		// A second tap on the same row removes the favorite again, so the count goes from three
		// back to two.
		clickRow(activity, "Green Bay");
		assertFalse(row(activity, "Green Bay").findViewById(R.id.team_button).isSelected());

		// Pausing saves the favorites; a newly built manager must then read two, Baltimore and
		// Buffalo, so the removal of Green Bay was stored too.
		controller.pause();
		FavoritesManager.getNewInstance(activity, SportsDao.getInstance(), ScoresDao.getInstance());
		assertEquals(2, FavoritesManager.getInstance().getCount());
	}

	@Test
	public void leagueTabsSwapDivisions() {
		AddFavoriteTeamsActivity activity = start(AddFavoriteTeamsActivity.class);
		View tabs = activity.findViewById(R.id.league_tabs);
		// The AFC side is shown first: one header per division in North, South, East, West order,
		// each team under its division, and empty divisions still listed.
		assertEquals("North,Baltimore Ravens,South,East,Buffalo Bills,West", rows(activity));

		tabs.performClick();
		idle();
		// The first click deselects the tabs view and shows the NFC, where only Green Bay Packers
		// sits under North; a second click brings the AFC list back.
		assertFalse(tabs.isSelected());
		assertEquals("North,Green Bay Packers,South,East,West", rows(activity));

		tabs.performClick();
		idle();
		assertEquals("North,Baltimore Ravens,South,East,Buffalo Bills,West", rows(activity));
	}

	@Test
	public void addNotificationsTogglesTeamAndLeagueTags() {
		// Buffalo's tag is added before the screen starts, so its row must open selected while
		// Baltimore's does not.
		NotificationUtil.addPushTag("t.buf");
		AddNotificationsActivity activity = start(AddNotificationsActivity.class);
		assertTrue(row(activity, "Buffalo").findViewById(R.id.team_button).isSelected());
		assertFalse(row(activity, "Baltimore").findViewById(R.id.team_button).isSelected());

		// On this screen a row tap toggles the tag directly, with no dialog: the first tap adds
		// t.bal and enables notifications, the second removes the tag and deselects the row.
		clickRow(activity, "Baltimore");
		assertTrue(NotificationUtil.containsTag("t.bal"));
		assertTrue(NotificationUtil.isNotificationEnabled(activity));
		clickRow(activity, "Baltimore");
		assertFalse(NotificationUtil.containsTag("t.bal"));
		assertFalse(row(activity, "Baltimore").findViewById(R.id.team_button).isSelected());

		// The league row toggles the l.nfl.com tag the same way, and its selected state follows
		// the tag.
		View league = activity.findViewById(R.id.addLeagueNotificationsLayout);
		assertEquals(View.VISIBLE, league.getVisibility());
		assertFalse(league.isSelected());
		league.performClick();
		assertTrue(NotificationUtil.containsTag("l.nfl.com"));
		assertTrue(league.isSelected());
		league.performClick();
		assertFalse(NotificationUtil.containsTag("l.nfl.com"));
		assertFalse(league.isSelected());
	}

	@Test
	public void markingShowsConfirmBarAndDeleteRemovesAndSaves() {
		// Two favorites are added before the screen is built, so the list opens with both rows.
		FavoritesManager.getInstance().addFavorite(SportsDao.getInstance().getTeamByKey("t.bal"));
		FavoritesManager.getInstance().addFavorite(SportsDao.getInstance().getTeamByKey("t.buf"));
		ActivityController<ManageFavoritesActivity> controller = Robolectric.buildActivity(ManageFavoritesActivity.class).setup();
		ManageFavoritesActivity activity = controller.get();
		idle();
		View confirm = activity.findViewById(R.id.confirmDeleteLayout);
		// The confirm bar stays hidden until a row is marked.
		assertEquals(View.GONE, confirm.getVisibility());

		mark(activity, "Buffalo");
		assertEquals(View.VISIBLE, confirm.getVisibility());
		// Delete removes the marked Buffalo row, hides the bar and leaves one row; the pause and
		// reload below check that the deletion was saved.
		activity.findViewById(R.id.deleteButton).performClick();
		idle();
		assertEquals(View.GONE, confirm.getVisibility());
		assertEquals("Baltimore Ravens", rows(activity));

		controller.pause();
		FavoritesManager.getNewInstance(activity, SportsDao.getInstance(), ScoresDao.getInstance());
		assertEquals(1, FavoritesManager.getInstance().getCount());

		// the add button opens the add screen
		activity.findViewById(R.id.btn_manage_faves).performClick();
		// The click is read back as the next started intent rather than as a real screen change.
		assertEquals(AddFavoriteTeamsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelAndBackUnmark() {
		FavoritesManager.getInstance().addFavorite(SportsDao.getInstance().getTeamByKey("t.bal"));
		ManageFavoritesActivity activity = start(ManageFavoritesActivity.class);
		View confirm = activity.findViewById(R.id.confirmDeleteLayout);

		// Cancel and Back must both clear the mark and hide the bar without deleting: the key
		// handler returns true, the activity does not finish, and one favorite remains.
		mark(activity, "Baltimore");
		activity.findViewById(R.id.cancelButton).performClick();
		assertEquals(View.GONE, confirm.getVisibility());
		assertFalse(checkbox(activity, "Baltimore").isChecked());

		mark(activity, "Baltimore");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, confirm.getVisibility());
		assertFalse(checkbox(activity, "Baltimore").isChecked());
		assertTrue(activity.getTeamsToDelete().isEmpty());
		assertFalse(activity.isFinishing());
		assertEquals(1, FavoritesManager.getInstance().getCount());

		// unmarking the last marked row hides the bar too
		mark(activity, "Baltimore");
		// Marking twice toggles the same box back off; with nothing marked, the bar hides without
		// Cancel.
		mark(activity, "Baltimore");
		assertEquals(View.GONE, confirm.getVisibility());
	}

	@Test
	public void notificationRowsOpenTheirWebPage() {
		NotificationUtil.addPushTag("l.nfl.com");
		NotificationUtil.addPushTag("t.gb");
		ManageNotificationsActivity activity = start(ManageNotificationsActivity.class);
		// The league tag row comes first as All NFL, followed by a team row for each team tag.
		assertEquals("All NFL,Green Bay Packers", rows(activity));

		clickRow(activity, "Green Bay");
		// A team row opens the web section team&key= plus its key; the league row opens the news
		// section with an empty filter.
		assertEquals("team&key=t.gb", shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_RQST_WEB_SECTION"));
		clickRow(activity, "All NFL");
		assertEquals("news&filter=", shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_RQST_WEB_SECTION"));

		activity.findViewById(R.id.btn_manage_faves).performClick();
		assertEquals(AddNotificationsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manageNotificationsDeletesTagsTogglesAndSavesQuietTime() {
		NotificationUtil.addPushTag("t.bal");
		NotificationUtil.addPushTag("t.gb");
		ManageNotificationsActivity activity = start(ManageNotificationsActivity.class);
		assertEquals(activity.getString(R.string.notifications_header),
				((TextView) activity.findViewById(R.id.headerText)).getText().toString());

		// Marking Baltimore and deleting removes only its tag, leaving t.gb as the one stored tag
		// and the one row.
		mark(activity, "Baltimore");
		activity.findViewById(R.id.deleteButton).performClick();
		idle();
		assertEquals("[t.gb]", NotificationUtil.getPushTags().toString());
		assertEquals("Green Bay Packers", rows(activity));

		View enable = activity.findViewById(R.id.enable_notifs);
		// The enable view starts unselected here, and each click flips both its selected state and
		// the notification setting.
		assertFalse(enable.isSelected());
		enable.performClick();
		assertTrue(enable.isSelected());
		assertTrue(NotificationUtil.isNotificationEnabled(activity));
		enable.performClick();
		assertFalse(enable.isSelected());
		assertFalse(NotificationUtil.isNotificationEnabled(activity));

		activity.findViewById(R.id.config_ua_layout).performClick();
		// The quiet time dialog holds a check box and two time pickers; its positive button saves
		// them to PushManager, from which the end hour 7 is read back through a Calendar.
		AlertDialog quiet = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) quiet.findViewById(R.id.quietEnabled)).setChecked(true);
		((TimePicker) quiet.findViewById(R.id.quietStart)).setHour(22);
		((TimePicker) quiet.findViewById(R.id.quietEnd)).setHour(7);
		quiet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(PushManager.shared().isQuietTimeEnabled());
		Calendar end = Calendar.getInstance();
		end.setTime(PushManager.shared().getQuietTimeInterval()[1]);
		assertEquals(7, end.get(Calendar.HOUR_OF_DAY));

		// the dialog opens on what was saved
		activity.findViewById(R.id.config_ua_layout).performClick();
		// Opening the dialog again must show the saved start hour 22 and the checked box.
		quiet = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(22, ((TimePicker) quiet.findViewById(R.id.quietStart)).getHour());
		assertTrue(((CheckBox) quiet.findViewById(R.id.quietEnabled)).isChecked());
	}

	private static <T extends Activity> T start(Class<T> type) {
		// Builds the activity through setup, which runs it up to resumed and visible, then idles
		// before returning it.
		T activity = Robolectric.buildActivity(type).setup().get();
		idle();
		return activity;
	}

	/** The shown rows' texts, comma separated. */
	private static String rows(Activity activity) {
		// Only the child views the ListView has laid out are read, in display order, joined by
		// commas with no spaces.
		ListView list = (ListView) activity.findViewById(R.id.favoritesList);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			text.append(i == 0 ? "" : ",").append(rowText(list.getChildAt(i)));
		}
		return text.toString();
	}

	private static String rowText(View row) {
		// Tries the add-screen team name, then the manage-screen team name, then the division
		// header, so the same helper reads every kind of row on all four screens.
		TextView name = (TextView) row.findViewById(R.id.addteamrow_teamname);
		if (name == null) name = (TextView) row.findViewById(R.id.manageteamrow_teamname);
		if (name == null) name = (TextView) row.findViewById(R.id.division_name_text);
		return name.getText().toString();
	}

	/** The shown row whose text starts with this city. */
	private static View row(Activity activity, String city) {
		ListView list = (ListView) activity.findViewById(R.id.favoritesList);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches the first laid-out row by prefix, so "Green Bay" finds "Green Bay Packers";
			// a missing row fails the test.
			if (rowText(list.getChildAt(i)).startsWith(city)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + city);
	}

	private static void clickRow(Activity activity, String city) {
		ListView list = (ListView) activity.findViewById(R.id.favoritesList);
		View row = row(activity, city);
		// Passes the row's real position and adapter id, so the list's item click listener gets
		// the same arguments as a user tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	private static CheckBox checkbox(Activity activity, String city) {
		return (CheckBox) row(activity, city).findViewById(R.id.manageteamrow_checkbox);
	}

	/** Taps the row's x box, which calls xClicked through android:onClick. */
	private static void mark(Activity activity, String city) {
		// Idling after the click lets the confirm bar's visibility settle before it is asserted.
		checkbox(activity, city).performClick();
		idle();
	}
}
