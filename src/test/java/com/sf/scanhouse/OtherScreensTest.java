/*
 * Covers the screens no menu leads to: the ID-card screen, driven through its gallery request and
 * result, and the process-wide crash handler. pickCard builds the screen, clicks the card, and
 * checks that the started Intent asks for any image. It then feeds the chosen URI back as the
 * result, so each test only registers what reading that URI yields. The crash test swaps the
 * default uncaught exception handler, which every thread shares, and restores it in a finally
 * block.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.sf.scanhouse.activity.AuthenticationActivity;
import com.sf.scanhouse.activity.TipProgressFragment;
import com.sf.scanhouse.comm.CrashHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens and parts no menu leads to: the ID-card screen and the crash handler. */
public class OtherScreensTest extends AppTestBase {

	/** Starts the ID-card screen as its contract says, taps the card and answers the gallery with this picture. */
	private ActivityController<AuthenticationActivity> pickCard(Uri picture) {
		// The controller is returned, not only the activity, so the rotation test can recreate the
		// screen.
		ActivityController<AuthenticationActivity> screen = Robolectric
				.buildActivity(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class)).setup();
		AuthenticationActivity auth = screen.get();
		auth.findViewById(R.id.authentication_card_image).performClick();
		Intent pick = shadowOf(auth).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Delivers RESULT_OK with the picture URI to the activity's result callback, as a gallery
		// would.
		shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return screen;
	}

	@Test
	public void pickedCardPictureIsScaledAndShown() {
		// The picture is 1600x1000, large enough that the screen scales it down.
		Bitmap photo = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		AuthenticationActivity auth = pickCard(uri).get();
		ImageView card = auth.findViewById(R.id.authentication_card_image);
		Drawable before = card.getDrawable();
		// The shown drawable changes only after the picture is read, so the test polls for it to
		// differ from the one shown before.
		waitFor(() -> card.getDrawable() != before);
		Bitmap shown = ((BitmapDrawable) card.getDrawable()).getBitmap();
		// Cross-multiplying checks the 16:10 aspect ratio exactly in integers. For example, a
		// width of 800 needs a height of 500, because 800*1000 equals 500*1600.
		assertTrue(shown.getWidth() < 1600 && shown.getWidth() * 1000 == shown.getHeight() * 1600);
	}

	@Test
	public void pictureThatCannotBeReadIsRefused() {
		// A file URI that was never written cannot be opened, so the screen shows its upload error
		// toast.
		pickCard(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg")));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("身份证上传错误，请重新选择！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenTurnedWhileTheCardUploadsComesBackWithItsProgress() throws Exception {
		CountDownLatch upload = new CountDownLatch(1);
		Uri uri = Uri.parse("content://media/external/images/media/8");
		// The stream blocks on the latch at its first read, which keeps the upload running while
		// the screen is recreated. After the countdown it returns -1, like an empty stream.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new InputStream() {
			@Override
			public int read() throws IOException {
				try {
					upload.await(); // the upload is still going when the screen turns
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return -1;
			}
		});
		ActivityController<AuthenticationActivity> screen = pickCard(uri);
		try {
			// The progress fragment tagged wait appears once the upload has started.
			waitFor(() -> screen.get().getFragmentManager().findFragmentByTag("wait") != null);
			screen.recreate();
			assertTrue(screen.get().getFragmentManager().findFragmentByTag("wait") instanceof TipProgressFragment);
		} finally {
			// Counting down in finally lets the blocked read end even when an assertion fails, so
			// no thread is left waiting after the test.
			upload.countDown();
		}
	}

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashFileAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(CrashHandler.getInstance(), installed); // by ERPApplication.onCreate
		List<Throwable> handedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		CrashHandler.getInstance().init(app); // takes the recorder as the handler to hand on to
		try {
			Thread t = new Thread(() -> {
				throw new IllegalStateException("card reader broke");
			}, "worker-7");
			t.start();
			// The handler runs on the dying thread before it ends, so after join both the crash
			// file and the list are complete.
			t.join();
		} finally {
			// Clearing the default and calling init again puts CrashHandler back with nothing
			// after it, so later tests don't hand exceptions to this list.
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(app);
		}
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), CrashHandler.FILE_NAME).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log.contains("worker-7") && log.contains("IllegalStateException: card reader broke"));
		assertEquals("card reader broke", handedOn.get(0).getMessage());
	}
}
