/*
 * Draws a status bar across the top of the screen on each frame and advances its timers. The bar
 * shows company name, meeting points, money, stamina with a gauge and recovery countdown, and
 * coins. draw hides the bar for some current forms and calls drawHud otherwise. process ticks the
 * player and friend data about once per second, and moves a fixed-point offset that briefly dips
 * the stamina number after resetScroll. load must run before drawing, because it creates the Date
 * and Calendar that drawHud reads.
 */
package form;

import ext.util.Lib;

import game.Player;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ralrarex.android.form.FormBase;
import ralrarex.android.ui.Graphics;

import main.AppData;

import system.friend.ui.FriendData;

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

        FormBase currentForm = FormManager.getInstance().getCurrentForm();

        if (currentForm.getKind() == 4) {

            SubForm subForm = (SubForm) currentForm;

            // Subforms of these types cover the bar, so nothing is drawn; types 0 and 1 hide it
            // only while appData.overlayForm is somewhere in the form stack.
            if (subForm.subType == 60 || subForm.subType == 61 || subForm.subType == 63 || subForm.subType == 56 || subForm.subType == 57
                    || subForm.subType == 58 || subForm.subType == 59 || subForm.subType == 45 || subForm.subType == 31 || subForm.subType == 65
                    || subForm.subType == 5 || subForm.subType == 66 || subForm.subType == 72 || subForm.subType == 75 || subForm.subType == 76
                    || subForm.subType == 77 || subForm.subType == 78 || subForm.subType == 79 || subForm.subType == 80 || subForm.subType == 9
                    || subForm.subType == 82 || subForm.subType == 83 || subForm.subType == 68 || subForm.subType == 62 || subForm.subType == 86
                    || subForm.subType == 89 || subForm.subType == 162 || subForm.subType == 92 || subForm.subType == 93 || subForm.subType == 96
                    || subForm.subType == 54 || subForm.subType == 97 || subForm.subType == 98 || subForm.subType == 14 || subForm.subType == 10
                    || subForm.subType == 11 || subForm.subType == 12 || subForm.subType == 4
                    || ((subForm.subType == 0 || subForm.subType == 1) && FormManager.getInstance().indexOfForm(appData.overlayForm) != -1)) {
                return;
            }

        } else if (currentForm.getKind() == 12 || currentForm.getKind() == 2
                || currentForm.getKind() == 3) {
            return;
        }

        drawHud(g);

        if (FormManager.getInstance().getCurrentForm().getKind() != 2) {
            // Clears the translation and clip state left by drawing the bar before drawing a
            // zero-height outline along the top edge.
            g.setTranslation(0, 0);
            g.resetClipState();
            g.drawRectOutline(0, 0, gameView.getScaledWidth(), 0);
        }

    }

    /**
     * Fixed point at 4096 per pixel; it is 0 at rest and negative while the stamina number is
     * dipped.
     */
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

        date = new Date();
        // UTC keeps a zone offset out of the minutes and seconds drawHud reads when it treats the
        // countdown as a duration since the epoch.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        return true;

    }
    protected final void drawHud(Graphics g) {

        long gold = appData.player.getMoney();

        // width of the money text; negative amounts use another font color
        int goldRank = Lib.textWidth(AppData.formatNumber(gold), (gold >= 0) ? 5 : 68);

        int goldIconWidth = 30;
        // Frame width of sprite 36, passed to both drawPanel calls.
        int holderLogoWidth = appData.hudImages.sebs[36].getFrameRect(0)[2];
        int holderLogoHeight = 32;

        AppData.drawPanel(g, 0, 0, holderLogoWidth, 1, 73, holderLogoHeight);

        appData.hudImages.drawSeb(g, 73.0f, 0.0f, 36, 2);

        // Text width plus room for the icon; with a 50 pixel wide amount on a 320 pixel view, the
        // panel starts at x 240.
        int goldPanelWidth = goldRank + goldIconWidth;
        int goldPanelX = gameView.getScaledWidth() - goldPanelWidth;

        AppData.drawPanel(g, goldPanelX, 0, holderLogoWidth, 1, goldPanelWidth,
                holderLogoHeight);

        appData.hudImages.drawSeb(g, goldPanelX - 3, 0.0f, 36, 0);

        appData.hudImages.drawSprite(g, 2.0f, 2.0f, 37);

        AppData.drawString(g, AppData.formatNumber(appData.player.getMeetingPoints()), 6, 44,
                1, 4);

        g.setColorRgb(20, 59, 56);
        g.fillRect(2.0f, 12.0f, 69.0f, 2.0f);
        AppData.drawCaption(g, appData.player.companyName, Graphics.toOpaqueColor(130, 255, 208));

        AppData.drawString(g, AppData.formatNumber(gold), gold >= 0 ? 5 : 68, gameView.getScaledWidth() - 1,
                3, 4);

        appData.iconSet.drawSeb(g, getStatusX(),1.0f, 21, 4);
        appData.iconSet.drawSprite(g,2.0f,17.0f, 43);

        AppData.drawNumber(g, (long) appData.player.getStamina(), 45, 40,
                scrollOffset / 4096 + 15, 4, (byte) 1);

        // For example, 37 of 50 stamina gives 74.
        int percent = appData.player.getStamina() * 100 / appData.player.getStaminaLimit();
        AppData.drawGauge(g, 44, 2, 26, percent, AppData.accentColor, AppData.frameEdgeColor);

        if (!appData.player.isStaminaFull()) {

            appData.iconSet.drawSeb(g,43.0f, 14.0f, 9, 0);
            long time = appData.player.getStaminaTimer();

            // countdown within a 420 second recovery cycle
            date.setTime(time % 420L * 1000L);
            // A timer of 500 gives 80 seconds, so the calendar reads minute 1, second 20 and shows
            // "1:20".
            calendar.setTime(date);

            AppData.drawString(g, calendar.get(Calendar.MINUTE) + ":"  + AppData.twoDigits((long) calendar.get(Calendar.SECOND)),
                    10, 68, 17, 4);
        }

        int levelRank = AppData.drawString(g,
                AppData.formatNumber(appData.player.getCoins()), 5, gameView.getScaledWidth() - 1,
                17, 4);

        // Puts the coin icon 3 pixels past the coin text width returned by drawString, measured
        // from the right edge.
        appData.iconSet.drawSebFrame(g, gameView.getScaledWidth() - 1 - levelRank - 3, 16.0f,
                17, 0, 4);

    }

    private long elapsedTime;

    @Override
    public final boolean process() throws IOException, InterruptedException {

        super.process();

        // Each frame the speed rises by one pixel's worth toward a 5 pixel cap. After resetScroll
        // (-8192), the offset goes -4096, stays -4096, then reaches 0, so the number sits 1 pixel
        // higher for two frames. At rest, the clamp below returns both values to 0.
        scrollSpeed = (int) (scrollSpeed + 4096.0);
        scrollSpeed = AppData.min(scrollSpeed, 1024 * 20);

        Player player = appData.player;

        elapsedTime = System.currentTimeMillis() - lastTickTime;

        if (elapsedTime >= 1000L) {
            player.tick();
            // friends' play time and rewards, while no friend form (kind 901), which it opens, is up
            boolean friendFormOpen = false;
            for (int i = 0; i < formManager.getFormCount(); i++) {
                // Uses |= so every form in the stack is checked, not only the top one.
                friendFormOpen |= formManager.formAt(i).getKind() == 901;
            }
            if (!friendFormOpen) {
                FriendData.current().tick();
            }
            // Resets to now rather than adding 1000, so a long stall yields one tick, not several
            // catch-up ticks.
            lastTickTime = System.currentTimeMillis();
        }

        lastFrameTime = System.currentTimeMillis();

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
        // Starts the dip traced in process; calling it again mid-dip restarts from this speed.
        scrollSpeed = -1024 * 8;
    }

    public final int getStatusX(){

        long gold = appData.player.getMoney();
        // Uses the same width rule as drawHud, so the icon drawn at this x sits 4 pixels left of
        // the money text.
        int goldRank = Lib.textWidth(AppData.formatNumber(gold), (gold >= 0) ? 5 : 68);
        return gameView.getScaledWidth() - 1 - goldRank - 4;
    }


}
