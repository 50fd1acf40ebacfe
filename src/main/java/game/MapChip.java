/*
 * Draws one tile of an isometric room, plus the walls along the room's edges. Each draw method
 * projects the chip's grid position from the given origin with screen x = (x + y) * 40 and screen
 * y = (y - x) * 20. It skips drawing when the tile's box lies off screen and draws through the
 * tile set held by AppData. drawInner and drawOuter split the grid between the central four by
 * four block and everything else, so a caller can draw the two regions in separate passes.
 * drawWalls adds the left and right walls for rooms whose depth is above zero.
 */
package game;

import form.GameForm;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;

import main.AppData;

import util.Vector2D;

public class MapChip
{
   Vector2D position;
   int      tileIndex;
   Room     room;
   /**
    * Set by the four-argument constructor and read by every draw method, so at least one chip must
    * be built that way before any drawing.
    */
   static AppData appData;

   /**
    * Leaves position and room null, and every draw method dereferences them, so such a chip must
    * have both set before it is drawn.
    */
   public MapChip()
   {
   }


   public MapChip( int x, int y, int tileIndex, Room room )
   {
      this.position = new Vector2D( x, y );
      this.tileIndex = tileIndex;
      this.room = room;
      MapChip.appData = AppData.getInstance();
   }


   /**
    * 部屋の壁を描画します.
    */
   public final void drawWalls( Graphics g, int screenX, int screenY )
   {
      final int x = this.position.x;
      final int y = this.position.y;

      // For example, chip (2, 3) with origin (0, 0) lands at (200, 20).
      screenX = (x + y) * 40 + screenX;
      screenY = (-x + y) * 20 + screenY;

      int lrTileIndex = 0;
      // Rooms with depth 0 get no walls at all.
      if( this.room.roomData.depth > 0 )
      {
         //左壁
         if( x == 0 )
         {
            // The left wall runs along column 0. For culling, its box starts 20 px below the
            // projected point and spans 80 by 130 px.
            if( screenX < GameForm.screenWidth && screenX + 80 > 0 && screenY + 19 + 1 < GameForm.screenHeight
                  && screenY + 19 + 1 + 130 > 0 )
            {
               int tileIndex = 0;
               if( y == 0 )
               {
                  // The corner chip at (0, 0) uses wall frame 2, and the rest of the column uses
                  // frame 0.
                  tileIndex = 2;
               }
               appData.tileSet.drawSpriteFrame( g, screenX, screenY + 19 + 1, 2, tileIndex );
               if( y == 0 )
               {
                  lrTileIndex = 0;
               }
               else
               {
                  lrTileIndex = 2;
               }
               // Overlay alpha comes from half the room's fade counter. The overlay is drawn 18 px
               // lower from sprite row 7 only if setBlend accepts the mode, and resetBlend runs
               // only in that case, so the two calls stay paired.
               int alpha = Graph.interpolate( 0, 255, 120, (int) (this.room.getFadeCounter() / 2.0f), -100 );
               if( AppData.setBlend( g, 1, alpha, 255-alpha ) )
               {
                  appData.tileSet.drawSpriteFrame( g, screenX, screenY + 19 + 1 + 18, 7, lrTileIndex );
                  AppData.resetBlend( g );
               }
            }
         }
         //右壁
         if( y == this.room.mapRows - 1 )
         {
            // The right wall runs along the last row, so a chip at x 0 on that row draws both
            // walls.
            if( screenX < GameForm.screenWidth && screenX + 80 > 0 && screenY + 19 + 1 < GameForm.screenHeight
                  && screenY + 19 + 1 + 130 > 0 )
            {
               // The far corner in the last column uses wall frame 3 with overlay frame 1, and the
               // other chips use 1 and 3.
               int tileIndex = x == this.room.mapCols - 1 ? 3 : 1;

               appData.tileSet.drawSpriteFrame( g, screenX, screenY + 19 + 1, 2, tileIndex );
               if( x == this.room.mapCols - 1 )
               {
                  lrTileIndex = 1;
               }
               else
               {
                  lrTileIndex = 3;
               }
               int alpha = Graph.interpolate( 0, 255, 120, (int) (this.room.getFadeCounter() / 2.0f), -100 );
               if( AppData.setBlend( g, 1, alpha, 255-alpha ) )
               {
                  appData.tileSet.drawSpriteFrame( g, screenX, screenY + 19 + 1 + 18, 7, lrTileIndex );
                  AppData.resetBlend( g );
               }
            }
         }
      }
   }


   /**
    * 部屋中央の4x4の範囲にあるチップを描画します.
    */
   public final void drawInner( Graphics g, int screenX, int screenY )
   {
      // Index -1 marks an empty cell, and an empty cell is never drawn.
      if( this.tileIndex == -1 )
      {
         return;
      }

      final int x = this.position.x;
      final int y = this.position.y;

      // The region starts at (width - 4) / 2, with x covering four columns and y
      // covering four rows. For a 12 by 12 room that is x 4..7 and y 4..7. drawOuter tests the
      // exact complement, so each chip is drawn by exactly one of the two.
      if( x >= (this.room.mapCols - 4) / 2 && x < (this.room.mapCols - 4) / 2 + 4
            && y >= (this.room.mapRows - 4) / 2 && y < (this.room.mapRows - 4) / 2 + 4 )
      {
         screenX = (x + y) * 40 + screenX;
         screenY = (-x + y) * 20 + screenY;
         Image image = appData.tileSet.images[this.tileIndex];
         // Culls against an 80 px wide box that runs from the image top down to 39 px below the
         // projected point.
         if( screenX <= GameForm.screenWidth && screenX + 80 >= 0 && screenY - image.getHeight() <= GameForm.screenHeight
               && screenY + 40 - 1 >= 0 )
         {
            // Shifts the image up so its bottom sits 39 px below the projected point, which lets
            // tall tiles rise above their grid cell.
            g.drawImage( image, screenX, screenY - (image.getHeight() - (80 / 2 - 1)) );
         }
      }
   }


   /**
    * 部屋中央の4x4の範囲の外にあるチップを描画します.
    */
   public final void drawOuter( Graphics g, int screenX, int screenY )
   {
      if( this.tileIndex == -1 )
      {
         return;
      }

      final int x = this.position.x;
      final int y = this.position.y;

      if( x < (this.room.mapCols - 4) / 2 || x >= (this.room.mapCols - 4) / 2 + 4
            || y < (this.room.mapRows - 4) / 2 || y >= (this.room.mapRows - 4) / 2 + 4 )
      {
         screenX = (x + y) * 40 + screenX;
         screenY = (-x + y) * 20 + screenY;
         Image image = appData.tileSet.images[this.tileIndex];
         if( screenX <= GameForm.screenWidth && screenX + 80 >= 0 && screenY - image.getHeight() <= GameForm.screenHeight
               && screenY + 40 - 1 >= 0 )
         {
            // In graphics mode 2, cells whose Room.tileLayout[0] entry is not 1 are drawn with
            // blend value 128. That entry is row-major, at index mapCols * y + x. The same test
            // guards resetBlend, so it runs only after a setBlend.
            int hyouhanUseRetrievalFlag = AppData.getGraphicsMode();
            if( hyouhanUseRetrievalFlag == 2 )
            {
               if( Room.tileLayout[ 0 ][this.room.mapCols * y + x] != 1 )
               {
                  AppData.setBlend( g, 0, 128, 0 );
               }
            }

            g.drawImage( image, screenX, screenY - (image.getHeight() - (80 / 2 - 1)) );

            if( hyouhanUseRetrievalFlag == 2 )
            {
               if( Room.tileLayout[ 0 ][this.room.mapCols * y + x] != 1 )
               {
                  AppData.resetBlend( g );
               }
            }

            // The overlay image is chosen by the room's level, not by the chip's tile index.
            Image imageTile = appData.tileSet.images[this.room.roomData.roomLevel];

            // 特定の位置にのみ重ねて描画します
            Seb seb = appData.tileSet.sebs[63];
            // These fixed-cell overlays are reached only by chips that pass the outer-region test
            // above. Each one draws a frame of a Seb twice, moving 10 px down for the second copy.
            if( x == 4 && y > 4 && y < 7 )
            {
               int[] arrs = seb.getFrameData( 1, 0 );
               // Frame data entries 6 and 7 serve as the draw offset and entries 4 and 5 as the
               // size, and they are used only to cull each copy.
               int dx = arrs[6];
               int dy = arrs[7];
               int sizeX = arrs[4];
               int sizeY = arrs[5];
               // The sebs[63] blocks blend each copy and call resetAlpha after the loop, while the
               // sebs[18] blocks draw without blending.
               g.setBlendState( 1, 128, 127 );
               for( int i = 0; i < 2; i++ )
               {
                  // Copies here step right by sizeX. Along the fixed rows y == 5 and y == 9 they
                  // step left instead, and sebs[18] steps by sizeX - 4.
                  int xx = screenX + 20 + (sizeX + 0) * i;
                  int yy = screenY - 1 + 10 * i;
                  if( xx + dx < GameForm.screenWidth && xx + dx + sizeX > 0 && yy + dy < GameForm.screenHeight
                        && yy + dy + sizeY > 0 )
                  {
                     appData.drawSeb( g, xx, yy, seb, imageTile, 1 );
                  }
               }
               g.resetAlpha();
            }

            if( x > 1 && x < 5 && y == 5 )
            {
               seb = appData.tileSet.sebs[18];
               int[] arrs = seb.getFrameData( 0, 0 );
               int dx = arrs[6];
               int dy = arrs[7];
               int sizeX = arrs[4];
               int sizeY = arrs[5];
               for( int i = 0; i < 2; i++ )
               {
                  int xx = screenX + 20 - (sizeX - 4 * 1) * i;
                  int yy = screenY - 1 + 10 * i;
                  if( xx + dx < GameForm.screenWidth && xx + dx + sizeX > 0 && yy + dy < GameForm.screenHeight
                        && yy + dy + sizeY > 0 )
                  {
                     appData.drawSeb( g, xx, yy, seb, imageTile, 0 );
                  }
               }
            }

            // Same pattern for column 8, rows 9 to 11, using frame 1 of sebs[18].
            if( x == 8 && y > 8 && y < 12 )
            {
               seb = appData.tileSet.sebs[18];
               int[] arrs = seb.getFrameData( 1, 0 );
               int dx = arrs[6];
               int dy = arrs[7];
               int sizeX = arrs[4];
               int sizeY = arrs[5];
               for( int i = 0; i < 2; i++ )
               {
                  int xx = screenX + 20 + (sizeX - 4 * 1) * i;
                  int yy = screenY - 1 + 10 * i;
                  if( xx + dx < GameForm.screenWidth && xx + dx + sizeX > 0 && yy + dy < GameForm.screenHeight
                        && yy + dy + sizeY > 0 )
                  {
                     appData.drawSeb( g, xx, yy, seb, imageTile, 1 );
                  }
               }
            }

            // Row 9, columns 7 and 8, using frame 0 of sebs[63] with the same blending as the
            // first block.
            if( x > 6 && x < 9 && y == 9 )
            {
               seb = appData.tileSet.sebs[63];
               int[] arrs = seb.getFrameData( 0, 0 );
               int dx = arrs[6];
               int dy = arrs[7];
               int sizeX = arrs[4];
               int sizeY = arrs[5];
               g.setBlendState( 1, 128, 127 );
               for( int i = 0; i < 2; i++ )
               {
                  int xx = screenX + 20 - (sizeX + 0) * i;
                  int yy = screenY - 1 + 10 * i;
                  if( xx + dx < GameForm.screenWidth && xx + dx + sizeX > 0 && yy + dy < GameForm.screenHeight
                        && yy + dy + sizeY > 0 )
                  {
                     appData.drawSeb( g, xx, yy, seb, imageTile, 0 );
                  }
               }
               g.resetAlpha();
            }
         }
      }
   }
}
