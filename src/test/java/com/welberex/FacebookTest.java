/*
 * Exercises the game's Facebook bridge against a local HTTP server that impersonates the Graph
 * API. setUp starts the server on a free port, points Request's graph URL property at it, clears
 * any active session and launches the game, whose mFacebookSC each test drives. Answers come back
 * through Answers callbacks as bundles holding a success flag under PARAM_0 and a payload under
 * PARAM_1, and GameLauncher.await pumps the main looper until one arrives. tearDown clears the
 * property and stops the server, so every test starts with a fresh server and port.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;
import com.welberex.socialconnect.FacebookSC;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private HttpServer graph;
	private TreasuresOfMontezumaActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back from getAddress when the
		// property is set; a backlog of 0 means the system default.
		graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		graph.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Routing looks at the path alone, so any path that is not listed, such as "/me/typo",
			// falls through to the error object.
			String json = path.equals("/me/friends") ? "{\"data\":[{\"id\":\"11\",\"name\":\"Ann\"},{\"id\":\"12\",\"name\":\"Bob\"}]}"
					: path.equals("/me") ? "{\"id\":\"7\",\"picture\":{\"data\":{\"url\":\"http://pictures.example/7.png\"}}}"
					: path.equals("/dialog/apprequests") ? "{\"request\":\"555\",\"to\":\"11\"}"
					: "{\"error\":{\"message\":\"Unknown path\"}}";
			byte[] body = json.getBytes("UTF-8");
			// The status follows from the body: the error object gets 400 and every other body
			// gets 200.
			exchange.sendResponseHeaders(json.contains("error") ? 400 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		graph.start();
		System.setProperty(Request.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());
		// The active session is static, so a login left over from an earlier test could otherwise
		// make IsAuthorised true before Login is called.
		Session.setActiveSession(null);
		activity = GameLauncher.launch().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(Request.GRAPH_URL_PROPERTY);
		graph.stop(0);
	}

	@Test
	public void loginRequestsDialogsAndLogout() {
		FacebookSC facebook = activity.mFacebookSC;
		GameLauncher.Answers login = new GameLauncher.Answers();
		facebook.Login(true, login);
		// No await is needed here because the test expects Login to hand over its first bundle
		// before it returns.
		assertTrue(login.bundles.get(0).getBoolean("PARAM_0"));
		assertTrue(facebook.IsAuthorised());

		GameLauncher.Answers friends = new GameLauncher.Answers();
		facebook.RequestFriendsList(friends);
		// The friends arrive as a bundle of bundles keyed PARAM_0, PARAM_1 and so on, in the
		// server's order: Ann (11) first, then Bob (12).
		Bundle list = GameLauncher.await(friends, 1).getBundle("PARAM_1");
		assertEquals("11", list.getBundle("PARAM_0").getString("id"));
		assertEquals("Bob", list.getBundle("PARAM_1").getString("name"));

		GameLauncher.Answers picture = new GameLauncher.Answers();
		facebook.RequestUserPic("me", new Bundle(), picture);
		Bundle info = GameLauncher.await(picture, 1).getBundle("PARAM_1");
		assertEquals("7", info.getString("id"));
		assertEquals("http://pictures.example/7.png", info.getString("url"));

		// "me/typo" hits the 400 branch; a plain JNICallback keeps no bundles, so its answer is
		// seen through the "Engine" log instead: a false flag and an empty bundle.
		facebook.RequestOpenGraph("me/typo", new Bundle(), new JNICallback());
		GameLauncher.runUntil(() -> !ShadowLog.getLogsForTag("Engine").isEmpty());
		String engine = ShadowLog.getLogsForTag("Engine").get(0).msg;
		assertTrue(engine, engine.startsWith("InvokeMe Bundle[") && engine.contains("PARAM_0=false") && engine.contains("PARAM_1=Bundle[{}]"));

		GameLauncher.Answers dialog = new GameLauncher.Answers();
		Bundle params = new Bundle();
		params.putString("message", "Join me");
		facebook.RequestDialogAction("apprequests", params, dialog);
		Bundle done = GameLauncher.await(dialog, 1);
		assertTrue(done.getBoolean("PARAM_0"));
		assertEquals("555", done.getBundle("PARAM_1").getString("request"));

		facebook.Logout();
		assertFalse(facebook.IsAuthorised());
	}

	@Test
	public void failedPicturesAndDialogsAnswerFalse() {
		FacebookSC facebook = activity.mFacebookSC;
		facebook.Login(true, new GameLauncher.Answers());
		// The first path gets the 400 error, and the second gets a 200 answer whose JSON has no
		// picture; both are expected to fail with an empty payload.
		for (String path : new String[] { "me/typo", "me/friends" }) {
			GameLauncher.Answers picture = new GameLauncher.Answers();
			facebook.RequestUserPic(path, new Bundle(), picture);
			Bundle answer = GameLauncher.await(picture, 1);
			assertFalse(path, answer.getBoolean("PARAM_0"));
			assertTrue(path, answer.getBundle("PARAM_1").isEmpty());
		}

		facebook.Logout();
		// After Logout the dialog request is expected to answer false even though the server would
		// accept it.
		GameLauncher.Answers dialog = new GameLauncher.Answers();
		facebook.RequestDialogAction("apprequests", new Bundle(), dialog);
		assertFalse(GameLauncher.await(dialog, 1).getBoolean("PARAM_0"));
	}

	@Test
	public void savedTokenLogsInWithoutUi() {
		activity.mFacebookSC.Login(true, new GameLauncher.Answers());
		Bundle saved = new Bundle();
		// The saved bundle carries the session, so a new FacebookSC built with onCreate(saved) can
		// log in with the false argument and no fresh login.
		activity.mFacebookSC.onSaveInstanceState(saved);

		Session.setActiveSession(null);
		FacebookSC restored = new FacebookSC(activity);
		restored.onCreate(saved);
		GameLauncher.Answers login = new GameLauncher.Answers();
		restored.Login(false, login);
		assertTrue(login.bundles.get(0).getBoolean("PARAM_0"));
		assertTrue(restored.IsAuthorised());
	}

	@Test
	public void withoutAGraphServerRequestsFail() {
		// Without the property the requests no longer reach the local server, so the friends
		// request is expected to answer false.
		System.clearProperty(Request.GRAPH_URL_PROPERTY);
		activity.mFacebookSC.Login(true, new GameLauncher.Answers());
		GameLauncher.Answers friends = new GameLauncher.Answers();
		activity.mFacebookSC.RequestFriendsList(friends);
		assertFalse(GameLauncher.await(friends, 1).getBoolean("PARAM_0"));
	}
}
