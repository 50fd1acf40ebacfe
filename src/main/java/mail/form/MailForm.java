/*
 * Drives a mailbox screen in one of six modes fixed at construction: 0 a filtered mail list with
 * removal marks and a background receive, 1 one mail revealed line by line, 2 a phrase-based
 * composer, 3 a phrase picker, 4 a friend picker and 5 a background send. load() sizes each mode's
 * list, and each tick process() handles keys, pop-up and child-form results and finished worker
 * results. draw() paints and registers touch buttons whose id carries a kind in the top 16 bits
 * and an index below. onTouch() stores those indexes for the button handlers, which reset them to
 * -1, and the worker reports back only through loadState, errorMessage, selectedIndex and worker.
 */
package mail.form;

import data.DataManager;
import data.IdeaData;
import data.MailData;
import data.MailWordData;

import ext.util.ExInt;
import ext.util.Lib;

import form.MyFormBase;
import form.SubForm;
import form.SubForm2;

import game.Avatar;
import game.FriendCompany;
import game.FriendGameData;
import game.GameRecord;
import game.Player;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.io.Http;
import ralrarex.android.io.Storage;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.system.GameDataRecord;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Language;
import ralrarex.android.util.Log;
import ralrarex.android.util.StringUtil;

import mail.ui.Mail;
import mail.ui.MailManager;

import main.AppData;

import surface.GameView;

import system.RalrarexService;
import system.friend.MyFriend;

import util.Vector2D;

/**
 * Implements Runnable so the form itself is the body of worker: run() receives mail in mode 0 and
 * sends in mode 5, and process() reads the outcome once worker is null again.
 */
public class MailForm extends MyFormBase implements Runnable {
  /**
   * Sprite and image sheet from mail.dat, shared by every instance and loaded once by
   * loadResources(); it stays null when loading fails, and mode 0 drops it in handleInput() so the
   * next load reads the file again.
   */
  public static ResourceManager resources;
  /**
   * Per mode, the two indexes into AppData.softKeyLabels for the soft keys. While a worker thread
   * runs, both use index 0 instead.
   */
  static final int[][] modeButtons = {{0, 3},{0, 3},{0, 3},{0, 3},{0, 3},{0, 0}};
  /**
   * Filter tab captions for mode 0; tab i toggles bit 1 << i of mailManager.mailFlags, and tab 2
   * also toggles bit 8 so it covers mail types 2 and 3 together.
   */
  protected static final String[] tabNames = {"朋友","支持者来信","通知"};
  /**
   * Text and outline colours for list captions, the empty-list notice and the top tabs.
   */
  public static final int colorDark = Graphics.toOpaqueColor(30, 30, 30);
  public static final int colorGray = Graphics.toOpaqueColor(175, 175, 175);
  public static final int colorWhite = Graphics.toOpaqueColor(255, 255, 255);
  public static final int colorYellow = Graphics.toOpaqueColor(255, 238, 141);
  /** ボタンのラベル。 */
  static final String[] buttonLabels = {"保护","收取","关闭",translateFormatInt("送信\n(体力 <0>)",10),"返信","取消","安装","已接收"};
  /**
   * Button ids per [group][mail type], each id indexing buttonLabels (0 protect, 1 receive, 2
   * close, 3 send at 10 stamina, 4 reply, 5 cancel, 6 install). Group 0 holds only the composer
   * pair {3, 5}; getButtonIds() picks group 1 for types 1 to 3 with rewards and group 2 otherwise,
   * so a type-0 mail shows {0, 4} and a rewarding type-3 mail shows {6, 1, 2}.
   */
  static final int[][][] buttonActions = {{{3,5}},{{0,1,4},{0,1,2},{0,1,2},{6,1,2}},{{0,4},{0,2},{0,2},{6, 1, 2}}};
  /**
   * Category names listed by mode 3; the row position is the category number compared with
   * MailWordData.index when the phrase list is built.
   */
  static final String[] textCategories = {"招呼","游戏专用","本文","告别的言语","高兴的时候","悲伤的时候","颜文字","请求","礼物"};
  /**
   * The mail shown in mode 1; handleMailListButton() sets it before the form is loaded, and load()
   * reads its type at once.
   */
  private Mail currentMail;
  private int screenWidth;
  private int screenHeight;
  /**
   * Recipient in modes 2 and 4: set by newForCompany(), by a returning mode 4 child or by a
   * confirm in the friend list, and required before mode 2 asks to send.
   */
  private FriendCompany targetCompany;
  /**
   * Friend companies offered in mode 4, filled by loadFriendCompanies().
   */
  private FriendCompany[] companies;
  /**
   * Recipient data handed to a mode 5 form together with words before it loads; run() sends to it
   * and process() shows its name.
   */
  private FriendGameData gameData;
  /**
   * Phrases chosen so far: in mode 2 those sent with the mail, in mode 3 the phrase list of the
   * chosen category.
   */
  private Vector<MailWordData> words;
  /**
   * Mode 3 sub-screen: 0 lists categories from items, 1 lists phrases from words.
   */
  private int listMode;
  /**
   * Mode 3 or mode 4 form that mode 2 opened; process() reads its result on the next pass and then
   * clears it.
   */
  private MyFormBase childForm;
  /**
   * Index of the first row counted as visible; the draw loops skip rows more than one outside the
   * window that starts here.
   */
  private int firstVisibleRow;
  /**
   * itemCount and totalItems are given the same value wherever they are assigned; the draw loops
   * walk itemCount while getPageCount() uses totalItems.
   */
  private int itemCount;
  private int totalItems;
  /**
   * The load branches for modes 0 to 4 set this to 1, so a page in getPageCount() and
   * itemsOnPage() is one row; mode 5 leaves it 0, which makes getPageCount() return 0.
   */
  private int columns;
  /**
   * Rows that fit the list window: 4 in the mail and friend lists, 5 or 7 in the mail view, 5 in
   * the composer and 9 in the phrase picker.
   */
  private int visibleRows;
  /**
   * Pixel shift added to every row's y; updateScroll() and the drag handler hold it between minus
   * the overflow of content over view and 0.
   */
  private int scrollOffset;
  private int pageHeight;
  /**
   * Fling speed set on drag release and decayed by updateScroll(); flingRemainder carries the
   * fractional pixels between ticks.
   */
  private float flingVelocity;
  private float flingRemainder;
  /**
   * Distance moved during the current drag; beyond 3 pixels either way it clears tapping.
   */
  private float dragDistance;
  private boolean dragging;
  /**
   * While true, drawScrollAreaClipped() registers a touch area for each row; a touch down sets it,
   * a drag of more than 3 pixels clears it, and resetScroll() sets it again.
   */
  private boolean tapping;
  /**
   * Value handed to drawScrollBar(), derived from scrollTimer at the end of updateScroll().
   */
  private int highlightColor;
  /**
   * Held at -10 while the list moves (fling, drag or a pressed 0x80000 or 0x20000 key) and
   * otherwise counted up by one per updateScroll() call, stopping at 10.
   */
  private int scrollTimer;
  /**
   * Non-null from the start of a receive or send until run() ends; while set, process() and load()
   * show soft key label 0 on both keys and mode 0 draws the busy panel instead of the list.
   */
  private volatile Thread worker;
  /** 模式2の本文の行。 */
  private Vector<String> lines;
  /** 模式1の本文のレイアウト。 */
  private Vector<TextLayout> textLayouts;
  private int dragStartX;
  /**
   * Row size and gap passed to the last updateScroll() call; a positive cellWidth makes the drag
   * handler scroll vertically within the same bounds.
   */
  private int cellWidth;
  private int cellGap;
  /**
   * Index of the filter tab pressed in mode 0, or -1 when none is pending.
   */
  private int filterBit;
  /**
   * 1 when the composer was opened for a known company; its header then gets no touch area, so the
   * recipient cannot be changed there.
   */
  private int hasTarget;
  /**
   * Mode 1: index of the layout being revealed. Mode 2: starts at 1 and gains 1 per added phrase,
   * so it is the number of the next line; the add button shows while it is below 5 and sending
   * needs at least 3. Mode 3: copied from the composer for the title.
   */
  private int lineCount;
  /**
   * Category captions shown by mode 3 while listMode is 0.
   */
  private String[] items;
  // 0:未加载,1:加载中,2:成功,3:失败
  protected volatile int loadState = 0;
  /** loadState=3 时的错误消息。 */
  protected String errorMessage = null;
  protected boolean needsRefresh = false;
  /**
   * Singletons taken in the mode constructor; mailManager is fetched again in load() for mode 0.
   */
  DataManager data;
  MailManager mailManager;
  /**
   * Screen this instance shows, 0 to 5, fixed by the constructor and used as the first index of
   * modeButtons.
   */
  public int mode;
  /**
   * Translation applied before each mode draws; the mode constructor sets both to 0.
   */
  int offsetX;
  int offsetY;
  /**
   * Selected row among the listed items; in mode 0 it counts only mails whose type is shown, and
   * getVisibleMail() maps it back to a mail.
   */
  int cursorIndex;
  /**
   * Position of the pressed bottom button within the current button array (modes 1 and 2), or the
   * full-list index of the tapped check box (mode 0); -1 when none.
   */
  int pressedButton;
  /**
   * Index carried by a 0x3e90000 button: in mode 0 the top tab (0 compose, 1 protect, 2 delete, 3
   * update), in mode 2 the header (0), the body box (1) or the add-line button (2); -1 when none.
   */
  int pressedAction;
  /**
   * Tick counter advanced by process(); it paces the count badge bob, the busy dots and the busy
   * frame.
   */
  int animTick4;
  int tickCounter;
  /**
   * Set after removed mails are purged and cleared by the next mode 0 draw.
   */
  boolean refreshPending;
  /**
   * Set when a handler is about to cover this screen with another form; draw() then covers the
   * screen with a filled box, and process() clears it at the start of every tick.
   */
  boolean redraw;
  /**
   * Cursor as column x and row y; updateScroll() moves it and derives cursorIndex as x + y *
   * columns.
   */
  Vector2D cursor;
  /**
   * Recent touch positions, newest first, capped at 5 entries by reusing the oldest array.
   */
  FastVector<int[]> touchHistory;

  /**
   * Sets only the form kind 910; data, mailManager, cursor and touchHistory stay null.
   */
  public MailForm() {
    super(910);
  }

  /**
   * Kind 910 is how process() recognises a returning child as a MailForm before casting it.
   */
  public MailForm(final int mode) {
    super(910);
    this.data = DataManager.getInstance();
    this.mailManager = MailManager.getInstance();
    this.mode = mode;
    this.offsetX = 0;
    this.offsetY = 0;
    this.cursorIndex = 0;
    this.pressedButton = 0;
    this.pressedAction = 0;
    this.animTick4 = 0;
    this.tickCounter = 0;
    this.refreshPending = false;
    this.redraw = false;
    this.cursor = new Vector2D();
    this.touchHistory = new FastVector<int[]>();
  }

  /**
   * ページ上のセルの数を取得する。
   * @param page ページインデックス。
   * @return ページ上のセルの数。1～columns。
   */
  private int itemsOnPage(final int page) {
    // Every page but the last is full. Example: 10 items in 3 columns give 4 pages; pages 0 to 2
    // hold 3 and page 3 holds 10 % 3 = 1, while with 9 items the remainder is 0 and the last page
    // holds 3.
    return page < getPageCount() - 1 ? columns
      : totalItems % columns == 0 ? columns : totalItems % columns;
  }

  /**
   * 上部のタブを描画する。
   * @return タブの幅
   */
  private static int drawTab(final Graphics g, final String text, final int id, int x, final int color, final int align, final boolean enabled) {
    // Width is the text plus 6 pixels of padding on each side; when align has flag 4 the given x
    // is the right edge and the tab is shifted left by its width.
    int width = g.getDefaultFont().measureTextWidth(text) + 6 + 6;
    if (BitUtil.testFlags(align, 4)) {
      x -= width;
    }
    g.setColorRgb(26, 32, 143);
    g.fillRect(x, 1, width, 20);
    g.setColor(color);
    g.drawStringAligned(text, width / 2 + x, 11, 34);
    // A disabled tab gets a dark box over it and no touch area; an enabled one registers id
    // 0x3e90000 | id, which onTouch() stores in pressedAction.
    if (!enabled) {
      Lib.drawBoxWithColor(g, Lib.black, x, 1, width, 20);
    }
    if (enabled) {
      GameView.addGraphicButtonWithOption(g, 2, x, 1, width, 20, 0x3e90000 | id, TouchOption.obtainOfKind(2).setRect(5, 5, 5, 5));
    }
    // Returned so callers can place the next tab beside this one.
    return width;
  }

  @Override
  public final boolean load() throws IOException {
    // Both soft keys show label 0 while loading; the per-mode labels from modeButtons are set at
    // the end.
    super.load();
    showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
    Lib.collectGarbage();
    loadResources();
    // Soft key label indexes for this mode, used unless a worker is started below.
    int barOn = modeButtons[mode][0];
    int barOff = modeButtons[mode][1];
    // Scroll and cursor state is reset before each mode sets its own item counts.
    resetScroll();
    if (mode == 0) {
      mailManager = MailManager.getInstance();
      pressedButton = -1;
      pressedAction = -1;
      filterBit = -1;
      refreshPending = false;
      // Mode 0 starts with all four type bits (0x0f) shown, so every mail counts toward itemCount;
      // the list is sorted and the tab badges recounted before the first draw.
      itemCount = mailManager.mails.size();
      totalItems = itemCount;
      columns = 1;
      visibleRows = 4;
      mailManager.mailFlags = 0x0f;
      mailManager.sortMails();
      mailManager.updateCounts();
      // A failed friend sync is ignored so the list still opens.
      try {
        MyFriend.getInstance().syncFriends();
      } catch (Exception e) { }
      this.appData.refreshView();
    }
    else if (mode == 1) {
      // Mode 1 turns the mail body into one TextLayout per display line; currentMail must already
      // be set.
      textLayouts = new Vector<TextLayout>();
      int type = this.currentMail.getType();
      if (type == 1 || type == 2 || type == 3) {
        // Game mails (types 1 to 3) take their body from the MailData entry indexed by mailId.
        MailData mailData = this.data.mails[this.currentMail.mailId.getInt()];
        String body = mailData.body;
        // Type 3 fills the body's numbered placeholders from one tab-separated string: reward
        // text, the install's name, the period text and the first condition's second value.
        if (type == 3) {
          // 達成報酬
          body = translateWith(body, mailData.getRewardText() + "\t" + this.data.installs[mailData.targetIndex].getName() + "\t" + AppData.getPeriodText() + "\t" + mailData.conditions[0][1]);
        } else if (type == 1) {
          // Type 1 tags are filled from the player's latest game; without one the body keeps its
          // tags.
          GameRecord gameRecord = this.appData.player.getLatestGame();
          if (gameRecord != null) {
            body = StringUtil.replaceAll(body, "<game>", gameRecord.getDisplayName());
            body = StringUtil.replaceAll(body, "<name>", this.appData.player.companyName);
            // The record's speed, skill and luck values index data.ideas for the genre, content
            // and method names.
            body = StringUtil.replaceAll(body, "<genre>", this.data.ideas[gameRecord.speed].name);
            body = StringUtil.replaceAll(body, "<content>", this.data.ideas[gameRecord.skill].name);
            body = StringUtil.replaceAll(body, "<method>", this.data.ideas[gameRecord.luck].name);
            body = StringUtil.replaceAll(body, "<staff>", this.appData.player.getRoom(0).findActiveStaff().getFullName());
            body = StringUtil.replaceAll(body, "<president>", this.appData.player.avatar.getNickname());
          }
        }
        // Paragraphs are split at <br> and trimmed.
        String[] line0 = StringUtil.splitTrimmed(body, "<br>");
        Vector<String> line1 = new Vector<String>();
        for (int i = 0; i < line0.length; i++) {
          String c = line0[i];
          // A paragraph wider than 30 display units becomes its first 15 characters and the rest;
          // the rest is not measured again.
          if (Lib.countDisplayWidth(c) > 30) {
            // 長い段落は2行に分ける
            line1.addElement(c.substring(0, 15));
            line1.addElement(c.substring(15));
          } else {
            line1.addElement(c);
          }
        }
        for (int i = 0; i < line1.size(); i++) {
          // Each line gets a 183 × 16 layout, matching the 16-pixel row pitch and 183-pixel touch
          // width in drawMailView().
          TextLayout layout = new TextLayout();
          layout.setSize(183, 16);
          layout.setRevealSpeed(3000);
          layout.setColor(AppData.colorMain);
          layout.setLineSpacing(4);
          layout.setAlignment(2);
          layout.setText(line1.elementAt(i));
          this.textLayouts.addElement(layout);
        }
      } else if (this.currentMail.getType() == 0) {
        int[] attachments = this.currentMail.attachments;
        if (attachments != null && attachments.length > 0) {
          // 礼物
          if (attachments[0] == -1) {
            // A first attachment of -1 marks a gift and shows fixed text instead of phrases.
            String[] lines = StringUtil.splitTrimmed("发送了礼物哦<br><br>追加新的层…<br>孕育出名作吧!", "<br>");
            for (int i = 0; i < lines.length; i++) {
              TextLayout layout = new TextLayout();
              layout.setSize(183, 16);
              layout.setRevealSpeed(3000);
              layout.setColor(AppData.colorMain);
              layout.setLineSpacing(4);
              layout.setAlignment(2);
              layout.setText(lines[i]);
              this.textLayouts.addElement(layout);
            }
          } else {
            // Otherwise each attachment indexes data.mailWords, and each phrase has the sender
            // company's details filled in by formatMessage() before it is split.
            MailWordData[] words2 = this.data.mailWords;
            for (int j = 0; j < attachments.length; j++) {
              String[] lines = StringUtil.splitTrimmed(formatMessage(words2[attachments[j]].text, this.currentMail.company), "<br>");
              for (int k = 0; k < lines.length; k++) {
                TextLayout layout = new TextLayout();
                layout.setSize(183, 16);
                layout.setRevealSpeed(3000);
                layout.setColor(AppData.colorMain);
                layout.setLineSpacing(4);
                layout.setAlignment(2);
                layout.setText(lines[k]);
                this.textLayouts.addElement(layout);
              }
            }
          }
        } else {
          // A mail with no attachments still gets one blank layout, so process() always finds a
          // layout at index 0.
          TextLayout layout = new TextLayout();
          layout.setSize(183, 16);
          layout.setRevealSpeed(3000);
          layout.setColor(AppData.colorMain);
          layout.setLineSpacing(4);
          layout.setAlignment(2);
          layout.setText("");
          this.textLayouts.addElement(layout);
        }
      }
      itemCount = this.textLayouts.size();
      totalItems = itemCount;
      columns = 1;
      // Seven 16-pixel rows fill the frame; a game mail with a pending reward gets 5, so the list
      // ends at y 135 and clears the reward banner drawn from y 147.
      if (this.currentMail.getType() == 0) {
        visibleRows = 7;
      } else if (this.currentMail.getType() == 1 || this.currentMail.getType() == 2 || this.currentMail.getType() == 3) {
        if (this.data.mails[this.currentMail.mailId.getInt()].isPendingReward())
          visibleRows = 5;
        else
          visibleRows = 7;
      }
      pressedButton = -1;
      // Reveal starts at the first layout.
      lineCount = 0;
    }
    else if (mode == 2) {
      // The composer starts at line number 1 with no body; lines stays null until the body box is
      // tapped, and drawCostPanel() shows that box while it is null.
      lineCount = 1;
      pressedButton = -1;
      pressedAction = -1;
      lines = null;
      itemCount = lines != null ? lines.size() : 0;
      totalItems = itemCount;
      columns = 1;
      visibleRows = 5;
    }
    else if (mode == 3) {
      // Mode 3 opens on the category list.
      this.listMode = 0;
      this.words = new Vector<MailWordData>();
      items = MailForm.textCategories;
      itemCount = items.length;
      totalItems = itemCount;
      columns = 1;
      visibleRows = 9;
    }
    else if (mode == 4) {
      // Mode 4 builds its list of friend companies.
      loadFriendCompanies();
    }
    else if (mode == 5) {
      // Mode 5 starts sending at once; the creator must have set gameData and words before this
      // load.
      worker = new Thread(this);
      worker.start();
    }
    // While the worker runs both soft keys keep label 0, as process() also does.
    if (worker != null) {
      showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
    } else {
      showMessage(AppData.softKeyLabels[barOn], AppData.softKeyLabels[barOff]);
    }
    return true;
  }

  /**
   * Loads mail.dat only when no sheet is held; any exception leaves resources null, and later
   * drawing errors are swallowed by draw().
   */
  public static void loadResources() {
    if (MailForm.resources == null) {
      try {
        MailForm.resources = new ResourceManager().clearFlags();
        MailForm.resources.loadFromBytes(Storage.load("mail.dat"));
      } catch (Exception e) {
        MailForm.resources = null;
      }
    }
  }

  @Override
  public final boolean handleInput() {
    super.handleInput();
    // In mode 0 each input pass releases the shared sheet and sets it to null.
    if (this.mode == 0 && MailForm.resources != null) {
      MailForm.resources.clearResources();
      MailForm.resources = null;
    }
    return true;
  }

  @Override
  public final boolean update() {
    return super.update();
  }

  @Override
  public final int getValue(final int key, final int arg) {
    // Only the upper 16 bits of the key choose the value; the low index bits are dropped, and
    // unknown kinds go to the superclass with the masked kind rather than the full key.
    int type = ~0xffff & key;
    int value;
    switch (type) {
      case 0x20000:
        value = this.cursorIndex;
        break;
      case 0x3e80000:
        value = this.pressedButton;
        break;
      case 0x3e90000:
        value = this.pressedAction;
        break;
      case 0x3ea0000:
        value = this.filterBit;
        break;
      default:
        value = super.getValue(type, arg);
        break;
    }
    return value;
  }

  @Override
  public final void applySetting(final int key, final int value) {
    // As in getValue(), the low 16 bits of the key are ignored.
    int type = ~0xffff & key;
    switch (type) {
      case 0x20000:
        this.cursorIndex = value;
        // Setting cursorIndex also moves the cursor: with more than one visible row the index is
        // split into column and row (index 3 in one column gives x 0, y 3); with a single row only
        // x is set; with no columns the cursor stays.
        if (this.columns > 0) {
          if (this.visibleRows > 1) {
            this.cursor.x = this.cursorIndex % this.columns;
            this.cursor.y = this.cursorIndex / this.columns;
            break;
          }
          this.cursor.x = this.cursorIndex;
        }
        break;
      case 0x3e80000:
        this.pressedButton = value;
        break;
      case 0x3e90000:
        this.pressedAction = value;
        break;
      case 0x3ea0000:
        this.filterBit = value;
        break;
      default:
        super.applySetting(type, value);
        break;
    }
  }

  @Override
  public final void draw(final Graphics g) {
    super.draw(g);
    g.drawImage(AppData.backgroundImage(), 48, 48);
    // 描画位置、フィルター領域のリセット
    g.setTranslation(this.offsetX, this.offsetY);
    g.resetClipState();
    // Screen size is refreshed every frame and reused by the layouts, the tab positions and the
    // cover box.
    this.screenWidth = this.gameView.getScaledWidth();
    this.screenHeight = this.gameView.getScaledHeight();
    try {
      if (this.mode == 0) {
        // メールリスト
        if (this.worker != null) {
          // While a receive runs the list is replaced by the busy panel.
          drawBusy(g, "通信中");
        } else {
          // The first frame of seb 5 names the background image by its second entry; that image is
          // tiled across the width with the count rounded up, so width 240 and a 64-pixel image
          // give 3 whole tiles plus a remainder, 4 in all.
          int[] frame = resources.sebs[5].getFrameData(0, 0);
          Image b = resources.images[frame[1]];
          int t = b.getWidth();
          int vertical = this.screenWidth / t;
          if (this.screenWidth % t > 0)
            vertical ++;
          for (int i = 0; i < vertical; i++)
            g.drawImageRegion(b, t * i, 0, 0, 0, t, this.screenHeight);
          AppData.layoutWindow(g, 235, 223, 0, this.screenHeight);
          AppData.drawWindow(g, 0, 0, 235, 223);
          g.setColorRgb(0x00, 0x8c, 0xd9);// 0, 140, 217
          g.fillRect(6, 8, 223, 207);
          AppData.drawBar(g, 9, -13, 216, 23, 12);
          g.setColor(AppData.colorMain);
          g.drawStringOutline("邮箱", 86, -2, AppData.colorSub, 34);
          g.setColorRgb(255, 247, 176);
          g.drawStringAligned(translateFormatInt("最大<0>通", 256), 218, -2, 36);
          // Four 45-pixel rows less one pixel give a 179-pixel list starting at y 13.
          int listHeight = visibleRows * 45 - 1;
          AppData.drawScrollBar(g, 222, 13, listHeight, getPageCount(), visibleRows, firstVisibleRow, highlightColor);
          g.clipScaled(-3, 13, 223, listHeight);
          drawTouchArea(g, 12, 13, 208, listHeight);
          int rowY = 0;
          // Only mails whose type bit is set in mailFlags take a 45-pixel row, and rowY advances
          // only for them. The index i stays the position in the full mails list, which the check
          // boxes carry; the row touch areas carry the visible row position, as cursorIndex does.
          for (int i = 0; i < mailManager.mails.size(); i++) {
            Mail item = mailManager.mails.get(i);
            if (BitUtil.testFlags(mailManager.mailFlags, 1 << item.getType())) {
              int itemY = rowY + 13 + scrollOffset;
              // Rows wholly outside the list window are skipped but still advance rowY, so later
              // rows keep their place.
              if (itemY > listHeight + 13 || itemY + 44 < 13) {
                rowY += 45;
                continue;
              }
              drawMailItem(g, item, i, 12, itemY);
              drawScrollArea(g, 12, itemY, 208, 44, 13, listHeight, rowY / 45);
              rowY += 45;
            }
          }
          // Cleared by the first list draw after a purge.
          if (this.refreshPending) {
            this.refreshPending = false;
          }
          // itemCount counts only shown types, so the notice also appears when the filter hides
          // every mail.
          if (itemCount == 0) {
            g.setColor(MailForm.colorWhite);
            g.drawStringOutline("没有邮件", 117, 106, MailForm.colorDark, 34);
          }
          g.restoreClip();
          // 邮件种类的标签
          for (int i = 0; i < MailForm.tabNames.length; i++) {
            // Tabs are 75 pixels wide on a 76-pixel pitch from x 4; tab i registers 0x3ea0000 | i,
            // which onTouch() stores in filterBit.
            int k = 4 + i * 76;
            AppData.drawBar(g, k, 195, 75, 23, 0);
            g.setColor(MailForm.colorWhite);
            g.drawStringAligned(MailForm.tabNames[i], k + 37, 206, 34);
            // A box is drawn over each tab whose type bit is set.
            if (BitUtil.testFlags(mailManager.mailFlags, 1 << i)) {
              Lib.drawBoxWithColor(g, Lib.black, k, 195, 75, 23);
            }
            int count = mailManager.counts[i];
            if (count > 0) {
              // Counts per tab come from mailManager.counts; the badge bobs by one pixel every 12
              // ticks.
              int pulse = this.animTick4 / 12 % 2;
              AppData.drawCountBadge(g, (long) count, k - 3, pulse + 189);
            }
            GameView.addGraphicButtonWithOption(g, 2, k, 195, 75, 23, 0x03ea0000 | i, TouchOption.obtainOfKind(2).setRect(10, 10, 0, 10));
          }
          // 上部のタブ
          g.setTranslation(0,0);
          int x = drawTab(g, "制作邮件", 0, 1, MailForm.colorYellow, 1, true);
          // The update tab is enabled only while saveData.longs[4] is 0 or less; run() sets it to
          // 300000 after a receive. A positive value is shown as minutes and seconds, so 125000 is
          // 125 seconds and reads 进行更新 2:05.
          boolean enabled = this.appData.saveData.longs[4] <= 0L;
          String text = "进行更新";
          if (!enabled) {
            long seconds = this.appData.saveData.longs[4] / 1000L;
            text = "进行更新" + " " + seconds / 60L + ":" + StringUtil.padLeft("" + seconds % 60L, 2, '0');
          }
          // The compose tab starts at x 1 and is x pixels wide, so the update tab starts 2 pixels
          // past its right edge.
          x++;
          drawTab(g, text, 3, x + 2, MailForm.colorWhite, 1, enabled);
          // Delete is right-aligned to the last pixel column and protect sits 2 pixels left of it;
          // both are enabled only while some mail is marked for removal.
          enabled = !this.mailManager.removedMails.isEmpty();
          int y = drawTab(g, "削除", 2, this.screenWidth + 0 - 1, MailForm.colorWhite, 4, enabled);
          drawTab(g, "保护", 1, this.screenWidth + 0 - 1 - y - 2, MailForm.colorWhite, 4, enabled);
        }
      }
      else if (this.mode == 1) {
        // 邮件查看
        this.drawMailView(g);
      }
      else if (this.mode == 2) {
        // 邮件制作
        this.drawCostPanel(g);
      }
      else if (this.mode == 3) {
        // 词句选择
        this.drawWordList(g);
      }
      else if (this.mode == 4) {
        // 朋友选择
        this.drawFriendList(g);
      }
      else if (this.mode == 5) {
        // 发送中
        this.drawBusy(g, "通信中");
      }
      // When another form is about to be shown, the whole screen is covered by a filled box after
      // the mode has drawn.
      if (this.redraw) {
        Lib.setOrigin(g, 0, 0);
        g.resetClipState();
        Lib.drawFilledBox(g, 0, 0, this.screenWidth, this.screenHeight);
      }
    } catch (Exception e) {
      // 描画中の例外は無視する
    } finally {
      // Translation and filter size are reset even when drawing threw.
      g.setTranslation(0,0);
      g.clearFilterSize();
    }
  }

  private static String formatMessage(final String s, final FriendCompany friend) {
    // Without a company the text is only translated. Otherwise the friend id
    // (gameData.firstValue), the friend's president nickname, the player's own company name and
    // level, and the player's best download count (saveData.longs[1]) replace their tags before
    // translation.
    return friend == null ? Language.translate(s) : Language.translate(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(s, "<朋友ID>", "" + friend.gameData.firstValue.getInt()), "<社長名>", friend.avatar.getNickname()), "<会社名>", AppData.getInstance().player.companyName), "<公司等级>", "" + AppData.getInstance().player.getLevel()), "<最高DL数>", AppData.formatNumber(AppData.getInstance().saveData.longs[1])));
  }

  private static MailForm newForCompany(final FriendCompany targetCompany) {
    // The composer form; hasTarget records whether the caller fixed the recipient.
    MailForm form = new MailForm(2);
    form.targetCompany = targetCompany;
    form.hasTarget = targetCompany == null ? 0 : 1;
    return form;
  }

  /**
   * リストのドラッグ用タッチ領域を登録する。
   */
  private void drawTouchArea(final Graphics g, final int x, final int y, final int width, final int height) {
    // While a drag of kind 0x11 is in progress, the area grows to 2000 × 2000 so the drag keeps
    // receiving events after leaving the list, and passes them on (kind 1) to the rows and buttons
    // under it, which take a tap on its release. Otherwise only the list rectangle starts a drag.
    // 0x11 is the kind 17 handled in onTouch.
    if (this.gameView.hasActiveTouch(0x11)) {
      GameView.addGraphicButtonWithOption(g, 0x11, -1000, -1000, 2000, 2000, 0, TouchOption.obtainSingle().setKind(33));
    } else {
      GameView.addGraphicButtonWithOption(g, 0x11, x, y, width, height, 0, TouchOption.obtainSingle().setKind(1));
    }
  }

  /**
   * Registers a row's touch area with kind 5; the word list calls drawScrollAreaClipped() directly
   * to pass kind 1 or 17.
   */
  private void drawScrollArea(final Graphics g, final int x, final int y, final int width, final int height, final int i1, final int j1, final int optional) {
    this.drawScrollAreaClipped(g, x, y, width, height, i1, j1, optional, 5);
  }

  /**
   * リスト項目のタッチ領域を、リストの表示範囲に切り詰めて登録する。
   * @param si1 リストの上端
   * @param i2 リストの高さ
   * @param optional 項目のインデックス
   * @param fallbackKind タッチの種類
   */
  private void drawScrollAreaClipped(
      final Graphics g,
      final int x, final int y,
      final int width, final int height,
      final int si1, final int i2,
      final int optional,
      final int fallbackKind) {
    // Rows get touch areas only while tapping is true, so after a drag of more than 3 pixels no
    // row can be tapped until the next touch down.
    if (this.tapping) {
      // The usable band runs from 2 pixels above the list top to 2 below its bottom. With top 13
      // and height 179 the band is 11 to 194: a 44-pixel row at y 0 is cut to 33 pixels starting
      // at 11, and one at y 180 is cut to 14 pixels.
      final int top = y - (si1 - 2);
      final int bottom = y + height - (si1 - 2 + i2 + 4);
      int height2;
      int y2;
      if (top < 0) {
        height2 = height + top;
        y2 = si1 - 2;
      } else if (bottom > 0) {
        height2 = height - bottom;
        y2 = y;
      } else {
        height2 = height;
        y2 = y;
      }
      if (height2 > 0) {
        // Rows wholly outside the band get no area; the id 0x20000 | optional matches the
        // cursorIndex kind in getValue() and applySetting().
        GameView.addGraphicButtonWithOption(g, 0xa, x, y2, width, height2, 0x00020000 | optional, TouchOption.obtain().setKind(fallbackKind).setRect(0, 0, 0, 0));
      }
    }
  }

  /**
   * 通信中画面。
   */
  private void drawBusy(final Graphics g, final String text) {
    // The busy panel is laid out in a 76 × 63 viewport with the caption at x 38.
    AppData.setViewport(g, 76, 63);
    this.appData.resources.drawSprite(g, 0 , 0, 165);
    g.setColor(AppData.colorMain);
    g.drawStringAligned(text, 38, 5, 2);
    this.appData.resources.drawSpriteFrame(g, 4, 24, 29, 0);
    // The middle frame alternates every 20 ticks, and the dots cycle through 0 to 3 on the same
    // beat.
    int pulse = this.animTick4 / 20 % 2 == 0 ? 2 : 0;
    Lib.drawResourceFrame(g, this.appData.resources, 25, 25, 29, 1, pulse);
    this.appData.resources.drawSpriteFrame(g, 47, 20, 29, 2);
    String str = "";
    for (int i = 0; i < this.animTick4 / 20 % 4; i++) {
      str = str + "・";
    }
    // The dots start where three dots would be centred, so the row grows to the right without
    // moving.
    g.drawString(str,38 - g.getDefaultFont().measureTextWidth("・・・") / 2, 50);
  }

  /**
   * メール一覧の1件を描画する。
   * @param index タッチ用インデックス。-1 ならチェック欄を出さない
   */
  private void drawMailItem(final Graphics g, final Mail mail, final int index, final int x, final int y) {
    // Type decides where the title, sender and icon come from: game mails (1 to 3) read MailData,
    // friend mails (0) read their attachments and sender, and other types stay blank.
    int type = mail.getType();
    int icon;
    String sender;
    String title;
    if (type != 1 && type != 2 && type != 3) {
      if (type == 0) {
        if (mail.attachments != null && mail.attachments.length > 0) {
          // A gift mail has a fixed title; otherwise the first phrase is the title with its <po=m>
          // tag removed, and a mail without phrases shows the player's id.
          if (mail.attachments[0] == -1) {
            title = "发送了礼物哦。";
          } else {
            title = StringUtil.replaceAll(this.data.mailWords[mail.attachments[0]].text, "<po=m>", "");
          }
        } else {
          title = translateWith("发信给<0>", MyFriend.getInstance().getPlayerId());
        }
        // An empty or missing sender name falls back to the formatted mail id.
        sender = mail.senderName.getValue();
        if (sender != null && sender.length() > 0) {
          icon = 0;
        } else {
          sender = AppData.formatNumber(mail.mailId.getInt());
          icon = 0;
        }
      } else {
        icon = 0;
        sender = "";
        title = "";
      }
    } else {
      MailData mailData = this.data.mails[mail.mailId.getInt()];
      title = mailData.title;
      sender = mailData.title;
      icon = mailData.kind;
    }
    // The row background frame is chosen by the mail type.
    MailForm.resources.drawSpriteFrame(g, x, y, 0, type);
    int iconX = x + 2;
    int iconY = y + 2;
    if (type == 1) {
      // Type 1 icons come from a 10-column grid of 18 × 24 cells in image 9; icon 23 is column 3,
      // row 2, read from 54, 48.
      int sx = icon % 10 * 18;
      int sy = icon / 10 * 24;
      Image image = MailForm.resources.images[9];
      iconX += 19;
      g.drawImageRegion(image, iconX - 9 + 1, iconY + 36 - 24, sx, sy, 18, 24);
    } else if (type != 2 && type != 3) {
      // A friend mail with a company draws its avatar facing front on layer 0, 19 pixels right and
      // 38 down.
      if (type == 0 && mail.company != null) {
        Avatar avatar = mail.company.avatar;
        avatar.facing = 0;
        avatar.layer = 0;
        iconX += 19;
        iconY += 38;
        avatar.draw(g, iconX, iconY);
      }
    } else {
      // Types 2 and 3 draw a character, using character 0 when the icon is -1.
      SubForm.drawCharacter(g, iconX + 9, iconY + 39, icon == -1 ? 0 : icon, 0, 1);
    }
    g.setColor(MailForm.colorDark);
    // The title is clipped to 118 × 12 so long titles stop before the edge.
    g.clipScaled(x + 45, y + 8, 118, 12);
    g.drawString(title, x + 45, y + 8);
    g.restoreClip();
    Font font = g.getDefaultFont();
    // The current font size is saved, set to 9 for the age and sender line, and restored
    // afterwards.
    int fontSize = font.getSizeIndex();
    Lib.setFontSize(g, font, 9);
    g.setColor(MailForm.colorDark);
    long sent = mail.timestamp / 1000L;
    // Age is the player's current time minus the timestamp in whole minutes, shown in buckets:
    // under 5 gives 5分, under 30 gives 30分, under 60 gives 1时, under a day whole hours (90 minutes
    // gives 1时), then whole days up to 10 (3000 minutes gives 2日) and 10日以上 beyond.
    long minutes = (this.appData.player.getCurrentTime() / 1000L - sent) / 60L;
    String age;
    if (minutes < 5L) {
      age = "5分";
    } else if (minutes < 30L) {
      age = "30分";
    } else if (minutes < 60L) {
      age = "1时";
    } else if (minutes < 1440L) {
      age = minutes / 60L + "时";
    } else {
      long days = minutes / 1440L;
      age = days <= 10L ? days + "日" : "10日以上";
    }
    g.drawString(age + "前", x + 45, y + 29);
    g.setColor(MailForm.colorDark);
    g.drawString(sender, x + 107, y + 29);
    Lib.setFontSize(g, font, fontSize);
    // Read mails are dimmed with a translucent dark box.
    if (mail.isRead()) {
      Lib.drawColoredBox(g, Lib.black, x, y, 208, 44, 64);
    }
    // The mail view passes -1 and gets no check box; in the list the check box shows the isLocked
    // frame and registers 0x3e80000 | index, the mail's position in the full list, which
    // handleMailListButton() passes to toggleRemoved().
    if (index != -1) {
      int checkX = x - 15;
      int checkY = y + 14;
      MailForm.resources.drawSpriteFrame(g, checkX, checkY, 3, mail.isLocked() ? 1 : 0);
      GameView.addGraphicButtonWithOption(g, 10, checkX, checkY, 17, 17, 0x3e80000 | index, TouchOption.obtain().setRect(10, 10, 10, 10));
    }
    int markX;
    int markY;
    // The read mark sits lower and further right on types 2 and 3.
    if (type != 2 && type != 3) {
      markX = x + 13;
      markY = y + 3;
    } else {
      markX = x + 19;
      markY = y + 28;
    }
    MailForm.resources.drawSpriteFrame(g, markX, markY, 2, mail.isRead() ? 1 : 0);
    MailForm.resources.drawSpriteFrame(g, x + 187, y + 4, 1, mail.isStarred() ? 1 : 0);
    // The gift mark shows for types 1 and 2 while a reward is pending and for type 3 while outside
    // its period, the same cases in which drawMailView() leaves the receive button enabled.
    if (type == 1 || type == 2 || type == 3) {
      MailData mailData = this.data.mails[mail.mailId.getInt()];
      boolean gift = false;
      if (type != 1 && type != 2) {
        if (type == 3) {
          gift = !mailData.isWithinPeriod();
        }
      } else {
        gift = mailData.isPendingReward();
      }
      if (gift) {
        MailForm.resources.drawSprite(g, x + 172, y + 21, 6);
      }
    }
    if (type == 0 && mail.company != null) {
      MailForm.resources.drawSeb(g, x + 22, y + 32, 4, 2);
    }
  }

  /**
   * 邮件查看画面。
   */
  private void drawMailView(final Graphics g) {
    // The header reuses drawMailItem() with index -1, then the body layouts are drawn in 16-pixel
    // rows from y 60 inside the shared frame.
    AppData.layoutWindow(g, 235, 238, 0, this.screenHeight);
    AppData.drawWindow(g, 0, 0, 235, 238);
    this.drawMailItem(g, this.currentMail, -1, 14, 3);
    MailForm.drawListFrame(g);
    // Seven rows give 107 pixels, five give 75.
    int listHeight = this.visibleRows * 16 - 5;
    g.clipScaled(22, 60, 193, listHeight);
    this.drawTouchArea(g, 27, 60, 183, listHeight);
    final int startIndex = this.firstVisibleRow;
    for (int i = 0; i < this.itemCount; i++) {
      // Only rows from one before firstVisibleRow to one past the window are drawn.
      if (i < startIndex - 1 || i > this.visibleRows + startIndex + 1)
        continue;
      final int iy = i * 16 + 60 + this.scrollOffset;
      this.textLayouts.elementAt(i).draw(g, 27, iy);
      this.drawScrollArea(g, 27, iy, 183, 16, 60, listHeight, i);
    }
    g.restoreClip();
    // The scroll bar is sized by the number of layouts, the same count as itemCount.
    AppData.drawScrollBar(g, 223, 57, 108, this.textLayouts.size(), this.visibleRows, this.firstVisibleRow, this.highlightColor);
    int type = this.currentMail.getType();
    // A game mail with a pending reward shows a banner below the list, in the space load() kept
    // free by using 5 rows.
    if ((type == 1 || type == 2 || type == 3) && this.data.mails[this.currentMail.mailId.getInt()].isPendingReward()) {
      Lib.drawGradientRect(g, 16, 147, 204, 24, Lib.makeColor(175, 248, 255), Lib.makeColor(60, 215, 231), 2);
      MailForm.resources.drawSprite(g, 45, 168, 6);
      g.setColor(AppData.colorSub);
      g.drawStringAligned("有礼物", 118, 159, 34);
    }
    int[] ids = this.getButtonIds();
    // Buttons are 59 wide on a 63-pixel pitch centred on x 117: three buttons span 185 pixels and
    // start at 117 - 92 = 25.
    int left = 117 - (ids.length * 63 - 4) / 2;
    for (int i = 0; i < ids.length; i++) {
      int id = ids[i];
      int bx = left + i * 63;
      int frame = i == this.pressedButton ? 1 : 0;
      MailForm.resources.drawSpriteFrame(g, bx, 175, 7, frame);
      int iconFrame;
      // The receive button shows icon frame 7 when there is nothing to receive: a type-3 mail
      // within its period or a type-1 mail without a pending reward.
      if (id == 1) {
        if (type == 3) {
          iconFrame = this.data.mails[this.currentMail.mailId.getInt()].isWithinPeriod() ? 7 : id;
        } else if (type == 1 && !this.data.mails[this.currentMail.mailId.getInt()].isPendingReward()) {
          iconFrame = 7;
        } else {
          iconFrame = id;
        }
      } else {
        iconFrame = id;
      }
      this.appData.resources.drawSebFrame(g, bx + 29, 181, 219, iconFrame, 2);
      String label = MailForm.buttonLabels[id];
      // A starred mail's protect button is labelled 解除.
      if (id == 0 && this.currentMail.isStarred()) {
        label = "解除";
      }
      g.setColor(AppData.colorMain);
      g.drawStringOutline(label, bx + 29, 213, AppData.colorSub, 2);
      // Receive is boxed over when disabled: for type 0, for types 1 and 2 without a pending
      // reward and for type 3 within its period. The touch area is still added, and
      // handleMailViewButton() tests the reward state again before acting.
      boolean disabled = false;
      if (id == 1) {
        if (type == 0) {
          disabled = true;
        } else if (type == 1 || type == 2 || type == 3) {
          MailData mailData = this.data.mails[this.currentMail.mailId.getInt()];
          if (type != 1 && type != 2) {
            if (type == 3) {
              disabled = mailData.isWithinPeriod();
            }
          } else {
            disabled = !mailData.isPendingReward();
          }
        }
      }
      if (id == 1 && disabled) {
        Lib.drawBoxWithColor(g, Lib.black, bx, 175, 59, 59);
      }
      // The id carries the button's position, not its id; handleMailViewButton() maps it back
      // through getButtonIds().
      GameView.addGraphicButtonWithOption(g, 2, bx, 175, 59, 59, 0x3e80000 | i, TouchOption.obtainOfKind(2).setRect(0, 0, 0, 0));
    }
  }

  private int[] getButtonIds() {
    int type = this.currentMail.getType();
    boolean e = type == 1 || type == 2 || type == 3;
    // Group 1 for game mails whose data has rewards, group 2 in every other case; the mail type
    // then picks the row inside the group.
    int group = e && !this.data.mails[this.currentMail.mailId.getInt()].hasNoRewards() ? 1 : 2;
    return MailForm.buttonActions[group][type];
  }

  private boolean handleWordListInput() {
    // Rows here are 23 pixels: 22 plus a 1-pixel gap.
    this.updateScroll(22, 1);
    if (this.listMode == 0) {
      // 分类菜单画面
      if (this.canvas.consumeButton(1048576)) {
        // The cursor row is the category number, matched against each phrase's index; only phrases
        // for which isDefault() holds are listed.
        int type = this.cursorIndex;
        this.words.removeAllElements();
        MailWordData[] allWords = this.data.mailWords;
        for (int i = 0; i < allWords.length; i++) {
          MailWordData word = allWords[i];
          if (word.index == type && word.isDefault())
            this.words.addElement(word);
        }
        itemCount = this.words.size();
        totalItems = itemCount;
        resetScroll();
        // Switching to the phrase list resets scrolling so the cursor starts on its first row.
        listMode = 1;
      }
      else if (AppData.isKeyTriggered(3)) {
        // Backing out of the category list returns -1, which mode 2 reads as no phrase chosen.
        this.selectedIndex = -1;
        return close();
      }
    }
    else if (this.listMode == 1) {
      // 词句选择画面
      if (this.canvas.consumeButton(1048576)) {
        // The result is the phrase's dataId, which mode 2 uses as an index into data.mailWords.
        this.selectedIndex = this.words.elementAt(this.cursorIndex).dataId;
        return close();
      }
      // Back from the phrase list returns to the categories instead of closing.
      if (AppData.isKeyTriggered(3)) {
        items = MailForm.textCategories;
        itemCount = items.length;
        totalItems = itemCount;
        resetScroll();
        listMode = 0;
      }
    }
    return true;
  }

  private void loadFriendCompanies() {
    // Any earlier choice is dropped, so only a confirm in this list sets the result.
    targetCompany = null;
    Vector<FriendCompany> candidates = new Vector<FriendCompany>();
    for (int i = 0; i < this.appData.friendCompanies.size(); i++) {
      FriendCompany company = this.appData.friendCompanies.elementAt(i);
      // Null entries, locked companies and the player's own company (same avatar) are left out.
      if (company != null && company.unlocked && company.avatar != this.appData.player.avatar)
        candidates.addElement(company);
    }
    this.companies = new FriendCompany[candidates.size()];
    candidates.copyInto(this.companies);
    itemCount = this.companies.length;
    totalItems = itemCount;
    columns = 1;
    visibleRows = 4;
  }

  private boolean updateFriendList() {
    // Friend rows are 45 pixels: 44 plus a 1-pixel gap.
    this.updateScroll(44, 1);
    // 头像
    for (int i = 0; i < this.companies.length; i++) {
      // Every listed avatar advances one animation frame per tick.
      this.companies[i].avatar.nextFrame();
    }
    boolean b = true;
    if (this.canvas.consumeButton(1048576)) {
      // The confirmed row becomes the result the mode 2 form reads; back closes with targetCompany
      // still null.
      this.targetCompany = this.companies[this.cursorIndex];
      b = close();
    }
    else if (AppData.isKeyTriggered(3)) {
      b = close();
    }
    return b;
  }

  @Override
  public final boolean process() throws IOException, InterruptedException {
    // redraw lasts one tick unless a handler sets it again.
    this.redraw = false;
    try {
      super.process();
      // Both counters wrap at Integer.MAX_VALUE so the modulo arithmetic on them stays
      // non-negative.
      this.animTick4 = (this.animTick4 + 1) % Integer.MAX_VALUE;
      this.tickCounter = (this.tickCounter + 1) % Integer.MAX_VALUE;
      if (this.mode == 0) {
        // Mode 0 ignores input while a receive runs.
        if (this.worker == null) {
          // A failed receive is shown once: loadState returns to 0 before the error form replaces
          // this one.
          if (this.loadState == 3) {
            // a failed receive says why, as a failed send does
            this.loadState = 0;
            return this.replaceWith(SubForm.createErrorForm(this.errorMessage));
          }
          // A pop-up result is read once and then dropped; only answer 0 to the delete question
          // (request 99) purges the marked mails and recounts.
          if (this.subForm != null) {
            // 邮件删除确认
            if (this.subForm.requestCode == 99 && this.subForm.getSelectedIndex() == 0) {
              this.mailManager.purgeRemoved();
              this.refreshMailCount();
              this.refreshPending = true;
            }
            this.subForm = null;
          }
          // Mail rows are 45 pixels: 44 plus a 1-pixel gap.
          this.updateScroll(44, 1);
          if (this.canvas.consumeButton(1048576)) {
            return this.handleMailListButton();
          }
          if (AppData.isKeyTriggered(3)) {
            // Leaving the list drops pending removal marks; if the player then holds more items
            // than capacity, SubForm.create(0x58) is shown before closing.
            this.mailManager.restoreRemoved();
            if (Player.getTotalItemCount() > this.appData.player.getItemCapacity()) {
              this.replaceWith(SubForm.create(0x58));
            }
            return close();
          }
        }
      }
      else if (this.mode == 1) {
        // メール表示
        TextLayout layout = this.textLayouts.elementAt(this.lineCount);
        // Only the layout at lineCount advances each tick, so lines appear one after another;
        // lineCount stops at the last layout.
        layout.advanceReveal();
        if (layout.isFullyRevealed()) {
          this.lineCount++;
          if (this.lineCount >= this.textLayouts.size()) {
            this.lineCount = this.textLayouts.size() - 1;
          }
        }
        // Mail text rows are 16 pixels: 11 plus a 5-pixel gap.
        this.updateScroll(11, 5);
        if (this.canvas.consumeButton(1048576)) {
          this.handleMailViewButton();
        }
        else if (AppData.isKeyTriggered(3)) {
          // Leaving the view marks the mail read.
          if (!this.currentMail.isRead())
            this.mailManager.markRead(this.currentMail);
          close();
        }
      }
      else if (this.mode == 2) {
        // Pop-up answers: 0 to the cancel question (request 1) closes the composer, 0 to the send
        // question (request 2) sends; any other answer only clears the pop-up.
        if (this.subForm != null) {
          if (this.subForm.requestCode == 1) {
            // 取消
            if (this.subForm.getSelectedIndex() == 0) {
              this.subForm = null;
              this.targetCompany = null;
              this.close();
              return true;
            }
          }
          else if (this.subForm.requestCode == 2 && this.subForm.getSelectedIndex() == 0) {
            // 发送
            this.subForm = null;
            // Sending takes 10 stamina before the send form starts; the send button checked for at
            // least 10 before asking.
            this.appData.player.useStamina(10);
            this.close();
            // The recipient and phrase list are handed to a new mode 5 form, which starts the send
            // in its load().
            FriendGameData receiver = this.targetCompany.gameData;
            Vector<MailWordData> sending = this.words;
            MailForm mailForm = new MailForm(5);
            mailForm.gameData = receiver;
            mailForm.words = sending;
            replaceWith(mailForm);
            return true;
          }
          this.subForm = null;
        }
        // 子画面から戻った時
        if (this.childForm != null) {
          // A returning child is read only if it is a MailForm (kind 910).
          if (this.childForm.getKind() == 910) {
            MailForm mf = (MailForm)this.childForm;
            if (mf.mode == 3) {
              // A mode 3 child returns a mailWords index, or -1 when nothing was chosen.
              int type = mf.getSelectedIndex();
              if (type != -1) {
                MailWordData word = this.data.mailWords[type];
                this.words.addElement(word);
                // The phrase is shown with <po=m> removed and its tags filled as if the player
                // were the sender: the player's id from MyFriend.getBaseInfo() parsed as an int,
                // and the player's own avatar.
                String str = StringUtil.replaceAll(word.text, "<po=m>", "");
                // 本文に追加
                FriendGameData dummy = new FriendGameData();
                MyFriend.getInstance();
                int p = Integer.parseInt(MyFriend.getBaseInfo());
                dummy.firstValue = new ExInt(p);
                FriendCompany dc = new FriendCompany();
                dc.avatar = this.appData.player.avatar;
                dc.gameData = dummy;
                // One phrase can add several lines; lineCount counts phrases, not lines.
                String[] parts = StringUtil.splitTrimmed(formatMessage(str, dc), "<br>");
                for (int i = 0; i < parts.length; i++) {
                  this.lines.addElement(parts[i]);
                }
                this.lineCount ++;
                itemCount = this.lines.size();
                totalItems = itemCount;
              }
            } else if (mf.mode == 4 && mf.targetCompany != null) {
              // A mode 4 child that ended with a choice sets the recipient.
              this.targetCompany = mf.targetCompany;
            }
          }
          // The child is read once and released.
          this.childForm = null;
        }
        // Composer rows are 16 pixels: 11 plus a 5-pixel gap.
        this.updateScroll(11, 5);
        if (this.canvas.consumeButton(1048576)) {
          // A pressed header, body box or add-line button takes precedence over the bottom buttons
          // and is reset before it is acted on.
          if (this.pressedAction != -1) {
            int type = this.pressedAction;
            this.pressedAction = -1;
            if (type == 0) {
              // 朋友选择
              this.redraw = true;
              // With no friends the friend picker is not opened; a message is shown instead.
              if (MyFriend.getInstance().friends.isEmpty()) {
                replaceWith(SubForm.createMessage("没有朋友"));
              } else {
                this.childForm = new MailForm(4);
                replaceWith(this.childForm);
              }
            }
            else if (type == 1) {
              // 本文を新規作成
              this.lines = new Vector<String>();
              // Starting the body also empties the phrase list, so lines and words stay in step.
              this.words = new Vector<MailWordData>();
              itemCount = this.lines.size();
              totalItems = itemCount;
            }
            else if (type == 2 && this.lineCount < 5) {
              // 词句选择（全5行まで）
              this.redraw = true;
              // The phrase picker gets the current line number for its title.
              int lineCount = this.lineCount;
              MailForm wordForm = new MailForm(3);
              wordForm.lineCount = lineCount;
              this.childForm = wordForm;
              this.replaceWith(this.childForm);
            }
          }
          else if (this.pressedButton != -1 && this.mode == 2) {
            // The bottom buttons come from buttonActions[0][0], so position 0 is send (id 3) and
            // position 1 is cancel (id 5).
            int id = MailForm.buttonActions[0][0][this.pressedButton];
            this.pressedButton = -1;
            if (id == 3) {
              // 发送
              this.redraw = true;
              // Checks run in order: at least 10 stamina, a recipient, and lineCount of 3 or more
              // (two phrases added); only then is the send question asked with request code 2.
              if (this.appData.player.getStamina() < 10) {
                this.replaceWith(SubForm.create(0x9b));
              }
              else if (this.targetCompany == null) {
                this.subForm = SubForm.createMessage("选择发送对象");
                replaceWith(this.subForm);
              }
              else if (this.lineCount < 3) {
                this.subForm = SubForm.createMessage("本文要输入2行以上");
                replaceWith(this.subForm);
              }
              else {
                this.subForm = SubForm.createChoice("发送邮件吗？", "是\t否", 1);
                this.subForm.requestCode = 2;
                replaceWith(this.subForm);
              }
            } else if (id == 5) {
              // 取消
              this.redraw = true;
              // Cancel asks first; process() closes the composer on answer 0 to request 1.
              this.subForm = SubForm.createChoice("取消邮件吗？", "是\t否", 1);
              this.subForm.requestCode = 1;
              replaceWith(this.subForm);
            }
          }
        }
        else if (AppData.isKeyTriggered(3)) {
          // Back closes the composer at once, without the cancel question.
          this.targetCompany = null;
          this.close();
        }
      }
      else if (this.mode == 3) {
        this.handleWordListInput();
      }
      else if (this.mode == 4) {
        this.updateFriendList();
      }
      else if (this.mode == 5 && this.worker == null) {
        // 发送结果
        if (this.loadState == 3) {
          // Once the worker has ended, a failure closes the form and shows the error; success
          // shows a message picked by the result of sendWords(): 1 means the recipient's mailbox
          // is full and 0 means sent, while other results show nothing.
          this.close();
          this.replaceWith(SubForm.createErrorForm(this.errorMessage));
        }
        else if (this.loadState == 2) {
          this.close();
          if (this.selectedIndex == 1)
            replaceWith(SubForm.createMessage("对方的邮箱是满的"));
          else if (this.selectedIndex == 0)
            replaceWith(SubForm.createMessage(translateWith("跟<0>\n发送邮件了", this.gameData.name)));
        }
      }
    } finally {
      // Soft key labels are set every tick, even when a branch returned early.
      if (this.worker != null) {
        showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[0]);
      } else {
        showMessage(AppData.softKeyLabels[modeButtons[mode][0]], AppData.softKeyLabels[modeButtons[mode][1]]);
      }
    }
    return true;
  }

  @Override
  public final boolean onTouch(final TouchEvent evt) {
    // Drag (17) and button (2) events return false; every other source, type 10 included, reaches
    // the final return true.
    final boolean result = false;
    final TouchComponent source = evt.component;
    if (source.type == 10) {
      int buttonId = source.id;
    } else {
      if (source.type == 17) {
        // リストのドラッグ
        final int action = evt.type;
        final int id = source.id;
        final float x = evt.valueX;
        final float y = evt.valueY;
        switch (action) {
          case 0:
            // Touch down starts a drag and allows row taps until the finger moves more than 3
            // pixels.
            this.touchHistory.clear();
            this.dragging = true;
            this.tapping = true;
            return result;
          case 1:
            // On release, the fling speed is the release coordinate minus the newest recorded one,
            // along y when rows have a size and along x otherwise.
            if (this.touchHistory.size() > 0 && this.dragging) {
              final int[] history = this.touchHistory.first();
              if (this.cellWidth > 0) {
                this.flingVelocity = (int)y - history[1];
              } else {
                final int dragStartX = this.dragStartX;
                this.flingVelocity = (int)x - history[0];
              }
              this.flingRemainder = 0;
            }
            this.dragDistance = 0;
            this.dragging = false;
            return result;
          case 5:
            if (this.touchHistory.size() == 0) {
              return result;
            }
            return result;
          case 8:
            if (this.dragging) {
              if (this.cellWidth > 0) {
                // Here evt.valueY is added to scrollOffset as a step. The offset is held between
                // −(content − view) and 0. With 10 rows of 44, gap 1 and 4 visible, view is 179
                // and content 449, so the range is −270 to 0. Fewer rows than visible pins it at
                // 0.
                this.scrollOffset = (int) (this.scrollOffset + y);
                final int viewSize = this.cellWidth * this.visibleRows + this.cellGap * (this.visibleRows - 1);
                final int totalSize = this.cellWidth * this.getPageCount() + this.cellGap * (this.getPageCount() - 1) - viewSize;
                final int adjustedTotalSize = this.getPageCount() < this.visibleRows ? 0 : totalSize;
                final int oldOffset = this.scrollOffset;
                this.scrollOffset = AppData.clamp(this.scrollOffset, -adjustedTotalSize, 0);
                this.dragDistance += y;
              } else if (this.dragStartX > 0) {
                this.scrollOffset = (int) (this.scrollOffset + x);
                final int viewSize = this.dragStartX * this.columns + this.cellGap * (this.columns - 1);
                final int totalSize = this.dragStartX * this.itemCount + this.cellGap * (this.itemCount - 1) - viewSize;
                final int adjustedTotalSize = this.itemCount < this.columns ? 0 : totalSize;
                this.scrollOffset = AppData.clamp(this.scrollOffset, -adjustedTotalSize, 0);
                this.dragDistance += x;
              }
              if (Math.abs(this.dragDistance) > 3) {
                this.tapping = false;
              }
            }
            // Each move is recorded at the front of the history; once 5 are held, the oldest array
            // is reused for the new point.
            int[] dest;
            if (this.touchHistory.size() < 5) {
              dest = new int[] { (int)x, (int)y };
            } else {
              dest = this.touchHistory.last();
              dest[0] = (int)x;
              dest[1] = (int)y;
              this.touchHistory.removeAt(this.touchHistory.size() - 1);
            }
            this.touchHistory.insert(dest, 0);
            return result;
          default:
            return result;
        }
      }
      if (source.type == 2) {
        // ボタン
        final int type = source.id & ~0xffff;
        // Event type 5 stores the index and at once runs the mode 0 or mode 1 button handler; type
        // 13 only stores it; types 3 and 10 clear the stored value to -1; other types change
        // nothing.
        if (evt.type == 5) {
          if (type == 0x3e80000) {
            this.pressedButton = source.id & 0xffff;
          } else if (type == 0x3e90000) {
            this.pressedAction = source.id & 0xffff;
          } else if (type == 0x3ea0000) {
            this.filterBit = source.id & 0xffff;
          }
          if (this.mode == 0) {
            this.handleMailListButton();
            return result;
          }
          if (this.mode == 1) {
            this.handleMailViewButton();
          }
          return result;
        }
        if (evt.type == 13) {
          if (type == 0x3e80000) {
            this.pressedButton = source.id & 0xffff;
            return result;
          }
          if (type == 0x3e90000) {
            this.pressedAction = source.id & 0xffff;
            return result;
          }
          if (type == 0x3ea0000) {
            this.filterBit = source.id & 0xffff;
          }
          return result;
        }
        if (evt.type != 3 && evt.type != 10) {
          return result;
        }
        if (type == 0x3e80000) {
          this.pressedButton = -1;
          return result;
        }
        if (type == 0x3e90000) {
          this.pressedAction = -1;
          return result;
        }
        if (type == 0x3ea0000) {
          this.filterBit = -1;
        }
        return result;
      }
    }
    return true;
  }

  /**
   * メール一覧での決定処理
   * @return 処理後の結果
   */
  private boolean handleMailListButton() {
    // The order decides what a confirm means: a check box toggle first, then a tab filter change,
    // then opening the mail at cursorIndex when nothing was pressed, and last the top-tab
    // actions.
    if (this.pressedButton != -1) {
      // Marks or unmarks the mail at this full-list index for removal.
      this.mailManager.toggleRemoved(this.pressedButton);
      this.pressedButton = -1;
    }
    else if (this.pressedAction == -1) {
      if (this.filterBit != -1) {
        // 邮件种类的标签的切换
        if (BitUtil.testFlags(mailManager.mailFlags, 1 << this.filterBit)) {
          // Tab 2 also clears or sets bit 8, so it hides or shows types 2 and 3 together. Example:
          // with flags 0x0f, tapping tab 2 leaves 0x03.
          this.mailManager.mailFlags = BitUtil.andNotBits(this.mailManager.mailFlags, 1 << this.filterBit);
          if (this.filterBit == 2)
            this.mailManager.mailFlags = BitUtil.andNotBits(this.mailManager.mailFlags, 8);
        } else {
          this.mailManager.mailFlags = BitUtil.orBits(this.mailManager.mailFlags, 1 << this.filterBit);
          if (this.filterBit == 2)
            this.mailManager.mailFlags = BitUtil.orBits(this.mailManager.mailFlags, 8);
        }
        // The count follows the new filter, and pending removal marks are dropped.
        this.refreshMailCount();
        this.mailManager.restoreRemoved();
        this.filterBit = -1;
        return true;
      } else {
        // With no button pending, confirm opens the mail at the cursor row; a row past the
        // filtered list does nothing.
        final Mail mail = this.getVisibleMail(this.cursorIndex);
        if (mail == null) {
          return true;
        }
        // Fling is stopped before the view opens.
        this.flingRemainder = 0;
        this.flingVelocity = 0;
        this.redraw = true;
        MailForm form = new MailForm(1);
        form.currentMail = mail;
        return this.replaceWith(form);
      }
    } else {
      final int selection = this.pressedAction;
      this.pressedAction = -1;
      switch (selection) {
        // Compose opens a composer with no fixed recipient, and only when there are friends.
        case 0:	// 制作邮件
          redraw = true;
          if (MyFriend.getInstance().friends.isEmpty()) {
            return replaceWith(SubForm.createMessage("没有朋友"));
          } else {
            return replaceWith(newForCompany(null));
          }
        // Update starts the receive thread; process() and draw() wait for worker to clear.
        case 3:	// 进行更新
          this.worker = new Thread(this);
          this.worker.start();
          break;
        // Protect calls toggleAllRemoved() only while some mail is marked.
        case 1:	// 保护
          if (!this.mailManager.removedMails.isEmpty()) {
            this.mailManager.toggleAllRemoved();
          }
          break;
        case 2:	// 削除
          if (!this.mailManager.removedMails.isEmpty()) {
            this.redraw = true;
            // Delete asks with the number of marked mails; process() purges on answer 0 to request
            // 99.
            this.subForm = SubForm.createChoice(translateFormatInt("删除<0>通邮件。\n可以吗?", this.mailManager.removedMails.size()), "是\t否", 0);
            this.subForm.requestCode = 99;
            return replaceWith(this.subForm);
          }
          break;
      }
    }
    return true;
  }

  /**
   * 邮件查看时点击按钮反应
   * @return 处理后的结果
   */
  private boolean handleMailViewButton() {
    boolean r = true;
    if (this.pressedButton != -1) {
      int type = this.currentMail.getType();
      // pressedButton is the button's position; getButtonIds() turns it into an id for this mail's
      // type.
      int id = getButtonIds()[this.pressedButton];
      this.pressedButton = -1;
      if (id == 0) {      // 保护
        if (this.currentMail.isStarred()) {
          this.currentMail.unmarkStarred();
        } else {
          this.currentMail.markStarred();
        }
      }
      else if (id == 1) { // 收取
        // Receive for game mails: with a reward pending, recordClaim() runs before the reward form
        // replaces this one.
        if (type != 0) {
          MailData magicData = this.data.mails[this.currentMail.mailId.getInt()];
          if (magicData.isPendingReward()) {
            magicData.recordClaim();
            this.redraw = true;
            // Only the first reward entry is used: its kind picks the form and its value is the
            // amount, item index or idea level.
            int magicType = magicData.rewards[0][0];
            int magicValue = magicData.rewards[0][1];
            if (magicType == 0) {
              this.replaceWith(SubForm.createReward(0x02, "" + magicValue, magicValue, new int[] { 12, magicValue }));
            } else if (magicType == 1) {
              this.replaceWith(SubForm.createReward(0x03, "" + magicValue, magicValue, new int[] { 13, magicValue }));
            } else if (magicType == 2) {
              this.replaceWith(SubForm.createReward(0x07, this.data.items[magicValue].name, magicValue, new int[] { 4, magicValue }));
            } else if (magicType == 3) {
              // Kind 3 checks the ideas from getIdeas(3, true): if every one is unlocked with
              // know-how of 100 or more, a fixed reward of 1 is given instead.
              FastVector sorter = this.appData.getIdeas(3, true);
              boolean magicFull = true;
              boolean magicMax = true;
              for (int i = 0; i < sorter.size(); i++) {
                IdeaData idea = (IdeaData) sorter.get(i);
                if (!idea.isUnlocked())
                  magicFull = false;
                if (idea.getKnowHow() < 100)
                  magicMax = false;
              }
              if (magicFull && magicMax) {
                this.replaceWith(SubForm.createReward(0x03, "1", 1, new int[] { 13, 1 }));
              } else {
                // 指定ランクの未解禁アイデアから1つ選ぶ
                Vector<IdeaData> candidates = new Vector<IdeaData>();
                String rank = "rank = " + magicValue;
                Log.debug();
                for (int i = 0; i < sorter.size(); i++) {
                  IdeaData idea = (IdeaData) sorter.get(i);
                  // Otherwise one locked idea of the reward's level is picked at random; with no
                  // such idea the same fixed reward of 1 is given.
                  if (!idea.isUnlocked() && idea.getLevel() == magicValue) {
                    candidates.addElement(idea);
                  }
                }
                int f = candidates.size();
                if (f > 0) {
                  replaceWith(SubForm2.createActivityForm(new int[] {0x00, candidates.elementAt(Lib.randomInt(f)).dataId, 3}));
                } else {
                  this.replaceWith(SubForm.createReward(0x03, "1", 1, new int[] { 13, 1 }));
                }
              }
            } else if (magicType == 4) {
              this.replaceWith(SubForm.createInfo());
            }
          } else if (type == 3) {
            // A type-3 mail with nothing pending fires event 229 when its target is not unlocked,
            // shows 已经收取 within its period, and fires event 228 otherwise; event exceptions are
            // printed and ignored.
            if (!magicData.isTargetUnlocked()) {
              this.redraw = true;
              try {
                this.data.events[229].fireUnchecked();
              } catch (Exception e) { e.printStackTrace(); }
            }
            else if (magicData.isWithinPeriod()) {
              this.redraw = true;
              r = this.replaceWith(SubForm.createMessage("已经收取"));
            }
            else {
              this.redraw = true;
              try {
                this.data.events[228].fireUnchecked();
              } catch (Exception e) { e.printStackTrace(); }
            }
          }
        }
      }
      else if (id == 2) { // 关闭
        // Close marks the mail read first.
        if (!this.currentMail.isRead())
          this.mailManager.markRead(this.currentMail);
        r = this.close();
      }
      else if (id == 4) { // 返信
        // Reply looks up the sender among the app's friend companies by gameData.firstValue and
        // opens a composer fixed to it; without a match the composer opens with no recipient, and
        // a mail without a company does nothing.
        FriendCompany company = this.currentMail.company;
        if (company != null) {
          int id2 = company.gameData.firstValue.getInt();
          for (int z = 0; z < this.appData.friendCompanies.size(); z++) {
            company = this.appData.friendCompanies.elementAt(z);
            if (company != null && company.gameData.firstValue.getInt() == id2) {
              return this.replaceWith(newForCompany(company));
            }
          }
          return this.replaceWith(newForCompany(null));
        }
      }
      else if (id == 6) { // 安装
        // Install takes the last segment of the package name for the referrer and fills the store
        // URI's placeholder with the install entry's description.
        String packageName = IApplication.getInstance().getPackageName();
        int i = packageName.lastIndexOf('.');
        if (i != -1) {
          i++;
          packageName = packageName.substring(i);
        }
        String base = "market://details?id=<0>&referrer=utm_source%3Dappli%26utm_medium%3Dhouse_ad%26utm_content%3D" + packageName + "_bonus_mail%26utm_campaign%3Dbanner";
        MailData magicData = this.data.mails[this.currentMail.mailId.getInt()];
        Canvas.openUri(StringUtil.replaceTagsWithLanguage(base, this.data.installs[magicData.targetIndex].getDescription()));
      }
    }
    return r;
  }

  @Override
  public void run() {
    try {
      // Runs on worker. Both paths set loadState to 1 first, 2 on success and 3 with errorMessage
      // on any Throwable, and clear worker last, so process() seeing worker null also sees the
      // final state.
      if (this.mode == 5) {
        // 邮件发送
        this.loadState = 1;
        this.errorMessage = null;
        try {
          // The send result is kept in selectedIndex, which process() reads in mode 5.
          this.selectedIndex = MailManager.sendWords(this.gameData, this.words);
          Log.debug();
        } catch (final Exception e) {
          throw e;
        }
        this.loadState = 2;
      } else if (this.mode == 0) {
        // 邮件接收
        loadState = 1;
        errorMessage = null;
        try {
          // Logs in to the service first when needed.
          RalrarexService agent = RalrarexService.getAgent();
          if (!agent.isLoggedIn()) {
            agent.login();
          }
          // A record asking for key m0 is synced, and the returned bytes, if any, are copied
          // before mailManager keeps them as pending data.
          GameDataRecord record = new GameDataRecord((byte) 0);
          record.ensureKey("m0");
          byte[] mailArchive = RalrarexService.syncRecord(record).getBytes2("m0");
          if (mailArchive != null) {
            byte[] cloned = new byte[mailArchive.length];
            System.arraycopy(mailArchive, 0, cloned, 0, mailArchive.length);
            this.mailManager.setPendingData(cloned);
          }
          // A second record then sets v4 to 0 and m0 to null on the service.
          GameDataRecord clearRecord = new GameDataRecord((byte) 0);
          clearRecord.putLong("v4", 0L);
          clearRecord.putBytes("m0", (byte[]) null);
          RalrarexService.syncRecord(clearRecord);
          this.mailManager.receiveMails(0);
          // the game's own mails (kinds 1 to 3) come with the friends' mail
          for (int kind = 1; kind <= 3; kind++) {
            this.mailManager.receiveMails(kind);
          }
          this.refreshMailCount();
          // Starts the update-tab countdown that draw() shows as 5:00.
          this.appData.saveData.longs[4] = 300000L;
        } catch (final Exception e) {
          throw e;
        }
        // A failed save does not turn the receive into a failure.
        try {
          this.appData.saveData();
        } catch (final Exception e) {
          // 保存の失敗は無視する
        }
        loadState = 2;
      }
    } catch (final Throwable e) {
      // Any Throwable from either path ends in loadState 3 with the message from
      // Http.popErrorMessage(), which process() shows in modes 5 and 0.
      errorMessage = Http.popErrorMessage();
      loadState = 3;
    } finally {
      // Only a successful receive refreshes the view, requests a cover redraw and flushes pending
      // service tasks; errors there are ignored.
      if (loadState == 2 && this.mode == 0) {
        try {
          this.appData.refreshView();
          redraw = true;
          RalrarexService.getAgent().flushPendingTasks();
        } catch (final Exception e) {
          // 無視する
        }
      }
      // Cleared last, after loadState has its final value.
      worker = null;
    }
  }

  private Mail getVisibleMail(final int row) {
    // Counts only mails whose type bit is set until the count reaches row. Example: flags 0x03 and
    // types [2, 0, 1] give row 0 the second mail and row 1 the third; a row past the end returns
    // null.
    int n = 0;
    for (int i = 0; i < this.mailManager.mails.size(); i++) {
      Mail mail = this.mailManager.mails.get(i);
      if (BitUtil.testFlags(this.mailManager.mailFlags, 1 << mail.getType())) {
        if (n == row) {
          return mail;
        }
        n++;
      }
    }
    return null;
  }

  /**
   * スクロールと選択状態を初期化する。
   */
  private void resetScroll() {
    // All scroll state returns to the top; scrollTimer ends at -10, the same value it holds while
    // the list moves.
    this.cursorIndex = 0;
    this.firstVisibleRow = 0;
    this.cursor.x = 0;
    this.cursor.y = 0;
    this.scrollTimer = 0;
    this.scrollOffset = 0;
    this.tapping = true;
    this.flingRemainder = 0;
    this.flingVelocity = 0;
    highlightColor = 255;
    this.scrollTimer = -10;
  }

  private int getItemsOnSelectedPage() {
    // The cursor row serves as the page because columns is 1 in the list modes.
    return itemsOnPage(this.cursor.y);
  }

  private int hasMorePages() {
    // Returns the page count when cursor.x fits on the last page and one less otherwise;
    // updateScroll() takes a smaller value as the cue to pull cursor.x back to the last page's
    // final item. Example: 10 items in 3 columns leave 1 on the last page, so cursor.x 2 gives 3.
    return this.cursor.x < itemsOnPage(getPageCount() - 1) ? getPageCount() : getPageCount() - 1;
  }

  private int getPageCount() {
    int pages;
    if (this.columns == 0) {
      pages = 0;
    } else {
      // Rounds up: 10 items in 3 columns make 4 pages; no columns make 0.
      pages = this.totalItems / this.columns;
      if (this.totalItems % this.columns > 0) {
        pages++;
      }
    }
    return pages;
  }

  /**
   * 表示中の種類のメール数を数え直す。
   */
  private void refreshMailCount() {
    // Counts mails of shown types by the same rule as draw() and getVisibleMail(), then refreshes
    // the tab badges.
    this.itemCount = 0;
    for (int i = 0; i < this.mailManager.mails.size(); i++) {
      Mail mail = this.mailManager.mails.get(i);
      if (BitUtil.testFlags(this.mailManager.mailFlags, 1 << mail.getType())) {
        this.itemCount++;
      }
    }
    this.totalItems = this.itemCount;
    this.mailManager.updateCounts();
  }

  /**
   * キー入力と慣性によるスクロールを処理する。
   * @return 押された方向キーのビット
   */
  private int updateScroll(final int cellWidth, final int cellGap) {
    // Collects the bits of the direction keys handled in this call.
    int errno = 0;
    if (!this.canvas.isFullRedraw()) {
      // pageHeight shrinks to 70% on every pass without a full redraw.
      pageHeight = (pageHeight * 70 / 100);
    }
    // Stored for the drag handler, which clamps with the same sizes.
    this.cellWidth = cellWidth;
    this.cellGap = cellGap;
    final int pitch = cellWidth + cellGap;
    // View and content sizes are rows times cellWidth plus the gaps between them; pageDelta is how
    // many whole rows the list is scrolled.
    final int viewSize = this.visibleRows * cellWidth;
    final int viewDataSize = viewSize + (this.visibleRows - 1) * cellGap;
    int totalSize = this.getPageCount() * cellWidth;
    int totalDataSize = totalSize + (this.getPageCount() - 1) * cellGap;
    int pageDelta = Math.abs(this.scrollOffset) / pitch;
    final boolean up = this.canvas.wasButtonHeld(0x00080000);
    final boolean down = this.canvas.wasButtonHeld(0x00020000);
    final boolean left = this.canvas.wasButtonHeld(0x00040000);
    final boolean right = this.canvas.wasButtonHeld(0x00010000);
    // Key movement replaces any fling.
    if (up || down) {
      if (up) {
        // Key 0x80000 moves the cursor one row on, wrapping past the last row to 0.
        this.cursor.y++;
        if (this.cursor.y > this.getPageCount() - 1) {
          this.cursor.y = 0;
        }
        // When there are more rows than fit, firstVisibleRow steps with the cursor and wraps
        // within the possible starting rows.
        if (this.getPageCount() > this.visibleRows) {
          if (this.cursor.y > this.firstVisibleRow + this.visibleRows - 1) {
            this.firstVisibleRow = (this.firstVisibleRow + 1) % (this.getPageCount() - this.visibleRows + 1);
          } else if (this.cursor.y == 0) {
            this.firstVisibleRow = 0;
          }
        }
        if (this.cursor.y == this.getPageCount() - 1 && this.hasMorePages() < this.getPageCount()) {
          this.cursor.x = this.getItemsOnSelectedPage() - 1;
        }
        // scrollOffset moves only when the cursor leaves the window. Example: 4 visible rows,
        // pitch 45, pageDelta 0 and cursor row 5 give -45 × (5 - 4 + 1) = -90.
        if (this.cursor.y - pageDelta > this.visibleRows - 1) {
          this.scrollOffset = -pitch * (this.cursor.y - this.visibleRows + 1);
        } else if (this.cursor.y < pageDelta) {
          this.scrollOffset = -pitch * this.cursor.y;
        }
        errno |= 0x00080000;
      }
      else if (down) {
        // Key 0x20000 moves the cursor one row back, wrapping from row 0 to the last row.
        this.cursor.y--;
        if (this.cursor.y < 0) {
          this.cursor.y = AppData.max(this.getPageCount() - 1, 0);
          if (this.hasMorePages() < this.getPageCount()) {
            this.cursor.x = this.getItemsOnSelectedPage() - 1;
          }
        }
        if (this.getPageCount() > this.visibleRows) {
          if (this.cursor.y < this.firstVisibleRow) {
            this.firstVisibleRow = (this.firstVisibleRow - 1 + (this.getPageCount() - this.visibleRows + 1)) % (this.getPageCount() - this.visibleRows + 1);
          } else if (this.cursor.y == this.getPageCount() - 1) {
            this.firstVisibleRow = this.getPageCount() - this.visibleRows;
          }
        }
        if (this.cursor.y < pageDelta) {
          this.scrollOffset = -pitch * this.cursor.y;
        }
        if (this.cursor.y > this.visibleRows + pageDelta - 1) {
          this.scrollOffset = -pitch * (this.cursor.y - this.visibleRows + 1);
        }
        errno |= 0x00020000;
      }
      // Reaching the first or last row snaps the list fully to that end.
      if (this.cursor.y == 0) {
        this.scrollOffset = 0;
        this.firstVisibleRow = 0;
        pageDelta = 0;
      } else if (this.cursor.y == this.getPageCount() - 1) {
        this.scrollOffset = -pitch * (this.getPageCount() - this.visibleRows);
        pageDelta = this.getPageCount() - this.visibleRows;
      }
      this.flingVelocity = 0;
    } else if (this.flingVelocity != 0) {
      // 慣性スクロール
      this.flingRemainder += this.flingVelocity;
      // Fling speed is divided by 1.2 each tick and stops below 0.5; only whole pixels move the
      // list and the fraction is kept. Example: speed 6 moves 6, then 5, 4 and 3 pixels.
      this.flingVelocity /= 1.2f;
      if (Math.abs(this.flingVelocity) < 0.5f) {
        this.flingVelocity = 0;
      }
      final int move = (int)this.flingRemainder;
      this.flingRemainder -= move;
      this.scrollOffset -= move;
    }
    // Keys 0x40000 and 0x10000 step cursor.x forward and back, wrapping within the items on the
    // cursor's page.
    if (left || right) {
      if (left) {
        errno |= 0x00040000;
        this.cursor.x++;
        if (this.cursor.x > this.getItemsOnSelectedPage() - 1) {
          this.cursor.x = 0;
        }
      }
      else if (right) {
        errno |= 0x00010000;
        this.cursor.x--;
        if (this.cursor.x < 0) {
          this.cursor.x = this.getItemsOnSelectedPage() - 1;
        }
      }
    }
    // cursorIndex is recomputed from the cursor on every call.
    this.cursorIndex = this.cursor.x + this.cursor.y * this.columns;
    // firstVisibleRow follows the rows scrolled, kept between 0 and itemCount minus the visible
    // rows.
    this.firstVisibleRow = AppData.clamp(pageDelta, 0, this.itemCount - this.visibleRows);
    // The offset may go from 0 down to minus the overflow; fewer rows than fit allow no scrolling.
    // Example: 20 rows at 11 plus 5 with 7 visible give content 315 and view 107, so -208 to 0.
    if (this.getPageCount() < this.visibleRows) {
      totalDataSize = 0;
    } else {
      totalDataSize -= viewDataSize;
    }
    this.scrollOffset = AppData.clamp(this.scrollOffset, -totalDataSize, 0);
    // highlightColor comes from scrollTimer through Graph.interpolate on each call.
    if ((this.flingVelocity != 0 || this.dragging || this.canvas.isButtonPressed(0x00080000) || this.canvas.isButtonPressed(0x00020000))) {
      this.scrollTimer = -10;
    } else if (++this.scrollTimer > 10) {
      this.scrollTimer = 10;
    }
    this.highlightColor = Graph.interpolate(255, 128, 10, this.scrollTimer, -80);
    return errno;
  }

  /**
   * 邮件制作画面。
   */
  private void drawCostPanel(final Graphics g) {
    // The composer draws its header row, then either the body lines or the body box, then the send
    // and cancel buttons.
    this.appData.fillBackground(g, 235);
    AppData.layoutWindow(g, 235, 238, 0, this.screenHeight);
    AppData.drawWindow(g, 0, 0, 235, 238);
    MailForm.resources.drawSpriteFrame(g, 14, 3, 0, 0);
    // With a recipient, its avatar and name are shown, plus the first body line once a phrase has
    // been added.
    if (this.targetCompany != null) {
      Avatar avatar = this.targetCompany.avatar;
      avatar.facing = 0;
      avatar.layer = 0;
      avatar.draw(g, 35, 43);
      g.setColor(AppData.colorMain);
      g.drawString(translateWith("发信给<0>", this.targetCompany.gameData.name), 59, 12);
      if (lineCount > 1 && lines.size() > 0) {
        g.clipScaled(59, 29, 159, 12);
        g.drawString(lines.elementAt(0), 59, 29);
        g.restoreClip();
      }
      MailForm.resources.drawSebFrame(g, 36, 6, 2, 0, 2);
      MailForm.resources.drawSeb(g, 36, 35, 4, 2);
    } else {
      g.setColor(AppData.colorMain);
      g.drawStringAligned("???", 36, 25, 34);
      g.drawStringAligned("选择发送对象", 137, 25, 34);
    }
    // Without a fixed recipient the whole header is a 0x3e90000 button with index 0, which opens
    // the friend picker.
    if (this.hasTarget == 0)
      GameView.addGraphicButtonWithOption(g, 3, 14, 3, 208, 44, 0x03e90000, TouchOption.obtain().setRect(0, 0, 0, 0));
    MailForm.drawListFrame(g);
    if (this.lines != null) {
      // Body lines are 16 pixels apart from y 60, drawn like the mail view.
      int listHeight = visibleRows * 16 - 5;
      g.clipScaled(27, 60, 183, listHeight);
      drawTouchArea(g, 27, 60, 183, listHeight);
      final int startIndex = this.firstVisibleRow;
      for (int i = 0; i < this.itemCount; i++) {
        if (i < startIndex - 1 || i > this.visibleRows + startIndex + 1)
          continue;
        final int h = 16;
        final int iy = 60 + i * h + this.scrollOffset;
        String text = this.lines.elementAt(i);
        g.setColor(AppData.colorMain);
        g.drawTextLayout(text, 118, iy);
        this.drawScrollArea(g, 27, iy, 183, h, 60, listHeight, i);
      }
      g.restoreClip();
      // While fewer than 4 phrases are in, an add button follows the lines: its top is 49 plus the
      // lines' height plus 11, at most 90, so with 2 lines it sits at 92. It carries index 2.
      if (lineCount < 5) {
        // 行追加ボタン
        int addTop = 49;
        int height = lines.size() * 16 + 11;
        if (height > 90) height = 90;
        addTop += height;
        g.setColorRgb(23,108,255);
        g.drawStringAligned(translateFormatInt("<0>行目 追加", lineCount), 118, addTop+15, 34);
        g.setColorRgb(66,255,41);
        g.drawFrameInset(51,addTop,134,31);
        g.drawFrameInset(52 ,addTop+1,132,29);
        g.drawFrameInset(53,addTop+2,130,27);
        GameView.addGraphicButtonWithOption(g, 3, 51, addTop, 134, 31, 0x03e90002, TouchOption.obtain().setRect(0, 0, 0, 0));
      }
    } else {
      g.setColor(AppData.colorMain);
      g.drawStringAligned("做成文本", 118, 111, 34);
      // With no body yet, the whole list area is the index 1 button that starts one.
      GameView.addGraphicButtonWithOption(g, 3, 14, 49, 208, 124, 0x03e90001, TouchOption.obtain().setRect(0, 0, 0, 0));
    }
    AppData.drawScrollBar(g, 223, 57, 108, itemCount, visibleRows, firstVisibleRow, highlightColor);
    // Buttons are the composer pair from buttonActions[0][0], laid out as in the mail view; an id
    // 1 button would be boxed and get no touch area.
    int[] ids = MailForm.buttonActions[0][0];
    int o = 117 - (ids.length * 63 - 4) / 2;
    for (int i = 0;i < ids.length;i++) {
      int l = ids[i];
      int p = o + i * 63;
      int f = i == this.pressedButton ? 1 : 0;
      MailForm.resources.drawSpriteFrame(g, p, 175, 7, f);
      this.appData.resources.drawSebFrame(g, p + 29, 181, 219, l, 2);
      g.setColor(AppData.colorMain);
      Lib.drawTextLayout(g, "<bo=fefefe>" + Language.translate(MailForm.buttonLabels[l]) + "</bo>", p + 29, 213, 34, 5);
      boolean enabled = true;
      if (l == 1) {
        Lib.drawBoxWithColor(g, Lib.black, p, 175, 59, 59);
        enabled = false;
      }
      else if (l == 3 && this.targetCompany != null) {
        int count = this.lineCount;
      }
      if (enabled) {
        // Bottom buttons register with kind 10 and id 0x3e80000 | i, read by process() through
        // pressedButton.
        GameView.addGraphicButtonWithOption(g, 0xa, p, 175, 59, 59, 0x3e80000 | i, TouchOption.obtainOfKind(16).setRect(0, 0, 0, 0));
      }
    }
  }

  /** 本文リストの枠と背景を描画する。 */
  private static void drawListFrame(final Graphics g) {
    // Frame and gradient background of the 208 × 124 body area at 14, 49, shared by the mail view
    // and the composer.
    g.setColorRgb(0x2a, 0x2a, 0x2a);
    g.drawFrameInset(14, 49, 208, 124);
    g.setColorRgb(0xff, 0xfc, 0xf5);
    g.drawFrameInset(15, 50, 206, 122);
    Lib.drawGradientRect(g, 16, 51, 204, 120,
      Graphics.toOpaqueColor(255, 254, 253),
      Graphics.toOpaqueColor(255, 246, 214),
      2);
  }

  /**
   * 词句选择画面。
   */
  private void drawWordList(final Graphics g) {
    // The phrase picker clears the screen to black and lists 23-pixel rows from y 24 under a title
    // with the line number being chosen.
    g.setColorRgb(0x00, 0x00, 0x00);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    AppData.layoutWindow(g, 216, 232, 0, this.screenHeight);
    Lib.drawBorderedBox(g, 0, 0, 216, 23, Lib.makeColor(112,48,27), Lib.makeColor(255,230,222), Lib.makeColor(255,158,82), Lib.makeColor(245,124,27));
    g.setColor(AppData.colorSub);
    g.drawStringOutline(translateFormatInt("<0>行目的选择", lineCount), 108, 11, AppData.colorMain, 34);
    int listHeight = visibleRows * 23 - 1;
    g.clipScaled(5, 24, 208, listHeight);
    drawTouchArea(g, 5, 24, 208, listHeight);
    final int startIndex = this.firstVisibleRow;
    for (int i = 0; i < this.itemCount; i++) {
      // 領域外なら次へ
      if (i < startIndex - 1 || i > this.visibleRows + startIndex + 1) continue;
      int iy = i * 23 + 24 + this.scrollOffset;
      int number = 0;
      String text = "";
      int touchKind = 1;
      // リストモードによって文字列を取得
      if (this.listMode == 0) {
        // Category rows are numbered by position; phrase rows show their category index and
        // register touch kind 17 instead of 1.
        text = this.items[i];
        number = i;
      } else if (this.listMode == 1) {
        MailWordData word2 = this.words.elementAt(i);
        number = word2.index;
        text = word2.text;
        touchKind = 17;
      }
      Lib.drawBorderedRect(g, 5, iy, 208, 22, Lib.makeColor(0x2a, 0x2a, 0x2a), Lib.makeColor(255,254,253), Lib.makeColor(255,243,195));
      g.setColor(AppData.colorSub);
      g.drawStringOutline(translateFormatInt("#<0>", number), 8, iy + 11, AppData.colorMain, 32);
      g.setColor(AppData.colorMain);
      Lib.drawTextLayoutWide(g, text, 43, iy + 2, 208, 18, 32, 1);
      // Rows call drawScrollAreaClipped() directly to pass that touch kind.
      this.drawScrollAreaClipped(g, 5, iy, 208, 22, 24, listHeight, i, touchKind);
    }
    g.restoreClip();
    AppData.drawScrollBar(g, 214, 25, listHeight - 2, itemCount, visibleRows, firstVisibleRow, highlightColor);
  }

  /**
   * 朋友选择画面。
   */
  private void drawFriendList(final Graphics g) {
    // The friend picker lists one 45-pixel row per company from y 28, with its avatar, level (stat
    // 0), name and a fixed 1时前 age.
    AppData.layoutWindow(g, 235, 238, 0, this.screenHeight);
    AppData.drawWindow(g, 0, 15, 235, 223);
    g.setColorRgb(0x00, 0x8c, 0xd9);
    g.fillRect(6, 23, 223, 207);
    AppData.drawBar(g, 3, 0, 229, 27, 0);
    g.setColor(AppData.colorSub);
    g.drawStringAligned("选择收信朋友", 117, 13, 34);
    int listHeight = visibleRows * 45 - 1;
    AppData.drawScrollBar(g, 222, 28, listHeight, this.getPageCount(), this.visibleRows, this.firstVisibleRow, this.highlightColor);
    g.clipScaled(-3, 28, 223, listHeight);
    drawTouchArea(g, 12, 28, 208, listHeight);
    for (int i = 0; i < this.itemCount; i++) {
      FriendCompany company = this.companies[i];
      int y = 28 + i * 45 + this.scrollOffset;
      Avatar avatar = company.avatar;
      // Unlocked companies use row frame 1 and also get an extra sprite at the left edge.
      int j = company.unlocked ? 1 : 0;
      MailForm.resources.drawSpriteFrame(g, 12, y, 0, j);
      avatar.facing = 0;
      avatar.layer = 0;
      avatar.draw(g, 33, y + 38);
      g.setColor(AppData.colorMain);
      g.drawStringOutline(translateFormatInt("Lv<0>", avatar.getStat(0)), 34, y + 2 + 2, Lib.makeColor(202,226,255), 2);
      if (company.unlocked)
        MailForm.resources.drawSpriteFrame(g, 1, y + 31, 4, 0);
      // A row whose avatar is the player's own is labelled 自己 in colorSelf.
      if (avatar == this.appData.player.avatar) {
        g.setColor(AppData.colorSelf);
        g.drawString("自己", 57, y + 29);
      } else {
        g.setColor(AppData.colorMain);
        g.drawString("1时前", 57, y + 29);
      }
      g.setColor(AppData.colorMain);
      // The name is drawn with anchor 4, the flag drawTab() treats as right-aligned, ending at x
      // 217.
      g.drawStringAligned(translateWith("<0>", company.gameData.name), 217, y + 29, 4);
      this.drawScrollArea(g, 12, y, 208, 44, 28, listHeight, i);
    }
    g.restoreClip();
    AppData.drawBar(g, 3, 208, 229, 27, 0);
    g.setColor(AppData.colorSub);
    g.drawStringAligned("请选择送邮件的对象", 117, 221, 34);
  }

  @Override
  public String toString() {
    // Identifies the instance by its mode, for example MailForm:2.
    return "MailForm:" + mode;
  }
}
