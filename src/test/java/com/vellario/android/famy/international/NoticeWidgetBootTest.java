package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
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
 * Job 12: the notice list and its web page (NoticeActivity, NoticeViewActivity), the SOS widget
 * (WidgetSOS opens SOSActivity) and the boot receiver restarting the location service
 * (MyLocationReceiver, MyLocationService).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeWidgetBootTest extends Famy {

	@Test
	public void noticesOpenTheirPage() throws Exception {
		MyFamyActivity home = join("notice-reader@example.com");
		NoticeActivity notices = open(NoticeActivity.class, new Intent(home, NoticeActivity.class).putExtra("TYPE", "NOTICE"));
		waitFor(() -> texts(notices).contains("Welcome"));
		assertTrue(texts(notices).contains(notices.getString(R.string.notice_title_notice)));
		assertEquals(View.GONE, notices.findViewById(R.id.notice_empty).getVisibility());

		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		int row = texts(list.getChildAt(0)).contains("Welcome") ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		NoticeViewActivity page = (NoticeViewActivity) next(notices);
		assertEquals("Welcome", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		// a notice that is no link opens the server's page of that notice
		String url = shadowOf((WebView) page.findViewById(R.id.notice_view)).getLastLoadedUrl();
		assertEquals(AppConfig2.apiUrl + "/notice_view.php?notice_id=1", url);
		assertTrue(fetch(url).contains("This is the local test server."));

		// the mistake: a notice screen asked for without its TYPE shows the notices
		NoticeActivity untyped = open(NoticeActivity.class, new Intent(home, NoticeActivity.class));
		waitFor(() -> texts(untyped).contains("Welcome"));
		assertTrue(texts(untyped).contains(untyped.getString(R.string.notice_title_notice)));
	}

	@Test
	public void anEmptyListSaysSo() {
		MyFamyActivity home = join("help-reader@example.com");
		NoticeActivity help = open(NoticeActivity.class, new Intent(home, NoticeActivity.class).putExtra("TYPE", "HELP"));
		waitFor(() -> help.findViewById(R.id.notice_empty).getVisibility() == View.VISIBLE);
		assertTrue(texts(help).contains(help.getString(R.string.notice_title_help)));
		assertTrue(texts(help).contains(help.getString(R.string.notice_empty)));
	}

	@Test
	public void sosWidgetOpensSos() {
		join("widget-user@example.com");
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(WidgetSOS.class, R.layout.widget_sos);
		shadowOf(widgets).getViewFor(id).findViewById(R.id.btn_sos).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(SOSActivity.class.getName(), started.getComponent().getClassName());
		SOSActivity sos = open(SOSActivity.class, started);
		assertTrue(texts(sos).size() > 0);
	}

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
