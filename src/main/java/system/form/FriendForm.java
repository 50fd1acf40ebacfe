/*
 * Runs the friend feature as one form whose public state field (0 to 15) picks what is drawn and
 * how input is read: nickname entry, the paged friend list, ID search, request and removal
 * dialogs, reports, the about text and the friend-reward banners. load() fetches the shared
 * FriendData, loads the friend.dat sprites once into the static resources, prepares data for the
 * chosen state and may start a background task thread. Each tick process() calls updateForm, which
 * advances counters, handles keys and button presses for the state, and moves on by queuing new
 * FriendForm instances with replaceWith or by calling close; afterwards it resets the soft-key
 * labels from slotTable. draw() centres a 240×240 area and hands off to drawContent. While worker
 * is non-null, updateForm skips all state handling and drawContent shows the connection screen
 * instead, until finishTask clears worker.
 */
package system.form;

import ext.util.Lib;

import form.FormManager;
import form.GameForm;
import form.MyFormBase;
import form.SubForm;
import form.SubForm2;

import game.Avatar;
import game.FriendCompany;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.graph.Graph;
import ralrarex.android.io.Storage;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.TextFormat;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StringUtil;

import main.AppData;

import surface.GameView;

import system.RalrarexText;
import system.friend.MyFriend;
import system.friend.ui.Friend;
import system.friend.ui.FriendData;
import system.panel.InputPanel;

public class FriendForm extends MyFormBase {
    /**
     * Sprite set shared by every FriendForm, filled by the first load() from friend.dat and set
     * back to null if that load throws, so a later load() tries again.
     */
    protected static ResourceManager resources;

    // per state: pair of AppData.softKeyLabels indices passed to showMessage
    private static final int[][] slotTable = {
        { 0, 0 }, 
        { 0, 3 }, 
        { 19, 3 }, 
        { 0, 3 }, 
        { 0, 3 }, 
        { 0, 3 }, 
        { 0, 3 }, 
        { 0, 0 }, 
        { 0, 3 }, 
        { 0, 3 }, 
        { 0, 3 }, 
        { 0, 3 }, 
        { 0, 0 }, 
        { 0, 0 }, 
        { 0, 0 }, 
        { 0, 0 } 
    };
    /**
     * Opaque colours built once when the class loads and reused by the drawing code of every
     * state.
     */
    public static final int colorWhite = Graphics.toOpaqueColor(255, 255, 255);
    public static final int colorBlack = Graphics.toOpaqueColor(0, 0, 0);
    public static final int colorRed = Graphics.toOpaqueColor(255, 0, 0);
    public static final int colorGreen = Graphics.toOpaqueColor(0, 255, 0);
    public static final int colorBlue = Graphics.toOpaqueColor(0, 0, 255);
    public static final int colorSkyBlue = Graphics.toOpaqueColor(0, 128, 255);
    /**
     * Set by load() from FriendData.current(); nearly every state reads its lists, limits and
     * properties, so no state can be drawn or updated before load() has run.
     */
    FriendData friendData;
    long startTime;
    /**
     * Animation counter for states 7 and 12 to 15, raised by one per updateForm tick and wrapped
     * at Integer.MAX_VALUE; drawContent keys staged reveals to it, for example the banner at 8,
     * the panel at 16 and the buttons at 24 in states 12 and 14.
     */
    private int frame;
    /**
     * Tick count for the "copied to clipboard" box in the list; set to 40 when the ID is copied,
     * lowered once per updateList call and held at zero, and the box is drawn only while it is
     * above zero.
     */
    private int toastTimer;
    /**
     * In the list (state 2) it picks the action button when selection is 5: 0 copies the ID, 1
     * mails it and 2 opens recruiting. In state 3 a non-zero value, set through key 65536000 by
     * touching the ID box, makes the next confirm mail the ID.
     */
    private int actionIndex;
    /**
     * Zero-based page of five list rows; updateList wraps it within the page count.
     */
    private int pageIndex;
    /**
     * Coin amount shown and granted by a state-13 report; the state-12 form copies it from
     * getRewardCount() when the player accepts.
     */
    private int rewardCoins;
    /**
     * Counter handed to appData.drawButton on every button draw, raised once per updateForm call
     * and wrapped at Integer.MAX_VALUE.
     */
    private int tick;
    /**
     * Background task thread for network work; finishTask sets it to null from the task side while
     * the UI thread reads it in updateForm, drawContent and process, which is why the field is
     * volatile.
     */
    volatile Thread worker;
    /**
     * The friend record a dialog or report acts on; the state that creates the form sets it before
     * the form is shown.
     */
    public Friend friend;
    /**
     * Used only by state 6: it holds the state-8 form queued when the player rejects a request,
     * and the next tick reads it to reload the first request or start a list reload.
     */
    FriendForm pendingForm;
    /** the friend list this form was opened from (FriendFormLoader) */
    public Vector source;
    /**
     * Text typed into the entry box for states 0, 1 and 3; in state 10 it is the grey second line
     * drawn under the main text.
     */
    String inputText;
    /**
     * Search ID built from inputText with commas removed, set just before FriendOpenTask starts.
     */
    String searchId;
    /**
     * Avatar per friend, indexed like friendData.friends and sized to maxFriends; load() fills it
     * for state 2 only, and entries stay null when no companion matches.
     */
    private Avatar[] avatars;
    /**
     * Selects both the drawContent branch and the updateForm case, and indexes slotTable.
     */
    public int state;
    /**
     * Highlighted item: 0 to 2 in state 0, 0 or 1 in the two-button dialogs, and 0 to 5 in the
     * list, where 0 to 4 are rows and 5 is the action button row.
     */
    private int selection;
    /**
     * While false, the list draws the recruit banner at the top of the screen and updateList
     * accepts actionIndex 2.
     */
    public boolean recruitDone;
    /**
     * Wrapped text for state 10 (built by createWithText) and state 11 (built in load()).
     */
    private TextLayout textLayout;
    private static int[] scratch = new int[4];
    
    /**
     * Leaves state at 0; createWithText uses this and then sets state to 10 itself.
     */
    public FriendForm() {
        super(901);
    }
    
    /**
     * Starts a form in the given state with the first item highlighted; load() later sets the
     * remaining per-state data.
     */
    public FriendForm(final int state) {
        super(901);
        this.state = state;
        this.selection = 0;
        this.recruitDone = false;
    }

    /**
     * Only the outline of the rectangle is drawn, in the given colour; no fill is made here.
     */
    private static void drawSolidRect(final Graphics graphics, final int x, final int y, final int w, final int h, final int color) {
        graphics.setColor(color);
        graphics.drawRectOutline(x, y, w, h);
    }

    /**
     * Draws an outline of size (w − 1)×(h − 1) and fills the area one pixel inside it, so a
     * 216×144 frame at (12,60) gets its outline at (12,60,215,143) and its fill at
     * (13,61,214,142).
     */
    private static void drawFramedRect(final Graphics graphics, final int x, final int y, final int w, final int h, final int outerColor, final int innerColor) {
        drawSolidRect(graphics, x, y, w - 1, h - 1, outerColor);
        drawColoredBar(graphics, x + 1, y + 1, w - 2, h - 2, innerColor);
    }

    /**
     * Fills the rectangle with 4-pixel horizontal bands whose colour moves linearly from the top
     * RGB toward the bottom RGB; nothing is drawn when either size is zero or negative.
     */
    private static void drawGradientRect(final Graphics graphics, final int x, final int y, final int w, final int h, final int topR, final int topG, final int topB, final int botR, final int botG, final int botB) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The colour step divides the range by h/4 + 1, one more than the number of full bands, so
        // the last band stops short of the bottom colour: for h = 140 there are 35 bands, steps of
        // 1/36 of the range, and the last band sits 34/36 of the way.
        final int column = h / 4 + 1;
        final double stepR = (double)(botR - topR) / column;
        final double stepG = (double)(botG - topG) / column;
        final double stepB = (double)(botB - topB) / column;
        double cr = topR + 0.0 * stepR;
        double cg = 0.0 * stepG + topG;
        double cb = topB + 0.0 * stepB;
        final int bottom = y + h;
        int cy = y;
        while (cy < bottom) {
            // Each channel is clamped to 0–255 before toOpaqueColor, which keeps values in range
            // after many floating-point steps.
            if (cr > 255.0) {
                cr = 255.0;
            }
            if (cr < 0.0) {
                cr = 0.0;
            }
            if (cg > 255.0) {
                cg = 255.0;
            }
            if (cg < 0.0) {
                cg = 0.0;
            }
            if (cb > 255.0) {
                cb = 255.0;
            }
            if (cb < 0.0) {
                cb = 0.0;
            }
            graphics.setColor(Graphics.toOpaqueColor((int)cr, (int)cg, (int)cb));
            int dh;
            // The last band is cut to the rows that remain so the fill ends exactly at y + h; for
            // h = 10 the bands are 4, 4 and 2 rows.
            if (cy + 4 > bottom) {
                dh = bottom - cy;
            }
            else {
                dh = 4;
            }
            graphics.fillRect(x, cy, w, dh);
            cy += dh;
            cg += stepG;
            cb += stepB;
            cr += stepR;
        }
    }

    /**
     * Draws a whole number with digit frames from sprite 17, centred on centerX. It counts digits
     * by dividing by ten and builds divisor up to 10^(count − 1), then prints from the highest
     * digit down: 305 gives count 3 and divisor 100 and draws frames 3, 0 and 5. A negative number
     * takes one more slot for the minus sign.
     */
    private static void drawNumber(final Graphics graphics, long number, final int centerX, final int y) {
        final ResourceManager res = FriendForm.resources;
        final int spacing = 0;
        // The code reads element 4 of frame 0's data of sprite 17 and uses it as the width of each
        // digit slot.
        final int digitWidth = res.sebs[17].getFrameData(0, 0)[4];
        final boolean negative = number < 0L;
        if (number < 0L) {
            number *= -1L;
        }
        long divisor;
        long remaining;
        long count;
        for (divisor = 1L, remaining = number, count = 1L; remaining / 10L > 0L; ) {
            remaining /= 10L;
            divisor = 10L * divisor;
            count = 1L + count;
        }
        final long displayCount = negative ? (1L + count) : count;
        // Starts at centerX minus half the total width; with digitWidth 8, three digits start at
        // centerX − 12.
        int x = (int)(centerX - (displayCount * (digitWidth + spacing) - 0L) / 2L);
        if (negative) {
            // A minus frame is used only when sprite 17 has more than 45 frames; otherwise a text
            // "-" is drawn in black over a white copy one pixel lower and to the right.
            if (45 < res.sebs[17].getFrameCount()) {
                res.sebs[17].draw(graphics, x, y, res.images, 45);
            }
            else {
                graphics.setColor(Graphics.toOpaqueColor(255, 255, 255));
                graphics.drawString("-", x + 1, y + 1);
                graphics.setColor(Graphics.toOpaqueColor(0, 0, 0));
                graphics.drawString("-", x, y);
            }
            x = digitWidth + spacing + x;
        }
        // Each pass draws the leading digit number / divisor, keeps the remainder and lowers
        // divisor tenfold, so 305 leaves 5 and divisor 10 after the first pass.
        for (int i = 0; i < count; ++i) {
            res.sebs[17].draw(graphics, x, y, res.images, (int)(number / divisor));
            number %= divisor;
            divisor /= 10L;
            x = digitWidth + spacing + x;
        }
    }

    /**
     * Hands the button to appData.drawButton with this form and the tick counter; every caller
     * uses entries 0–3 of the returned array as the touch rectangle it registers for that button.
     */
    private int[] drawButton(final Graphics graphics, final String text, final int x, final int y, final boolean active, final int minWidth, final boolean selected) {
        return this.appData.drawButton(graphics, text, x, y, active, minWidth, selected, this, this.tick);
    }

    /**
     * Picks what to draw from worker and state. bg is true unless saved setting ints[3] equals 2,
     * and only states 12 and 13 read it, to darken the whole screen behind their panels.
     */
    private void drawContent(Graphics graphics) {
        boolean bg = false;
        if (this.appData.saveData != null) {
            bg = (this.appData.saveData.ints[3] != 2);
        }

        final ResourceManager res = FriendForm.resources;
        // While a background task runs, only the connection screen is drawn, whatever the state
        // is.
        if (this.worker != null) {
            ConnectForm.drawForm(graphics);
        }
        else {
            // First nickname entry. Each button ID has 0x20000 in its high bits, which getValue
            // and applySetting map to selection, and its low 16 bits equal the selection value
            // that highlights it: 0 for the text box, 1 for the terms button and 2 for the proceed
            // button.
            if (this.state == 0) {
                drawFramedRect(graphics, 12, 60, 216, 144, Graphics.toOpaqueColor(149, 149, 171), Graphics.toOpaqueColor(204, 206, 241));
                drawGradientRect(graphics, 14, 62, 212, 140, 255, 164, 37, 255, 200, 123);
                graphics.setColor(Graphics.toOpaqueColor(230, 230, 230));
                graphics.drawStringOutline(RalrarexText.localize("请输入你的昵称"), 120.0f, 70.0f, Graphics.toOpaqueColor(153, 0, 41), 2);
                graphics.setColor(Graphics.toOpaqueColor(154, 154, 154));
                graphics.drawStringAligned(RalrarexText.localize("※之后可以改变※"), 120.0f, 88.0f, 2);
                drawFramedRect(graphics, 36, 107, 171, 24, Graphics.toOpaqueColor(184, 184, 184), Graphics.toOpaqueColor(255, 255, 255));
                graphics.setColorRgb(166, 167, 179);
                final String prompt = RalrarexText.localize("点击这里");
                // The typed name is shown when present; a null or empty inputText shows the
                // localized placeholder instead.
                graphics.drawStringAligned((this.inputText != null && this.inputText.length() > 0) ? this.inputText : prompt, 120.0f, 113.0f, 2);
                GameView.addGraphicButtonWithOption(graphics, 3, 36, 107, 171, 24, 131072, TouchOption.obtain().setRect(5, 5, 10, 10));
                // The cursor sprite is drawn at the right end of the text box only while the box
                // is the selected item.
                if (this.selection == 0) {
                    this.appData.resources.sebs[135].draw(graphics, 207.0f, 119.0f, this.appData.resources.images);
                }
                graphics.setColor(Graphics.toOpaqueColor(255, 255, 255));
                final int[] terms = this.drawButton(graphics, RalrarexText.localize("阅读利用规约(必读)"), 120, 145, this.selection == 1, 20, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, terms[0], terms[1], terms[2], terms[3], 131073, TouchOption.obtain().setRect(40, 40, 10, 20));
                graphics.setColor(Graphics.toOpaqueColor(30, 30, 30));
                final int[] proceed = this.drawButton(graphics, RalrarexText.localize("同意规约前进"), 120, 171, this.selection == 2, 20, this.selection == 2);
                GameView.addGraphicButtonWithOption(graphics, 3, proceed[0], proceed[1], proceed[2], proceed[3], 131074, TouchOption.obtain().setRect(40, 40, 10, 20).setKind(256));
                FriendForm.resources.sebs[2].draw(graphics, 154.0f, 185.0f, FriendForm.resources.images, 0);
            }
            else if (this.state == 1) {
                drawFramedRect(graphics, 12, 60, 216, 128, Graphics.toOpaqueColor(149, 149, 171), Graphics.toOpaqueColor(204, 206, 241));
                drawGradientRect(graphics, 14, 62, 212, 124, 1, 125, 255, 107, 220, 255);
                graphics.setColor(Graphics.toOpaqueColor(207, 245, 255));
                graphics.drawStringAligned(RalrarexText.localize("请输入新的昵称"), 120.0f, 88.0f, 2);
                drawFramedRect(graphics, 36, 107, 171, 24, Graphics.toOpaqueColor(184, 184, 184), Graphics.toOpaqueColor(255, 255, 255));
                graphics.setColorRgb(166, 167, 179);
                final String prompt = RalrarexText.localize("点击这里");
                graphics.drawStringAligned((this.inputText != null && this.inputText.length() > 0) ? this.inputText : prompt, 120.0f, 113.0f, 2);
                GameView.addGraphicButtonWithOption(graphics, 3, 36, 107, 171, 24, 131072, TouchOption.obtain().setRect(5, 5, 10, 10));
                if (this.selection == 0) {
                    this.appData.resources.sebs[135].draw(graphics, 207.0f, 119.0f, this.appData.resources.images);
                }
                graphics.setColor(Graphics.toOpaqueColor(207, 245, 255));
                graphics.drawStringAligned(RalrarexText.localize("※之后可以改变※"), 120.0f, 137.0f, 2);
                graphics.setColor(Graphics.toOpaqueColor(70, 70, 70));
                final int[] okBtn = this.drawButton(graphics, RalrarexText.localize("OK"), 120, 163, this.selection == 1, 20, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, okBtn[0], okBtn[1], okBtn[2], okBtn[3], 131073, TouchOption.obtainOfKind(256).setRect(40, 40, 10, 20));
                FriendForm.resources.sebs[2].draw(graphics, 154.0f, 169.0f, FriendForm.resources.images, 0);
            }
            else if (this.state == 2) {
                this.drawFriendList(graphics);
            }
            else if (this.state == 3) {
                drawFramedRect(graphics, 12, 60, 216, 128, Graphics.toOpaqueColor(149, 149, 171), Graphics.toOpaqueColor(204, 206, 241));
                drawGradientRect(graphics, 14, 62, 212, 124, 1, 125, 255, 107, 220, 255);
                graphics.setColor(Graphics.toOpaqueColor(207, 245, 255));
                graphics.drawStringAligned(RalrarexText.localize("你的ID在这边(请点击)"), 120.0f, 70.0f, 2);
                drawFramedRect(graphics, 36, 85, 171, 24, Graphics.toOpaqueColor(106, 106, 106), Graphics.toOpaqueColor(152, 152, 152));
                graphics.setColor(FriendForm.colorWhite);
                final String baseInfo = FriendData.getBaseInfo();
                String formattedId;
                // insert a comma every three digits, counting from the right
                try {
                    int j = baseInfo.length() - 1;
                    formattedId = "";
                    while (j >= 0) {
                        formattedId = baseInfo.substring(j, j + 1) + formattedId;
                        // counter is how many digits sit to the right of the one just added; when
                        // it is 2, three digits are in place and a comma goes in front unless the
                        // string has no more digits. "1234567" becomes "1,234,567".
                        final int counter = baseInfo.length() - 1 - j;
                        if (j != 0 && counter % 3 == 2) {
                            formattedId = "," + formattedId;
                        }
                        --j;
                    }
                }
                catch (Exception ex) {
                    formattedId = "";
                }
                graphics.drawStringAligned(formattedId, 120.0f, 92.0f, 2);
                GameView.addGraphicButtonWithOption(graphics, 3, 36, 85, 171, 24, 65536001, TouchOption.obtain().setRect(40, 40, 10, 10));
                graphics.setColor(Graphics.toOpaqueColor(207, 245, 255));
                graphics.drawStringAligned(RalrarexText.localize("搜索在这边"), 120.0f, 116.0f, 2);
                drawFramedRect(graphics, 36, 131, 171, 24, Graphics.toOpaqueColor(184, 184, 184), Graphics.toOpaqueColor(255, 255, 255));
                graphics.setColorRgb(166, 167, 179);
                final String prompt = RalrarexText.localize("输入到这里");
                graphics.drawStringAligned((this.inputText != null && this.inputText.length() > 0) ? this.inputText : prompt, 120.0f, 137.0f, 2);
                GameView.addGraphicButtonWithOption(graphics, 3, 36, 131, 171, 24, 131072, TouchOption.obtain().setRect(5, 5, 20, 5));
                // The cursor is drawn only when this form is on top of the FormManager, so a
                // message layered over the search screen hides it.
                if (this.formManager.getCurrentForm() == this && this.selection == 0) {
                    this.appData.resources.sebs[135].draw(graphics, 207.0f, 143.0f, this.appData.resources.images);
                }
                graphics.setColor(Graphics.toOpaqueColor(70, 70, 70));
                final int[] searchBtn = this.drawButton(graphics, RalrarexText.localize("搜索"), 120, 163, true, 10, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, searchBtn[0], searchBtn[1], searchBtn[2], searchBtn[3], 131073, TouchOption.obtain().setRect(40, 40, 10, 20));
            }
            else if (this.state == 4) {
                final int[] terms = this.drawPanelSimple(graphics, 212, 118, RalrarexText.localize("确认"), 5, 6, 7, 4);
                final int checkY = terms[6] + 13;
                res.sebs[3].draw(graphics, terms[9] + 13, checkY, res.images, 0);
                res.sebs[3].draw(graphics, terms[7] - 34, checkY, res.images, 0);
                graphics.setColor(FriendForm.colorBlack);
                graphics.drawStringAligned(StringUtil.replaceTagsWithLanguage(RalrarexText.localize("<0>"), SecureString.toPlainString(this.friend.message)), 120.0f, terms[6] + 19, 2);
                graphics.setColor(Graphics.toOpaqueColor(181, 181, 186));
                graphics.drawStringAligned(RalrarexText.localize("认可需要时间"), 120.0f, terms[6] + 46, 2);
                // Centres sit 16 pixels outside the one-third and two-third points; if entry 9
                // were 14 and entry 10 were 212, the buttons would be centred at 68 and 171.
                final int centerLeft = terms[9] + terms[10] * 1 / 3 - 16;
                final int centerRight = terms[9] + terms[10] * 2 / 3 + 16;
                graphics.setColor(FriendForm.colorBlack);
                final int[] confirmBtn = this.drawButton(graphics, RalrarexText.localize("进行申请"), centerLeft, terms[8] - 19, this.selection == 0, 10, this.selection == 0);
                GameView.addGraphicButtonWithOption(graphics, 3, confirmBtn[0], confirmBtn[1], confirmBtn[2], confirmBtn[3], 131072, TouchOption.obtain().setRect(20, 20, 10, 10));
                final int[] stopBtn = this.drawButton(graphics, RalrarexText.localize("停止"), centerRight, terms[8] - 19, this.selection == 1, 10, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, stopBtn[0], stopBtn[1], stopBtn[2], stopBtn[3], 131073, TouchOption.obtain().setRect(20, 20, 10, 10));
            }
            else if (this.state == 5) {
                final int[] terms = this.drawPanelSimple(graphics, 232, 118, RalrarexText.localize("报告"), 4, 6, 7, 4);
                graphics.setColor(FriendForm.colorBlack);
                String msg = RalrarexText.localizeWithString("<0>", SecureString.toPlainString(this.friend.message));
                graphics.drawTextAligned(this.getTextFormat(",,+16"), msg, 120.0f, terms[6] + 11, 2);
                graphics.drawTextAligned(this.getTextFormat(",,-16"), RalrarexText.localize("申请了。"), 120.0f, terms[6] + 27, 2);
                graphics.setColor(Graphics.toOpaqueColor(181, 181, 186));
                graphics.drawStringAligned(RalrarexText.localize("请等待认可"), 120.0f, terms[6] + 46, 2);
                final int reportLeft = terms[9] + terms[10] * 1 / 3 - 8;
                final int reportRight = terms[9] + terms[10] * 2 / 3 + 24;
                graphics.setColor(FriendForm.colorBlack);
                final int[] notifyBtn = this.drawButton(graphics, RalrarexText.localize("告诉朋友吧"), reportLeft, terms[8] - 19, this.selection == 0, 10, this.selection == 0);
                GameView.addGraphicButtonWithOption(graphics, 3, notifyBtn[0], notifyBtn[1], notifyBtn[2], notifyBtn[3], 131072, TouchOption.obtain().setRect(20, 20, 10, 10));
                final int[] okBtn = this.drawButton(graphics, RalrarexText.localize("关闭"), reportRight, terms[8] - 19, this.selection == 1, 10, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, okBtn[0], okBtn[1], okBtn[2], okBtn[3], 131073, TouchOption.obtain().setRect(20, 20, 10, 10));
            }
            else if (this.state == 6) {
                final int[] terms = this.drawPanelSimple(graphics, 212, 118, RalrarexText.localize("确认"), 5, 6, 7, 4);
                final int checkY = terms[6] + 13;
                res.sebs[3].draw(graphics, terms[9] + 13, checkY, res.images, 0);
                res.sebs[3].draw(graphics, terms[7] - 34, checkY, res.images, 0);
                graphics.setColor(FriendForm.colorBlack);
                graphics.drawStringAligned(StringUtil.replaceTagsWithLanguage(RalrarexText.localize("<0>"), SecureString.toPlainString(this.friend.message)), 120.0f, terms[6] + 19, 2);
                graphics.setColor(Graphics.toOpaqueColor(181, 181, 186));
                graphics.drawStringAligned(RalrarexText.localize("反应需要时间"), 120.0f, terms[6] + 46, 2);
                final int acceptLeft = terms[9] + terms[10] * 1 / 3 - 16;
                final int acceptRight = terms[9] + terms[10] * 2 / 3 + 16;
                graphics.setColor(FriendForm.colorBlack);
                final int[] acceptBtn = this.drawButton(graphics, RalrarexText.localize("承认"), acceptLeft, terms[8] - 19, this.selection == 0, 10, this.selection == 0);
                GameView.addGraphicButtonWithOption(graphics, 3, acceptBtn[0], acceptBtn[1], acceptBtn[2], acceptBtn[3], 131072, TouchOption.obtain().setRect(20, 20, 10, 10));
                final int[] rejectBtn = this.drawButton(graphics, RalrarexText.localize("拒绝"), acceptRight, terms[8] - 19, this.selection == 1, 10, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, rejectBtn[0], rejectBtn[1], rejectBtn[2], rejectBtn[3], 131073, TouchOption.obtain().setRect(20, 20, 10, 10));
            }
            else if (this.state == 7) {
                final int[] terms = this.drawPanelSimple(graphics, 212, 132, RalrarexText.localize("朋友认可"), 5, 6, 21, 4);
                res.sebs[5].draw(graphics, terms[9] + 4, terms[6] + 6, res.images, 0);
                final int hampX = terms[9] + 46;
                final int hampY = terms[6] + 70;
                final int hampFrame = (this.frame >= 30) ? this.frame : 0;
                final int hampCount = res.sebs[7].getFrameCount();
                res.sebs[7].draw(graphics, hampX, hampY, res.images, hampFrame % hampCount);
                final int roleX = terms[9] + 46;
                final int roleY = terms[6] + 15;
                if (this.frame >= 30 && this.frame < 46) {
                    final int idx = (this.frame - 30) / 4;
                    res.sebs[4].draw(graphics, roleX, roleY + 8, res.images, idx);
                    if (this.frame == 30) {
                        this.appData.playSound(9);
                    }
                }
                res.sebs[3].draw(graphics, terms[9] + 94, terms[6] + 13, res.images, 0);
                graphics.setColor(Graphics.toOpaqueColor(0, 128, 255));
                graphics.drawStringAligned(RalrarexText.localize("\u670b\u53cb\u5897\u52a0"), terms[9] + 124, terms[6] + 19, 1);
                int startY = terms[6] + 41;
                final int endY = 240 - startY;
                // The clip height grows by one pixel per frame up to 240 − startY, so the message
                // text shows from the top down.
                graphics.clipTo(0.0f, startY, 240.0f, (this.frame > endY) ? endY : this.frame);
                TextLayout.drawText(graphics, StringUtil.replaceTagsWithLanguage(RalrarexText.localize("认可了<co=0070FF><0></co><br>。"), SecureString.toPlainString(this.friend.message)), terms[9] + 102, startY, 100.0f, 30.0f, FriendForm.colorBlack, 4, isCjkLanguage() ? 1 : 2);
                graphics.resetClipState();
                // The close marker appears from frame 24, the same frame at which updateForm
                // starts taking the confirm press for this state.
                if (this.frame >= 24) {
                    this.appData.resources.sebs[2].draw(graphics, terms[1] - 8, terms[2] - 8, this.appData.resources.images);
                }
                graphics.setColor(FriendForm.colorBlack);
                startY = this.addMargin(terms[8]);
                graphics.drawStringAligned(RalrarexText.localize("随着游戏的进展说不定有奖励哦"), 120.0f, startY, 2);
                GameView.findComponent(2);
            }
            else if (this.state == 8) {
                final int[] terms = this.drawPanelSimple(graphics, 212, 118, RalrarexText.localize("确认"), 5, 6, 7, 4);
                final int checkY = terms[6] + 13;
                res.sebs[3].draw(graphics, terms[9] + 13, checkY, res.images, 0);
                res.sebs[3].draw(graphics, terms[7] - 34, checkY, res.images, 0);
                graphics.setColor(FriendForm.colorBlack);
                graphics.drawStringAligned(StringUtil.replaceTagsWithLanguage(RalrarexText.localize("<0>"), SecureString.toPlainString(this.friend.message)), 120.0f, terms[6] + 19, 2);
                graphics.setColor(Graphics.toOpaqueColor(181, 181, 186));
                graphics.drawStringAligned(RalrarexText.localize("※不会通知对方※"), 120.0f, terms[6] + 46, 2);
                final int rejectLeft = terms[9] + terms[10] * 1 / 3 - 16;
                final int rejectRight = terms[9] + terms[10] * 2 / 3 + 16;
                graphics.setColor(FriendForm.colorBlack);
                final String rejectLabel = RalrarexText.localize("拒绝");
                final String rejectFinal = (this.friend.state.getValue() == 3) ? RalrarexText.localize("删除") : rejectLabel;
                final int[] rejectRejectBtn = this.drawButton(graphics, rejectFinal, rejectLeft, terms[8] - 19, this.selection == 0, 10, this.selection == 0);
                GameView.addGraphicButtonWithOption(graphics, 3, rejectRejectBtn[0], rejectRejectBtn[1], rejectRejectBtn[2], rejectRejectBtn[3], 131072, TouchOption.obtain().setRect(20, 20, 10, 10));
                final int[] returnBtn = this.drawButton(graphics, RalrarexText.localize("返回"), rejectRight, terms[8] - 19, this.selection == 1, 10, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, returnBtn[0], returnBtn[1], returnBtn[2], returnBtn[3], 131073, TouchOption.obtain().setRect(20, 20, 10, 10));
            }
            else if (this.state == 9) {
                final int[] terms = this.drawPanelSimple(graphics, 212, 118, RalrarexText.localize("确认"), 5, 6, 7, 4);
                final int checkY = terms[6] + 13;
                res.sebs[3].draw(graphics, terms[9] + 13, checkY, res.images, 0);
                res.sebs[3].draw(graphics, terms[7] - 34, checkY, res.images, 0);
                graphics.setColor(FriendForm.colorBlack);
                String delText = StringUtil.replaceTagsWithLanguage(this.translate("<0>\n删除吗?"), SecureString.toPlainString(this.friend.message));
                TextLayout.drawText(graphics, delText, 30.0f, terms[6] + 11, 180.0f, 28.0f, Graphics.toOpaqueColor(55, 55, 55), 4, 34);
                graphics.setColor(Graphics.toOpaqueColor(181, 181, 186));
                graphics.drawStringAligned(RalrarexText.localize("※不会通知对方※"), 120.0f, terms[6] + 46, 2);
                final int deleteLeft = terms[9] + terms[10] * 1 / 3 - 16;
                final int deleteRight = terms[9] + terms[10] * 2 / 3 + 16;
                graphics.setColor(FriendForm.colorBlack);
                final int[] deleteBtn = this.drawButton(graphics, RalrarexText.localize("删除"), deleteLeft, terms[8] - 19, this.selection == 0, 10, this.selection == 0);
                GameView.addGraphicButtonWithOption(graphics, 3, deleteBtn[0], deleteBtn[1], deleteBtn[2], deleteBtn[3], 131072, TouchOption.obtain().setRect(20, 20, 10, 10));
                final int[] returnBtn2 = this.drawButton(graphics, RalrarexText.localize("返回"), deleteRight, terms[8] - 19, this.selection == 1, 10, this.selection == 1);
                GameView.addGraphicButtonWithOption(graphics, 3, returnBtn2[0], returnBtn2[1], returnBtn2[2], returnBtn2[3], 131073, TouchOption.obtain().setRect(20, 20, 10, 10));
            }
            else if (this.state == 10) {
                final int[] terms = this.drawPanelSimple(graphics, 212, 118, RalrarexText.localize("报告"), 5, 6, 7, 4);
                final int checkY = terms[6] + 13;
                res.sebs[3].draw(graphics, terms[9] + 13, checkY, res.images, 0);
                res.sebs[3].draw(graphics, terms[7] - 34, checkY, res.images, 0);
                graphics.setColor(FriendForm.colorBlack);
                this.textLayout.draw(graphics, terms[9] + 34, terms[6] + 8);
                graphics.setColor(Graphics.toOpaqueColor(181, 181, 186));
                graphics.drawTextAligned(this.getTextFormat("10,,+1"), this.inputText, 120.0f, terms[6] + 61, 2);
                this.appData.resources.sebs[2].draw(graphics, terms[1] - 11, terms[2] - 11, this.appData.resources.images);
                GameView.findComponent(2);
            }
            else if (this.state == 11) {
                // About screen with the text built in load() and one close button registered as a
                // plain button of kind 2.
                final int[] terms = this.drawPanelSimple(graphics, 224, 153, RalrarexText.localize("关于朋友"), 10, 5, 25, 4);
                this.textLayout.draw(graphics, terms[9], terms[6]);
                final int startY = this.addMargin(terms[8]);
                this.drawButton(graphics, RalrarexText.localize("关闭"), 120, startY, true, 10, true);
                GameView.addPlainButton(TouchOption.obtainOfKind(2));
            }
            else if (this.state == 12) {
                if (bg) {
                    graphics.setBlendState(1, 48, 207);
                    // The translation is set to zero only for the fill so the dark layer covers
                    // the whole screen from its origin; the centring offset is put back right
                    // after.
                    graphics.setColor(Graphics.toOpaqueColor(0, 0, 0));
                    final int prevX = graphics.getTranslateX();
                    final int prevY = graphics.getTranslateY();
                    graphics.setTranslation(0, 0);
                    graphics.fillRect(0.0f, 0.0f, (float)GameForm.screenWidth, (float)GameForm.screenHeight);
                    graphics.setTranslation(prevX, prevY);
                    graphics.setBlendState(0, 255, 0);
                }
                graphics.getTranslateX();
                // x translation is pinned to 0 while y stays, so the bar runs across the full
                // screen width.
                graphics.setTranslation(0, graphics.getTranslateY());
                // Vertical centre of the bar, (240 − translateY) / 2; with a y offset of 40 it is
                // 100.
                final int barY = (240 - graphics.getTranslateY()) / 2;
                final int barW = GameForm.screenWidth;
                // Bar width grows by (screenWidth − 60) / 4 per frame and is capped at
                // screenWidth; at width 240 that is 45 per frame, full width after six frames.
                final int barH = this.frame * ((barW - 60) / 4);
                final int drawX = (barH > barW) ? barW : barH;
                // Bar thickness grows by 13 per frame and is capped at 66, reached from frame 6
                // (78 capped to 66); it stays centred on barY.
                final int stripWidth = this.frame * 13;
                final int drawW = (stripWidth > 66) ? 66 : stripWidth;
                final int stripTop = barY - drawW / 2;
                graphics.setBlendState(1, 192, 63);
                drawStripedBar(graphics, stripTop, drawX, drawW, Graphics.toOpaqueColor(241, 178, 50), Graphics.toOpaqueColor(234, 215, 12), Graphics.toOpaqueColor(246, 222, 12));
                graphics.setBlendState(0, 255, 0);
                int panelX = 0;
                if (this.frame >= 8) {
                    panelX = Graph.interpolate(-153, (GameForm.screenWidth - 153) / 2, 8, this.frame - 8, 80);
                    final int panelY = barY - 39;
                    drawBanner(graphics, panelX, panelY, Graphics.toOpaqueColor(255, 210, 25), Graphics.toOpaqueColor(255, 224, 72), Graphics.toOpaqueColor(255, 250, 226));
                    graphics.setColor(FriendForm.colorBlack);
                    final String labelState12 = RalrarexText.localizeWithString("朋友奖励(每<0>分)", String.valueOf(this.friendData.playTimeUnit));
                    graphics.drawTextAligned(this.getTextFormat("10,,+1"), labelState12, panelX + 76, panelY + 3, 2);
                }
                int innerY = 0;
                if (this.frame >= 16) {
                    panelX = Graph.interpolate(-204, (GameForm.screenWidth - 204) / 2, 8, this.frame - 16, 80);
                    innerY = barY - 16;
                    drawFramedRect(graphics, panelX, innerY, 204, 54, Graphics.toOpaqueColor(7, 56, 158), Graphics.toOpaqueColor(206, 217, 152));
                    drawGradientRect(graphics, panelX + 2, innerY + 2, 200, 50, 114, 142, 176, 80, 86, 155);
                    graphics.clipTo(panelX + 2, innerY + 2, 200.0f, 50.0f);
                    // Before frame 24 sprites 11 and 8 are drawn with frame numbers taken modulo
                    // sprite 9's count; from 24 on sprites 15 and 12 are used, counting again from
                    // zero modulo sprite 13's count.
                    if (this.frame < 24) {
                        final int frameCount = res.sebs[9].getFrameCount();
                        res.sebs[11].draw(graphics, panelX + 16, innerY + 57, res.images, this.frame % frameCount);
                        res.sebs[8].draw(graphics, panelX + 190, innerY + 57, res.images, this.frame % frameCount);
                    }
                    else {
                        final int frameCount2 = res.sebs[13].getFrameCount();
                        res.sebs[15].draw(graphics, panelX + 16, innerY + 57, res.images, (this.frame - 24) % frameCount2);
                        res.sebs[12].draw(graphics, panelX + 190, innerY + 57, res.images, (this.frame - 24) % frameCount2);
                    }
                    graphics.resetClipState();
                    graphics.setColor(FriendForm.colorWhite);
                    // Play time in ints[3] is split into hours and minutes joined by a tab for the
                    // two tags; 135 gives "2\t15".
                    final String playTimeStr = RalrarexText.localizeWithString("从朋友 <co=254,233,1><0></co>时<co=254,233,1><1></co>分 取得", this.friendData.properties.ints[3].getValue() / 60 + "\t" + this.friendData.properties.ints[3].getValue() % 60);
                    TextLayout.drawWithFormat(this.getTextFormat("10,,+1"), graphics, playTimeStr, panelX + 102, innerY + 5, FriendForm.colorWhite);
                    res.drawSprite(graphics, panelX + 59, innerY + 9 + 9, 16);
                    graphics.drawNumber((long)this.friendData.getRewardCount(), panelX + 80 + 7, innerY + 12 + 9, 0);
                    res.sebs[18].draw(graphics, panelX + 98, innerY + 11 + 9, res.images, 0);
                    graphics.setColor(FriendForm.colorWhite);
                    // "(max)" is shown once the reward count has reached maxCount.
                    if (this.friendData.getRewardCount() >= this.friendData.maxCount) {
                        graphics.drawTextAligned(this.getTextFormat("10,,+1"), RalrarexText.localize("(最大)"), panelX + 133, innerY + 12 + 9, 1);
                    }
                }
                if (this.frame >= 24) {
                    graphics.setColor(FriendForm.colorWhite);
                    final int[] receiveBtn = this.drawButton(graphics, RalrarexText.localize("收取"), panelX + 67, innerY + 37, this.selection == 0, 10, this.selection == 0);
                    GameView.addGraphicButtonWithOption(graphics, 3, receiveBtn[0], receiveBtn[1], receiveBtn[2], receiveBtn[3], 131072, TouchOption.obtain().setRect(20, 10, 15, 15));
                    final int[] laterBtn = this.drawButton(graphics, RalrarexText.localize("下次再说"), panelX + 139, innerY + 37, this.selection == 1, 10, this.selection == 1);
                    GameView.addGraphicButtonWithOption(graphics, 3, laterBtn[0], laterBtn[1], laterBtn[2], laterBtn[3], 131073, TouchOption.obtain().setRect(10, 20, 15, 15));
                }
            }
            else if (this.state == 13) {
                if (bg) {
                    graphics.setBlendState(1, 48, 207);
                    graphics.setColor(Graphics.toOpaqueColor(0, 0, 0));
                    final int prevX = graphics.getTranslateX();
                    final int prevY = graphics.getTranslateY();
                    graphics.setTranslation(0, 0);
                    graphics.fillRect(0.0f, 0.0f, (float)GameForm.screenWidth, (float)GameForm.screenHeight);
                    graphics.setTranslation(prevX, prevY);
                    graphics.setBlendState(0, 255, 0);
                }
                final int[] terms = this.drawPanelSimple(graphics, 214, 118, RalrarexText.localize("报告"), 6, 4, 7, 4);
                res.sebs[5].draw(graphics, terms[9] + 4, terms[6] + 6, res.images, 0);
                final int hampX = terms[9] + 46;
                final int hampY = terms[6] + 70;
                final int hampFrame = (this.frame >= 30) ? this.frame : 0;
                final int hampCount = res.sebs[7].getFrameCount();
                res.sebs[7].draw(graphics, hampX, hampY, res.images, hampFrame % hampCount);
                final int bagX = terms[9] + 14;
                final int bagY = terms[6] + 15;
                res.drawSprite(graphics, bagX, bagY, 16);
                drawNumber(graphics, this.rewardCoins, bagX + 21 + 7, bagY + 3);
                res.sebs[18].draw(graphics, bagX + 39, bagY + 3, res.images, 0);
                if (this.frame >= 30 && this.frame < 46) {
                    final int idx = (this.frame - 30) / 4;
                    res.sebs[4].draw(graphics, bagX + 8, bagY + 8, res.images, idx);
                    if (this.frame == 30) {
                        this.appData.playSound(9);
                    }
                }
                res.sebs[3].draw(graphics, terms[9] + 94, terms[6] + 13, res.images, 0);
                graphics.setColor(FriendForm.colorSkyBlue);
                graphics.drawTextAligned(this.getTextFormat("10,,+1"), RalrarexText.localize("朋友奖励GET"), terms[9] + 120, terms[6] + 19, 1);
                final int startY = terms[6] + 41;
                final int endY = 240 - startY;
                graphics.clipTo(0.0f, startY, 240.0f, (this.frame > endY) ? endY : this.frame);
                TextLayout.drawText(graphics, StringUtil.replaceTagsWithLanguage(RalrarexText.localize("<co=0070FF>硬币<0>枚</co><br>入手。"), String.valueOf(this.rewardCoins)), terms[9] + 88, startY, 120.0f, 30.0f, FriendForm.colorBlack, 4, 2);
                graphics.resetClipState();
                if (this.frame >= 50) {
                    this.appData.resources.sebs[2].draw(graphics, terms[1] - 17, terms[2] - 14, this.appData.resources.images);
                }
                GameView.findComponent(2);
            }
            else if (this.state == 14) {
                graphics.getTranslateX();
                graphics.setTranslation(0, graphics.getTranslateY());
                final int barY = (240 - graphics.getTranslateY()) / 2;
                final int barW = GameForm.screenWidth;
                final int barH = this.frame * ((barW - 60) / 4);
                // bar width first, then the width of the panel the button is centred on
                int drawX = (barH > barW) ? barW : barH;
                final int stripWidth = this.frame * 13;
                final int drawW = (stripWidth > 66) ? 66 : stripWidth;
                final int stripTop = barY - drawW / 2;
                graphics.setBlendState(1, 192, 63);
                drawStripedBar(graphics, stripTop, drawX, drawW, Graphics.toOpaqueColor(241, 178, 50), Graphics.toOpaqueColor(234, 215, 12), Graphics.toOpaqueColor(246, 222, 12));
                graphics.setBlendState(0, 255, 0);
                int panelX = 0;
                if (this.frame >= 8) {
                    panelX = Graph.interpolate(-153, (GameForm.screenWidth - 153) / 2, 8, this.frame - 8, 80);
                    final int panelY = barY - 39;
                    drawBanner(graphics, panelX, panelY, Graphics.toOpaqueColor(255, 210, 25), Graphics.toOpaqueColor(255, 224, 72), Graphics.toOpaqueColor(255, 250, 226));
                    graphics.setColor(FriendForm.colorBlack);
                    graphics.drawStringAligned(RalrarexText.localize("朋友奖励"), panelX + 76, panelY + 3, 2);
                    drawX = 153;
                }
                int innerY = 0;
                if (this.frame >= 16) {
                    panelX = Graph.interpolate(-204, (GameForm.screenWidth - 204) / 2, 8, this.frame - 16, 80);
                    innerY = barY - 16;
                    drawFramedRect(graphics, panelX, innerY, 204, 54, Graphics.toOpaqueColor(7, 56, 158), Graphics.toOpaqueColor(206, 217, 152));
                    drawGradientRect(graphics, panelX + 2, innerY + 2, 200, 50, 114, 142, 176, 80, 86, 155);
                    graphics.clipTo(panelX + 2, innerY + 2, 200.0f, 50.0f);
                    if (this.frame < 24) {
                        final int frameCount = res.sebs[9].getFrameCount();
                        res.sebs[11].draw(graphics, panelX + 16, innerY + 57, res.images, this.frame % frameCount);
                        res.sebs[8].draw(graphics, panelX + 190, innerY + 57, res.images, this.frame % frameCount);
                    }
                    else {
                        final int frameCount2 = res.sebs[13].getFrameCount();
                        res.sebs[15].draw(graphics, panelX + 16, innerY + 57, res.images, (this.frame - 24) % frameCount2);
                        res.sebs[12].draw(graphics, panelX + 190, innerY + 57, res.images, (this.frame - 24) % frameCount2);
                    }
                    graphics.resetClipState();
                    graphics.setColor(FriendForm.colorWhite);
                    TextLayout.drawSimpleText(graphics, RalrarexText.localizeWithString("朋友<co=254,233,1><0>人</co>增加了!", String.valueOf(this.friendData.friendRecords.size())), panelX + 102, innerY + 5, FriendForm.colorWhite);
                    res.drawSprite(graphics, panelX + 59, innerY + 9 + 9, 16);
                    // The amount shown is rewardLimit times the number of friendRecords; 3 records
                    // at a limit of 100 show 300.
                    drawNumber(graphics, this.friendData.rewardLimit * this.friendData.friendRecords.size(), panelX + 80 + 7, innerY + 12 + 9);
                    res.sebs[18].draw(graphics, panelX + 98, innerY + 11 + 9, res.images, 0);
                    drawX = 204;
                }
                if (this.frame >= 24) {
                    graphics.setColor(FriendForm.colorWhite);
                    // From frame 24 the frame-16 branch has already set drawX to 204, so the
                    // button is centred at panelX + 102, the middle of the panel.
                    final int[] collectBtn = this.drawButton(graphics, RalrarexText.localize("收取"), panelX + drawX / 2, innerY + 37, this.selection == 0, 10, this.selection == 0);
                    GameView.addGraphicButtonWithOption(graphics, 3, collectBtn[0], collectBtn[1], collectBtn[2], collectBtn[3], 131072, TouchOption.obtain().setRect(20, 10, 15, 15));
                }
            }
            else if (this.state == 15) {
                final int[] terms = this.drawPanelSimple(graphics, 214, 118, RalrarexText.localize("报告"), 6, 4, 7, 4);
                res.sebs[5].draw(graphics, terms[9] + 4, terms[6] + 6, res.images, 0);
                final int hampX = terms[9] + 46;
                final int hampY = terms[6] + 70;
                final int hampFrame = (this.frame >= 30) ? this.frame : 0;
                final int hampCount = res.sebs[7].getFrameCount();
                res.sebs[7].draw(graphics, hampX, hampY, res.images, hampFrame % hampCount);
                final int bagX = terms[9] + 14;
                final int bagY = terms[6] + 15;
                res.drawSprite(graphics, bagX, bagY, 16);
                drawNumber(graphics, this.friendData.rewardLimit, bagX + 21 + 7, bagY + 3);
                res.sebs[18].draw(graphics, bagX + 39, bagY + 3, res.images, 0);
                if (this.frame >= 30 && this.frame < 46) {
                    final int idx = (this.frame - 30) / 4;
                    res.sebs[4].draw(graphics, bagX + 8, bagY + 8, res.images, idx);
                    if (this.frame == 30) {
                        this.appData.playSound(9);
                    }
                }
                res.sebs[3].draw(graphics, terms[9] + 94, terms[6] + 13, res.images, 0);
                graphics.setColor(FriendForm.colorSkyBlue);
                graphics.drawTextAligned(this.getTextFormat("10,,+1"), RalrarexText.localize("朋友奖励GET"), terms[9] + 120, terms[6] + 19, 1);
                final int startY = terms[6] + 41;
                final int endY = 240 - startY;
                graphics.clipTo(0.0f, startY, 240.0f, (this.frame > endY) ? endY : this.frame);
                TextLayout.drawText(graphics, StringUtil.replaceTagsWithLanguage(RalrarexText.localize("<co=0,128,255><0></co>变了<br>朋友!"), SecureString.toPlainString(this.friend.message)), terms[9] + 88, startY, 120.0f, 30.0f, FriendForm.colorBlack, 4, isCjkLanguage() ? 1 : 2);
                graphics.resetClipState();
                if (this.frame >= 50) {
                    this.appData.resources.sebs[2].draw(graphics, terms[1] - 17, terms[2] - 14, this.appData.resources.images);
                }
                GameView.findComponent(2);
            }
        }
    }

    /**
     * Fills the rectangle in one colour; the frame, banner and bar helpers build on it.
     */
    private static void drawColoredBar(final Graphics graphics, final int x, final int y, final int w, final int h, final int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /**
     * Draws a full-width horizontal bar starting at x = 0: 5-row bands of color at the top and
     * bottom, 1-row stripeA lines just inside them, and stripeB filling the middle. Height 66
     * gives rows of 5, 1, 54, 1 and 5; heights under 13 get no middle band, and some parts are
     * skipped or overlap.
     */
    private static void drawStripedBar(final Graphics graphics, final int top, final int width, final int height, final int color, final int stripeA, final int stripeB) {
        if (height > 5) {
            drawColoredBar(graphics, 0, top, width, 5, color);
        }
        if (height > 6) {
            drawColoredBar(graphics, 0, top + 5, width, 1, stripeA);
        }
        if (height > 12) {
            drawColoredBar(graphics, 0, top + 6, width, height - 12, stripeB);
        }
        if (height > 6) {
            drawColoredBar(graphics, 0, top + height - 6, width, 1, stripeA);
        }
        if (height > 5) {
            drawColoredBar(graphics, 0, top + height - 5, width, 5, color);
        }
    }

    /**
     * Treats timestamp as seconds, like AppData.now() / 1000, and turns the minutes elapsed into a
     * coarse label. 90 minutes gives "1时前", 3000 minutes gives "2日前" and 20000 minutes (13 days)
     * gives "10日以上前". A timestamp in the future gives a negative difference, which falls into the
     * first bucket.
     */
    public static String formatTimeAgo(final long timestamp) {
        final long diff = (AppData.now() / 1000L - timestamp) / 60L;
        String unit;
        if (diff < 5L) {
            unit = "5分";
        }
        else if (diff < 30L) {
            unit = "30分";
        }
        else if (diff < 60L) {
            unit = "1时";
        }
        else if (diff < 1440L) {
            unit = diff / 60L + "时";
        }
        else {
            final long days = diff / 1440L;
            unit = ((days <= 10L) ? (days + "日") : "10日以上");
        }
        return unit + "前";
    }

    /**
     * Builds a state-10 message form: text goes into a 140×44 layout with line spacing 4 and input
     * becomes the grey line under it. createErrorForm uses it when the message has an '&' part.
     */
    public static FriendForm createWithText(final String text, final String input) {
        final FriendForm form = new FriendForm();
        form.state = 10;
        form.textLayout = new TextLayout();
        form.textLayout.setSize(140.0f, 44.0f);
        form.textLayout.setColor(FriendForm.colorBlack);
        form.textLayout.setAlignment(34);
        form.textLayout.setLineSpacing(4);
        form.textLayout.setText(text);
        form.textLayout.resetReveal();
        form.inputText = input;
        return form;
    }

    /**
     * Both indices select AppData.softKeyLabels entries. Every caller here takes them from the current
     * state's slotTable row.
     */
    private void loadMusic(final int trackIndex, final int repeatMode) {
        this.showMessage(AppData.softKeyLabels[trackIndex], AppData.softKeyLabels[repeatMode]);
    }

    /**
     * Draws the list panel and five 32-pixel rows for the current page, the ID line, the copy and
     * send buttons, the remaining bonus count, and optionally the toast and the recruit banner.
     * The page count is maxFriends / 5 rounded up, so 12 gives 3; only more than one page uses
     * drawMessage with the page number.
     */
    private void drawFriendList(Graphics graphics) {
        final int maxPages = (this.friendData.maxFriends + 5 - 1) / 5;
        final String playerName = this.friendData.properties.strings[0].getValue();
        final int[] offset;
        if (maxPages > 1) {
            offset = this.drawMessage(graphics, playerName, this.pageIndex, maxPages);
        }
        else {
            offset = this.drawPanelSimple(graphics, 224, 224, playerName, 11, 2, 21, 4);
        }

        final int idY = offset[6] + 5;
        final int idX = offset[9] + 6;
        final String baseInfo = FriendData.getBaseInfo();
        String formattedId;
        // insert a comma every three digits, counting from the right
        try {
            int j = baseInfo.length() - 1;
            formattedId = "";
            while (j >= 0) {
                formattedId = baseInfo.substring(j, j + 1) + formattedId;
                final int counter = baseInfo.length() - 1 - j;
                if (j != 0 && counter % 3 == 2) {
                    formattedId = "," + formattedId;
                }
                --j;
            }
        }
        catch (Exception ex) {
            formattedId = "";
        }
        graphics.setColorRgb(255, 255, 255);
        graphics.drawStringShadow(this.translateWith("ID:<0>", formattedId), idX, idY, Graphics.toOpaqueColor(39, 39, 39));
        graphics.setColor(FriendForm.colorBlue);
        graphics.drawStringAligned("上次起动", offset[7] - 5, idY, 4);
        final int left = offset[9] + 10;
        final int right = offset[7] - 10;
        int rowStart = offset[6] + 20;
        
        // Row slots past maxFriends are skipped but still move rowStart down, so the buttons below
        // stay in place on a short last page.
        for (int row = 0; row < 5; ++row) {
        	final int recordIdx = this.pageIndex * 5 + row;
        	if (recordIdx >= this.friendData.maxFriends) {
        		rowStart += 32;
        		continue;
        	}
        	// with pending requests and room left, one row shows the first request
        	int entryState2 = 0;
        	Friend entryState3 = null;
        	// Slot mapping, which updateList repeats for the confirm press: with no requests, or
        	// no room left, slot n shows friend n. With maxFriends ≤ 5 the last slot shows the
        	// request. Otherwise slot 0 shows it and friends shift down one: for maxFriends 10, 4
        	// friends and 2 requests, slot 0 is the request, slots 1–4 are friends 0–3, and slots
        	// 5–9 are search rows.
        	if (this.friendData.requests.size() <= 0 || this.friendData.friends.size() >= this.friendData.maxFriends) {
                if (recordIdx < this.friendData.friends.size()) {
                    entryState3 = (Friend)this.friendData.friends.elementAt(recordIdx);
                }
            }
            else if (this.friendData.maxFriends <= 5) {
                if (recordIdx == this.friendData.maxFriends - 1) {
                    entryState2 = 1;
                }
                else if (recordIdx < this.friendData.friends.size()) {
                    entryState3 = (Friend)this.friendData.friends.elementAt(recordIdx);
                }
            }
            else if (recordIdx == 0) {
                entryState2 = 1;
            }
            else if (recordIdx - 1 < this.friendData.friends.size()) {
                entryState3 = (Friend)this.friendData.friends.elementAt(recordIdx - 1);
            }
            final int topLine = rowStart + 2;
            final int bottomLine = rowStart + 18;
            final int middleLine = rowStart + 10;
            if (entryState3 != null) {
                drawFramedRect(graphics, offset[9] + 3, rowStart, 196, 32, Graphics.toOpaqueColor(31, 80, 75), Graphics.toOpaqueColor(255, 255, 255));
                // The avatar is looked up by the friend's position in friends, not by the row,
                // because rows can be shifted by the request slot.
                final Avatar avatar = this.avatars[this.friendData.friends.indexOf(entryState3)];
                if (avatar != null) {
                    avatar.facing = 0;
                    avatar.layer = 0;
                    avatar.draw(graphics, left + 12, middleLine + 20);
                }
                graphics.setColor(FriendForm.colorBlack);
                graphics.drawTextAligned(TextFormat.parse("10,,+1"), RalrarexText.localizeWithString("<0>", SecureString.toPlainString(entryState3.message)), left + 30, middleLine, 1);
                graphics.setColor(FriendForm.colorRed);
                // The friend's rank value is shown as the time since it was recorded.
                graphics.drawStringAligned(formatTimeAgo(entryState3.rank.getValue()), right, middleLine, 4);
            }
            else if (entryState2 != 0) {
                drawFramedRect(graphics, offset[9] + 3, rowStart, 196, 32, Graphics.toOpaqueColor(31, 80, 75), Graphics.toOpaqueColor(255, 255, 255));
                final Friend firstRequest = (Friend)this.friendData.requests.firstElement();
                graphics.setColor(FriendForm.colorBlack);
                graphics.drawTextAligned(TextFormat.parse("10,,+1"), RalrarexText.localizeWithString("<0>", SecureString.toPlainString(firstRequest.message)), left, topLine, 1);
                graphics.drawStringAligned(formatTimeAgo(firstRequest.rank.getValue()), right, topLine, 4);
                graphics.drawTextAligned(TextFormat.parse("10,,+1"), RalrarexText.localize("的申请。"), left, bottomLine, 1);
                // Only the first request is drawn; the count of the others goes at the right of
                // the second line.
                if (this.friendData.requests.size() - 1 > 0) {
                    graphics.drawTextAligned(TextFormat.parse("10,,+1"), RalrarexText.localizeWithInt("他<0>件", this.friendData.requests.size() - 1), right, bottomLine, 4);
                }
            }
            else {
                drawFramedRect(graphics, offset[9] + 3, rowStart, 196, 32, Graphics.toOpaqueColor(31, 80, 75), Graphics.toOpaqueColor(89, 167, 153));
                graphics.setColor(FriendForm.colorWhite);
                graphics.drawTextAligned(TextFormat.parse("10,,+1"), RalrarexText.localize("搜索朋友"), 120.0f, middleLine, 2);
            }
            // The row cursor is drawn only while the form is active and the row matches selection.
            if (this.isActive() && row == this.selection) {
                this.appData.resources.sebs[135].draw(graphics, offset[9] + 3 + 196, rowStart + 14, this.appData.resources.images);
            }
            // The ID is 0x20000 with the row in the low bits, so getValue and applySetting send it
            // to the selection key.
            GameView.addGraphicButtonWithOption(graphics, 3, offset[9] + 3, rowStart, 196, 32, 0x20000 | row, TouchOption.obtain().setRect(5, 5, 0, 0));
            rowStart += 32;
        }
        int centerLeft = offset[9] + offset[10] * 1 / 3 - 16;
        int centerRight = offset[9] + offset[10] * 2 / 3 + 16;
        graphics.setColor(FriendForm.colorBlack);
        // The action buttons are highlighted only while selection is 5; their IDs 0x20005 and
        // 0x20006 (and 0x20007 for the recruit banner) go through applySetting, which in state 2
        // turns a value of 5 or more into selection 5 plus actionIndex = value − 5, so 7 gives
        // actionIndex 2.
        int[] copyBtn = this.drawButton(graphics, RalrarexText.localize("复制ID"), centerLeft, offset[8] + 4, this.selection == 5 && this.actionIndex == 0, 10, this.selection == 5 && this.actionIndex == 0);
        GameView.addGraphicButtonWithOption(graphics, 3, copyBtn[0], copyBtn[1], copyBtn[2], copyBtn[3], 0x20005, TouchOption.obtain().setRect(20, 20, 10, 10));
        int[] notifyBtn = this.drawButton(graphics, RalrarexText.localize("告知ID"), centerRight, offset[8] + 4, this.selection == 5 && this.actionIndex == 1, 10, this.selection == 5 && this.actionIndex == 1);
        GameView.addGraphicButtonWithOption(graphics, 3, notifyBtn[0], notifyBtn[1], notifyBtn[2], notifyBtn[3], 0x20006, TouchOption.obtain().setRect(20, 20, 10, 10));
        
        int aboutY = offset[8] + 21;
        int aboutX = offset[3] + 5;
        graphics.drawImage(AppData.backgroundImage(), aboutX, aboutY);
        graphics.setColor(AppData.colorDarkGray);
        // Remaining bonus count is 10 minus property ints[6], held at zero, so 12 shows 0; state
        // 15 adds one to that property for each record it confirms.
        int remaining = 10 - MyFriend.getInstance().properties.ints[6].getValue();
        String msg = StringUtil.replaceTagsWithLanguage("朋友成立奖励　剩余<0>回", "" + (remaining < 0 ? 0 : remaining));
        float msgX = offset[3] + 112;
        aboutY += 3;
        graphics.drawStringAligned(msg, msgX, aboutY, 2);
        
        // The toast box is drawn over the middle of the panel while toastTimer is above zero.
        if (this.toastTimer > 0) {
            final int toastX = offset[3] + 112 - 109 - 1;
            final int toastY = offset[6] + offset[11] / 2 - 23;
            Lib.drawOutlineBox(graphics, toastX, toastY, 218, 46, AppData.colorWhite, Lib.makeColor(0, 80, 153));
            graphics.setColor(AppData.colorWhite);
            graphics.drawStringAligned("复制到了剪贴板。", toastX + 109, toastY + 23, 34);
        }
        // The recruit banner is drawn in screen coordinates with the translation set to 0,0;
        // draw() sets it to zero again in its finally block, after drawContent returns.
        if (!this.recruitDone) {
            graphics.setTranslation(0, 0);
            Lib.drawOutlineBox(graphics, 62, 3, 116, 26, AppData.colorWhite, Lib.makeColor(32, 125, 206));
            graphics.setColor(AppData.colorWhite);
            graphics.drawStringOutline("通过聊天募集朋友", 120.0f, 16.0f, Lib.makeColor(0, 37, 70), 34);
            GameView.addGraphicButtonWithOption(graphics, 3, 62, 3, 116, 26, 0x20007, TouchOption.obtainOfKind(4).setRect(0, 0, 0, 0));
        }
    }

    /**
     * Two nested outlines, 152×18 and 150×16, then a 149×15 fill two pixels inside; used as the
     * title strip in states 12 and 14.
     */
    private static void drawBanner(final Graphics graphics, final int x, final int y, final int outerColor, final int middleColor, final int innerColor) {
        drawSolidRect(graphics, x, y, 152, 18, outerColor);
        drawSolidRect(graphics, x + 1, y + 1, 150, 16, middleColor);
        drawColoredBar(graphics, x + 2, y + 2, 149, 15, innerColor);
    }

    /**
     * One tick of logic. It calls the base process, advances tick and the cursor sprites, and
     * returns true at once while a task runs. Otherwise it handles the current state's keys and
     * buttons. It returns true unless a close or replaceWith call has set the result.
     */
    private boolean updateForm() throws IOException, InterruptedException {
    	boolean done = true;

        super.process();
        FormManager.getInstance();
        this.tick = (this.tick + 1) % Integer.MAX_VALUE;
        this.appData.resources.sebs[135].nextFrame();
        this.appData.resources.sebs[41].nextFrame();

        // No state input is read while the background task runs; finishTask re-enables it.
        if (this.worker != null) {
    		return done;
        }

        switch (this.state)
        {
	        // Reward for one record: from frame 50 a confirm grants rewardLimit coins, removes the
	        // record from friendRecords, adds one to ints[6], syncs and closes. Before frame 50 a
	        // confirm press only skips the animation to frame 50.
	        case 15:
	        {
	        	this.frame = (this.frame + 1) % Integer.MAX_VALUE;
                AppData.isNotLoading();
                if (this.frame >= 50) {
                    this.appData.resources.sebs[2].nextFrame();
                    final boolean confirmed = this.canvas.consumeButton(1048576);
                    if (AppData.isKeyTriggered(3) || confirmed) {
                        MyFriend.getInstance();
                        MyFriend.grantCoins(this.friendData.rewardLimit);
                        this.friendData.friendRecords.removeElement(this.friend);
                        // A new SecureInt is stored in place of changing the old one, as
                        // everywhere in this form.
                        this.friendData.properties.ints[6] = new SecureInt(this.friendData.properties.ints[6].getValue() + 1);
                        try {
                            // Any failure to sync is ignored so that the form still closes after
                            // the coins are granted.
                            RalrarexBase.getInstance().sync();
                        }
                        catch (Exception ex) {}
                        done = this.close();
                    }
                }
                else if (this.canvas.consumeButton(1048576)) {
                    this.frame = 50;
                }
                break;
	        }
	        // On a confirm press it queues three messages and then one state-15 form per friend
	        // record, in that order, through replaceWith; closing with key 3 instead only sets
	        // notifyDone. Input is taken from frame 24, when the button appears.
	        case 14:
	        {
	        	this.frame = (this.frame + 1) % Integer.MAX_VALUE;
                this.formManager.redraw();
                if (this.frame >= 24) {
                    final boolean confirmed = this.canvas.consumeButton(1048576);
                    if (AppData.isKeyTriggered(3) || confirmed) {
                        if (confirmed) {
                            this.replaceWith(SubForm.createMessage(0, RalrarexText.localize("恭喜!有<br>新<co=60,100,200>朋友</co>登录得到了奖励!"), ""));
                            this.replaceWith(SubForm.createMessage(0, RalrarexText.localize("一起玩的话…感觉以后也会发生好事!"), ""));
                            this.replaceWith(SubForm.createMessage(0, RalrarexText.localize("顺带一提<co=255,0,0>请不要删除</co>软件。删除后朋友会全部消失无法复原。"), ""));
                            for (int i = 0; i < this.friendData.friendRecords.size(); ++i) {
                                final FriendForm recordForm = new FriendForm(15);
                                recordForm.friend = (Friend)this.friendData.friendRecords.elementAt(i);
                                this.replaceWith(recordForm);
                            }
                        }
                        else {
                            this.friendData.notifyDone = true;
                        }
                        done = this.close();
                    }
                }
                break;
	        }
	        // Grants rewardCoins once the animation has reached frame 50, then syncs and closes.
	        case 13:
	        {
	        	this.frame = (this.frame + 1) % Integer.MAX_VALUE;
                if (AppData.isNotLoading()) {
                    this.formManager.redraw();
                }
                if (this.frame >= 50) {
                    this.appData.resources.sebs[2].nextFrame();
                    final boolean confirmed = this.canvas.consumeButton(1048576);
                    if (AppData.isKeyTriggered(3) || confirmed) {
                        MyFriend.getInstance();
                        MyFriend.grantCoins(this.rewardCoins);
                        try {
                            RalrarexBase.getInstance().sync();
                        }
                        catch (Exception ex) {}
                        done = this.close();
                    }
                }
                else if (this.canvas.consumeButton(1048576)) {
                    this.frame = 50;
                }
                break;
	        }
	        // Reward offer input from frame 24. Held buttons move selection between receive (0)
	        // and later (1). Receiving queues a state-13 report holding the current reward count,
	        // then zeroes ints[3] and syncs; later or key 3 sets pendingNotify.
	        case 12:
	        {
	        	this.frame = (this.frame + 1) % Integer.MAX_VALUE;
                this.formManager.redraw();
                if (this.frame >= 24) {
                	boolean confirmed2 = false;
                	boolean processed = false;
                    if (this.canvas.wasButtonHeld(65536)) {
                        // Adding 2 before % keeps the result from going negative, since Java's %
                        // keeps the sign of the dividend: 0 goes to 1, not −1.
                        this.selection = (this.selection - 1 + 2) % 2;
                    }
                    else if (this.canvas.wasButtonHeld(262144)) {
                        this.selection = (this.selection + 1 + 2) % 2;
                    }
                    else if (this.canvas.consumeButton(1048576)) {
                        confirmed2 = (this.selection == 0);
                        processed = true;
                    }
                    if (AppData.isKeyTriggered(3) || processed) {
                        if (confirmed2) {
                            final FriendForm deleteForm = new FriendForm(13);
                            deleteForm.rewardCoins = this.friendData.getRewardCount();
                            this.friendData.properties.ints[3] = new SecureInt(0);
                            try {
                                RalrarexBase.getInstance().sync();
                            }
                            catch (Exception ex) {}
                            this.replaceWith(deleteForm);
                        }
                        else {
                            this.friendData.pendingNotify = true;
                        }
                        done = this.close();
                    }
                }
                break;
	        }
	        // The about screen closes on key 3 or on a confirm press.
	        case 11:
	        {
	        	if (AppData.isEitherKeyTriggered(3, 1048576)) {
                    done = this.close();
                }
                break;
	        }
	        case 10:
	        {
	        	this.appData.resources.sebs[2].nextFrame();
                if (this.canvas.consumeButton(1048576)) {
                    done = this.close();
                }
                else if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        // Delete confirmation: selection 0 starts FriendFormSubmitTask and keeps the form open
	        // until finishTask; selection 1 or key 3 closes it.
	        case 9:
	        {
	        	if (this.canvas.consumeButton(65536)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.consumeButton(262144)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    if (this.selection == 0) {
                    	this.worker = new Thread(new FriendFormSubmitTask(this));
                    	this.worker.start();
                    }
                    else {
                        done = this.close();
                    }
                }
                else if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        case 8:
	        {
	        	if (this.canvas.consumeButton(65536)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.consumeButton(262144)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    if (this.selection == 0) {
                        // When the friend's state value is 3 the form opens the state-9 deletion
                        // confirmation and closes itself. Any other value starts FriendBlockTask
                        // and returns at once, leaving this form in place while the task runs.
                        if (this.friend.state.getValue() != 3) {
                        	this.worker = new Thread(new FriendBlockTask(this));
                            this.worker.start();
                            return done;
                        }
                        final FriendForm formState9 = new FriendForm(9);
                        formState9.friend = this.friend;
                        this.replaceWith(formState9);
                    }
                    done = this.close();
                }
                else if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        // Approval screen closes from frame 24 on key 3 or a confirm press.
	        case 7:
	        {
	        	this.frame = (this.frame + 1) % Integer.MAX_VALUE;
                if (this.frame >= 24) {
                    this.appData.resources.sebs[2].nextFrame();
                    final boolean confirmed = this.canvas.consumeButton(1048576);
                    if (AppData.isKeyTriggered(3) || confirmed) {
                        done = this.close();
                    }
                }
                break;
	        }
	        case 6:
	        {
	        	// Runs on the tick after a reject queued the state-8 form: for that form it shows
	        	// the next request, or closes when none remain; in any other case it starts a list
	        	// reload and closes if the request list is already empty.
	        	if (this.pendingForm != null) {
                    if (this.pendingForm.state == 8) {
                        if (this.friendData.requests.size() <= 0) {
                            return this.close();
                        }
                        this.friend = (Friend)this.friendData.requests.firstElement();
                    }
                    else {
                    	this.worker = new Thread(new FriendListLoadTask(this));
                        this.worker.start();
                        if (this.friendData.requests.size() == 0) {
                            return this.close();
                        }
                    }
                    this.pendingForm = null;
                    break;
                }
                if (this.canvas.consumeButton(65536)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.consumeButton(262144)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    // Accept starts FriendRemoveTask; reject queues a state-8 detail form for the
                    // same friend and keeps it in pendingForm for the branch above.
                    if (this.selection == 0) {
                    	this.worker = new Thread(new FriendRemoveTask(this));
                        this.worker.start();
                    }
                    else {
                        (this.pendingForm = new FriendForm(8)).friend = this.friend;
                        done = this.replaceWith(this.pendingForm);
                    }
                }
                else if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        // Report screen: selection 0 mails the request title and body and keeps the form open,
	        // selection 1 closes it, and key 3 closes it either way.
	        case 5:
	        {
	        	if (this.canvas.consumeButton(65536)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.consumeButton(262144)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    if (this.selection != 0) {
                        return this.close();
                    }
                    FriendData.sendEmail(this.friendData.requestTitle, this.friendData.requestBody);
                }
                if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        // Request confirmation: selection 0 starts FriendRequestTask, while selection 1 or key
	        // 3 closes the form.
	        case 4:
	        {
	        	if (this.canvas.consumeButton(65536)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.consumeButton(262144)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    if (this.selection == 0) {
                    	this.worker = new Thread(new FriendRequestTask(this));
                        this.worker.start();
                    }
                    else {
                        done = this.close();
                    }
                }
                else if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        case 3:
	        {
	        	// Here selection moves with buttons 131072 and 524288, not the 65536 and 262144
	        	// that the two-button dialogs use.
	        	if (this.canvas.consumeButton(131072)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.consumeButton(524288)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    // A non-zero actionIndex, set by touching the ID box, takes priority: it is
                    // reset and the invite text, with the player's ID in its tag, is mailed; any
                    // exception shows the default error form.
                    if (this.actionIndex != 0) {
                        this.actionIndex = 0;
                        try {
                            final String baseInfo = FriendData.getBaseInfo();
                            FriendData.sendEmail(this.friendData.applyTitle, StringUtil.replaceTagsWithLanguage(this.friendData.inviteText, baseInfo));
                        }
                        catch (Exception ex) {
                            return this.replaceWith(this.createErrorForm(null, null));
                        }
                    }
                    else if (this.selection == 0) {
                        // The soft keys are blanked and pending input dropped while the input
                        // panel is open; the finally block restores the state's labels and redraws
                        // even if show() throws.
                        this.showMessage("", "");
                        this.canvas.clearInputState();
                        try {
                            final String id = new InputPanel(RalrarexText.localize("朋友的ID"), this.inputText, 9, RalrarexText.localize("朋友的ID ").trim()).show(this.canvas);
                            if (id != null && id.length() > 0) {
                                this.inputText = id;
                            }
                        }
                        finally {
                            this.loadMusic(FriendForm.slotTable[this.state][0], FriendForm.slotTable[this.state][1]);
                            this.formManager.redraw();
                        }
                    }
                    else if (this.selection == 1) {
                        // Commas typed or pasted are removed, so "1,234,567" is searched as
                        // "1234567"; an empty result shows a message instead of starting a search.
                        this.searchId = this.inputText;
                        this.searchId = StringUtil.replaceAll(this.searchId, ",", "");
                        if (this.searchId.length() == 0) {
                            return this.replaceWith(SubForm.createMessage(RalrarexText.localize("请输入朋友ID")));
                        }
                        this.worker = new Thread(new FriendOpenTask(this));
                        this.worker.start();
                        return done;
                    }
                }
                if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        // The list's input is handled in updateList; its return value is not used here.
	        case 2:
	        {
        		this.updateList();
                break;
	        }
	        // Rename: selection 0 edits the name, selection 1 validates it. An empty name, an
	        // all-blank name and characters rejected by isValidId each show a message. A name
	        // equal to the stored one closes without a network call; any other name starts
	        // FriendDeleteTask.
	        case 1:
	        {
	        	if (this.canvas.wasButtonHeld(131072)) {
                    this.selection = (this.selection - 1 + 2) % 2;
                }
                if (this.canvas.wasButtonHeld(524288)) {
                    this.selection = (this.selection + 1) % 2;
                }
                if (this.canvas.consumeButton(1048576)) {
                    if (this.selection == 0) {
                        this.showMessage("", "");
                        this.canvas.clearInputState();
                        try {
                            final InputPanel inputPanel = new InputPanel(RalrarexText.localize("昵称") + RalrarexText.localizeWithInt("(全角<0>文字)", 6), this.inputText);
                            inputPanel.setFieldName(RalrarexText.localize("昵称 ").trim());
                            final String name = inputPanel.show(this.canvas);
                            if (name != null && name.length() > 0) {
                                this.inputText = name;
                            }
                        }
                        finally {
                            this.loadMusic(FriendForm.slotTable[this.state][0], FriendForm.slotTable[this.state][1]);
                            this.formManager.redraw();
                        }
                    }
                    else if (this.selection == 1) {
                        if (this.inputText.length() == 0) {
                            return this.replaceWith(SubForm.createMessage(RalrarexText.localize("请输入昵称")));
                        }
                        if (this.inputText.trim().length() == 0) {
                            return this.replaceWith(SubForm.createMessage(RalrarexText.localize("请不要输入空白")));
                        }
                        if (!FriendData.isValidId(this.inputText)) {
                            return this.replaceWith(SubForm.createMessage(RalrarexText.localize("存在无法利用的文字")));
                        }
                        if (this.inputText.equals(SecureString.toPlainString(this.friendData.properties.strings[0]))) {
                            return this.close();
                        }
                    	this.worker = new Thread(new FriendDeleteTask(this));
                        this.worker.start();
                        return done;
                    }
                }
                if (AppData.isKeyTriggered(3)) {
                    done = this.close();
                }
                break;
	        }
	        // First-time entry with three items: name box (0), the terms screen through
	        // BillingForm(0) (1), and proceed (2), which checks the name like state 1 and starts
	        // FriendRefreshTask. Only key 22, not key 3, closes this state.
	        case 0:
	        {
                if (this.canvas.wasButtonHeld(131072)) {
                    this.selection = (this.selection - 1 + 3) % 3;
                }
                if (this.canvas.wasButtonHeld(524288)) {
                    this.selection = (this.selection + 1) % 3;
                }
                if (this.canvas.consumeButton(1048576)) {
                    if (this.selection == 0) {
                        this.showMessage("", "");
                        this.canvas.clearInputState();
                        try {
                            final InputPanel inputPanel = new InputPanel(RalrarexText.localize("昵称") + RalrarexText.localizeWithInt("(全角<0>文字)", 6), this.inputText);
                            inputPanel.setFieldName(RalrarexText.localize("昵称 ").trim());
                            final String inputResult = inputPanel.show(this.canvas);
                            if (inputResult != null && inputResult.length() > 0) {
                                this.inputText = inputResult;
                            }
                        }
                        finally {
                            this.loadMusic(FriendForm.slotTable[this.state][0], FriendForm.slotTable[this.state][1]);
                            this.formManager.redraw();
                        }
                    }
                    else {
                        if (this.selection == 1) {
                            return this.replaceWith(new BillingForm(0));
                        }
                        if (this.selection == 2) {
                            // inputText is not null here because load() sets it to "" for state 0.
                            if (this.inputText.length() == 0) {
                                return this.replaceWith(SubForm.createMessage(RalrarexText.localize("请输入昵称")));
                            }
                            if (this.inputText.trim().length() == 0) {
                                return this.replaceWith(SubForm.createMessage(RalrarexText.localize("请不要输入空白")));
                            }
                            if (!FriendData.isValidId(this.inputText)) {
                                return this.replaceWith(SubForm.createMessage(RalrarexText.localize("存在无法利用的文字")));
                            }
                            this.worker = new Thread(new FriendRefreshTask(this));
                            this.worker.start();
                            return done;
                        }
                    }
                }
                if (AppData.isKeyTriggered(22)) {
                    done = this.close();
                }
                break;
	        }
        }
        return done;
    }

    /**
     * List input. selection cycles 0–5 and skips slots past maxFriends. Left and right change the
     * page on a row and the action on row 5. Confirm opens the form for the slot, using the same
     * mapping as drawFriendList, or runs the chosen action. It also animates avatars and counts
     * down the toast, except on ticks where a press leaves early.
     */
    private boolean updateList() {
        boolean update = true;

        if (this.canvas.consumeButton(131072)) {
            this.selection = (this.selection - 1 + 6) % 6;
            // Moving up onto a slot past maxFriends jumps to the last real slot: with maxFriends
            // 12 on page 2 (slots 10 and 11), up from 5 gives 4, slot 14, which becomes 11 % 5 =
            // 1.
            if (this.selection < 5 && this.pageIndex * 5 + this.selection >= this.friendData.maxFriends) {
                this.selection = (this.friendData.maxFriends - 1) % 5;
            }
        }
        if (this.canvas.consumeButton(524288)) {
            this.selection = (this.selection + 1 + 6) % 6;
            // Moving down onto a slot past maxFriends goes straight to the action row.
            if (this.selection < 5 && this.pageIndex * 5 + this.selection >= this.friendData.maxFriends) {
                this.selection = 5;
            }
        }
        if (this.selection < 5) {
            final int maxPages = (this.friendData.maxFriends + 5 - 1) / 5;
            if (this.canvas.consumeButton(65536)) {
                this.pageIndex = (this.pageIndex - 1 + maxPages) % maxPages;
            }
            if (this.canvas.consumeButton(262144)) {
                this.pageIndex = (this.pageIndex + 1) % maxPages;
            }
            // After a page change the same limit applies; (maxFriends − 1) % 5 is the last slot of
            // the last page, and earlier pages always have all five slots.
            if (this.selection < 5 && this.pageIndex * 5 + this.selection >= this.friendData.maxFriends) {
                this.selection = (this.friendData.maxFriends - 1) % 5;
            }
        }
        else {
            if (this.canvas.consumeButton(65536)) {
                this.actionIndex = (this.actionIndex - 1 + 3) % 3;
            }
            if (this.canvas.consumeButton(262144)) {
                this.actionIndex = (this.actionIndex + 1) % 3;
            }
        }
        if (this.canvas.consumeButton(1048576)) {
            if (this.selection < 5) {
                final int pageStart = this.pageIndex * 5 + this.selection;
                int isNewRequest = 0;
                Friend selected = null;
                if (this.friendData.requests.size() > 0 && this.friendData.friends.size() < this.friendData.maxFriends) {
                    if (this.friendData.maxFriends <= 5) {
                        if (pageStart == this.friendData.maxFriends - 1) {
                            isNewRequest = 1;
                        }
                        else if (pageStart < this.friendData.friends.size()) {
                            selected = (Friend)this.friendData.friends.elementAt(pageStart);
                        }
                    }
                    else if (pageStart == 0) {
                        isNewRequest = 1;
                    }
                    else if (pageStart - 1 < this.friendData.friends.size()) {
                        selected = (Friend)this.friendData.friends.elementAt(pageStart - 1);
                    }
                }
                else if (pageStart < this.friendData.friends.size()) {
                    selected = (Friend)this.friendData.friends.elementAt(pageStart);
                }
                if (selected != null) {
                    final FriendForm openForm = new FriendForm(8);
                    openForm.friend = selected;
                    return this.replaceWith(openForm);
                }
                if (isNewRequest != 0) {
                    final FriendForm requestForm = new FriendForm(6);
                    requestForm.friend = (Friend)this.friendData.requests.firstElement();
                    return this.replaceWith(requestForm);
                }
                // A slot within maxFriends that holds no friend or request opens the search form.
                if (pageStart < this.friendData.maxFriends) {
                    return this.replaceWith(new FriendForm(3));
                }
            }
            else if (this.actionIndex == 0) {
                // Copy ID passes the player's ID to Lib.postTask and shows the toast for 40 ticks.
                Lib.postTask(FriendData.getBaseInfo());
                this.toastTimer = 40;
                return true;
            }
            else if (this.actionIndex == 1) {
                try {
                    final String title = this.friendData.applyTitle;
                    final String body = this.friendData.inviteText;
                    FriendData.sendEmail(title, StringUtil.replaceTagsWithLanguage(body, FriendData.getBaseInfo()));
                }
                catch (Exception ex) {
                    return this.replaceWith(this.createErrorForm(null, null));
                }
            }
            else if (this.actionIndex == 2 && !this.recruitDone) {
                return this.replaceWith(SubForm2.createFriendRefreshForm());
            }
        }
        else {
            // Leaving the list syncs friends through appData before closing; key 19 opens the
            // rename form.
            if (AppData.isKeyTriggered(3)) {
                this.appData.syncFriends();
                return this.close();
            }
            if (AppData.isKeyTriggered(19)) {
                return this.replaceWith(new FriendForm(1));
            }
        }
        // Avatars and the toast timer advance only on ticks where no confirm or key returned
        // early.
        for (int i = 0; i < this.avatars.length; ++i) {
            final Avatar avatar = this.avatars[i];
            if (avatar != null) {
                avatar.nextFrame();
            }
        }
        --this.toastTimer;
        if (this.toastTimer < 0) {
            this.toastTimer = 0;
        }
        return update;
    }

    /**
     * Clears the low 16 bits of n before matching, so any button ID from 0x20000 to 0x2FFFF reads
     * selection and 65536001 reads actionIndex; other keys go to the base class already masked.
     */
    @Override
    public final int getValue(final int n, final int n2) {
        final int key = ~0xFFFF & n;
        switch (key) {
            case 131072: {
                return this.selection;
            }
            case 65536000: {
                return this.actionIndex;
            }
            default: {
                return super.getValue(key, n2);
            }
        }
    }

    /**
     * Centres the 240×240 design area: a 320×480 scaled view gets the offset (40,120). Exceptions
     * from drawContent are discarded so the frame still ends, and the translation is always set
     * back to zero.
     */
    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        graphics.setTranslation((this.gameView.getScaledWidth() - 240) / 2, (this.gameView.getScaledHeight() - 240) / 2);
        try {
            this.drawContent(graphics);
        }
        catch (Exception ex) {}
        finally {
            graphics.setTranslation(0, 0);
        }
    }

    /**
     * Prepares the form before its first tick: gets FriendData, loads the sprites once, sets
     * per-state fields and may start a task, then sets the soft-key labels.
     */
    @Override
    public final boolean load() throws IOException {
        super.load();
        this.friendData = FriendData.current();
        this.showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
        // Only the first load fills the shared sprites; any exception leaves them null, so the
        // next load tries again.
        if (FriendForm.resources == null) {
            try {
                (FriendForm.resources = new ResourceManager().clearFlags()).loadFromBytes(Storage.load("friend.dat"));
            }
            catch (Exception ex) {
                FriendForm.resources = null;
            }
        }
        // Both label indices are read before any state-specific setup, so an out-of-range state
        // throws here.
        final int n = slotTable[this.state][0];
        final int n2 = slotTable[this.state][1];
        if (this.state == 0) {
            this.inputText = "";
            // A new player starts on the proceed button with an empty name.
            this.selection = 2;
        }
        else if (this.state == 1) {
            // Rename starts from the current nickname.
            this.inputText = SecureString.toPlainString(MyFriend.getInstance().properties.strings[0]);
        }
        else if (this.state == 2) {
            // The list always starts a refresh task. The first time, when bit 1 of ints[0] is not
            // yet set, it also sets the bit and queues the about form (state 11).
            this.worker = new Thread(new FriendFormRefreshTask(this));
            this.worker.start();
            if (!BitUtil.testFlags(this.friendData.properties.ints[0].getValue(), 1)) {
                this.friendData.properties.ints[0] = new SecureInt(BitUtil.orBits(this.friendData.properties.ints[0].getValue(), 1));
                this.replaceWith(new FriendForm(11));
            }
            this.avatars = new Avatar[this.friendData.maxFriends];
            final Vector friends = this.friendData.friends;
            final Vector<FriendCompany> friendCompanies = this.appData.friendCompanies;
            // match each friend to the companion carrying the same id to reuse its avatar
            for (int i = 0; i < friends.size(); ++i) {
                // Friend ids are parsed as decimal ints; an id that is not a number throws
                // NumberFormatException out of load().
                final int intValue = Integer.valueOf(((Friend)friends.elementAt(i)).id.toString());
                for (int j = 0; j < friendCompanies.size(); ++j) {
                    final FriendCompany friendCompany = friendCompanies.elementAt(j);
                    if (friendCompany != null && friendCompany.gameData != null && friendCompany.gameData.firstValue != null && friendCompany.gameData.firstValue.getInt() == intValue) {
                        this.avatars[i] = friendCompany.avatar;
                        break;
                    }
                }
            }
        }
        else if (this.state == 3) {
            this.inputText = "";
        }
        else if (this.state == 11) {
            // About text with the friend limit put into its tag.
            final String localText = RalrarexText.localize("散落于全国的用户<br>作为朋友最大可登陆<0>人<br>。<br>询问ID<br>申请做朋友吧。");
            this.textLayout = new TextLayout();
            this.textLayout.setSize(204.0f, 108.0f);
            this.textLayout.setColor(FriendForm.colorBlack);
            this.textLayout.setAlignment(34);
            this.textLayout.setLineSpacing(4);
            this.textLayout.setText(StringUtil.replaceTagsWithLanguage(localText, String.valueOf(this.friendData.maxFriends)));
            this.textLayout.resetReveal();
        }
        // While a task started above is running, both soft keys use label 0; otherwise they use
        // the state's slotTable row.
        if (this.worker != null) {
            this.showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
        }
        else {
            this.showMessage(AppData.softKeyLabels[n], AppData.softKeyLabels[n2]);
        }
        return true;
    }

    /**
     * Returns true for every touch event and takes no action on it; button touches arrive through
     * getValue and applySetting.
     */
    @Override
    public final boolean onTouch(final TouchEvent touchEvent) {
        final TouchComponent component = touchEvent.component;
        return true;
    }

    /**
     * Masks n like getValue. In the list (state 2), a value of 5 or more becomes selection 5 plus
     * actionIndex = value − 5, so 6 selects the send button; in other states the value is stored
     * as it is.
     */
    @Override
    public final void applySetting(final int n, final int selection) {
        final int key = ~0xFFFF & n;
        switch (key) {
            case 131072: {
                this.selection = selection;
                if (this.state == 2 && selection >= 5) {
                    this.actionIndex = selection - 5;
                    this.selection = 5;
                }
                break;
            }
            case 65536000: {
                this.actionIndex = selection;
                break;
            }
            default: {
                super.applySetting(key, selection);
                break;
            }
        }
    }

    /**
     * Runs one updateForm tick and, in finally, sets the soft-key labels again even when the tick
     * throws or returns early: label 0 for both while a task runs, else the state's slotTable
     * pair.
     */
    @Override
    public final boolean process() throws IOException, InterruptedException {
        try {
            return this.updateForm();
        }
        finally {
            if (this.worker != null) {
                this.showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
            }
            else {
                this.showMessage(AppData.softKeyLabels[slotTable[this.state][0]], AppData.softKeyLabels[slotTable[this.state][1]]);
            }
        }
    }

    /**
     * Builds an error form. The default text is used when s is null or empty; <friend_max> is
     * replaced with maxFriends, s2 fills the other tags, and '|' marks are removed. The text is
     * split on '&': one part gives a plain message, two or more give a state-10 form with the
     * first part as body and the second as its grey line. With maxFriends 12 the second default
     * part becomes "朋友最多可登录12人".
     */
    public final FormBase createErrorForm(final String s, final String s2) {
        String replacedText = (s == null || s.length() == 0) ? RalrarexText.localize("无法通信。|请确认设定|过一段时间再挑战吧。&朋友最多可登录<friend_max>人") : s;
        replacedText = StringUtil.replaceAll(replacedText, "<friend_max>", String.valueOf(this.friendData.maxFriends));
        if (s2 != null) {
            replacedText = StringUtil.replaceTagsWithLanguage(replacedText, s2);
        }
        replacedText = StringUtil.replaceAll(replacedText, "|", "");
        final String[] splitThree = StringUtil.splitTrimmed(replacedText, "&");
        if (splitThree.length == 1) {
            return SubForm.createMessage(splitThree[0]);
        }
        return createWithText(splitThree[0], splitThree[1]);
    }
    
    @Override
    public final boolean update() {
        return super.update();
    }
    
    /**
     * Runs the base input handling and always reports true.
     */
    @Override
    public final boolean handleInput() {
        super.handleInput();
        return true;
    }
    
    /**
     * Same as createErrorForm(null, null): the default text with the friend limit filled in.
     */
    public final FormBase createDefaultErrorForm() {
        return this.createErrorForm(null, null);
    }

    /**
     * Called by the background tasks when they end, whether they succeeded or not: clears worker,
     * so updateForm takes input again and drawContent leaves the connection screen.
     */
    static void finishTask(final FriendForm form) {
        form.worker = null;
    }

    /**
     * Shows the state number, for example "FriendForm:2".
     */
    @Override
    public String toString() {
        return "FriendForm:" + this.state;
    }
}
