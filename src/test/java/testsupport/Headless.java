/*
 * Starts a libGDX HeadlessApplication with a mocked GL20 and a new preferences folder, then gives
 * tests ways to act on its game thread. onGdx posts a task and blocks until it has run, rethrowing
 * its failure on the test thread; waitFor repeats such a read until it holds. tap, find and label
 * search and poke the actor tree, stageOf reads a screen's private stage, and stop exits the app
 * and joins its loop thread. start must come first, since the other helpers use the Gdx.app it
 * sets.
 */
package testsupport;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.screen.GameScreen;

/**
 * Runs a game on libGDX's headless backend with a mock GL (enough for SpriteBatch, Stage and
 * BitmapFont) and fresh preferences; the test talks to it on the game thread.
 */
public final class Headless {
	/**
	 * Added to the nanoTime so that two starts in the same nanosecond still get separate folders.
	 */
	private static int runs;

	public static HeadlessApplication start(ApplicationListener game) {
		GL20 gl = mock(GL20.class);
		// Mockito returns 0 for calls it is not told about; nonzero handles here, and the link and
		// compile statuses set to 1 below, let shaders build.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(inv -> {
			int pname = inv.getArgument(1);
			IntBuffer out = inv.getArgument(2);
			// No active attributes or uniforms, so the shader fetches none; every other query,
			// such as link status, reads 1.
			out.put(0, pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
			return null;
		}).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
		doAnswer(inv -> {
			IntBuffer out = inv.getArgument(2);
			out.put(0, 1);
			return null;
		}).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		// Set before the application is built, so the game's setup already sees the mock.
		Gdx.gl = Gdx.gl20 = gl;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// The loop renders about every 5 ms.
		config.updatesPerSecond = 200;
		// Preferences live under the user's home: point them at a fresh folder in target/.
		config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
				.relativize(Paths.get("target/test-prefs", System.nanoTime() + "-" + runs++).toAbsolutePath()).toString();
		return new HeadlessApplication(game, config);
	}

	/** Runs the task on the game thread and waits for it. */
	public static void onGdx(Runnable task) {
		// Must not be called from the game thread: the posted task cannot run until the current
		// one returns, so it would wait out the 20 s.
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		Gdx.app.postRunnable(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			// Counted down after the catch, so the latch opens whether the task threw or not.
			done.countDown();
		});
		try {
			if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("game thread did not run the task");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Runtime exceptions are rethrown unchanged; Errors, including JUnit's assertion failures,
		// arrive wrapped in an AssertionError with the original as cause.
		if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
		if (failure[0] != null) throw new AssertionError(failure[0]);
	}

	/** Waits until the condition, read on the game thread, holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 20 s; each read is a full onGdx round trip.
		long end = System.currentTimeMillis() + 20000;
		boolean[] met = new boolean[1];
		while (System.currentTimeMillis() < end) {
			onGdx(() -> met[0] = condition.getAsBoolean());
			if (met[0]) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** A finger's press and release on the actor's centre, given to the actor. */
	public static void tap(Actor actor) {
		// The event goes straight to the actor with no hit test, so a covered actor still receives
		// it; touchDown comes before touchUp.
		Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStageX(at.x);
			event.setStageY(at.y);
			actor.fire(event);
		}
	}

	/** The first actor under the group, depth first, that passes the test; null when none does. */
	public static Actor find(Group group, Predicate<Actor> test) {
		// Pre-order: a child is tested before its own children, and earlier children win.
		for (Actor child : group.getChildren()) {
			if (test.test(child)) return child;
			Actor found = child instanceof Group ? find((Group) child, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** The first label in the group, at any depth, that reads the text. */
	public static Actor label(Group group, String text) {
		// Exact, whole-text match.
		return find(group, a -> a instanceof Label && ((Label) a).getText().toString().equals(text));
	}

	/** The stage a GameScreen shows. */
	public static Stage stageOf(Screen screen) {
		try {
			// GameScreen's private field, reached by reflection.
			java.lang.reflect.Field scene = GameScreen.class.getDeclaredField("scene");
			scene.setAccessible(true);
			return (Stage) scene.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the game and waits for its thread. */
	public static void stop(HeadlessApplication app) {
		// exit only asks the loop to stop; the join then waits up to 20 s and returns quietly if
		// the thread is still running.
		app.exit();
		try {
			((Thread) THREAD.get(app)).join(20000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static final java.lang.reflect.Field THREAD;
	static {
		try {
			// Looked up once; if the field is missing, loading the class fails with
			// ExceptionInInitializerError.
			THREAD = HeadlessApplication.class.getDeclaredField("mainLoopThread");
			THREAD.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
