/*
 * Stand-in for the Cocos2d-x engine's activity: no renderer and no GL thread. It shows the view
 * that onCreateView gives and runs GL-thread work on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	/** There are no textures to free; the call is logged. */
	public void removeUnusedTextures() {
		Log.d("Cocos2dxActivity", "removeUnusedTextures");
	}
}
