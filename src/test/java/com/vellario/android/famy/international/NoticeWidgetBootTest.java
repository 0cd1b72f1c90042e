package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The notice and help lists from the quick menu and a notice's web page (NoticeActivity,
 * NoticeViewActivity), the SOS widget (WidgetSOS opens SOSActivity) and the boot receiver
 * restarting the location service (MyLocationReceiver, MyLocationService).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeWidgetBootTest extends Famy {

	/** From the quick menu, Notices lists the notices and opens one's page; Help lists the help entries. */
	@Test
	public void noticesOpenTheirPageAndHelpShowsItsEntries() throws Exception {
		MyFamyActivity home = join("notice-reader@example.com");
		home.findViewById(R.id.btn_more).performClick();
		QuickMenuActivity menu = (QuickMenuActivity) next(home);
		menu.findViewById(R.id.quick_notice).performClick();
		NoticeActivity notices = (NoticeActivity) next(menu);
		waitFor(() -> texts(notices).contains("Welcome"));
		assertTrue(texts(notices).contains(notices.getString(R.string.notice_title_notice)));
		assertFalse(texts(notices).contains("How to invite a member"));

		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		NoticeViewActivity page = (NoticeViewActivity) next(notices);
		assertEquals("Welcome", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		// a notice that is no link opens the server's page of that notice
		String url = shadowOf((WebView) page.findViewById(R.id.notice_view)).getLastLoadedUrl();
		assertEquals(AppConfig2.apiUrl + "/notice_view.php?notice_id=1", url);
		assertTrue(fetch(url).contains("This is the local test server."));

		// Help lists the help entries, not an empty list
		menu.findViewById(R.id.quick_help).performClick();
		NoticeActivity help = (NoticeActivity) next(menu);
		waitFor(() -> texts(help).contains("How to invite a member"));
		assertTrue(texts(help).contains(help.getString(R.string.notice_title_help)));
		assertEquals(View.GONE, help.findViewById(R.id.notice_empty).getVisibility());
	}

	/** The SOS widget, drawn on APPWIDGET_UPDATE, opens the SOS screen from its button. */
	@Test
	public void sosWidgetOpensSos() {
		join("widget-user@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// the home screen places the widget and asks its provider to draw it
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		shadowOf(widgets).bindAppWidgetId(1, new ComponentName(app, WidgetSOS.class));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, WidgetSOS.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		idle();
		shadowOf(widgets).getViewFor(1).findViewById(R.id.btn_sos).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(SOSActivity.class.getName(), started.getComponent().getClassName());
		SOSActivity sos = open(SOSActivity.class, started);
		assertTrue(texts(sos).size() > 0);
	}

	/** Boot starts the location service while the user is logged in, and nothing after a log-out. */
	@Test
	public void bootStartsTheLocationService() {
		join("boot-user@example.com");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
		idle();
		// the running service schedules the receiver's location check
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals("LOCATION_CHECK", shadowOf(alarm.operation).getSavedIntent().getAction());

		// a service that is stopped is started again while the user stays logged in
		shadowOf(app).clearStartedServices();
		service.destroy();
		idle();
		started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());

		// the mistake: after a log-out (what the profile's log-out button writes), boot starts nothing
		app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putBoolean("LOGIN", false).commit();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static java.util.List<String> texts(View view) {
		java.util.List<String> found = new java.util.ArrayList<String>();
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(texts(group.getChildAt(i)));
			}
		}
		return found;
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
