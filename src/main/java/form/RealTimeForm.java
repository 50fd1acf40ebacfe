package form;

import ext.util.Lib;

import game.Player;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import ralrarex.android.form.FormBase;
import ralrarex.android.ui.Graphics;

import main.AppData;

/**
 * HUD overlay showing points, energy, money and coins. Drawing is skipped while certain forms or
 * sub forms are current.
 */
public class RealTimeForm extends MyFormBase {

    public RealTimeForm() {
        super(7);
    }

    public static int getType() {
        return 1;
    }

    @Override
    public final void draw(Graphics g) {

        super.draw(g);

        FormBase currentForm = FormManager.getCurrentForm();

        if (currentForm.getFormId() == 4) {

            SubForm subForm = (SubForm) currentForm;

            // The HUD is hidden for these sub form kinds. Kinds 0 and 1 hide it only while
            // appData.overlayForm is still held by FormManager.
            if (subForm.kind == 60 || subForm.kind == 61 || subForm.kind == 63 || subForm.kind == 56 || subForm.kind == 57
                    || subForm.kind == 58 || subForm.kind == 59 || subForm.kind == 45 || subForm.kind == 31 || subForm.kind == 65
                    || subForm.kind == 5 || subForm.kind == 66 || subForm.kind == 72 || subForm.kind == 75 || subForm.kind == 76
                    || subForm.kind == 77 || subForm.kind == 78 || subForm.kind == 79 || subForm.kind == 80 || subForm.kind == 9
                    || subForm.kind == 82 || subForm.kind == 83 || subForm.kind == 68 || subForm.kind == 62 || subForm.kind == 86
                    || subForm.kind == 89 || subForm.kind == 162 || subForm.kind == 92 || subForm.kind == 93 || subForm.kind == 96
                    || subForm.kind == 54 || subForm.kind == 97 || subForm.kind == 98 || subForm.kind == 14 || subForm.kind == 10
                    || subForm.kind == 11 || subForm.kind == 12 || subForm.kind == 4
                    || ((subForm.kind == 0 || subForm.kind == 1) && FormManager.indexOf(appData.overlayForm) != -1)) {
                return;
            }

        } else if (currentForm.getFormId() == 12 || currentForm.getFormId() == 2
                || currentForm.getFormId() == 3) {
            return;
        }

        drawHud(g);

        if (FormManager.getCurrentForm().getFormId() != 2) {
            // Reset origin and clip so the top edge is drawn in screen coordinates whatever
            // drawHud left set.
            g.setOrigin(0, 0);
            g.resetClip();
            Lib.drawEdge(g, 0, 0, gameView.getScreenWidth(), 0);
        }

    }

    private int scrollOffset;
    private int scrollSpeed;

    private long lastTickTime;
    private long lastFrameTime;

    @Override
    public final boolean load() throws IOException {
        super.load();

        scrollOffset = 0;
        scrollSpeed = 0;        

        lastTickTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();

        // drawHud reuses these for the recovery countdown, so load must run before the first draw.
        date = new Date();
        calendar = Calendar.getInstance();

        return true;

    }
    protected final void drawHud(Graphics g) {

        long gold = appData.player.getMoney();

        // width of the money text; negative amounts use another font color
        int goldRank = Lib.stringWidth(AppData.format(gold), (gold >= 0) ? 5 : 68);

        int goldIconWidth = 30;
        int holderLogoWidth = appData.hudImages.widths[36];
        int holderLogoHeight = 32;

        AppData.drawPanel(g, 0, 0, holderLogoWidth, 1, 73, holderLogoHeight);

        appData.hudImages.drawImage(g, 73.0f, 0.0f, 36, 2);

        // The money panel hugs the right edge and grows with the text. Text 40 wide gives a 70
        // wide panel at screenWidth - 70.
        int goldPanelWidth = goldRank + goldIconWidth;
        int goldPanelX = gameView.getScreenWidth() - goldPanelWidth;

        AppData.drawPanel(g, goldPanelX, 0, holderLogoWidth, 1, goldPanelWidth,
                holderLogoHeight);

        appData.hudImages.drawImage(g, goldPanelX - 3, 0.0f, 36, 0);

        appData.hudImages.drawImage(g, 2.0f, 2.0f, 37);

        AppData.drawText(g, AppData.format(appData.player.getPoints()), 6, 44,
                1, 4, (byte) 1);

        g.setColor(20, 59, 56);
        g.fillRect(2.0f, 12.0f, 69.0f, 2.0f);
        AppData.drawCaption(g, appData.player.getLabel(), Graphics.getColor(130, 255, 208));

        AppData.drawText(g, AppData.format(gold), gold >= 0 ? 5 : 68, gameView.getScreenWidth() - 1,
                3, 4, (byte) 0);

        appData.iconImages.drawImageAnchored(g, getStatusX(),1.0f, 21, 4);
        appData.iconImages.drawImage(g,2.0f,17.0f, 43);

        AppData.drawNumber(g, (long) appData.player.getEnergy(), 45, 40,
                scrollOffset / 4096 + 15, 4, (byte) 1);

        // Integer division truncates, so 7 of 9 gives 77. A max energy of zero throws
        // ArithmeticException.
        int percent = appData.player.getEnergy() * 100 / appData.player.getMaxEnergy();
        AppData.drawGauge(g, 44, 2, 26, percent);

        if (!appData.player.isEnergyFull()) {

            appData.iconImages.drawImage(g,43.0f, 14.0f, 9, 0);
            long time = appData.player.getElapsedSeconds();

            // countdown within a 420 second recovery cycle
            date.setTime(time % 420L * 1000L);
            calendar.setTime(date);

            // 500 elapsed seconds gives 80 into the cycle, shown as "1:20".
            AppData.drawText(g, calendar.get(Calendar.MINUTE) + ":"  + AppData.padTwoDigits((long) calendar.get(Calendar.SECOND)),
                    10, 68, 17, 4, (byte) 1);
        }

        int levelRank = AppData.drawText(g,
                AppData.format(appData.player.getCoins()), 5, gameView.getScreenWidth() - 1,
                17, 4, (byte) 0);

        appData.iconImages.drawImageAnchored(g, gameView.getScreenWidth() - 1 - levelRank - 3, 16.0f,
                17, 0, 4);

    }

    private long elapsedTime;

    @Override
    public final boolean process() throws IOException, InterruptedException {

        super.process();

        scrollSpeed = (int) (scrollSpeed + 4096.0);
        AppData.clamp(scrollSpeed, 1024 * 20);

        Player player = appData.player;

        elapsedTime = System.currentTimeMillis() - lastTickTime;

        // At most one tick per call. A stall of several seconds still yields a single tick,
        // because the timer restarts from now.
        if (elapsedTime >= 1000L) {
            player.tick();
            lastTickTime = System.currentTimeMillis();
        }

        lastFrameTime = System.currentTimeMillis();

        // scrollOffset is fixed point with 4096 per pixel and never rises above 0. After
        // resetScroll, speed goes -4096, 0, 4096, so the offset goes -4096, -4096, then back to 0
        // and stops.
        scrollOffset += scrollSpeed;
        if (scrollOffset > 0) {
            scrollOffset = 0;
            scrollSpeed = 0;
        }

        return true;
    }

    private Calendar calendar;
    private Date date;

    @Override
    public final boolean update() {

        super.update();

        return true;
    }

    @Override
    public final boolean handleInput() {

        super.handleInput();

        return true;
    }

    public final void resetScroll() {
        scrollSpeed = -1024 * 8;
    }

    /**
     * Must match the money text width computed in drawHud, so the status icon sits 4 pixels left
     * of that text.
     */
    public final int getStatusX(){

        long gold = appData.player.getMoney();
        int goldRank = Lib.stringWidth(AppData.format(gold), (gold >= 0) ? 5 : 68);
        return gameView.getScreenWidth() - 1 - goldRank - 4;
    }


}
