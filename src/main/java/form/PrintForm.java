/*
 * Draws a debug strip of runtime figures over the game: frame rate, free heap and several Config
 * counters. Each frame, draw resets the shared bounds cursor and then calls drawStat once per
 * figure. drawStat paints one cell at the cursor and then moves the cursor, sideways on screens
 * taller than 240 and downward otherwise. A button cycles the mode: 0 draws no figures, 1 draws
 * values, and 2 draws labels only. Moving into or out of mode 2 with that button sets or clears
 * Config.fullScreen. load must run before draw, because it caches the Runtime and the screen
 * height and starts in mode 1.
 */
package form;

import java.io.IOException;

import ralrarex.android.ui.Graphics;
import ralrarex.common.cfg.Config;

import main.AppData;

public class PrintForm extends MyFormBase {

   /**
    * Display mode, kept in 0 to 2 by the modulus in draw and set to 1 by load.
    */
   private int mode;
   private Runtime runtime;
   private int screenHeight;
   /**
    * Frames drawn so far. Values appear only once it reaches 40, so the first 40 frames show
    * labels.
    */
   private int frameCount;
   /**
    * Cursor as x, y that drawStat advances after each cell, which is why draw must reset it every
    * frame.
    */
   int[] bounds = new int[2];

   /**
    * Paints one cell of the given width at the cursor. On tall screens it first draws a colored
    * outline, then either the value right-aligned at the cell's right edge or the label centered
    * in the cell.
    */
   private void drawStat(Graphics g, long value, int[] position, int width, int color, String label) {
      boolean wide = this.screenHeight > 240;
      if (wide) {
         g.setColor(color);
         g.drawRectOutline(((float)(position[0] - 1)), ((float)(position[1] + 3)), ((float)(width + 2 - 1)), 13.0F);
      }

      if (this.mode != 2 && this.frameCount >= 40) {
         int x = position[0];
         int y = position[1] + 5;
         int fontId = wide?12:8;
         // Uses the image digits (sprite 12 on tall screens, 8 otherwise) only when that image is
         // loaded; otherwise it falls back to plain black text.
         if(appData.resources!=null && appData.resources.images!=null && appData.resources.images[fontId]!=null){
        	 AppData.drawNumber(g, value, fontId, x + width - 1, y, 0, 36);
         } else {
        	 g.setColor(Graphics.toOpaqueColor(0, 0, 0));
        	 g.drawStringAligned(String.valueOf(value), x+width, y, 36);
         }
      } else {
    	  g.setColor(Graphics.toOpaqueColor(0, 0, 0));
    	  g.drawStringAligned(label, position[0] + width / 2, position[1] + 10, 34);
      }

      // wide screens lay the stats out in a row, narrow ones in a column
      if (wide) {
         // On a tall screen the cells start at x 2, and the cursor moves to 28, 75, 108, 162, 188
         // and 214 after the six figures.
         position[0] += width + 5;
      } else {
         position[1] += 9;
      }
   }

   @Override
   public final void draw(Graphics g) {
      super.draw(g);
      if(canvas.consumeButton(8388608)) {
         // Cycles 0 to 1 to 2 and back to 0, and only mode 2 turns on full screen.
         this.mode = (this.mode + 1) % 3;
         Config.fullScreen = this.mode == 2;
      }
      
      this.frameCount++;

      boolean wide = this.screenHeight > 240;
      // The cursor starts at x 2, y 240 on tall screens and at x 7, y 85 otherwise.
      this.bounds[0] = wide?2:7;
      this.bounds[1] = 240;
      if (!wide) {
         this.bounds[1] = 85;
      }

      int scoreCount = Config.ranking;
      if (wide) {
         g.setColorRgb(255, 255, 255);
		 if(this.mode == 0) g.setColorRgb(0, 0, 0);
         g.fillRect(0.0F, (float)this.bounds[1], 240.0F, 20.0F);
      }

      if (this.mode != 0) {
         this.drawStat(g, FormManager.getInstance().getFps(), this.bounds, 21, Graphics.toOpaqueColor(0, 0, 0), "FPS");
         // Free heap in KiB: 2,097,152 bytes shows as 2048. The cell is twice as wide on tall
         // screens.
         this.drawStat(g, this.runtime.freeMemory() / 1024L, this.bounds, wide?42:21, Graphics.toOpaqueColor(0, 0, 0), "HEAP");
         if (wide) {
            this.drawStat(g, scoreCount, this.bounds, 28, Graphics.toOpaqueColor(0, 0, 255), "icnt");
         }

         if (wide) {
            // Scaled by 1000/57600, so a gameCount of 115200 shows as 2000.
            this.drawStat(g, Config.gameCount * 1000 / 57600, this.bounds, 49, Graphics.toOpaqueColor(255, 0, 0), "imake");
         }

         this.drawStat(g, Config.lastTime, this.bounds, 21, Graphics.toOpaqueColor(0, 255, 255), "drw");
         this.drawStat(g, Config.startTime, this.bounds, 21, Graphics.toOpaqueColor(128, 128, 128), "upd");
      }
   }

   @Override
   public final boolean load() throws IOException {
      super.load();
      this.runtime = Runtime.getRuntime();
      this.screenHeight = Config.screenHeight;
      this.mode = 1;
      return true;
   }

   @Override
   public final boolean process() throws IOException, InterruptedException {
      super.process();
      return true;
   }

   @Override
   public final boolean canClose() {
      // Always refuses to close.
      return false;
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
   
   public PrintForm() {
      super(8);
   }
}
