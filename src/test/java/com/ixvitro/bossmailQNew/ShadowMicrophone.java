package com.ixvitro.bossmailQNew;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's microphone: Robolectric's MediaRecorder, which also writes a short clip to the output
 * file when the recording stops, as a real recorder leaves its file behind.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	/** What every recording holds. */
	public static final byte[] CLIP = "#!AMR\n stand-in clip of recorded sound".getBytes();

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(CLIP);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
