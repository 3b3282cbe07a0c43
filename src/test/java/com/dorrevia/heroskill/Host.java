package com.dorrevia.heroskill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevia.adapters.CardsAdapter;
import com.dorrevia.constants.SharePrefConstants;
import com.dorrevia.entity.Cards.Card;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MySharedPreferences;
import com.dorrevia.utils.UserUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import java.util.concurrent.Callable;

import stubs.graph.GraphServer;
import stubs.server.AppServer;

/**
 * What the host does around the app in tests: the server stand-in, the signed-in user, waiting
 * for background work, and starting the services the app asked for.
 */
public class Host {

	public static AppServer startServer() throws Exception {
		AppServer server = new AppServer();
		// only the address changes; the scheme and path stay the app's own
		ServerManager.SERVER_URL = ServerManager.SERVER_URL.replaceFirst("//[^/]+/", "//" + server.start(0) + "/");
		return server;
	}

	/** Starts the Graph stand-in and points the Facebook SDK at it. */
	public static GraphServer startGraph() throws Exception {
		AndroidHttps.install();
		GraphServer graph = new GraphServer();
		FacebookSdk.setFacebookDomain(GraphServer.DOMAIN + ":" + graph.start(0));
		return graph;
	}

	/** Leaves the SDK as Facebook's login screen does after a successful login. */
	public static void facebookLogin(String token, String userId, String name) {
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
		AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId,
				Arrays.asList("public_profile", "email", "user_friends"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
				new Date(System.currentTimeMillis() + 3600000L), new Date()));
		Profile.setCurrentProfile(new Profile(userId, name, "", "", name, Uri.parse("https://www." + GraphServer.DOMAIN + "/" + userId)));
	}

	public static void signIn(long userId, UserUtils.UserLoginStatus status) {
		Application app = RuntimeEnvironment.getApplication();
		new MySharedPreferences(app).SetStringPreferences(SharePrefConstants.USER_ID, String.valueOf(userId));
		new UserUtils(app).setUserLogInStatus(status);
	}

	/** Waits until the rating screen's cards have loaded (no loader card last). */
	public static void waitForCards(CardsAdapter cards) throws Exception {
		waitUntil(() -> cards.getItemCount() > 0 && cards.getCardAtPos(cards.getItemCount() - 1).getCardType() != Card.CardType.Loading);
	}

	/** The row view at an adapter position, laid out as on a tall screen. */
	public static View row(RecyclerView list, int pos) {
		list.scrollToPosition(pos);
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	/** The texts of the dialog on top, in screen order. */
	public static List<String> dialogTexts() {
		List<String> texts = new ArrayList<>();
		if (ShadowDialog.getLatestDialog() != null)
			collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		return texts;
	}

	static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Starts each service the app asked for since the last call, as Android would. */
	@SuppressWarnings("unchecked")
	public static int runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int started = 0;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; started++) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, started + 1);
		}
		return started;
	}
}
