/*
 * Shows a sequence of logo images, each centred for at least three seconds, then replaces itself
 * with the main menu through the global scene manager. Image names come from LogoStrings.logos
 * minus its last two entries, and the timer starts when the screen is created. render both draws
 * the current logo and advances the sequence once enough time has passed, so it must be called
 * repeatedly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScene {

    private int logoCount;
    private int logoIndex;
    public Image currentLogo = null;
    public Image[] logos = null;
    public long lastSwitchTime = System.currentTimeMillis();

    public SplashScreen() {
        loadLogos();
    }

    private void loadLogos() {
        ResourceUtil loader = new ResourceUtil();

        // The last two entries are excluded. A null or empty name leaves its slot null, and render
        // then draws only the background.
        this.logoCount = LogoStrings.logos.length - 2;
        this.logos = new Image[logoCount];
        String[] logoNames = new String[logoCount];

        for (int i = 0; i < logoCount; i++) {
            logoNames[i] = LogoStrings.logos[i];
            if (logoNames[i] != null && !logoNames[i].equals("")) {
                logos[i] = loader.loadImage(
                        new StringBuffer().append("/image/logo").append(logoNames[i]).toString()
                );
            }
        }

        logoIndex = 0;
        currentLogo = logos[logoIndex];
    }

    public final void render(Graphics g) {
        // The first logo gets an orange background and the rest get white.
        if (logoIndex == 0) {
            DrawUtil.fillScreen(g, 0xFF9400);
        } else {
            DrawUtil.fillScreen(g, 0xFFFFFF);
        }

        if (currentLogo != null) {
            int logoWidth = currentLogo.getWidth();
            int logoHeight = currentLogo.getHeight();
            // Anchor 20 is TOP|LEFT, so these offsets centre the image on a 240x320 screen.
            g.drawImage(currentLogo, (240 - logoWidth) / 2, (320 - logoHeight) / 2, 20);
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSwitchTime < 3000) {
            return;
        }

        logoIndex++;

        // Once the last logo's time has run out, the main menu replaces this scene, and
        // lastSwitchTime is still updated.
        if (logoIndex >= logoCount) {
            openMainMenu();
        } else {
            currentLogo = logos[logoIndex];
        }

        lastSwitchTime = currentTime;
    }

    private static void openMainMenu() {
        Globals.sceneManager.setScene(new MainMenu());
    }
}
