/*
 * Seeds three people and three ratings of Ann, then opens ProfileActivity for Ann through its Id,
 * PhotoUrl and Name extras. It checks the skill rows on the first two ViewPager tabs and the
 * invite panel on the third, both before and after a recreate. Tab fragments are found by the tag
 * FragmentPagerAdapter gives them. rows reads each RecyclerView row's skill name and count through
 * Host.row, so rows below the first screen are laid out too.
 */
package com.dorrevia.heroskill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrevia.utils.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.Seed;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	private AppServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void heroesAndZeroesTabsShowThePersonsSkillsWithTheirCounts() throws Exception {
		server = Host.startServer();
		long me = Seed.person(server, "fb-me", "Me", 1);
		long ann = Seed.person(server, "fb-ann", "Ann", 1, "Java", "Chess");
		long bob = Seed.person(server, "fb-bob", "Bob", 1);
		// Java gets two +1 ratings and Chess gets one -1, so the heroes tab reads Java 2 and Chess
		// 0, and the zeroes tab reads Java -0 and Chess -1.
		Seed.rate(server, me, ann, "Java", 1);
		Seed.rate(server, bob, ann, "Java", 1);
		Seed.rate(server, bob, ann, "Chess", -1);
		Host.signIn(me, UserUtils.UserLoginStatus.LoggedIn);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("Id", String.valueOf(ann)).putExtra("PhotoUrl", "").putExtra("Name", "Ann");
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
		ProfileActivity activity = controller.get();
		// The skills load from the server, so the code waits for both rows in the first tab.
		Host.waitUntil(() -> rows(activity, 0).size() == 2);
		assertEquals("[Java 2, Chess 0]", rows(activity, 0).toString());

		((ViewPager) activity.findViewById(R.id.tabanim_viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The zeroes tab prefixes each count with a minus sign, zero included.
		assertEquals("[Java -0, Chess -1]", rows(activity, 1).toString());

		((ViewPager) activity.findViewById(R.id.tabanim_viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tab(activity, 2).findViewById(R.id.ll_profile_FacebookInvite).getVisibility());

		// turned: the tabs come back with their kinds and the skills
		ProfileActivity again = controller.recreate().get();
		// After the rebuild, tabs found again by tag must show the same zeroes rows and invite
		// panel, with no further server wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Java -0, Chess -1]", rows(again, 1).toString());
		assertEquals(View.VISIBLE, tab(again, 2).findViewById(R.id.ll_profile_FacebookInvite).getVisibility());
	}

	private static View tab(ProfileActivity activity, int index) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<index>; a tab that
		// has not been created gives null here.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabanim_viewpager + ":" + index);
		return fragment.getView();
	}

	private static List<String> rows(ProfileActivity activity, int index) {
		RecyclerView list = (RecyclerView) tab(activity, index).findViewById(R.id.rv_profileSkills);
		List<String> rows = new ArrayList<>();
		// Each row goes through Host.row, which scrolls and lays out a tall list, so rows past the
		// first screen still have a holder.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = Host.row(list, i);
			rows.add(((TextView) row.findViewById(R.id.tvProfileSkills_SkillName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvProfileSkills_RatingCount)).getText());
		}
		return rows;
	}
}
