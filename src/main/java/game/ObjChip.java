/*
 * Models one tile of a room's isometric grid and the furniture on it: the placement animation,
 * usage-driven bonuses, staff drawing order and save data. Room owns the chips, and update runs
 * once per frame to advance the placement sequence, activity animations and progress counters.
 * draw, drawOverlay, drawFurniture and the staff layer methods render the tile in separate passes.
 * Staff reach a chip through addPendingStaff and finishStaffWork, which feed useCount and the
 * progress array that update turns into bonuses. Chips of type 3 and 4 form 3x3 groups linked
 * through anchorChip, and restoreRoom must follow load to reattach the room.
 */
package game;

import ext.util.Lib;
import data.DataManager;
import data.FurnitureData;
import data.JobData;
import data.RoomData;
import data.StaffData;

import form.GameForm;
import form.MyFormBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import util.Vector2D;

public class ObjChip {
	/**
	 * Shared by every chip; each call to initialize assigns it again from AppData.getInstance().
	 */
	private static AppData appData;
	/**
	 * Indexed by rotation in getDirection, so rotation has to stay within 0..3 whenever that
	 * method is called.
	 */
	public static final Vector2D[] directions = new Vector2D[] {
			new Vector2D(0, 1), new Vector2D(0, -1), new Vector2D(1, 0),
			new Vector2D(-1, 0) };

	final static String[] directionLabels = new String[] { "R", "L", "U", "D" };

	/**
	 * A null value marks a chip that owns its furniture: setFurniture and resetState change the
	 * owned count only when it is null, and save writes its coordinates or -1 in their place.
	 */
	public ObjChip anchorChip;
	/**
	 * Filled by load from the byte that save writes as room.floorLevel; restoreRoom uses it as the
	 * index into the player's rooms, and bonus and effect calls pass it along.
	 */
	public int variant;
	/**
	 * Slot 0 gets a random value in startWork; slot 1 counts frames of the current activity and is
	 * compared with the start delay held in animValues[5].
	 */
	public int[] timers;

	/** Animation state values. */
	public float[] animValues;

	private Room room;
	/** 0: progress, 1: pending uses, 2: interval */
	private int[] progress;	
	/**
	 * Staff standing on this tile; update re-sorts it by posY every frame so the draw loops paint
	 * them from back to front.
	 */
	public FastVector attachedStaff;
	/**
	 * Staff queued to use the furniture; type 5 chips serve them from the front, finishStaffWork
	 * removes them, and swaps or resetState send them back to standby.
	 */
	private FastVector pendingStaff;
	/**
	 * staffId indexes room.staffSlots and is -1 when unset. In flags, bit 1 is set when placement
	 * finishes and is what isSuspended reports, bit 2 switches the status icon from HUD sprite 14
	 * to 15, and bit 4 is set while the drop offset in animValues[2] applies.
	 */
	public int staffId, flags;
	/**
	 * offsetX and offsetY give the chip's place inside a linked group; the draw code treats (1,-1)
	 * as the left part and (1,1) as the right part of a type 3 piece.
	 */
	public int animFrame, offsetX, offsetY;
	/**
	 * drawFurniture writes the projected x and y into slots 0 and 1 on every call; when slot 2
	 * equals 1 it also draws a highlight frame first.
	 */
	public int[] screenPos = new int[3];
	public Vector2D position, extraPos;
	public int type, rotation, frame;
	public FurnitureData furniture;
	public boolean active;
	/**
	 * Completed uses. finishStaffWork caps it at 99, which keeps it inside the single byte that
	 * save writes.
	 */
	public int useCount;

	/**
	 * Leaves room, progress, timers and the staff lists unassigned and skips initialize; load
	 * fills in the saved fields and restoreRoom sets the room.
	 */
	public ObjChip(){}
	
	public ObjChip(int gx, int gy) {
		this(gx, gy, 0, null);
	}

	/**
	 * Creates an empty chip: no furniture, all three progress slots at zero, and the runtime state
	 * reset by initialize.
	 */
	public ObjChip(int gx, int gy, int cellType, Room room) {
		position = new Vector2D(gx, gy);
		this.type = cellType;
		furniture = null;
		this.room = room;
		progress = new int[3];
		progress[0] = 0;
		progress[1] = 0;
		progress[2] = 0;
		initialize();
	}

	/**
	 * Swaps what stands on two chips and returns false when nothing changes. Whether to use the
	 * linked path depends only on cell1's type. On that path both chips are replaced by their
	 * anchors, so two parts of the same group resolve to one chip and are refused. A type 2 chip
	 * cannot be swapped with a chip that has no furniture.
	 */
	public final static boolean swapChips(ObjChip cell1, ObjChip cell2) {
		// chips of type 3 and 4 are swapped through their anchor chip together with the surrounding chips
		boolean linked = cell1.type == 3 || cell1.type == 4;
		if (linked) {
			cell1 = cell1.anchorChip != null ? cell1.anchorChip : cell1;
			cell2 = cell2.anchorChip != null ? cell2.anchorChip : cell2;
		}
		if (cell1 == cell2) {
			return false;
		}
		if(cell1.type == 2 && !cell2.hasFurniture()) {
			return false;
		}
		// A linked swap exchanges furniture and flags for the two anchors and for all eight chips
		// around them, offset by offset, so the whole 3x3 group moves together; getChipAt must
		// return a chip for every neighbour.
		if(linked) {
			FurnitureData s = cell1.furniture;
			cell1.furniture = cell2.furniture;
			cell2.furniture = s;
			int tmp = cell1.flags;
			cell1.flags = cell2.flags;
			cell2.flags = tmp;
			for(int dy=-1; dy<=1;dy++) {
				for(int dx=-1; dx<=1;dx++) {
					int neighborX = cell1.position.x + dx;
					int neighborY = cell1.position.y + dy;
					if(dx==0&&dy==0) {
						continue;
					}
					ObjChip nb10 = cell1.room.getChipAt(neighborX, neighborY);
					neighborX = cell2.position.x + dx;
					neighborY = cell2.position.y + dy;
					ObjChip nb20 = cell2.room.getChipAt(neighborX, neighborY);							
					FurnitureData std  = nb10.furniture;
					nb10.furniture = nb20.furniture;
					nb20.furniture = std;
					int tmpf = nb10.flags;
					nb10.flags = nb20.flags;
					nb20.flags = tmpf;

					// Only the neighbour one column to the left also exchanges progress and
					// useCount and has its queue, activity and animation frame reset.
					if (dx==-1&&dy==0) {
						int[] p = new int[3];
						System.arraycopy(nb10.progress, 0, p, 0, 3);
						System.arraycopy(nb20.progress, 0, nb10.progress, 0, 3);
						System.arraycopy(p, 0, nb20.progress, 0, 3);
						int tm = nb10.useCount;
						nb10.useCount = nb20.useCount;
						nb20.useCount = tm;
						nb10.resetPendingStaff();
						nb20.resetPendingStaff();
						nb10.active = false;
						nb20.active = false;
						nb10.animFrame = 0;
						nb20.animFrame = 0;
					}
				}
			}	
		}else{
			// A single-chip swap exchanges furniture, progress, useCount and flags. It sends both
			// queues back to standby and stops any activity animation, so no staff are left
			// waiting on furniture that has moved.
			FurnitureData s  = cell1.furniture;
			cell1.furniture = cell2.furniture;
			cell2.furniture = s;
			int[] p = new int[3];
			System.arraycopy(cell1.progress, 0, p, 0, 3);
			System.arraycopy(cell2.progress, 0, cell1.progress, 0, 3);
			System.arraycopy(p, 0, cell2.progress, 0, 3);
			int tm = cell1.useCount;
			cell1.useCount = cell2.useCount;
			cell2.useCount = tm;
			cell1.resetPendingStaff();
			cell2.resetPendingStaff();
			cell1.active = false;
			cell2.active = false;
			cell1.animFrame = 0;
			cell2.animFrame = 0;
			int tmp = cell1.flags;
			cell1.flags = cell2.flags;
			cell2.flags = tmp;
		}
		return true;
	}

	/**
	 * Resets the animation counters so update replays the placement sequence from frame 0, unless
	 * reset already sets bit 1, which marks placement as finished and skips that sequence.
	 */
	private void setFurniture(FurnitureData chip, boolean reset) {
		furniture = chip;
		frame = animFrame = 0;
		useCount = 0;
		// Category 2 takes its facing from the room's fixture grid, while category 1 is forced to
		// rotation 0 on the top row or 3 in the last column.
		if (furniture.category == 2)
			rotation = room.roomData.fixtures[position.y][position.x];
		if (furniture.category == 1) {
			if (position.y == 0)
				rotation = 0;
			else if (position.x == room.gridWidth - 1)
				rotation = 3;
		}
		// Only chips without an anchor count toward the owned total, so a linked group adds one
		// item and not nine.
		if(anchorChip==null) {
			furniture.addOwned();
		}
		if (reset) {
			flags = BitUtil.orBits(flags, 1);
		}
	}

	/**
	 * Returns true when the caller should go on to draw the furniture and false when the status
	 * icon stands in for it. Bit 1 or no furniture returns true at once. With bit 2 set and bit 4
	 * clear, sprite 15 replaces the furniture. With neither bit, sprite 14 does. Once bit 4 is
	 * set, the furniture drops into place.
	 */
	private boolean drawStatusIcon(Graphics g, final int sx, final int sy) {
		if (BitUtil.testFlags(flags, 1) || !hasFurniture()) {
			return true;
		}
		// Isometric projection used throughout: tile (2,3) with zero scroll maps to px = 5*20 =
		// 100 and py = 1*10 + 9 = 19.
		int px = (position.x + position.y) * 20 + sx;
		int py = (-position.x + position.y) * 10 + 9 + sy;
		if (BitUtil.testFlags(flags, 2)) {
			Seb sb = appData.hudImages.sebs[15];
			sb.setFrame(animFrame);
			int[] d = sb.getFrameData(1, 0);
			int left = d[6];
			int top = d[7];
			int width = d[4];
			int height = d[5];
			// Draws only when the frame's box, built from offset entries 6 and 7 and size entries
			// 4 and 5 of the frame data, overlaps the screen.
			if (px + left < GameForm.screenWidth && left + px + width > 0) {
				if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
					appData.hudImages.drawSprite(g, px, py, 15);
				}
			}
			if (!BitUtil.testFlags(flags, 4)) {
				return false;
			}
		} else {
			Seb sb = appData.hudImages.sebs[14];
			sb.setFrame(animFrame);
			int[] d = sb.getFrameData(1, 0);
			int left = d[6];
			int top = d[7];
			int width = d[4];
			int height = d[5];
			if (px + left < GameForm.screenWidth && left + px + width > 0) {
				if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
					appData.hudImages.drawSprite(g, px, py, 14);
				}
			}
			return false;
		}
		return true;
	}

	private void drawStaff(Graphics g, final int sx, final int sy) {
		for (int i = 0; i < attachedStaff.size(); i++)
			((Staff) attachedStaff.get(i)).drawWithOffset(g, sx, sy);
	}

	/**
	 * Resets runtime state for a new chip. The first chip built also records the dataId of the
	 * first furniture with flag bit 8192, which hasFreeSide uses for empty linked chips. The
	 * search runs again on each construction while no match has been found.
	 */
	private void initialize() {
		appData = AppData.getInstance();
		animValues = new float[6];
		timers = new int[2];
		frame = 0;
		active = false;
		attachedStaff = new FastVector();
		pendingStaff = new FastVector();
		staffId = -1;
		flags = 0;
		animFrame = 0;
		if (defaultFurnitureIndex == -1) {
			FurnitureData[] furnitures = DataManager.getInstance().furnitures;
			for (int i = 0; i < furnitures.length; i++) {
				if (furnitures[i].hasFlag(8192)) {
					defaultFurnitureIndex = furnitures[i].dataId;
					return;
				}
			}
		}
	}

	/**
	 * Sends every queued staff member back to standby but leaves them in the queue.
	 */
	private void resetPendingStaff() {
		for(int i=0;i<pendingStaff.size();i++) {
			Staff sfi = ((Staff) pendingStaff.get(i));
			sfi.startStandBy();
		}
	}
	
	/** Update furniture. */
	public final void update() {
		// Placement sequence, counted in frames from setFurniture. With t = furniture.priority,
		// sprite 14 cycles up to frame t, and bit 2 is set at t. Sprite 15 cycles for 23 frames,
		// and bit 4 starts a drop at t+23 with offset -8 and velocity -5.
		if (furniture != null && !BitUtil.testFlags(flags, 1)) {
			int t = furniture.priority;
			if (frame <= t) {
				animFrame = (animFrame + 1) % appData.hudImages.sebs[14].getFrameCount();
			}
			if (frame == t) {
				animFrame = 0;
				flags = BitUtil.orBits(flags, 2);
			}
			if (frame > t && frame <= t + 23) {
				animFrame = (animFrame + 1) % appData.hudImages.sebs[15].getFrameCount();
			}
			if (frame == t + 23) {
				flags = BitUtil.orBits(flags, 4);
				animValues[2] = -8;
				animValues[3] = -5;
			}
			// Each frame adds 0.5 to the velocity and the velocity to the offset. Starting from -8
			// and -5, the offset first becomes positive after 21 frames (-8 - 105 + 115.5 = 2.5),
			// inside the 37-frame window. At that point the item lands, bit 4 clears and bit 1
			// marks placement finished.
			if (frame > t + 23 && frame <= t + 23 + 37) {
				animValues[3] += 0.5f;
				animValues[2] += animValues[3];
				if (animValues[2] > 0) {
					animValues[2] = 0;
					flags = BitUtil.andNotBits(flags, 4);
					flags = BitUtil.orBits(flags, 1);
					showNotice();
					// A newly placed type 2 item claims the first staff slot that exists and has
					// no chip yet, storing this chip's grid index in it and the slot in staffId.
					if(type==2){
						Staff[] sl = room.staffSlots;
						for(int i=0;i<sl.length;i++) {
							if(sl[i]==null) {
								continue;
							}
							if(sl[i].chipId==-1) {
								sl[i].chipId = getIndex();
								staffId = sl[i].slotId;
								break;
							}
						}
						animFrame = 0;
					}
					// Only the owning chip of a linked group shows the message and the cost or
					// sell-price effect, so a group reports once.
					if(anchorChip==null){
						String msg = null;
						if(type==2) {
							if(staffId!=-1) {
								Staff sf = room.staffSlots[staffId];
								msg = MyFormBase.translateWith("<0>  设置!\n<1>的 <2>       ",furniture.name +"\t" + sf.getFullName()+"\t"+StaffData.abilityNames[furniture.level]);
							}
							else
								msg = MyFormBase.translateWith("<0>  设置!",furniture.name);
						}else{
							String desp  = furniture.hasFlag(64) ? "全员" : (furniture.hasFlag(32) ? "利用者" : JobData.categoryNames[furniture.jobIndex]) ;
							msg = MyFormBase.translateWith("<0>  设置!\n<bo=333333><1>F\u306e<2>\u306e <3></bo>       ",furniture.name +"\t" + (room.floorLevel+1)+"\t"+desp+"\t"+StaffData.abilityNames[furniture.level]);
						}
						appData.showMessage(1, msg,
								-1, furniture.dataId);
						if (furniture.cost > 0) {
							int px = (position.x + position.y) * 20 + 20;
							int py = (-position.x + position.y) * 10 + 9 - 15;
							appData.addEffect(
									new int[] {
											32,
											px, py, 0, variant, furniture.cost },
									2);
						} else if (furniture.sellPrice > 0) {
							int px = (position.x + position.y) * 20 + 20;
							int py = (-position.x + position.y) * 10 + 9 - 15;
							appData.addEffect(
									new int[] { 35, px, py, 0, variant,
											furniture.sellPrice }, 2);
						}
					}
				}
			}
		}
		// Type 5 serves the first queued staff member after a wait of more than 15 frames plus
		// Lib.randomInt(20), or at once when that member's task is 11. animValues[4] restarts at
		// 10 and counts down, and draw hides the base sprite until it is back to 0.
		if (type == 5) {
			if (!pendingStaff.isEmpty()) {
				animValues[4] = animValues[4] - 1;
				if (animValues[4] < 0)
					animValues[4] = 0;
				Staff s = (Staff) pendingStaff.first();
				if (frame > Lib.randomInt(20) + 15 || s.getTask() == 11) {
					frame = 0;
					animValues[4] = 10;
					if (s.getTask() != 11 && s.getTask() != 0) {
						s.startRandomAction();
						s.alpha = 0;
					}
					finishStaffWork(s);
				}
			} else {
				if (frame > 10) {
					animValues[4] = 0;
				}
			}
		} 
		// Per-use animation chosen by furniture flags, tested in order: 128 bounces with damping,
		// 256 rises, holds and lowers, 512 spawns effects, kind 0 wobbles after a delay, and 4
		// plays a sprite strip once. Each branch ends by clearing active.
		if (active) {
			if (furniture != null) {
				if (furniture.hasFlag(128)) {
					// The extra upward kick applies only during the first 10 frames. On landing
					// the velocity reverses at 80 percent, and the bounce stops once the rebound
					// is weaker than -0.2.
					if (animValues[4] < 10)
						animValues[3] -= 1;
					animValues[3] += .4f;
					animValues[2] += animValues[3];
					if (animValues[2] > 0) {
						animValues[3] *= -.8f;
						animValues[2] = 0;
						if (animValues[3] > -0.2f)
							active = false;
					}
					animValues[4] = (animValues[4] + 1) % Integer.MAX_VALUE;
				} else if (furniture.hasFlag(256)) {
					// Three phases: raise the offset by 0.3 per frame until it reaches -8, hold
					// for 60 frames, then lower it back to 0.
					if (animValues[0] == 0) {
						animValues[2] -= .3f;
						if (animValues[2] < -8) {
							animValues[2] = -8;
							animValues[4] = 0;
							animValues[0] = 1;
						}
					} else if (animValues[0] == 1) {
						if (animValues[4] > 60) {
							animValues[4] = 0;
							animValues[0] = 2;
						}
					} else if (animValues[0] == 2) {
						animValues[2] += .3f;
						if (animValues[2] > 0) {
							animValues[2] = 0;
							active = false;
						}
					}
					animValues[4] = (animValues[4] + 1) % Integer.MAX_VALUE;
				} else if (furniture.hasFlag(512)) {
					if (animValues[4] < 40) {
						int x = (position.x + position.y) * 20 + 20;
						int y = (-position.x + position.y) * 10 + 9 - 8;
						appData.spawnEffect(0,x, y, room.floorLevel, 2);
					} else
						active = false;
					animValues[4] = (animValues[4] + 1) % Integer.MAX_VALUE;
				} else if (furniture.kind == 0) {
					timers[1] = (timers[1] + 1) % Integer.MAX_VALUE;
					// The wobble waits until timers[1] reaches the delay that startWork stored in
					// animValues[5], then runs two short interpolation phases out to (-3, 1) and
					// back to (0, 0).
					if (timers[1] >= animValues[5]) {
					if (animValues[0] == 0) {
						animValues[1] = Graph.interpolate(0, -3, 3,
								animValues[4], 80);
						animValues[2] = Graph.interpolate(0, 1, 3,
								animValues[4], 80);
						if (animValues[4] > 3) {
							animValues[4] = 0;
							animValues[0] = 1;
						}
					} else if (animValues[0] == 1) {
						animValues[1] = Graph.interpolate(-3, 0, 3,
								animValues[4], -80);
						animValues[2] = Graph.interpolate(1, 0, 3,
								animValues[4], -80);
						if (animValues[4] > 3) {
							active = false;
						}

					}
					animValues[4] = (animValues[4] + 1) % Integer.MAX_VALUE;
					}
				} else if (furniture.hasFlag(4)) {
					animFrame++;
					if (animFrame >= appData.furnitureAnimations.sebs[furniture.altImageIndex]
							.getFrameCount())
						active = false;
					// With flag bit 4096, the assigned staff member is hidden at frame 14 of the
					// strip, so staffId must point at a filled slot.
					if(furniture.hasFlag(4096)) {
						if(animFrame==14) {
							room.staffSlots[staffId].hide();
						}
					}
					if (!active) {
						animFrame = 0;
					}
				}
			}
		} else if (furniture != null
				&& (furniture.flags & 2) != 0) {
			if (BitUtil.testFlags(flags, 1)) {
				int id = furniture.imageIndex;
				id = id == 21 ? furniture.altImageIndex : id;
				animFrame = (animFrame + 1)
						% appData.furnitureAnimations.sebs[id].getFrameCount();
			}
		}
		// Bubble sort by posY so that staff further down the screen come later in the list and are
		// drawn on top.
		int s = attachedStaff.size();
		for (int i = 0; i < s; i++) {
			for (int j = s - 1; j > i; j--) {
				Staff s1 = (Staff) attachedStaff.get(j);
				Staff s2 = (Staff) attachedStaff.get(j - 1);
				if (s1.posY < s2.posY) {
					attachedStaff.set(s1, j - 1);
					attachedStaff.set(s2, j);
				}
			}
		}
		// Progress countdown. Starting from finishStaffWork's wait of 10, one queued use moves
		// into progress[0] when the wait reaches zero and then one per frame while uses remain.
		// The last one sets a 20-frame wait that keeps the bar visible. With bonuses[0] = 3 and
		// three uses, the bonus fires on the third conversion and progress[0] returns to 0.
		if(furniture!=null) {
			progress[2]--;
			if (progress[2] <= 0) {
				progress[2] = 0;
				if(progress[1]>0) {
					progress[0]++;
					progress[1]--;
					if (progress[1]<=0) {
						progress[2] = 20;
					}
				}
				int[] bonuses = furniture.bonuses;
				if(progress[0]>=bonuses[0]) {
					progress[0] -= bonuses[0];
					// bonuses[1] selects the payout: 0 adds bonuses[2] directly, and 1 spawns an
					// effect carrying it, with coordinates and velocity scaled by 4096.
					if(bonuses[1]==0) {
						int px = (position.x + position.y) * 20 + 20;
						int py = (-position.x + position.y) * 10 + 9 - 15;
						appData.addBonus(bonuses[2], px, py, variant);
					}else if(bonuses[1]==1){
						int pt = bonuses[2];
						int px = (position.x + position.y) * 20 + 20;
						int py = (-position.x + position.y) * 10 + 9 - 15;
						appData.addEffect(new int[] { 28, px * 4096, py * 4096, 0, -5 * 4096, 0, variant, pt },  2);
					}
				}
				// Item 78 becomes item 87 once its use count reaches five times its bonus
				// threshold, and the owned counts move with it.
				if(furniture.dataId==78 && useCount>=bonuses[0]*5) {
					furniture.removeOwned();
					furniture = DataManager.getInstance().furnitures[87];
					furniture.addOwned();
					showNotice();
				}
			}
		}
		frame = (frame + 1) % Integer.MAX_VALUE;
	}

	/**
	 * Starts the per-use animation unless one is running. With flag bit 8 it stays inactive except
	 * on the use that completes a bonus cycle, for example when progress[0] is 2 and bonuses[0] is
	 * 3. The staff id is recorded for every item except dataId 0.
	 */
	public final void startWork(int interval, int staffId) {
		if (active)
			return;
		if(furniture.hasFlag(8) && progress[0]+1<furniture.bonuses[0]) {
			active = false;
		}else 
			active = true;
		timers[0] = Lib.randomInt(6);
		timers[1] = 0;
		animValues[0] = 0;
		animValues[1] = 0;
		animValues[2] = 0;
		animValues[3] = 0;
		animValues[4] = 0;
		animValues[5] = interval;
		animFrame = 0;
		if(furniture.dataId!=0) {
			this.staffId = staffId;
		}
	}

	public final void placeFurniture(FurnitureData furniture) {
		setFurniture(furniture, false);
	}
	
	public final void placeFurnitureFlagged(FurnitureData furniture, boolean suspend) {
		setFurniture(furniture, suspend);
	}


	public final void addStaff(Staff staff) {
		attachedStaff.add(staff);
	}

	/**
	 * Reads fields in exactly the order save writes them. The room byte goes into variant and the
	 * anchor coordinates into extraPos, so restoreRoom has to run before the chip is used.
	 */
	public final void load(InputStream is) {
		byte b = StreamUtil.readByte(is);
		byte b1 = StreamUtil.readByte(is);
		position = new Vector2D(b, b1);
		type = StreamUtil.readByte(is);
		short furnId = StreamUtil.readShort(is);
		if (furnId != -1)
			furniture = DataManager.getInstance().furnitures[furnId];
		else
			furniture = null;
		variant = StreamUtil.readByte(is);
		b = StreamUtil.readByte(is);
		b1 = StreamUtil.readByte(is);
		// An anchor coordinate of -1 means the chip was unlinked, and extraPos stays null.
		if(b!=-1&&b1!=-1) {
			extraPos = new Vector2D(b, b1);
		}
		rotation = StreamUtil.readByte(is);
		frame = StreamUtil.readInt(is);
		active = StreamUtil.readBoolean(is);
		staffId = StreamUtil.readByte(is);
		flags = StreamUtil.readInt(is);
		animFrame = StreamUtil.readShort(is);
		useCount = StreamUtil.readByte(is);
		// progress length is stored first, followed by one short per slot.
		progress = new int[StreamUtil.readByte(is)];
		for(int i=0;i<progress.length;i++){
			progress[i] = StreamUtil.readShort(is);
		}
	}

	/**
	 * Byte fields limit coordinates, type, rotation, staffId and useCount to signed byte range,
	 * and animFrame and progress values to short range; furniture is stored by dataId, or -1 when
	 * there is none.
	 */
	public final void save(OutputStream os) throws IOException {
		StreamUtil.writeByte(os, (byte) position.x);
		StreamUtil.writeByte(os, (byte) position.y);
		StreamUtil.writeByte(os, (byte) type);
		StreamUtil.writeShort(os, (short)(furniture != null ? furniture.dataId : -1));
		StreamUtil.writeByte(os, (byte) room.floorLevel);
		StreamUtil.writeByte(os, (byte)(anchorChip!=null ? anchorChip.position.x : -1));
		StreamUtil.writeByte(os, (byte)(anchorChip!=null ? anchorChip.position.y : -1));
		StreamUtil.writeByte(os, (byte) rotation);
		StreamUtil.writeInt(os, frame);
		StreamUtil.writeBoolean(os, active);
		StreamUtil.writeByte(os, (byte) staffId);
		StreamUtil.writeInt(os, flags);
		StreamUtil.writeShort(os, (short) animFrame);
		StreamUtil.writeByte(os, (byte) useCount);
		StreamUtil.writeByte(os, (byte) progress.length);
		for(int i=0;i<progress.length;i++){
			StreamUtil.writeShort(os, (short) progress[i]);
		}
	}

	/**
	 * Draws the tile's structural layer. Inner tiles in the second-to-last column get frame 1 of
	 * sprite set 18 and inner tiles in row 1 get frame 0. Type 5 gets frame 2 plus its category 5
	 * item, and type 6 draws its staff here.
	 */
	public final void draw(Graphics g, final int sx, final int sy) {
		int px = (position.x + position.y) * 20 + sx;
		int py = (-position.x + position.y) * 10 + 9 + sy;
		Image ima = appData.furnitureAnimations.images[room.roomData.roomLevel];
		Seb sb = appData.furnitureAnimations.sebs[18];
		if (type != 5) {
			if (position.y > 0 && position.y < room.gridHeight - 1
					&& position.x == room.gridWidth - 2) {
				int[] d = sb.getFrameData(1, 0);
				int left = d[6];
				int top = d[7];
				int width = d[4];
				int height = d[5];
				if (px + left < GameForm.screenWidth && left + px + width > 0) {
					if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
						appData.drawSeb(g, px, py, sb, ima, 1);
					}
				}
			}
			if (position.x > 0 && position.x < room.gridWidth - 1
					&& position.y == 1) {
				int[] d = sb.getFrameData(0, 0);
				int left = d[6];
				int top = d[7];
				int width = d[4];
				int height = d[5];
				if (px + left < GameForm.screenWidth && left + px + width > 0) {
					if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
						appData.drawSeb(g, px, py, sb, ima, 0);
					}
				}
			}
			if(type == 6) {
				drawStaff(g, sx, sy);
			}
		} else {
			int[] d = sb.getFrameData(2, 0);
			int left = d[6];
			int top = d[7];
			int width = d[4];
			int height = d[5];
			if (px + left < GameForm.screenWidth && left + px + width > 0) {
				if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
					appData.drawSeb(g, px, py, sb, ima, 2);
				}
			}
			// The base sprite is drawn only while the type 5 countdown in animValues[4] is 0. The
			// top sprite's image is one of three, chosen by variant % 3.
			if(furniture!=null && furniture.category==5) {
				if(animValues[4]==0) {
					Seb sb1 = appData.furnitureAnimations.sebs[furniture.imageIndex];
					Image ima1 = appData.furnitureAnimations.images[room.roomData.comfort];
					appData.drawSeb(g, px, py, sb1, ima1, 1);
				}
				appData.drawSeb(g, px, py, appData.furnitureAnimations.sebs[61], appData.furnitureAnimations.images[variant%3+60+89], 0);
			}
		}
	}

	/**
	 * Draws the furniture on this tile by category, placing staff behind or in front of it. It
	 * returns early while the status icon replaces the item, and during the drop it shifts the
	 * item by animValues[2].
	 */
	public final void drawFurniture(Graphics g, int sx, int sy, FurnitureData furniture, boolean drawover) {
		int px = (position.x + position.y) * 20 + sx;
		int py = (-position.x + position.y) * 10 + 9 + sy;
		screenPos[0] = px;
		screenPos[1] = py;
		if(screenPos[2]==1) {
			if(type==4) {
				int count = appData.hudImages.sebs[9].getFrameCount();
				appData.hudImages.drawSpriteFrame(g, px, py, 9, frame%count);
			}else if(type==3) {
				int count = appData.hudImages.sebs[9].getFrameCount();
				appData.hudImages.drawSpriteFrame(g, px, py-19, 9, frame%count);
			}else {
				int count = appData.hudImages.sebs[8].getFrameCount();
				appData.hudImages.drawSpriteFrame(g, px, py, 8, frame%count);
			}
		}
		if (!(type == 3 || type == 4) && !drawover && !BitUtil.testFlags(flags, 1)) {
			if (!drawStatusIcon(g, sx, sy)) {
				return;
			}
			if(BitUtil.testFlags(flags, 4)) {
				py += animValues[2];
			}
		}
		// Category 1 draws staff standing above the tile's middle line first and the rest after
		// the item. The two x tests together cover every x, so only the y test decides.
		if (furniture.category == 1) {
			for(int i=0;i<attachedStaff.size();i++){
				Staff staff = (Staff) attachedStaff.get(i);
				int stY = (int) staff.posY + sy;
				int stX = (int) staff.posX + sx;
				if ((stX <= px + 20 && stY < py + 9)
						|| (stX >= px + 20 && stY < py + 9)) {
					staff.drawWithOffset(g, sx, sy);
				}
			}
			if(furniture.hasFlag(4)&&active) {
				int imageId = active ? furniture.altImageIndex
						: furniture.imageIndex;
				int rot = room.roomData.fixtures[position.y][position.x];
				// Fixture state STATE_ACTIVE mirrors the sprite, and mirroring is switched off
				// right after so later drawing is not flipped.
				if (rot == RoomData.STATE_ACTIVE)
					g.setMirrorMode(1);
				appData.furnitureAnimations.drawSpriteFrame(g, px, py, imageId, animFrame);
				if (rot == RoomData.STATE_ACTIVE)
					g.setMirrorMode(0);
			}else if(furniture.hasFlag(2)) {
				if(furniture.imageIndex == 21) {
					Image ima = appData.furnitureAnimations.images[furniture.overlayIndex];
					Seb sb = appData.furnitureAnimations.sebs[furniture.altImageIndex];
					int rot = room.roomData.fixtures[position.y][position.x];
					int[] d = sb.getFrameData(rot, 0);
					int left = d[6];
					int top = d[7];
					int width = d[4];
					int height = d[5];
					if (px + left < GameForm.screenWidth && left + px + width > 0) {
						if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
							if (rot == RoomData.STATE_ACTIVE)
								g.setMirrorMode(1);
							appData.drawSeb(g, px, py, sb, ima, animFrame);
							if (rot == RoomData.STATE_ACTIVE)
								g.setMirrorMode(0);
						}
					}
				}else {
					int rot = room.roomData.fixtures[position.y][position.x];
					if (rot == RoomData.STATE_ACTIVE)
						g.setMirrorMode(1);
					appData.furnitureAnimations.drawSpriteFrame(g, px, py, furniture.imageIndex, animFrame);
					if (rot == RoomData.STATE_ACTIVE)
						g.setMirrorMode(0);
				}
			}else {
				if(furniture.imageIndex == 21) {
					Image ima = appData.furnitureAnimations.images[furniture.overlayIndex];
					Seb sb = appData.furnitureAnimations.sebs[furniture.imageIndex];
					int rot = room.roomData.fixtures[position.y][position.x];
					if(type==2) {
						// Type 2 chips always use the STATE_IDLE frame rather than the fixture
						// state.
						rot = RoomData.STATE_IDLE;
					}
					int[] d = sb.getFrameData(rot, 0);
					int left = d[6];
					int top = d[7];
					int width = d[4];
					int height = d[5];
					if (px + left < GameForm.screenWidth && left + px + width > 0) {
						if (py + top < GameForm.screenHeight
								&& height + (py + top) > 0) {
							appData.drawSeb(g, px,
									py, sb, ima, rot);
						}
					}
				} else {
					int rot = room.roomData.fixtures[position.y][position.x];
					if(furniture.hasFlag(4)&&(rot == RoomData.STATE_ACTIVE))
						g.setMirrorMode(1);
					appData.furnitureAnimations.drawSprite(g, px, py, furniture.imageIndex);
					if(furniture.hasFlag(4)&&(rot == RoomData.STATE_ACTIVE))
						g.setMirrorMode(0);
				}
			}
			if (furniture.imageIndex == 15) {
				appData.furnitureAnimations.drawSprite(g, px, py
						+ (int)animValues[2], 14);
				if (furniture.hasFlag(128)
						&& active) {
					if(animValues[4]<10) {
						appData.effectSprites.sebs[3].nextFrame();
						appData.effectSprites.drawSprite(g, px + 14, py
								+ (int)animValues[2] + 8, 3);
					}
				}
			}
			if(active) {
				furniture.hasFlag(256);
			} 
			for(int i=0;i<attachedStaff.size();i++){
				Staff staff = (Staff) attachedStaff.get(i);
				int stY = (int) staff.posY + sy;
				int stX = (int) staff.posX + sx;
				if ((stX <= px + 20 && stY >= py + 9)
						|| (stX >= px + 20 && stY >= py + 9)) {
					staff.drawWithOffset(g, sx, sy);
				}
			}
		} else if (furniture.category == 2) {
			// Category 2 draws frame 1 when the fixture value is 3 and frame 0 otherwise. In frame
			// 0 the occupant overlay and staff come before the base, and in frame 1 the base comes
			// first, followed by the overlay, the staff and a frame 2 top layer. The overlay moves
			// with animValues[1] and [2], mirrored between the two frames.
			int side = 0;
			int rot = room.roomData.fixtures[position.y][position.x];
			if (rot == 3) {
				side = 1;
			} else if(rot == 2) {
				side = 0;
			}
			if(side==0) {
				if(staffId!=-1) {
					Seb sb1 = appData.furnitureAnimations.sebs[furniture.imageIndex];
					int[] d = sb1.getFrameData(side, 0);
					int left = d[6];
					int top = d[7];
					int width = d[4];
					int height = d[5];
					int x1 = -(int)animValues[1] + px;
					int y1 = -(int)animValues[2] + py;
					if (x1 + left < GameForm.screenWidth && left + x1 + width > 0) {
						if (y1 + top < GameForm.screenHeight
								&& height + (y1 + top) > 0) {
							appData.furnitureAnimations.drawSpriteFrame(g, x1, y1, furniture.altImageIndex, side);
						}
					}
				}
				int offsetX = 0,offsetY=0;
				for(int i=0;i<attachedStaff.size();i++){
					Staff staff = (Staff) attachedStaff.get(i);
					// Staff with status bit 2 are drawn with a small offset so they line up with
					// the item.
					if(BitUtil.testFlags(staff.flags, 2)) {
						offsetX = 5;
						offsetY = 1;
					}
					staff.drawWithOffset(g, offsetX + sx, offsetY + sy);
				}
			}
			Seb sb = appData.furnitureAnimations.sebs[furniture.imageIndex];
			int[] d = sb.getFrameData(side, 0);
			int left = d[6];
			int top = d[7];
			int width = d[4];
			int height = d[5];
			if (px + left < GameForm.screenWidth && left + px + width > 0) {
				if (py + top < GameForm.screenHeight && height + (py + top) > 0) {
					appData.drawSeb(g, px, py,
							appData.furnitureAnimations.sebs[furniture.imageIndex],
							appData.furnitureAnimations.images[furniture.overlayIndex], side);
				}
			}
			if(side == 1){
				if(staffId!=-1) {
					Seb sb1 = appData.furnitureAnimations.sebs[furniture.imageIndex];
					int[] d1 = sb1.getFrameData(side, 0);
					int left1 = d1[6];
					int top1 = d1[7];
					int width1 = d1[4];
					int height1 = d1[5];
					int x1 = (int)animValues[1] + px;
					int y1 = (int)animValues[2] + py;
					if (x1 + left1 < GameForm.screenWidth && left1 + x1 + width1 > 0) {
						if (y1 + top1 < GameForm.screenHeight
								&& height1 + (y1 + top1) > 0) {
							appData.furnitureAnimations.drawSpriteFrame(g, x1, y1, furniture.altImageIndex, side);
						}
					}
				}
				int offsetY = 0;
				for(int i=0;i<attachedStaff.size();i++){
					Staff staff = (Staff) attachedStaff.get(i);
					if(BitUtil.testFlags(staff.flags, 2)) {
						offsetY = -1;
					}
					staff.drawWithOffset(g, sx + 0, offsetY + sy);
				}
				if(staffId!=-1) {
					Seb sb1 = appData.furnitureAnimations.sebs[furniture.imageIndex];
					int[] d1 = sb1.getFrameData(2, 0);
					int left1 = d1[6];
					int top1 = d1[7];
					int width1 = d1[4];
					int height1 = d1[5];
					int x1 = (int)animValues[1] + px;
					int y1 = (int)animValues[2] + py;
					if (x1 + left1 < GameForm.screenWidth && left1 + x1 + width1 > 0) {
						if (y1 + top1 < GameForm.screenHeight
								&& height1 + (y1 + top1) > 0) {
							appData.furnitureAnimations.drawSpriteFrame(g, x1, y1, furniture.altImageIndex, 2);
						}
					}
				}
			}
		} else if (furniture.category == 5) {
			drawStaff(g, sx, sy);
		} else if (type == 3 || furniture.category == 4) {
			// Within a type 3 group, the left and right parts redraw the shared sprite from the
			// group origin, at position minus offset, moving 40 pixels left for the right part.
			// Each part clips to its own 60-pixel strip, unless drawover draws the whole sprite at
			// once.
			int left = offsetX == 1 && offsetY == -1 ? 1 : 0;
			int right = offsetX == 1 && offsetY == 1 ? 1 : 0;
			if ((type == 3 && (isSuspended() || BitUtil.testFlags(
					flags, 4))) && (left != 0 || right != 0) || furniture.category==4&&drawover) {
				if(type == 3){
					if (left != 0) {
						py = (-(position.x - offsetX) + (position.y - offsetY))
								* 10 + 9 + sy;
					} else if (right != 0) {
						px -= 40;
						py = (-(position.x - offsetX) + (position.y - offsetY))
								* 10 + 9 + sy;
					}
					if(BitUtil.testFlags(flags, 4)) {
						py += animValues[2];
					}
				}
				if (furniture.overlayIndex != -1) {
					Image ima = appData.furnitureAnimations.images[furniture.overlayIndex];
					Seb sb = appData.furnitureAnimations.sebs[furniture.imageIndex];
					
					if(furniture.hasFlag(1024)) {
						if(type == 3){
							int side = left != 0 ? 0 : (right != 0 ? 1 : 0);
							if(drawover) {
								appData.drawSeb(g, px, py, sb, ima, 0);
							}else {
								g.clipScaled( px-40 + side * 60, py - 40, 60.0F, 80.0F);
								appData.drawSeb(g, px, py, sb, ima, 0);
								g.resetClipState();
							}
						}else if(furniture.category == 4){
							if(drawover) {
								appData.drawSeb(g, px, py, sb, ima, 0);
							}
						}
						// Orbiting decorations move along a sine track of 2 degrees per frame. At
						// frame 45 the angle is 90, giving dx = -5 and dy = 2, and sprite set 24
						// because only angles strictly between 90 and 270 use set 23.
						int rad = ((frame*2) % 360);
						int dx = (int) (FastMath.sinDegrees(rad)
								* -5);
						int dy = (int) (FastMath.sinDegrees(rad)
								* 5 / 2);
						Seb sb2 = null;
						if (rad > 90 && rad < 270)
							sb2 = appData.furnitureAnimations.sebs[23];
						else
							sb2 = appData.furnitureAnimations.sebs[24];
						int fm = frame / 5 % sb2.getFrameCount();
						appData.drawSeb(g, px-8 + dx, py-8 + dy, sb2, appData.furnitureAnimations.images[48], fm);
						appData.drawSeb(g, px-8 + dx + 13, py-8  - 14 + dy, sb2,
								appData.furnitureAnimations.images[48], fm);
						appData.drawSeb(g, px-8 + dx + 25, py-8  - 11 + dy, sb2,
								appData.furnitureAnimations.images[48], fm);
						if (rad > 90 && rad < 270)
							sb2 = appData.furnitureAnimations.sebs[25];
						else
							sb2 = appData.furnitureAnimations.sebs[26];
						fm = frame / 5 % sb2.getFrameCount();
						appData.drawSeb(g, px-8 + dx + 27, py-8  + 6 + dy, sb2,
								appData.furnitureAnimations.images[50], fm);
						if (rad > 90 && rad < 270)
							sb2 = appData.furnitureAnimations.sebs[23];
						else
							sb2 = appData.furnitureAnimations.sebs[24];
						fm = frame / 5 % sb2.getFrameCount();
						appData.drawSeb(g, px-8 + dx + 37, py-8  + 20 + dy, sb2,
								appData.furnitureAnimations.images[49], fm);
						appData.drawSeb(g, px-8 + dx + 37 + 10, py-8  + 20 - 17 + dy, sb2,
								appData.furnitureAnimations.images[49], fm);
						appData.drawSeb(g, px, py, appData.furnitureAnimations.sebs[furniture.imageIndex], appData.furnitureAnimations.images[furniture.overlayIndex], 1);
					}else if(furniture.hasFlag(2048)) {
						if(type == 3){
							int side = left != 0 ? 0 : (right != 0 ? 1 : 0);
							if(drawover) {
								appData.drawSeb(g, px, py, sb, ima, 0);
							}else {
								g.clipScaled( px-40 + side * 60, py - 40, 60.0F, 80.0F);
								appData.drawSeb(g, px, py, sb, ima, 0);
								g.resetClipState();
							}
						}else if(furniture.category == 4){
							if(drawover) {
								appData.drawSeb(g, px, py, sb, ima, 0);
							}
						}
						Seb s2 = appData.furnitureAnimations.sebs[27];
						// The frame index cycles over all frames of sets 27 and 28 except the last
						// one.
						appData.furnitureAnimations.drawSpriteFrame(g, px-5, py-12, 27, frame % ( s2.getFrameCount()-1));
						Seb s3 = appData.furnitureAnimations.sebs[28];
						appData.furnitureAnimations.drawSpriteFrame(g, px-5+33, py-12+14, 28, frame % ( s3.getFrameCount()-1));
					}else{
						if(type == 3){
							int side = left != 0 ? 0 : (right != 0 ? 1 : 0);
							int[] bn = sb.getFrameData(0, 0);
							int top = bn[7];
							int h = bn[5];
							if(drawover) {
								appData.drawSeb(g, px, py, sb, ima, frame % sb.getFrameCount());
							}else {
								g.clipScaled( px-40 + side * 60, top + py, 60.0F, h);
								appData.drawSeb(g, px, py, sb, ima, frame % sb.getFrameCount());
								g.resetClipState();
							}							
						}else if(furniture.category == 4){
							if(drawover) {
								appData.drawSeb(g, px, py, sb, ima, 0);
							}
						}
					}
				}else{
					if(type == 3){
						int side = left != 0 ? 0 : (right != 0 ? 1 : 0);
						Seb sb = appData.furnitureAnimations.sebs[furniture.imageIndex];
						int[] bn = sb.getFrameData(0, 0);
						int top = bn[7];
						int h = bn[5];
						if(drawover){
							appData.furnitureAnimations.drawSpriteFrame(g, px, py, furniture.imageIndex, frame % sb.getFrameCount());
						}else{
							g.clipScaled( px-40 + side * 60, top + py, 60.0F, h);
							appData.furnitureAnimations.drawSpriteFrame(g, px, py, furniture.imageIndex, frame % sb.getFrameCount());
							g.resetClipState();
						}
					}else if(furniture.category == 4){
						if(drawover){
							appData.furnitureAnimations.drawSprite(g, px, py, furniture.imageIndex);
						}
					}
				}
			}
			drawStaff(g, sx, sy);
		} else if (type == 4) {
			drawStaff(g, sx, sy);
		} else if (furniture.category == 6) {
			drawStaff(g, sx, sy);
		}
	}

	/**
	 * Draws the placement highlight. Unless alternate is set, it appears only on tiles matching
	 * the category of FurnitureData.current, and category 4 matches only linked chips of type 3 or
	 * 4.
	 */
	public final void drawHighlight(Graphics g, final int sx, final int sy, boolean alternate) {
		if(!alternate) {
			if(FurnitureData.current.category==4&&(type!=3&&type!=4)) {
				return;
			}
			if(FurnitureData.current.category!=4&&FurnitureData.current.category!=type){
				return;
			}
		}
		int px = (position.x + position.y) * 20 + sx;
		int py = (-position.x + position.y) * 10 + 9 + sy;
		if (type == 1) {
			appData.hudImages.drawSpriteFrame(g, px, py, 8, 0);
		} else if (type == 2) {
			appData.hudImages.drawSpriteFrame(g, px, py, 8, 0);
		} else if (type != 5 && type == 3) {
			boolean left = offsetX == 1 && offsetY == -1;
			boolean right = offsetX == 1 && offsetY == 1;
			if (left) {
				int py2 = (-(position.x - offsetX) + (position.y - offsetY))
						* 10 + 9 + sy;
				appData.hudImages.drawSpriteFrameAlpha(g, px, py2, 9, 0, 0);
			}
			if (right) {
				int py2 = (-(position.x - offsetX) + (position.y - offsetY))
						* 10 + 9 + sy;
				appData.hudImages.drawSpriteFrameAlpha(g, px - 40, py2, 9, 0, 1);
			}
		}
	}

	/**
	 * Removes the furniture and resets everything tied to it. An unlinked chip gives up ownership,
	 * items with a sell price refresh the view, queued staff go back to standby, and a type 2
	 * occupant walks back to the desk. Furniture must not be null here.
	 */
	public final void resetState(boolean shownotice) {
		if(anchorChip==null){
			furniture.removeOwned();			
		}
		int sellPrice = furniture.sellPrice;
		furniture = null;
		if (sellPrice > 0) {
			appData.refreshView();
		}
		flags = 0;
		useCount = 0;
		progress[2] = 0;
		progress[0] = 0;progress[1] = 0;
		for(int i=0;i<pendingStaff.size();i++) {
			((Staff)pendingStaff.get(i)).startStandBy();
		}
		pendingStaff.clear();
		if(type==2) {
			if(staffId!=-1) {
				room.staffSlots[staffId].startWalkingToDesk();
				staffId = -1;
			}
		}
		if(shownotice){
			showNotice();
		}
	}

	public final void clear() {
		resetState(true);
	}

	public final void removeStaff(Staff staff) {
		attachedStaff.removeIdentity(staff);
	}

	/**
	 * Front pass. For an empty or unfinished type 3 left or right part, it draws sprite 11 clipped
	 * to the part and redraws the status icons of the neighbouring group chips inside that clip,
	 * two pixels lower. Staff and the furniture are then drawn through drawFurniture.
	 */
	public final void drawOverlay(Graphics g, final int sx, final int sy) {
		int px = (position.x + position.y) * 20 + sx;
		if (!hasFurniture() || !isSuspended()) {
			if (type == 3) {
				boolean left = offsetX == 1 && offsetY == -1;
				boolean right = offsetX == 1 && offsetY == 1;
				if (left || right) {
					int py2 = 0, side = 0;
					if (left) {
						py2 = (-(position.x - offsetX) + (position.y - offsetY))
								* 10 + 9 + sy;
						side = 0;
					} else if (right) {
						px -= 40;
						py2 = (-(position.x - offsetX) + (position.y - offsetY))
								* 10 + 9 + sy;
						side = 1;
					}
					Seb sb = appData.furnitureAnimations.sebs[11];
					int[] bounds = sb.getFrameData(0, 0);
					int top = bounds[7];
					int h = bounds[5];
					g.clipScaled( px-40 + side * 60, py2+top-20, 60.0F, h + 20);
					appData.furnitureAnimations.drawSprite(g, px, py2, 11);
					// The left part scans rows 0..2 and the right part rows -2..0, each across
					// columns 0..-2, which covers the 3x3 group from either side.
					int x1 = left ? 0 : -2;
					int x2 = left ? 2 : 0;
					for (int y = x1; y <= x2; y++) {
						for (int x = 0; x >= -2; x--) {
							ObjChip cell2 = room.getChipAt(position.x + x, position.y + y);
							if (cell2 != null) {
								cell2.drawStatusIcon(g, sx, sy + 2);
							}
						}
					}
					g.resetClipState();
				}
			}
		}
		if (furniture == null) {
			if(type != 6) {
				for (int i = 0; i < attachedStaff.size(); i++)
					((Staff) attachedStaff.get(i)).drawWithOffset(g, sx, sy);
			}
		} else {
			// Staff on a chip whose placement has not finished are drawn here, before the item.
			if (!BitUtil.testFlags(flags, 1)) {
				for (int i = 0; i < attachedStaff.size(); i++)
					((Staff) attachedStaff.get(i)).drawWithOffset(g, sx,
							sy);
			}
			drawFurniture(g, sx, sy, furniture, false);
		}
	}

	public final void addPendingStaff(Staff staff) {
		pendingStaff.add(staff);
	}
	
	public final void drawBase(Graphics g, final int sx, final int sy) {
		drawHighlight(g, sx, sy, false);
	}

	public final boolean hasFurniture() {
		return furniture != null;
	}

	public final Vector2D getDirection() {
		return directions[rotation];
	}

	/**
	 * Counts a finished use, capped at 99, and queues progress for furniture on chips other than
	 * types 0, 2, 5 and 6, restarting the 10-frame wait that update counts down.
	 */
	public final void finishStaffWork(Staff staff) {
		pendingStaff.removeIdentity(staff);
		useCount++;
		if(useCount>99) {
			useCount = 99;
		}
		if(furniture!=null&&type!=2&&type!=6&&
				type!=0&&type!=5){
			progress[1]++;progress[2] = 10;
		}
	}

	public final void drawStaffLayers(Graphics g, final int offsetX, final int offsetY){
		int s=attachedStaff.size();
		for(int i=0;i<s;i++){
			Staff staff = (Staff) attachedStaff.get(i);
			staff.drawSpeech(g, offsetX, offsetY);
			staff.drawPopup(g, offsetX, offsetY);
			staff.drawProgressIcon(g, offsetX, offsetY);
		}
	}

	/**
	 * Maps rotation to a direction index: 3 to 2, 2 to 3, 0 to 1 and 1 to 0. Any other value is
	 * logged and gives 0.
	 */
	public final int getDirectionIndex() {
		int d;
		if (rotation == 3)
			d = 2;
		else if (rotation == 2)
			d = 3;
		else if (rotation == 0)
			d = 1;
		else if (rotation == 1)
			d = 0;
		else {
			Log.debug();
			d = 0;
		}
		return d;
	}

	public final void drawStaffBack(Graphics g, int offx, int offy) {
		for(int i = 0; i < this.attachedStaff.size(); ++i) {
			((Staff)this.attachedStaff.get(i)).drawStatusBubble(g, offx, offy);
		}
	}
	
	/**
	 * Row-major index; with gridWidth 10, tile (3,2) gives 3 + 2*10 = 23. update stores this in a
	 * staff slot's chipId.
	 */
	public final int getIndex() {
		return position.x + position.y * room.gridWidth;
	}
	
	/**
	 * Shown while a use is queued or the wait is running. The gauge value is progress[0] as a
	 * percentage of bonuses[0], which must be nonzero: 2 of 5 gives 40. The label beside it shows
	 * the queued count with a plus sign.
	 */
	public final void drawProgressBar(Graphics g, final int sx, final int sy) {
		if(!hasFurniture()) {
			return;
		}
		if (progress[2] > 0 || progress[1]>0) {
			int px = (position.x + position.y) * 20 + 20 - 8;
			int py = (-position.x + position.y) * 10 + 9 - 25;
			int bw = 16;
			int bh = 0;
			int maxDur = furniture.bonuses[0];
			bh = progress[0] * 100 / maxDur;
			AppData.drawGauge(g, px +sx, py+sy, bw, bh, Graphics.toOpaqueColor(255, 128, 255), Graphics.toOpaqueColor(255, 128, 255));
			AppData.drawString(g, ""+"+"+progress[1], 8, px + bw + 1 + sx, py - 7+sy, 4);
		}
	}
	
	public final void drawStaffFront(Graphics g, int offx, int offy){
		int s=attachedStaff.size();
		for(int i=0;i<s;i++){
			((Staff)attachedStaff.get(i)).drawProgressBar(g, offx, offy);
		}
	}
	

	/**
	 * Returns the corners of a 28-by-14 box centred 9 pixels below the projected tile point, in
	 * the order lower right, upper left, upper right, lower left. For tile (0,0) the centre is
	 * (20,18) and the first corner is (34,25).
	 */
	public final Vector2D[] getCorners() {
		Vector2D[] verts = new Vector2D[4];
		for (int i = 0; i < verts.length; i++) {
			verts[i] = new Vector2D();
		}
		int px = (position.x + position.y) * 20 + 20;
		int py = (-position.x + position.y) * 10 + 9 + 9;
		verts[0].x = px + 14;
		verts[0].y = py + 7;
		verts[1].x = px - 14;
		verts[1].y = py - 7;
		verts[2].x = px + 14;
		verts[2].y = py - 7;
		verts[3].x = px - 14;
		verts[3].y = py + 7;
		return verts;
	}

	public final boolean isSuspended() {
		return BitUtil.testFlags(flags, 1);
	}

	public final int getPendingCount() {
		return pendingStaff.size();
	}
	
	public final void showNotice() {
		int px = (position.x + position.y) * 20 + 2;
		int py = (-position.x + position.y) * 10 + 9 - 19;
		appData.addEffect(
				new int[] {8,
						px, py, 5, 0, room.floorLevel }, 2);
	}

	static int defaultFurnitureIndex = -1;
	/**
	 * Looks up the 3x3 block of the item's effects table that belongs to this chip's offset and
	 * reports whether any entry there is zero. Offset (1,-1) gives block 2, so columns 6..8 and
	 * rows 0..2 are scanned. Empty linked chips fall back to the default item recorded by
	 * initialize.
	 */
	public final boolean hasFreeSide() {
		boolean freeSide=false;
		FurnitureData fan =((type == 3 || type == 4)&&!hasFurniture())?DataManager.getInstance().furnitures[defaultFurnitureIndex]:furniture;
		int[][] effects = fan.effects;
		int anchor = offsetX+1+(offsetY+1)*3;
		for(int y=0;y<3;y++) {
			for(int x=0;x<3;x++) {
				int tempX = (anchor%3)*3+ x;
				int tempY = (anchor/3)*3+y;
				if (effects[tempY][tempX] == 0) {
					freeSide = true;
					break;
				}
			
			}
		}
		return freeSide;
	}
	
	public final boolean isAssigned() {
		return type == 2&&staffId!=-1;
	}
	
	/**
	 * Type 0 tiles at six fixed corner coordinates are blocked, and every other tile counts as
	 * walkable.
	 */
	public final boolean isWalkable() {
		if(type==0) {
			int x = position.x, y=position.y;
			if((x==1&&y==1)||
					(x==2&&y==1)||
					(x==1&&y==2)||
					(x==8&&y==7)||
					(x==7&&y==8)||
					(x==8&&y==8)){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns the chip one column left and one row down from the group origin, using the anchor
	 * for type 3 and the chip itself for type 4. Other types get null.
	 */
	public final ObjChip getNeighborChip() {
		ObjChip chip = null;
		if(type==3||type==4) {
			chip = type==3 ? anchorChip : (type==4 ? this : null);
			chip = room.getChipAt(chip.position.x-1, chip.position.y+1);
		}
		return chip;
	}
	
	public final boolean isLinked() {
		return anchorChip!=null;
	}
	
	/**
	 * Reattaches the room from variant after load and restores the owned count for furniture with
	 * no saved anchor, matching the ownership rule in setFurniture.
	 */
	public final void restoreRoom() {
		room = (Room) appData.player.rooms.get(variant);
		if(furniture!=null&&extraPos==null) {
			furniture.addOwned();
		}
	}
	
}
