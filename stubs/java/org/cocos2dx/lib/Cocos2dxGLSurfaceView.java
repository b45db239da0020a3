/*
 * Stand-in for the Cocos2d-x engine's Java part (Cocos2dxGLSurfaceView): the GLSurfaceView the game
 * draws in, with no renderer of its own.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
