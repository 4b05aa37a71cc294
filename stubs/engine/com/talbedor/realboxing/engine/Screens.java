/*
 * Engine stand-in: the device's part for the app's own screens. A screen of com.talbedor.realboxing
 * that the activity started for a result is opened with its intent and taken up to resumed; for its
 * GLSurfaceView it plays the GL thread with a do-nothing GL10 (surface created and changed, then a
 * frame a call). When the screen finishes, its result goes back to the activity's onActivityResult.
 * Every other screen started is left to the run (its outcome is the user's part) and printed as
 * "screen <requestCode> <intent> <extras>", the extras only where there are some.
 */
package com.talbedor.realboxing.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class Screens {

	/** A GL10 that draws nothing; calls that answer give 0, false or null. */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

	private static class Screen {
		final IntentForResult started;
		final ActivityController<? extends Activity> controller;
		final GLSurfaceView.Renderer renderer;

		Screen(IntentForResult started, ActivityController<? extends Activity> controller, GLSurfaceView.Renderer renderer) {
			this.started = started;
			this.controller = controller;
			this.renderer = renderer;
		}
	}

	private final Activity app;
	private final List<Screen> open = new ArrayList<>();

	public Screens(Activity app) {
		this.app = app;
	}

	/** Opens the screens started since the last call, draws a frame on each, and answers for the finished ones. */
	public void update() throws Exception {
		for (IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
			String name = started.intent.getComponent() != null ? started.intent.getComponent().getClassName() : "";
			if (started.requestCode >= 0 && name.startsWith("com.talbedor.realboxing.")) {
				ActivityController<? extends Activity> controller =
						Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started.intent).setup();
				GLSurfaceView view = find(controller.get().getWindow().getDecorView());
				GLSurfaceView.Renderer renderer = view == null ? null : renderer(view);
				if (renderer != null) {
					// The renderer callbacks run on the caller's thread, and onDrawFrame runs once
					// per update; GLSurfaceView runs them on its own GL thread and by default
					// draws continuously.
					renderer.onSurfaceCreated(GL, null);
					renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
				}
				open.add(new Screen(started, controller, renderer));
			} else {
				Bundle extras = started.intent.getExtras();
				System.out.println("screen " + started.requestCode + " " + started.intent + (extras != null ? " " + extras : ""));
			}
		}
		for (Screen screen : new ArrayList<>(open)) {
			Activity activity = screen.controller.get();
			if (!activity.isFinishing()) {
				if (screen.renderer != null) {
					screen.renderer.onDrawFrame(GL);
				}
				continue;
			}
			open.remove(screen);
			screen.controller.pause().stop().destroy();
			shadowOf(app).callOnActivityResult(screen.started.requestCode, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
	}

	private static GLSurfaceView find(View view) {
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GLSurfaceView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static GLSurfaceView.Renderer renderer(GLSurfaceView view) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(view);
	}
}
