/*
 * Starts the game on the desktop: it builds an LWJGL window configuration with a title, a 1080 by
 * 720 size and three icon sizes, then opens a LwjglApplication running a new WapGame.
 */
package de.calvenia.client.libgdx.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import de.calvenia.client.libgdx.WapGame;

public class DesktopLauncher {
	public static void main (String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "We Are Prophet Remastered";
		config.width = 1080;
		// FrontendUtils.flipY also subtracts from this 720 height.
		config.height = 720;
		config.addIcon("wap-logo128.png", Files.FileType.Internal);
		config.addIcon("wap-logo32.png", Files.FileType.Internal);
		config.addIcon("wap-logo16.png", Files.FileType.Internal);
		new LwjglApplication(new WapGame(), config);
	}
}
