/*
 * Screen for visiting other players' hotels, with tab 0 listing three matched hotels and tab 1
 * showing a top-seven ranking. load snapshots the screen into pngCache and calls startLoad, which
 * runs run on a worker thread; the worker uploads the player's record, fetches data for loadMode
 * and sets loadState to 2 or 3. process polls loadState each frame, handles the result, then moves
 * the cursor and reacts to keys. draw reads the same fields and overlays ConnectForm while
 * loadState is non-zero.
 */
package system.form;

import ext.util.Lib;
import android.graphics.Bitmap;

import form.MyFormBase;
import form.SubForm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.io.Http;
import ralrarex.android.io.RecordStore;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.system.GameDataRecord;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.util.StringUtil;

import main.AppData;

import surface.GameView;

import system.RalrarexService;

public class MatchForm extends MyFormBase implements Runnable
{
    /**
     * One hotel row filled by the worker; tab 0 uses the date, money, country and image fields,
     * and tab 1 uses rank.
     */
    final private class VisitorEntry
    {
        public int       recordId;
        public int       recordKey;
        public int       guestCount;
        public String    hotelName;
        public int       year;
        public int       month;
        public int       day;
        public long      visitTime;
        public String    country;
        public String    userName;
        public Image     image;
        public int       rank;
    }
    
    /**
     * One row per tab. [0] and [1] are indexes into AppData.softKeyLabels for showMessage. [2] is the
     * extra vertical offset used when connectForm is the bottom form.
     */
    final static private int[][] layout = { {0, 3, 13}, {0, 3, 13} };
    
    final int slotCount = 3;
    final int listSize = 7;
    
    /**
     * Static, so the snapshot taken by load reaches the worker thread; run uploads it once and
     * then sets it back to null.
     */
    static private byte[] pngCache;
    
    /**
     * 0 means idle, 1 loading, 2 finished and 3 failed. It is volatile because the worker writes
     * it while process and draw read it on the UI side.
     */
    private volatile int loadState;
    private int        loadMode;
    private String     errorMessage;
    /**
     * Starts empty so draw and process can index against length before the first load completes.
     */
    private VisitorEntry[] topVisitors = new VisitorEntry[0];
    /**
     * Row 0 holds the ranking list and row 1 the entry used for the summary line; both are empty
     * until mode 1 loads.
     */
    private VisitorEntry[][] recentVisitors = new VisitorEntry[2][0];
    private VisitorEntry selectedVisitor;
    
    /**
     * Set after the first frame that draws the panel; later reloads then draw the panel under the
     * connect overlay instead of only the overlay.
     */
    private boolean titleDrawn;
    public  boolean firstRun = true;
    public  int     tab;
    /**
     * 0 to 2 pick a hotel slot and 3 is the button row, where subIndex chooses between the two
     * buttons.
     */
    private int     cursor;
    private int     subIndex;
    
    private int     baseX;
    private int     baseY;
    private int     frameCounter;
    private Thread  worker;
    
    public MatchForm()
    {
        super(904);
    }
    
    /**
     * Opens the ranking tab; the byte parameter only tells this constructor apart from the public
     * one.
     */
    private MatchForm( byte dummy )
    {
        super(904);
        this.tab = 1;
        this.cursor = 0;
        this.firstRun = true;
    }
    
    /**
     * The mode and state are set before the thread starts, so the worker and the next process call
     * never see the previous mode. Only one worker is started per call.
     */
    private void startLoad( int mode )
    {
        this.loadMode = mode;
        this.loadState = 1;
        this.errorMessage = null;
        this.worker = new Thread(this);
        this.worker.start();
    }
    
    @Override
    public final int getValue( int id, int def )
    {
        // Only the upper 16 bits choose the value: 0x20000 returns cursor and 0x30000 returns
        // subIndex, whatever the low bits hold.
        switch (id & 0xFFFF0000)
        {
            case 0x20000:
                return this.cursor;
            
            case 0x30000:
                return this.subIndex;
        }
        
        return super.getValue(id & 0xFFFF0000, def);
    }
    
    @Override
    public final void applySetting( int id, int value )
    {
        // Mirrors getValue; the touch buttons in draw carry ids with these tags, so a tap can set
        // cursor or subIndex through this path.
        switch (id & 0xFFFF0000)
        {
            case 0x20000:
                this.cursor = value;
                return;
            
            case 0x30000:
                this.subIndex = value;
                return;
        }
        
        super.applySetting(id & 0xFFFF0000, value);
    }
    
    private int[] drawButton( Graphics g, String label, int x, int y, boolean highlight, boolean enabled )
    {
        return this.appData.drawButton(g, label, x, y, highlight, 10, enabled, this, this.frameCounter);
    }
    
    /**
     * Shows the two soft-key labels for the current tab, or label 0 twice while a load is running.
     */
    private void updateBgm()
    {
        int titleIndex = layout[this.tab][0];
        int infoIndex  = layout[this.tab][1];
        
        if (this.loadState != 0)
        {
            titleIndex = 0;
            infoIndex  = 0;
        }
        
        showMessage(AppData.softKeyLabels[titleIndex], AppData.softKeyLabels[infoIndex]);
    }
    
    @Override
    public final void draw( Graphics g )
    {
        super.draw(g);
        
        int ox = this.baseX;
        int oy = this.baseY;
        
        // When the connect form is at the bottom of the stack, the content moves down by the tab's
        // third layout value, 13 pixels.
        if (this.formManager.formAt(0) == this.appData.connectForm)
        {
            oy += layout[this.tab][2];
        }
        
        // Centers the 240-pixel layout on larger screens; for example, a 480-wide view shifts x by
        // (480 - 240) / 2 = 120.
        if (gameView.getScaledWidth() > 240 || gameView.getScaledHeight() > 240)
        {
            ox += (gameView.getScaledWidth() - 240) / 2;
            oy += (gameView.getScaledHeight() - 240) / 2;
        }
        
        g.setTranslation(ox, oy);
        
        try
        {
            // Stays blank until process has run once, so the first frame never draws stale data.
            if (this.firstRun)
            {
                return;
            }
            
            // When another form is on top, this one is still drawn if the top is a kind-4 SubForm
            // that is an overlay or whose mode equals tab. Every form between the top and this one
            // must also be an overlay SubForm; any other form in between stops the draw.
            if (!AppData.isShowing(this))
            {
                FormBase top = this.formManager.getTopForm();
                
                if (top.getKind() != 4)
                {
                    return;
                }
                
                SubForm sub = (SubForm)top;
                
                if (sub.isOverlay() || sub.mode == this.tab)
                {
                    // Starts at count - 2 because the top form has already been checked above.
                    for (int i = this.formManager.getFormCount() - 2; i >= 0; i--)
                    {
                        FormBase form = this.formManager.formAt(i);
                        
                        if (form == this)
                        {
                            break;
                        }
                        
                        if (form.getKind() == 4 && ((SubForm)form).isOverlay() == true)
                        {
                            continue;
                        }
                        
                        return;
                    }
                }
                else
                {
                    return;
                }
            }
            
            if (!isActive())
            {
                return;
            }
            
            // During the first load nothing has been drawn yet, so only the connect screen
            // appears.
            if (this.loadState != 0 && !this.titleDrawn)
            {
                ConnectForm.drawForm(g);
                return;
            }
            
            this.titleDrawn = true;
            
            if (this.tab == 0)
            {
                int[] p = drawPanelSimple(g, 226, 220, "全国的旅馆", 8, 24, 21, 0);
                g.setColorRgb(60, 100, 200);
                g.drawStringAligned("选择访问的旅馆吧", 120.0F, p[6] - 16, 2);
                
                int lx = p[9];
                int ly = p[6] + 2;
                int lw = p[7] - p[9];
                
                g.setColorRgb(51, 25, 18);
                g.fillRect(lx, ly, lw, 156.0F);
                g.setColorRgb(108, 57, 46);
                g.fillRect(lx, ly, lw - 1, 155.0F);
                g.setColorRgb(168, 95, 80);
                g.fillRect(lx + 1, ly + 1, lw - 2, 154.0F);
                
                // Three slots stacked 51 pixels apart inside the 156-pixel frame; a slot with no
                // entry is filled with plain color and has no touch button.
                int currentY = ly;
                
                for (int i = 0; i < 3; i++)
                {
                    VisitorEntry v = null;
                    if (i < this.topVisitors.length) v = this.topVisitors[i];
                    
                    g.setColorRgb(131, 68, 55);
                    g.fillRect(lx + 2, currentY + 2, 50.0F, 50.0F);
                    
                    if (v != null)
                    {
                        g.drawImage(this.topVisitors[i].image, lx + 3, currentY + 3);
                    }
                    else
                    {
                        g.setColorRgb(238, 206, 149);
                        g.fillRect(lx + 3, currentY + 3, 48.0F, 48.0F);
                    }
                    
                    int iw = 54;
                    
                    g.setColorRgb(131, 68, 55);
                    g.fillRect(lx + iw - 1, currentY + 2, p[7] - (lx + iw - 1) - 2, 50.0F);
                    
                    if (v != null)
                    {
                        g.setColorRgb(254, 242, 222);
                        g.fillRect(lx + iw, currentY + 3, p[7] - (lx + iw - 1) - 4, 48.0F);
                        
                        int dx = lx + iw - 1 + 10;
                        int dr = p[7] - 4 - 10;
                        int dy = currentY + 5;
                        
                        g.setColorRgb(60, 100, 200);
                        g.drawString(v.hotelName, dx, dy);
                        g.setColorRgb(30, 30, 30);
                        g.drawStringAligned(v.userName, dr - 15, dy, 4);
                        g.setColorRgb(60, 200, 100);
                        g.drawStringAligned(v.country, dr, dy, 4);
                        
                        dy += 16;
                        g.setColorRgb(30, 30, 30);
                        // Year and month are stored zero-based and shown plus one; for example,
                        // year 3 and month 4 show as 4 and 5, each passed through padToTwo.
                        String ymStr = StringUtil.padToTwo(String.valueOf(v.year + 1))
                                     + "年"
                                     + StringUtil.padToTwo(String.valueOf(v.month + 1))
                                     + "月";
                        g.drawString(ymStr, dx, dy);
                        g.drawStringAligned(formatMoney(v.visitTime), dr, dy, 4);
                        
                        dy += 16;
                        g.setColorRgb(60, 100, 200);
                        g.drawString("访问者", dx, dy);
                        g.setColorRgb(30, 30, 30);
                        g.drawStringAligned(v.guestCount + " 人", dr, dy, 4);
                        
                        if (this.loadState == 0)
                        {
                            // Slot buttons are registered only when idle, so taps are ignored
                            // while a load runs; the id 0x20000 | i targets cursor slot i.
                            GameView.addGraphicButtonWithOption(g, 10, lx, currentY, lw, 54, (int)(131072 | i), TouchOption.obtainOfKind(16));
                        }                        
                    }
                    else
                    {
                        g.setColorRgb(238, 206, 149);
                        g.fillRect(lx + iw, currentY + 3, p[7] - (lx + iw - 1) - 4, 48.0F);
                    }
                    
                    // The pointer shows beside the selected slot only when idle; on the button row
                    // (cursor 3) the button highlight is used instead.
                    if (i == this.cursor && this.loadState == 0)
                    {
                        this.appData.resources.sebs[135].draw(g, p[1] - 12, currentY + 10, this.appData.resources.images);
                    }
                    
                    currentY += 51;
                }
                
                int btnY = p[8] + 4;
                g.setColorRgb(0, 0, 0);
                
                // Highlight and enabled use the same condition: the button row is selected, this
                // button is the chosen subIndex, and no load is running.
                int[] b1 = drawButton(g, "名单更新", 65, btnY, this.cursor == 3 && this.subIndex == 0 && this.loadState == 0, this.cursor == 3 && this.subIndex == 0 && this.loadState == 0);
                
                if (this.loadState == 0)
                {
                    // Both buttons carry id 0x20000 | 3 for the button row, and their option ids
                    // 0x30000 and 0x30001 map to subIndex 0 and 1.
                    GameView.addGraphicButtonWithOption(g, 2, b1[0], b1[1], b1[2], b1[3], (int)(131072 | 3), TouchOption.obtain().setIds(196608));
                }
                
                int[] b2 = drawButton(g, "榜单", 175, btnY, this.cursor == 3 && this.subIndex == 1 && this.loadState == 0, this.cursor == 3 && this.subIndex == 1 && this.loadState == 0);
                
                if (loadState == 0)
                {
                    GameView.addGraphicButtonWithOption(g, 2, b2[0], b2[1], b2[2], b2[3], (int)(131072 | 3), TouchOption.obtain().setIds(196609));
                }
                
                if (this.loadState != 0)
                {
                    ConnectForm.drawForm(g);
                }
            }
            else if (tab == 1)
            {
                int[] p = drawPanelSimple(g, 226, 220, "访问者榜单", 8, 24, 21, 4);
                
                int cx1 = p[9] + 10;
                int x2 = cx1 + 115 + 18;
                int cx3 = p[7] - 5;
                int cy = p[6] - 16;
                g.setColorRgb(60, 100, 200);
                g.drawString("人气旅馆TOP7", cx1, cy);
                g.drawStringAligned("女老板", x2, cy, 2);
                g.drawStringAligned("访问者", cx3, cy, 4);
                
                int listY = p[6] + 11;
                
                for (int i = 0; i < 7; i++)
                {
                    VisitorEntry v = null;
                    if (i < this.recentVisitors[0].length)
                    {
                        v = this.recentVisitors[0][i];
                    }
                    
                    g.setColorRgb(206, 187, 153);
                    g.drawLine(cx1 - 1, listY + 12, p[7] - 10, listY + 12);
                    
                    if (v != null)
                    {
                        g.setColorRgb(60, 100, 200);
                        // A rank is written only when it differs from the previous row, so tied
                        // entries show their rank once; for ranks 1, 2, 2 the third row has no
                        // rank label.
                        if (i == 0 || this.recentVisitors[0][i-1].rank != v.rank)
                        {
                            g.drawString(v.rank + "位", cx1, listY);
                        }
                        g.setColorRgb(30, 30, 30);
                        g.drawStringAligned(v.hotelName, 42 + cx1 + 24, listY, 2);
                        
                        g.setColorRgb(60, 100, 200);
                        g.drawStringAligned(v.userName, x2, listY, 2);
                        
                        g.setColorRgb(30, 30, 30);
                        g.drawStringAligned(v.guestCount + "人", p[7] - 10, listY, 4);
                    }
                    
                    listY += 21;
                }
                
                int summaryY = p[8] + 4;
                
                // The summary line uses the first entry of row 1, and it appears only after a
                // ranking load has filled that row.
                if (this.recentVisitors[1].length > 0)
                {
                    VisitorEntry v = this.recentVisitors[1][0];
                    g.setColorRgb(0, 0, 0);
                    g.drawTextLayout("你的旅馆是 " + "<co=60,100,200>" + formatThousands((long)v.guestCount)
                                   + "人</co>访问了 <co=60,100,200>" + v.rank
                                   + "位</co>",
                                     120.0F, summaryY);
                }
                
                if (this.loadState != 0)
                {
                    ConnectForm.drawForm(g);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            g.setTranslation(0, 0);
        }
    }
    
    @Override
    public final boolean load() throws IOException
    {
        super.load();
        
        // On the hotel tab, the current stack is drawn offscreen, its central 200x200 area is
        // scaled to 48x48 and saved as PNG bytes for the upload in run. For example, a 480x320
        // view is cropped from (140, 60).
        if (this.tab == 0)
        {
            Image tempImg = Image.createImage(this.gameView.getScaledWidth(),
                                              this.gameView.getScaledHeight(),
                                              false,
                                              Bitmap.Config.ARGB_8888);
            Graphics tempG = tempImg.getGraphics();
            this.formManager.drawForms(tempG);
            tempG.releaseCanvas();
            
            Image resizedImg = Image.createImage(48, 48, false, Bitmap.Config.ARGB_8888);
            Graphics resG = resizedImg.getGraphics();
            resG.setBitmapFilter(true);
            resG.drawImageScaled(tempImg, 0.0f, 0.0f,
                                 48.0f, 48.0f,
                                 (tempImg.getWidth() - 200) / 2,
                                 (tempImg.getHeight() - 200) / 2,
                                 200, 200);
            resG.releaseCanvas();
            tempImg.dispose();
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ((Bitmap)resizedImg.getNativeImage()).compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            pngCache = bos.toByteArray();
            bos.close();
            resizedImg.dispose();
            
            // Redraws the real screen after the offscreen pass, then starts the first match
            // search.
            this.formManager.redraw();
            this.startLoad(0);
        }
        else if (this.tab == 1)
        {
            this.startLoad(1);
        }
        
        this.updateBgm();
        return true;
    }
    
    @Override
    public final boolean process() throws IOException, InterruptedException
    {
        super.process();
        this.firstRun = false;
        
        // While loadState is 1, each frame only refreshes the labels, so input is ignored until
        // the worker finishes.
        if (this.loadState != 0)
        {
            if (this.loadState == 1)
            {
                this.updateBgm();
                return true;
            }
            
            if (this.loadState == 2)
            {
                // State 2 goes back to idle. After a mode 2 visit, the connect form is reloaded
                // and this form closes; modes 0 and 1 fall through to normal input with the new
                // data.
                this.loadState = 0;
                
                if (this.loadMode == 2)
                {
                    this.appData.connectForm.load();
                    
                    if (!this.close())
                    {
                        this.updateBgm();
                        return false;
                    }
                    
                    this.updateBgm();
                    return true;
                }
            }
            else if (this.loadState == 3)
            {
                // A failure replaces this form with a message showing the popped error. The
                // ranking tab also closes, because it has no content without data.
                this.loadState = 0;
                this.replaceWith(SubForm.createMessage(this.errorMessage));
                
                if (this.tab == 1)
                {
                    if (!this.close())
                    {
                        this.updateBgm();
                        return false;
                    }
                    
                    this.updateBgm();
                    return true;
                }
            }
        }
        
        // Wraps to 0 one step before int overflow: (Integer.MAX_VALUE - 1 + 1) % Integer.MAX_VALUE
        // is 0.
        this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
        this.appData.resources.sebs[135].nextFrame();
        this.appData.resources.sebs[41].nextFrame();
        
        if (this.tab == 0)
        {
            if (this.canvas.isButtonPressed(131072))
            {
                // Moves through the four positions with wraparound; up from 0 goes to 3, and down
                // from 3 goes to 0.
                this.cursor = (this.cursor - 1 + 4) % 4;
            }
            else if (this.canvas.isButtonPressed(524288))
            {
                this.cursor = (this.cursor + 1 + 4) % 4;
            }
            
            if (this.canvas.consumeButton(1048576))
            {
                if (this.cursor == 3)
                {
                    if (this.subIndex == 0)
                    {
                        this.startLoad(0);
                    }
                    else if (this.subIndex == 1)
                    {
                        // The ranking opens as a new MatchForm in this form's place instead of
                        // switching tab on this instance.
                        if (!this.replaceWith(new MatchForm((byte)0)))
                        {
                            this.updateBgm();
                            return false;
                        }
                        
                        this.updateBgm();
                        return true;
                    }
                }
                else if (this.cursor < this.topVisitors.length)
                {
                    this.selectedVisitor = this.topVisitors[this.cursor];
                    this.startLoad(2);
                }
            }
            else if (AppData.isKeyTriggered(3))
            {
                if (!this.close())
                {
                    this.updateBgm();
                    return false;
                }
            }
        }
        else if (this.tab == 1)
        {
            if (AppData.isKeyTriggered(3))
            {
                if (!this.close())
                {
                    this.updateBgm();
                    return false;
                }
            }
        }
        
        this.updateBgm();
        return true;
    }
    
    @Override
    public final boolean canClose()
    {
        return true;
    }
    
    @Override
    public final boolean update()
    {
        super.update();
        return true;
    }
    
    @Override
    public final boolean handleInput()
    {
        super.handleInput();
        return true;
    }
    
    @Override
    public String toString()
    {
        return "MatchForm" + ":" + this.tab;
    }
    
    @Override
    public void run()
    {
        try
        {
            RalrarexService agent = RalrarexService.getAgent();
            
            // Logs in only when the agent is not already logged in, so each worker run can make
            // authenticated calls.
            if (!agent.isLoggedIn())
            {
                agent.login();
            }
            
            if (pngCache != null)
            {
                // The field order must match the parse in mode 0: year, month, day, then the money
                // parsed as a long. For example, "3,4,12,500" reads as year 3, month 4, day 12,
                // visitTime 500.
                String compositeKey = this.appData.saveData.ints[38] + ","
                                   + this.appData.saveData.ints[39] + ","
                                   + this.appData.saveData.ints[40];
                
                // Publishes the player's own record: v0 holds ints[38], which mode 0 uses to find
                // nearby hotels, and d0 holds the 48x48 snapshot shown as the thumbnail.
                GameDataRecord upload = new GameDataRecord((byte)0);
                upload.putLong("v0", this.appData.saveData.ints[38]);
                upload.putString("s0", this.appData.saveData.strings[0]);
                upload.putString("s1", compositeKey + "," + this.appData.player.getMoney());
                upload.putBytes("d0", pngCache);
                upload.putBytes("d1", RecordStore.readRecord(0, AppData.playCount + 1));
                upload.putLong("is_alive", 1L);
                
                RalrarexService.syncRecord(upload);
                // Cleared only after syncRecord returns, so a failed upload leaves the snapshot in
                // place for the next run.
                pngCache = null;
            }
            
            if (this.loadMode == 0)
            {
                // Looks for records whose v0 lies within 5 of the player's own value; for example,
                // 10 matches 5 through 15.
                GameDataRecord[] candidates = RalrarexService.searchRecords("friendid, number, v0",
                                                                          "pid=99, ban=0, is_alive=1, reg_friend=1",
                                                                          "v0",
                                                                          this.appData.saveData.ints[38],
                                                                          this.appData.saveData.ints[38] - 5,
                                                                          this.appData.saveData.ints[38] + 5,
                                                                          "50,50");
                
                int myId = Integer.parseInt(agent.getUserId());
                int[] weights = new int[candidates.length];
                
                for (int i = 0; i < candidates.length; i++)
                {
                    // The player's own record keeps weight 0 and so can never be picked.
                    if (candidates[i].getFriendId() != myId)
                    {
                        weights[i] = 100;
                    }
                }
                
                Vector selected = new Vector();
                
                // Picks up to three distinct records at random with equal odds. For example, with
                // weights 100, 0, 100 and 100, a roll of 150 passes 100 twice and stops at index
                // 2, whose weight then becomes 0 so it cannot be picked again. The loop ends early
                // once no weight is left.
                for (int pick = 0; pick < 3; pick++)
                {
                    int total = 0;
                    
                    for (int j = 0; j < weights.length; j++)
                    {
                        total += weights[j];
                    }
                    
                    if (total <= 0)
                    {
                        break;
                    }
                    
                    int roll = Lib.randomInt(total);
                    int cumulative = 0;
                    
                    for (int j = 0; j < weights.length; j++)
                    {
                        cumulative += weights[j];
                        
                        if (roll < cumulative)
                        {
                            selected.addElement(candidates[j]);
                            weights[j] = 0;
                            break;
                        }
                    }
                }
                
                // The picks are copied into new records keyed by friend id and number, listing the
                // fields to fetch, so one syncRecords call returns their full data.
                GameDataRecord[] requests = new GameDataRecord[selected.size()];
                
                for (int i = 0; i < selected.size(); i++)
                {
                    GameDataRecord src = (GameDataRecord)selected.elementAt(i);
                    GameDataRecord dst = new GameDataRecord(src.getFriendId(), src.getNumber());
                    dst.ensureKey("v1");
                    dst.ensureKey("s0");
                    dst.ensureKey("s1");
                    dst.ensureKey("d0");
                    dst.ensureKey("country");
                    dst.ensureKey("t_user.name");
                    requests[i] = dst;
                }
                
                requests = RalrarexService.syncRecords(requests);
                
                VisitorEntry[] results = new VisitorEntry[requests.length];
                
                for (int i = 0; i < results.length; i++)
                {
                    GameDataRecord rec = requests[i];
                    VisitorEntry entry = new VisitorEntry();
                    entry.recordId = rec.getFriendId();
                    entry.recordKey = rec.getNumber();
                    entry.guestCount = (int)rec.getLong("v1");
                    entry.hotelName = rec.getString("s0");
                    entry.country = rec.getString("country");
                    entry.userName = rec.getString("t_user.name");
                    entry.image = Image.createImage(rec.getBytes2("d0"));
                    
                    // Splits s1 back into the year, month, day and money fields written by the
                    // upload above; a record with fewer than four parts throws and the load fails.
                    String[] parts = StringUtil.splitTrimmed(rec.getString("s1"), ",");
                    entry.year = Integer.parseInt(parts[0]);
                    entry.month = Integer.parseInt(parts[1]);
                    entry.day = Integer.parseInt(parts[2]);
                    entry.visitTime = Long.parseLong(parts[3]);
                    
                    results[i] = entry;
                }
                
                // The array is assigned only after every entry has been built, so a failed load
                // leaves the previous list in place.
                this.topVisitors = results;
            }
            else if (this.loadMode == 1)
            {
                // Requests the top seven by v1 together with the player's own entry; each returned
                // page becomes a row of recentVisitors.
                GameDataRecord[][] ranked = RalrarexService.loadRank(agent.getUserId(),
                                                                   "friendid, number, v1, t_user.name, s0",
                                                                   "pid=99, ban=0, is_alive=1",
                                                                   "v1",
                                                                   String.valueOf(7));
                
                for (int page = 0; page < ranked.length; page++)
                {
                    this.recentVisitors[page] = new VisitorEntry[ranked[page].length];
                    
                    for (int i = 0; i < this.recentVisitors[page].length; i++)
                    {
                        GameDataRecord rec = ranked[page][i];
                        VisitorEntry entry = new VisitorEntry();
                        this.recentVisitors[page][i] = entry;
                        entry.recordId = rec.getFriendId();
                        entry.recordKey = rec.getNumber();
                        entry.guestCount = (int)rec.getLong("v1");
                        entry.userName = rec.getString("t_user.name");
                        entry.hotelName = rec.getString("s0");
                        entry.rank = (int)rec.getLong("_rank");
                        
                        // A ranked record with no user name shows as "--" instead of null.
                        if (entry.userName == null)
                        {
                            entry.userName = "--";
                        }
                    }
                }
            }
            else if (this.loadMode == 2)
            {
                // Sends the visited record back with v1 set to the string "v1+1" and asks for d1
                // and v1 in the reply.
                GameDataRecord target = new GameDataRecord(this.selectedVisitor.recordId,
                                                            this.selectedVisitor.recordKey);
                target.putString("v1", "v1+1");
                target.ensureKey("d1");
                target.ensureKey("v1");
                target = RalrarexService.syncRecord(target);
                
                byte[] result = target.getBytes2("d1");
                // The visited player's d1 bytes go to record playCount + 3, separate from the
                // playCount + 1 record uploaded as this player's own d1.
                RecordStore.writeRecord(AppData.playCount + 3, result);
                
                this.appData.saveData();
            }
            
            // Reached only when every step of the chosen mode succeeded; process picks up this
            // state on its next frame.
            this.loadState = 2;
        }
        catch (Throwable e)
        {
            this.errorMessage = Http.popErrorMessage();
            this.loadState = 3;
            this.worker = null;
        }
        finally
        {
            this.worker = null;
        }
    }
}
