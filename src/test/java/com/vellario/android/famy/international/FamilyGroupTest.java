package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The family groups on MyFamyActivity, adding a group by name, and a group's home screen. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGroupTest extends Famy {

	/** A new start from the launcher; what earlier screens asked for (permission prompts) is left behind. */
	private static Activity launch() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return next(open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
	}

	/** Taps "create a new group" at the foot of the list, types the name, saves and confirms; returns the add dialog. */
	private static Dialog addGroup(Activity family, String name) {
		ListView list = MyFamyActivity.groupListView;
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		find(footer, family.getString(R.string.label_create_a_new_group)).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.family_name)).setText(name);
		add.findViewById(R.id.btn_save).performClick();
		if (name.length() > 0) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
		return add;
	}

	/** The group names that the rows of the group list show. */
	private static List<String> rows() {
		ListView list = MyFamyActivity.groupListView;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.group_name)).getText().toString());
		}
		return names;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The joined user's group shows; a second group is added and shows on the next start; tapping it opens its map. */
	@Test
	public void groupsShowAddedGroupAndItsHomeOpens() {
		MyFamyActivity family = join("group.add@example.com");
		assertTrue(rows().contains("Family"));

		Dialog add = addGroup(family, "Grandma");
		assertFalse(add.isShowing());
		assertTrue(ShadowToast.showedToast("The group was added."));
		assertFalse("an empty toast", ShadowToast.showedToast(""));

		Activity again = launch();
		assertTrue(again instanceof MyFamyActivity);
		assertTrue(rows().contains("Family"));
		assertTrue(rows().contains("Grandma"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ListView list = MyFamyActivity.groupListView;
		int position = -1;
		for (int i = 0; i < MyFamyActivity.groupAdapter.getCount(); i++) {
			if (MyFamyActivity.groupAdapter.getItem(i).name.equals("Grandma")) {
				position = i;
			}
		}
		list.performItemClick(list.getChildAt(position), position, position);
		Activity home = next(again);
		assertTrue("tap opens " + home, home instanceof HomeActivity);
		assertEquals(MyFamyActivity.groupAdapter.getItem(position).usn, home.getIntent().getIntExtra("GROUP_SN", 0));
		ViewGroup map = (ViewGroup) home.findViewById(R.id.map_daum);
		assertTrue(map.getChildAt(0) instanceof MapView);
	}

	/** The group's name control renames it: the screen shows the new name, with the server's message and no empty toast. */
	@Test
	public void groupIsRenamedFromItsScreen() {
		MyFamyActivity family = join("group.rename@example.com");
		GroupInfo group = ServerApi.getFamilyGroup(family).get(0);
		FamilyActivity screen = open(FamilyActivity.class, new Intent(family, FamilyActivity.class).putExtra("GROUP_SN", group.usn));
		screen.findViewById(R.id.btn_group_name).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.family_name)).setText("Home");
		rename.findViewById(R.id.btn_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(rename.isShowing());
		assertTrue(ShadowToast.showedToast("The group name was changed."));
		assertFalse("an empty toast", ShadowToast.showedToast(""));
		waitFor(() -> texts(screen).contains("Home"));
	}

	/** Mistake: saving an empty group name shows the app's alert, keeps the dialog open and makes no group. */
	@Test
	public void emptyGroupNameIsRefused() {
		MyFamyActivity family = join("group.empty@example.com");
		Dialog add = addGroup(family, "");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(family.getString(R.string.ListAdapter_32), shadowOf(alert).getMessage().toString());
		assertTrue(add.isShowing());
		ServerApi.setMyFamilyGroup(family, null, null);
		assertEquals(1, ServerApi.getFamilyGroup(family).size());
	}

	/** The server's default_family_size (2) caps a user without items: the third group is refused and the dialog stays. */
	@Test
	public void groupBeyondDefaultSizeIsRefused() {
		MyFamyActivity family = join("group.limit@example.com");
		assertFalse(addGroup(family, "Second").isShowing());

		Dialog third = addGroup(family, "Third");
		assertTrue(third.isShowing());
		assertEquals("No more groups can be created.", ShadowToast.getTextOfLatestToast());
		ServerApi.setMyFamilyGroup(family, null, null);
		assertEquals(2, ServerApi.getFamilyGroup(family).size());
	}
}
