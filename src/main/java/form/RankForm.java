/*
 * Shows online rankings on four pages: page 0 is a summary of the player's best score and rank,
 * page 1 chooses a period, page 2 is a paged ranking list, and page 3 shows ranks per period.
 * Network reads run on a worker thread started by startFetch. run reads url, stores the returned
 * bytes, sets fetchDone and clears worker. process, on the form's own thread, waits while worker
 * is set, then parses the response according to the current page. While a fetch is running or
 * waiting to be parsed, draw shows a communicating notice instead of the page's controls, and
 * process handles no keys.
 */
package form;

import ext.util.Lib;

import java.io.IOException;

import ralrarex.android.io.Http;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextFormat;
import ralrarex.android.util.Base64;
import ralrarex.android.util.Language;
import ralrarex.android.util.Log;
import ralrarex.android.util.StringUtil;

import main.AppData;

import surface.GameView;

import system.RalrarexService;
import system.RalrarexText;

public class RankForm extends MyFormBase implements Runnable {
   /**
    * Set once a page 0 response has been parsed and saved.
    */
   public boolean loaded;
   /**
    * Set when a parsed response shows a better rank than the stored one for either period.
    */
   public boolean rankChanged;
   static final String[] tabTitles = new String[]{"表示自己的顺位", "表示榜单"};
   static final String[] periodNames = new String[]{"1周间", "历代"};
   private int tick;
   private int rankType;
   /**
    * Current page, 0 to 3. It indexes bgIndices, so it must stay within that range.
    */
   private int page;
   private int selectedTab;
   /**
    * Selected period: 0 requests page argument 1 and 1 requests argument 3 when fetching lists.
    */
   private int periodIndex;
   /**
    * Rank texts from the page 0 response, one per comma-separated pair. Page 0 draws indices 1 and
    * 3, page 3 draws 0 and 1.
    */
   private String[] rankNames;
   /**
    * Rank movement per period, computed as stored rank minus new rank, so a positive value is a
    * rise.
    */
   private long[] rankChanges;
   /**
    * A value above 0 enables the previous-page control. For nextPageCount, -1 means there is no
    * next page.
    */
   private int prevPageCount;
   private int nextPageCount;
   /**
    * List rows as rank, score with thousands separators, and decoded name.
    */
   private String[][] entries;
   /**
    * Copied from pendingType when a list arrives. A value of 0 selects left label 10 on page 2.
    */
   private int listType;
   private int pendingType;
   private String url;
   /**
    * Written by the worker thread and read by process, and cleared after each parse.
    */
   private volatile byte[] responseData;
   private volatile Thread worker;
   private volatile boolean fetchDone;
   /**
    * Dims the whole screen while set. Page 0 sets it when it starts a list fetch, and the next
    * idle process call clears it.
    */
   private boolean showOverlay;

   public RankForm() {
      super(3);
   }

   /**
    * Changing the page always refreshes the soft key labels for the new page.
    */
   private void setPage(int targetPage) {
      this.page = targetPage;
      this.loadPageBackground();
   }

   /**
    * Draws page 2: a panel titled with the period, arrow sprites and touch strips for paging, then
    * one row per entry, 13 px apart from y 52.
    */
   private void drawRankList(Graphics g) {
      int[] animLocals = this.drawPanelSimple(g, 180, 220, RalrarexText.localizeWithString("<0>的榜单", RalrarexText.localize(periodNames[this.periodIndex])), 8, 8, 8, 4);
      if (this.worker != null || this.fetchDone) {
         g.setColor(Graphics.toOpaqueColor(0, 0, 0));
         int top = animLocals[6];
         g.drawStringAligned("通信中", 120.0F, (animLocals[8]-animLocals[6]) / 2 + top, 34);
      } else {
         if (this.prevPageCount > 0) {
            // The top touch strip and its arrow appear only when a previous page exists; the
            // bottom ones only when nextPageCount is not -1.
            Lib.drawResourceSprite(g, this.appData.resources, 117, 36, 0);
            GameView.addGraphicButton(g, 4, 0, 0, this.gameView.getScaledWidth(), 66, 17);
         }

         if (this.nextPageCount != -1) {
            Lib.drawResourceSprite(g, this.appData.resources, 117, 183, 1);
            GameView.addGraphicButton(g, 4, 0, 213, this.gameView.getScaledWidth(), this.gameView.getScaledHeight() - 213 + 30, 19);
         }

         Font font = g.getDefaultFont();
         int y = 52;

         for(int index = 0; index < this.entries.length; ++index) {
            long myScore = -1L;
            // The player's figure comes from rankData.longs[0] for type 0 and longs[2] for type 1.
            // Any other type leaves -1, which no non-negative score matches.
            if (this.rankType == 0) {
               myScore = this.appData.rankData.longs[0];
            }

            if (this.rankType == 1) {
               myScore = this.appData.rankData.longs[2];
            }

            // highlight the player's own entry
            if (myScore == Long.parseLong(StringUtil.replaceAll(this.entries[index][1], ",", ""))) {
               // The comma stripping undoes the formatting process applied, so "1,234" compares as
               // 1234.
               g.setColorRgb(255, 187, 76);
               g.fillRect(48.0F, (float)(y - 1), 148.0F, 13.0F);
            }

            g.setColor(Graphics.toOpaqueColor(255, 0, 0));
            String text = translateWith("<0>位", this.entries[index][0]);
            g.drawString(text, 50.0F, (float)y);
            g.setColor(Graphics.toOpaqueColor(0, 90, 255));
            // The name starts right after the measured width of the rank text.
            g.drawString(this.entries[index][2], 50 + font.measureTextWidth(text), y);
            g.setColor(Graphics.toOpaqueColor(0, 0, 0));
            if (this.rankType == 0) {
               text = translateWith("<0>pt", this.entries[index][1]);
            } else if (this.rankType == 1) {
               // Type 1 scores are reformatted as money from the stripped digits. Type 0 keeps the
               // formatted string with a pt suffix.
               text = this.formatMoney(Long.parseLong(StringUtil.replaceAll(this.entries[index][1], ",", "")));
            }

            // Right-aligned so each score ends at x 190.
            g.drawString(text, 190 - font.measureTextWidth(text), y);
            y += 13;
         }
      }

   }

   /**
    * Blanks the soft key labels until process restores them after the response. worker is assigned
    * before start, so process sees it set from the first call, and only one fetch runs at a time
    * because process takes no keys while worker or fetchDone is set.
    */
   private void startFetch(String url) {
      this.url = url;
      this.fetchDone = false;
      this.showMessage("", "");
      this.worker = new Thread(this);
      this.worker.start();
   }

   /**
    * Shows the left and right soft key labels for the current page. The right one is index 3 on
    * every page.
    */
   private void loadPageBackground() {
      // Indices into AppData.softKeyLabels per page. On page 2 the left index depends on the list
      // shown: 10, 29 or 30.
      int[] ids = bgIndices[this.page];
      if (ids != null) {
         int left = ids[0];
         int right = ids[1];
         if (this.page == 2) {
            if (this.listType == 0) {
               left = 10;
            } else if (this.periodIndex == 0) {
               // A weekly list shows label 29, matching key 29 in process, which switches to
               // all-time. An all-time list shows 30, which switches back.
               left = 29;
            } else if (this.periodIndex == 1) {
               left = 30;
            }
         }

         this.showMessage(AppData.softKeyLabels[left], AppData.softKeyLabels[right]);
      }
   }

   /**
    * -65536 keeps the high 16 bits, so the touch ids 131072 | sub registered on page 1 all land in
    * the 131072 case. That case answers selectedTab on page 0 and periodIndex on other pages.
    * Other keys go to the base class with the masked key.
    */
   @Override
   public final int getValue(int key, int subKey) {
      int type = -65536 & key;
      switch (type) {
         case 131072:
            return this.page == 0 ? this.selectedTab : this.periodIndex;
         default:
            return super.getValue(type, subKey);
      }
   }

   /**
    * Soft key label index pairs per page, indexed by page 0 to 3.
    */
   static final int[][] bgIndices = new int[][]{{0, 3}, {0, 3}, {29, 3}, {0, 3}};

   @Override
   public final void draw(Graphics graphics) {
      // Translation is reset here and again in finally, so an early return or an exception still
      // leaves it at the origin.
      graphics.setTranslation(0, 0);

      try {
         super.draw(graphics);
         // While a sub form is shown, only the base drawing happens.
         if (this.subForm != null) {
            return;
         }

         Font font = graphics.getDefaultFont();
         this.appData.getScore0();
         this.appData.getBest0();
         if (this.rankType == 1) {
            this.appData.refreshView();
            this.appData.getBest1();
         }

         if (this.page == 0) {
        	 AppData.drawWindowFrame(graphics, 214, 183, 0, RalrarexText.localize("Net榜单"));
            AppData.drawFrame(graphics, 9, 26, 196, 149);
            long new0 = this.appData.getScore0();
            long new1 = this.appData.getBest0();
            String typeStr = this.appData.rankData.strings[rankType + 0];
            // A fetched score below the best means the best was not registered, so a note is
            // appended, separated by a space unless the language is Japanese.
            if (new0 < new1) {
                typeStr = typeStr + (Language.isJapanese()?"":" ") + Language.translate("(未登录)");
            }

            graphics.setFont(AppData.font);
            graphics.drawTextAligned(TextFormat.parse("10, , +1"), typeStr, 107.0F, 33.0F, 2);
            graphics.setColorRgb(223, 220, 220);
            graphics.drawFrameInset(13.0F, 49.0F, 188.0F, 26.0F);
            graphics.setColorRgb(60, 100, 200);
            graphics.drawString("高分数", 45.0F, 56.0F);
            String scoreStr = "";
            if (this.rankType == 0) {
                scoreStr = translateWith("<0>pt", this.formatThousands(new1));
            } else if (this.rankType == 1) {
                scoreStr = this.formatMoney(new1);
            }

            graphics.setColorRgb(200, 100, 60);
            graphics.drawStringAligned(scoreStr, 173.0F, 57.0F, 4);
            graphics.setFont(AppData.font);
            graphics.drawStringAligned("順位", 107.0F, 83.0F, 2);
            graphics.setColorRgb(0, 89, 255);
            graphics.drawLine(15.0F, 101.0F, 199.0F, 101.0F);
            // Rank rows appear only when no fetch is running or waiting to be parsed.
            if (this.worker == null && !this.fetchDone) {
               for(int sub = 0; sub < periodNames.length; ++sub) {
                  int y = sub * 34 + 107;
                  graphics.setColorRgb(0, 89, 255);
                  graphics.drawString(periodNames[sub], 20.0F, (float)y);
                  // The two periods read rankNames[1] and [3], the same pair indices process
                  // compares for rank changes. A shorter array, such as before any response, shows
                  // the placeholder.
                  int idx = new int[]{1, 3}[sub];
                  String name = idx < this.rankNames.length ? this.rankNames[idx] : "---位/---位";
                  graphics.setFont(AppData.font);
                  graphics.drawStringAligned(name, 129.0F, (float)y, 2);
                  if (this.rankChanges[sub] != 0L) {
                     long delta = this.rankChanges[sub];
                     // If the stored rank was 120 and the new rank is 100, delta is 20 and shows
                     // as a rise of 20. A delta of -5 shows as a fall of 5.
                     if (delta > 0L) {
                        graphics.setColorRgb(196, 207, 255);
                        String title = this.translateFormatLong("比上次 <0> 上升!", delta);
                        graphics.drawStringAligned(title, 199.0F, (float)(y + 17), 4);
                     } else {
                        graphics.setColorRgb(255, 183, 183);
                        String title = this.translateFormatLong("比上次 <0> 下降!", -delta);
                        graphics.drawStringAligned(title, 199.0F, (float)(y + 17), 4);
                     }
                  }
               }
            } else {
               graphics.setFont(AppData.font);
               graphics.drawStringAligned("通信中", 107.0F, 137.0F, 34);
            }

            graphics.setFont(AppData.font);
            Lib.drawLabelButton(graphics, "上位的分数", 55, 186);
         } else if (this.page == 1) {
            this.drawPanelSimple(graphics, 180, 180, "现在的游戏点数", 8, 8, 8, 4);
            graphics.setColor(Graphics.toOpaqueColor(0, 0, 60));
            graphics.drawText(TextFormat.parse(",-20"), "要看什么时候的", 84.0F, 90.0F);
            graphics.drawText(TextFormat.parse(",-20"), "榜单呢？", 84.0F, 106.0F);
            if (this.worker != null || this.fetchDone) {
               graphics.setColor(Graphics.toOpaqueColor(0, 0, 0));
               graphics.drawStringAligned("通信中", 120.0F, 156.0F, 2);
            } else {
               AppData.drawContentArea(graphics, 67, 142, 174, 184);

               for(int sub = 0; sub < periodNames.length; ++sub) {
                  // Rows sit at y 148 and 166. Each is a touch button whose id carries its row in
                  // the low bits.
                  int y = sub * 18 + 138 + 10;
                  if (sub == this.periodIndex) {
                     graphics.setColor(Graphics.toOpaqueColor(205, 235, 111));
                     graphics.fillRect(72.0F, (float)(y - 1), 97.0F, 14.0F);
                  }

                  graphics.setColor(Graphics.toOpaqueColor(0, 0, 60));
                  graphics.drawStringAligned(periodNames[sub], 120.0F, (float)y, 2);
                  GameView.addGraphicButtonWithOption(graphics, 11, 72, y, 97, 14, 131072 | sub, TouchOption.obtain().setRect(20, 20, 10, 10));
               }
            }
         } else if (this.page == 3) {
            this.drawPanelSimple(graphics, 180, 180, "现在的游戏点数", 8, 8, 8, 4);
            graphics.setColor(Graphics.toOpaqueColor(0, 0, 0));
            graphics.drawString("順位", 108.0F, 66.0F);
            graphics.setColor(Graphics.toOpaqueColor(0, 90, 255));
            graphics.drawLine(43.0F, 84.0F, 196.0F, 84.0F);

            for(int sub = 0; sub < periodNames.length; ++sub) {
               int base = 98 + 6;
               graphics.setColor(Graphics.toOpaqueColor(0, 90, 255));
               graphics.drawString(periodNames[sub], (float)(106 - font.measureTextWidth(Language.translate(periodNames[sub]))), (float)(sub * 26 + base - 12));
               graphics.setColor(Graphics.toOpaqueColor(0, 0, 0));
               // Centers each rank text on x 158, since 120 - w/2 + 38 = 158 - w/2.
               graphics.drawString(this.rankNames[sub], (float)(120 - font.measureTextWidth(this.rankNames[sub]) / 2 + 38), (float)(sub * 26 + base - 12));
            }

            GameView.addButton(4, 22, TouchOption.obtainOfKind(2));
         } else if (this.page == 2) {
            this.drawRankList(graphics);
         }

         // Drawn last so it dims everything beneath it at alpha 128.
         if (this.showOverlay) {
            Lib.setOrigin(graphics, 0, 0);
            graphics.resetClipState();
            graphics.setArgb(0, 0, 0, 128);
            graphics.fillRect(0.0F, 0.0F, this.gameView.getScaledWidth(), this.gameView.getScaledHeight());
         }
      } finally {
         graphics.setTranslation(0, 0);
      }

   }

   /**
    * Resets the selection and rank state, fills placeholder rank texts and zero changes, then
    * shows page 0. A rank fetch starts only when a best score above 0 exists; otherwise page 0
    * keeps the placeholders.
    */
   @Override
   public final boolean load() throws IOException {
      super.load();
      this.selectedTab = 0;
      this.periodIndex = 0;
      this.fetchDone = false;
      this.loaded = false;
      this.rankChanged = false;
      this.rankNames = new String[3];

      for(int type = 0; type < this.rankNames.length; ++type) {
         // The tab separates the two numbers, the same form process builds from each server pair.
         this.rankNames[type] = translateWith("<0>位/<1>位", "---\t---");
      }

      this.rankChanges = new long[periodNames.length];

      for(int type = 0; type < this.rankChanges.length; ++type) {
         this.rankChanges[type] = 0L;
      }

      this.setPage(0);
      long best = this.appData.getBest0();
      if (best > 0L) {
         String rankUrl = AppData.buildRankUrl(String.valueOf(this.rankType), String.valueOf(best), "0");
         this.startFetch(rankUrl);
      }

      return true;
   }

   /**
    * Masks the key the same way as getValue. On page 0 the value picks the tab; on other pages it
    * picks the period.
    */
   @Override
   public final void applySetting(int key, int value) {
      int type = -65536 & key;
      switch (type) {
         case 131072:
            if (this.page == 0) {
               this.selectedTab = value;
            } else {
               this.periodIndex = value;
            }
            break;
         default:
            super.applySetting(type, value);
      }

   }

   /**
    * Works in three states: a fetch is running (wait), a response is ready (parse it for the
    * current page), or the form is idle (handle keys for the current page).
    */
   @Override
   public final boolean process() throws IOException, InterruptedException {
      super.process();
      if (this.worker != null) {
         return true;
      } else if (this.fetchDone) {
         // Restores the soft key labels that startFetch blanked.
         this.loadPageBackground();
         // An HTTP error code replaces the form with an error form and skips parsing.
         if (Http.popErrorCode() != 0) {
            this.replaceWith(SubForm.createErrorForm(Http.popErrorMessage()));
         } else {
            try {
               if (this.page == 0) {
                  String[] lines = StringUtil.splitTrimmed(new String(this.responseData), "\n");
                  String[] pairs = StringUtil.splitTrimmed(lines[0], ",");
                  this.rankNames = new String[pairs.length];

                  for(int i = 0; i < this.rankNames.length; ++i) {
                     String[] parts = StringUtil.splitTrimmed(new String(pairs[i]), "|");
                     this.rankNames[i] = translateWith("<0>位/<1>位", parts[0] + "\t" + parts[1]);
                  }

                  // A server score above the stored best raises the best and marks the status text
                  // for that type.
                  long myScore = Long.parseLong(lines[1]);
                  if (this.rankType == 0) {
                     this.appData.setScore0(myScore);
                     if (this.appData.getBest0() < myScore) {
                        this.appData.setBest0(myScore);
                        this.appData.rankData.strings[0] = "[以前的分数]";
                     }
                  } else if (this.rankType == 1) {
                     this.appData.setScore1(myScore);
                     if (this.appData.getBest1() < myScore) {
                        this.appData.setBest1(myScore);
                        this.appData.rankData.strings[1] = "[以前的分数]";
                     }
                  }

                  int[] rankIndices = new int[]{1, 3};
                  int[] dataIndices = new int[]{6, 7};

                  // compare against the ranks stored last time
                  for(int i = 0; i < rankIndices.length; ++i) {
                     long value = Long.valueOf(StringUtil.splitTrimmed(new String(pairs[rankIndices[i]]), "|")[0]);
                     // A stored 0 means no earlier rank, so the first value is stored without
                     // reporting a change.
                     if (this.appData.rankData.longs[dataIndices[i]] == 0L) {
                        this.appData.rankData.longs[dataIndices[i]] = value;
                     } else if (value != this.appData.rankData.longs[dataIndices[i]]) {
                        // Stored minus new: a stored 50 and a new 40 give 10, which counts as a
                        // rise and sets rankChanged.
                        this.rankChanges[i] = this.appData.rankData.longs[dataIndices[i]] - value;
                        if (this.rankChanges[i] > 0L) {
                           this.rankChanged = true;
                        }

                        String status = "顺位变动 = " + this.rankChanges[i];
                        Log.debug();
                        this.appData.rankData.longs[dataIndices[i]] = value;
                     }
                  }

                  this.loaded = true;
                  // Persists the updated scores and stored ranks.
                  this.appData.save();
               } else if (this.page == 1 || this.page == 2) {
                  String[] lines = StringUtil.splitTrimmed(new String(this.responseData), "\n");
                  String[] pages = StringUtil.splitTrimmed(lines[0], ",");
                  this.prevPageCount = Integer.parseInt(pages[0]);
                  this.nextPageCount = Integer.parseInt(pages[1]);
                  String[] pairs = StringUtil.splitTrimmed(lines[1], ",");
                  this.entries = new String[pairs.length][];

                  for(int i = 0; i < this.entries.length; ++i) {
                     this.entries[i] = StringUtil.splitTrimmed(pairs[i], "|");
                     // Scores are stored formatted, so drawRankList strips the commas again for
                     // comparison and money display.
                     this.entries[i][1] = this.formatThousands(Long.parseLong(this.entries[i][1]));
                     this.entries[i][2] = new String(Base64.decode(this.entries[i][2]));
                  }

                  this.listType = this.pendingType;
                  // Moving to page 2 here also refreshes the labels with the new listType.
                  this.setPage(2);
               }
            } catch (Exception e) {
               e.printStackTrace();
               this.subForm = SubForm.createMessage("发生了错误");
               this.replaceWith(this.subForm);
            }
         }

         // Clearing fetchDone returns process to the idle state on the next call.
         this.responseData = null;
         this.fetchDone = false;
         return true;
      } else {
         if (this.subForm != null) {
            this.subForm = null;
         }

         this.showOverlay = false;
         // The modulus keeps the counter non-negative, wrapping from Integer.MAX_VALUE - 1 to 0.
         this.tick = (this.tick + 1) % Integer.MAX_VALUE;
         if (this.page == 0) {
            this.appData.resources.sebs[135].nextFrame();
            if (this.canvas.wasButtonHeld(131072)) {
               // With two tabs, pressing left from 0 gives (0 - 1 + 2) % 2 = 1.
               this.selectedTab = (this.selectedTab - 1 + tabTitles.length) % tabTitles.length;
            } else if (this.canvas.wasButtonHeld(524288)) {
               this.selectedTab = (this.selectedTab + 1) % tabTitles.length;
            }

            // Confirm moves to page 2 before fetching, so the response is parsed as a list:
            // weekly, first page.
            if (this.canvas.consumeButton(1048576)) {
               this.showOverlay = true;
               this.periodIndex = 0;
               this.pendingType = 1;
               this.setPage(2);
               String pageUrl = AppData.buildPageUrl(String.valueOf(this.rankType), String.valueOf(1), "0");
               this.startFetch(pageUrl);
            } else {
               if (AppData.isKeyTriggered(3)) {
                  this.close();
               }
            }
         } else {
            if (this.page == 1) {
               if (this.canvas.wasButtonHeld(131072)) {
                  this.periodIndex = (this.periodIndex - 1 + periodNames.length) % periodNames.length;
               }

               if (this.canvas.wasButtonHeld(524288)) {
                  this.periodIndex = (this.periodIndex + 1) % periodNames.length;
               }

               // The page stays 1 until the response is parsed and moves the form to page 2.
               if (this.canvas.consumeButton(1048576)) {
                  int size;
                  if (this.periodIndex == 0) {
                     size = 1;
                  } else {
                     size = 3;
                  }

                  this.pendingType = 1;
                  String pageUrl = AppData.buildPageUrl(String.valueOf(this.rankType), String.valueOf(size), "0");
                  this.startFetch(pageUrl);
               } else {
                  if (AppData.isKeyTriggered(3)) {
                     this.setPage(0);
                  }
               }
            } else {
               if (this.page == 3) {
                  if (AppData.isKeyTriggered(3)) {
                     this.setPage(0);
                  }
               } else if (this.page == 2) {
                  // The left button is consumed even when there is no previous page, and the
                  // remaining keys are then checked.
                  if (!this.canvas.consumeButton(131072) || this.prevPageCount <= 0) {
                     if (this.canvas.consumeButton(524288) && this.nextPageCount != -1) {
                        // the same period as the list's first page asked for: 1 weekly, 3 all time
                        String nextUrl = AppData.buildPageUrl(String.valueOf(this.rankType), String.valueOf(this.periodIndex == 0 ? 1 : 3), String.valueOf(this.nextPageCount));
                        this.startFetch(nextUrl);
                     } else {
                        if (AppData.isKeyTriggered(29)) {
                           // Switching periods updates periodIndex first, so the background
                           // chosen after the fetch matches the new list.
                           this.showMessage(AppData.softKeyLabels[30], AppData.softKeyLabels[3]);
                           this.periodIndex = 1;
                           String allTimeUrl = AppData.buildPageUrl(String.valueOf(this.rankType), String.valueOf(3), "0");
                           this.startFetch(allTimeUrl);
                        } else {
                           // Key 30 reverses key 29 and goes back to the weekly list.
                           if (AppData.isKeyTriggered(30)) {
                              this.showMessage(AppData.softKeyLabels[29], AppData.softKeyLabels[3]);
                              this.periodIndex = 0;
                              String weeklyUrl = AppData.buildPageUrl(String.valueOf(this.rankType), String.valueOf(1), "0");
                              this.startFetch(weeklyUrl);
                           } else {
                              if (AppData.isKeyTriggered(3)) {
                                 // Key 3 on the list redraws and returns to the summary.
                                 this.formManager.redraw();
                                 this.setPage(0);
                              }
                           }
                        }
                     }
                  } else {
                     // The previous page requests prevPageCount - 1, so a count of 3 asks for page
                     // 2, in the same period as the current list.
                     int size = this.prevPageCount - 1;
                     String prevUrl = AppData.buildPageUrl(String.valueOf(this.rankType), String.valueOf(this.periodIndex == 0 ? 1 : 3), String.valueOf(size));
                     this.startFetch(prevUrl);
                  }
               }
            }
         }

         return true;
      }
   }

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

   @Override
   public void run() {
      try {
         this.responseData = RalrarexService.fetchData(this.url);
      } catch (Exception ex) {
         // responseData stays null; process() reports the failure
      } finally {
         // fetchDone is set before worker is cleared. process therefore never sees both idle
         // values between the read and the parse, and never handles keys for a finished but
         // unparsed fetch.
         this.fetchDone = true;
         this.worker = null;
      }

   }

   @Override
   public String toString() {
      // Reads as "RankForm:2" while the list is shown.
      return "RankForm:" + this.page;
   }
}
