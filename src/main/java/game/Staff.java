/*
 * Models one staff member. It derives stats from job data, room furniture, earlier jobs and level,
 * banks experience and energy, and drives animation and movement each tick through update. Outside
 * mode 12 the staff moves between walking a route-search path (mode 2, goal chosen by task),
 * sitting at a desk (mode 4), using a facility (mode 5), chatting with a partner (modes 7 and 6)
 * and recovering at home (mode 13); handleTaskStep picks the next mode when a path runs out. Mode
 * 12 is a staged sequence on the develop form, where progress turns into work amounts sent at the
 * board, and updateWork times proposal rounds (flag 64) against the player's proposal time. The
 * static appData and dataManager are set on every construction, and load must read fields in
 * exactly the order save writes them, with later fields gated by the save version in
 * saveData.ints[6].
 */
package game;

import data.DataManager;
import data.EnemySkillData;
import data.FavoriteData;
import data.FurnitureData;
import data.IdeaData;
import data.ItemData;
import data.JobData;
import data.ManagementData;
import data.PlatformContentData;
import data.SkillData;
import data.StaffData;

import ext.util.ExInt;
import ext.util.ExLong;
import ext.util.Lib;

import form.DevelopForm;
import form.FormManager;
import form.GameForm;
import form.SubForm2;

import game.routeSearch.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

import surface.GameView;

import util.Vector2D;
import ralrarex.android.util.Language;

/**
 * One staff member: stats, job, experience, save data and per-tick behaviour in the office and in
 * the mode 12 sequence. Flags as used here: 2 seated, 4 in a chat pairing, 8 invited side, 16 on
 * break, 32 resting or paused, 64 proposal round, 128 fade in, 256 fade out, 512 proposal made,
 * 1 leader, 2048 idle, 32768 disabled, 65536 retired, 131072 training, 262144 fresh idea.
 */
public final class Staff {
 /**
  * Shared singletons, reassigned in initialize each time any Staff is built; the static draw
  * helpers below read appData, so a Staff must have been constructed before they are called.
  */
 private static AppData appData = null;
 private static DataManager dataManager = null;

 /**
  * Stat weights as percents: the row is a job tier or a content sort order, the column is stat 0
  * to 4; calcWorkAmount and contributeToPlatform multiply each stat by its column and divide by
  * 100.
  */
 private static final int[][] jobWeights = new int[][]{{250, 100, 100, 25, 25}, {125, 225, 25, 25, 100}, {75, 50, 300, 50, 25}, {50, 50, 10, 380, 10}, {105, 125, 10, 10, 250}};
 private static final float sqrtFive = (float)Math.sqrt(5.0D);
 public static final String[] stateLabels = new String[]{"入场", "打起精神", "就坐", "补充中", "待机中", "攻击中", "受到攻击", "被干掉了", "离开座位", "万岁", "敌人攻击中待机"};
 private static final String[] unusedLabels = new String[]{"通常", "会议", "移动", "坐下", "工作", "设施", "会话", "邀请", "吹飞", "待机中", "舒展", "门待机", "开发", "在家"};
 private static final String[] moveLabels = new String[]{"待机", "前往设施", "舒展", "前往桌子", "前往设备内", "前往设备外", "椅子坐下", "前往同伴所在", "前往站着聊", "前往椅子后边", "前往门前", "回家"};
 /**
  * Shared scratch row of per-stat percent factors; calcWorkAmount refills it with 100 before each
  * use, so every stat currently counts at full weight.
  */
 private static int[] randomFactors = new int[6];
 /**
  * Seated facing animation per chip direction index 0 to 3, the same ids that getDirectionIndex()
  * + 10 gives elsewhere.
  */
 private static final int[] chipAnimIds = new int[]{10, 11, 12, 13};
 public boolean isDeveloping;
 public Vector2D lastCell;
 /**
  * Per-staff stat levels, first copied from staffData.equipment and kept in 0..9999 by addStat;
  * saved and copied along with the staff.
  */
 private int[] statLevels;
 public int level;
 /**
  * Experience gathered toward the next level; tryLevelUp fills it from expBank and subtracts
  * expForLevel(level + 1) on each level up.
  */
 private int expCurrent;
 /**
  * Experience earned but not yet counted; tryLevelUp drains it into expCurrent a little each call.
  */
 private int expBank;
 public float posX;
 public float posY;
 public float offsetX;
 public float offsetY;
 public int frame;
 /**
  * State driven by update: 1 knockback offsets, 2 walking a path, 4 seated, 5 using a facility, 6
  * chatting, 7 inviting, 8 sliding away, 9 brief wait, 10 looking for a table, 11 waiting at the
  * entrance, 12 develop sequence, 13 at home.
  */
 private int mode;
 private int animId;
 public Vector2D targetCell;
 /**
  * What the current walk is for; handleTaskStep reads it when the path empties, and mode 2 reads
  * it to pick the goal cell and search flags.
  */
 public int task;
 public int subState;
 private String givenName;
 private String familyName;
 public int mentorId;
 public int sideId;
 /**
  * Room slot index of the chat partner, or -1; both staff in a pairing point at each other's
  * slotId.
  */
 public int partnerIndex;
 public int alpha;
 /**
  * Current energy; the cap is getSkillValue(5), which clampEnergy and consumeEnergy enforce.
  */
 private int energy;
 private int jobId;
 /**
  * Ids of jobs left through changeJob, as Integer; calcTotalStat adds each one's bonus for the
  * stat.
  */
 public FastVector equipIds;
 /**
  * Element 0 is the speech text and element 1 an int[2] of remaining ticks and colour; drawSpeech
  * shows the text while the tick count is above 0.
  */
 private Object[] speechData;
 private ExLong totalIncome;
 private ExLong workLoad;
 private int jobChanges;
 private int levelCount;
 private int trainingPoints;
 private int lastTrainGain;
 private ExInt stamina1;
 private int skillId;
 public int uniqueId;
 /**
  * Fixed-point drain speed for expBank, where 4096 stands for one point per tryLevelUp call; it
  * starts at 8192 and grows toward its 40960 cap.
  */
 private int expRate;
 private int bonusExp;
 public float velocityX;
 public float velocityY;
 public float dirX;
 public float dirY;
 public float moveSpeed;
 public int frameStep;
 public float bounceFactor;
 public int scale;
 public int tick;
 public FastVector path;
 public Room room;
 public int flags;
 public int slotId;
 /**
  * Index of the desk chip assigned to this staff in the room, or -1 when none; seekWorkSeat needs
  * it to find the seat.
  */
 public int chipId;
 private int roomId;
 /**
  * Last on-screen draw position, written by drawSprite only when the sprite passed the on-screen
  * test.
  */
 public int[] screenPos;
 public Node lastNode;
 public StaffData staffData;
 /**
  * Ticks left in a busy spell started by startBusy; isBusy is true while it is above 0.
  */
 private int busyTimer;
 /**
  * Busy variant rolled by startBusy: 0 speeds progress in calcProgressRate and doubles frameStep,
  * 2 triples work amounts in calcWorkAmount; also the source row in drawAnimationFrames.
  */
 public int variant;
 /**
  * Flat bonus per stat added inside calcTotalStat before the level factor; kept in saves and
  * career saves.
  */
 private int[] statBonuses;
 /**
  * Step of the mode 12 sequence, advanced by update; 3 is working, 6 is taking a hit and 7 is down
  * with no energy.
  */
 public int stage;
 public int stageTicks;
 public int deskIndex;
 /**
  * Countdown while paused by an enemy skill in stage 3; finishBreak runs once it drops below 0.
  */
 private int pauseTimer;
 /**
  * Source of hits in the mode 12 sequence; stage 3 only sends work while it reports active.
  */
 private Enemy enemy;
 /**
  * Set by forceRest and retire so that the end of a hit leads into resting instead of back to
  * work.
  */
 private boolean forceLeave;
 /**
  * Percent toward the next work action in stage 3; every 5 ticks calcProgressRate is added, and at
  * 100 an action fires and it resets.
  */
 public int progressCounter;
 public int effectFrame;
 /**
  * Sum of twenty rolled amounts from calcPendingIncome; pendingOutput is this value scaled by
  * proposal progress.
  */
 private int maxOutput;
 /**
  * Work amount sent at the board by the next action, set by calcWorkAmount.
  */
 private int workAmount;
 /**
  * Break length in ticks; set to 100 by startBreak and counted down in mode 4 until the staff goes
  * back to work.
  */
 private int workCooldown;
 /**
  * Step counter for the end of a proposal round: -1 before 100% progress, then 0 to 10 as the
  * delay before the proposal is made.
  */
 private int waitCounter;
 public int restTime;
 private int restCounter;
 /**
  * Built up by hits in takeDamage and kept in 0..1000; at 1000 resetSatisfaction fires the skill
  * effect.
  */
 public int satisfaction;
 /**
  * Low three bits record which of the job's three items went in through insertJobItems.
  */
 public int traitBits;
 /**
  * Delay of 20 ticks set by addPending before queued energy starts flowing in.
  */
 private int cooldown;
 /**
  * Ticks spent in a chat pairing while task is 0; past 200 the pairing is dropped on both sides.
  */
 private int wanderTimer;
 /**
  * For a copy, the staff it was made from; retire writes energy and satisfaction back into it, and
  * save writes its uniqueId into the mentor slot.
  */
 public Staff linkedStaff;
 public int idleCounter;
 /**
  * Energy waiting to be added; update moves 1 point every 3 ticks once cooldown reaches 0.
  */
 private int pendingGain;
 /**
  * After pendingGain runs out, keeps the status bubble up for 40 more ticks.
  */
 private int hitCooldown;
 private int moveSteps;
 /**
  * Animation to switch to when the current one wraps in advanceFrame, or -1 for none.
  */
 public int queuedAnim;
 /**
  * Frame of the overlay effect drawn over the sprite, or -1 when none; update steps it to the end
  * of its sequence.
  */
 public int effectTimer;
 /**
  * Output shown during a proposal round and handed to the proposal when it is made.
  */
 public int pendingOutput;
 /**
  * Popup state: id, ticks left to show, ticks of delay before showing, and a y offset.
  */
 private int[] popupData = new int[4];
 public int prevAnim;
 public int prevMode;
 public float moveDx;
 public float moveDy;
 public boolean isSpecial;
 public int bonusPoints;
 /**
  * Ticks left for the training gauge; drawProgressBar shows it while this is 0 or more.
  */
 private int popupTimer;

 /**
  * Builds a staff from dataManager.staffs[id]; with -1 the staff has no data and blank names until
  * load or loadCareer fills it.
  */
 public static Staff create(int id) {
  return new Staff(id);
 }

 private Staff(int id) {
  this.initialize(id);
 }

 /**
  * Blank instance for load or loadCareer: no staffData, empty names, stamina 0 and skill -1 until
  * the stream fills them.
  */
 public Staff() {
  this(-1);
 }

 /**
  * Queues d energy to be added gradually, with a 20-tick delay before update starts adding it;
  * calling again adds to the queue and restarts the delay.
  */
 private void addPending(int d) {
  this.pendingGain += d;
  this.cooldown = 20;
 }

 /**
  * Picks a random line and shows it for 40 ticks in the current text colour, but only when no
  * speech is showing, so a second call during a speech is dropped.
  */
 public void showSpeechText(String[] ss) {
  String s = ss[Lib.randomInt(ss.length)];
  int color = AppData.textColor;
  int[] t = (int[])this.speechData[1];
  if(t[0] <= 0) {
   this.speechData[0] = s;
   t[0] = 40;
   t[1] = color;
  }

 }

 /**
  * Total of one stat before the job's own scaled value: the stat bonus, the room's furniture bonus
  * for this job tier, the staff's base value, the seated chip's furniture bonus and the bonus from
  * each earlier job, all scaled by the level factor.
  */
 private int calcTotalStat(int stat) {
  int k = 0;
  JobData jd = this.getJob();
  int baseStat = this.staffData.equipment[stat];
  int statInRoom = this.room != null?this.room.sumFurnitureBonus(stat, jd.tier):0;
  ObjChip chip;
  FurnitureData furniture;
  int furnitureBonus;
  // The seat furniture counts only when the staff is not disabled and the furniture's level field
  // names this same stat; its maxLevel is then the bonus.
  if((this.flags & 0x8000) == 0 && this.room != null && (chip = this.room.getChipByIndex(this.chipId)) != null && (furniture = chip.furniture) != null && furniture.level == stat) {
   furnitureBonus = furniture.maxLevel;
  } else {
   furnitureBonus = 0;
  }

  int sum = 0;

  // Each job left through changeJob stays in equipIds and adds its own bonus for this stat.
  for(; k < this.equipIds.size(); ++k) {
   int eid = ((Integer)this.equipIds.get(k)).intValue();
   sum = dataManager.jobs[eid].getBonus(stat) + sum;
  }

  // Example: bonus 0, room 20, base 50, seat 10, earlier jobs 20 gives 100; with a level factor of
  // 120 that is 100 * 120 / 100 = 120, then kept within 1..9999.
  return AppData.clamp((this.statBonuses[stat] + (statInRoom + baseStat + furnitureBonus + sum)) * this.getLevelFactor() / 100, 1, 9999);
 }

 private void addTrainingPoints(int d) {
  // The points trained are the staff member's experience.
  this.addExp(d);
  this.trainingPoints += d;
  // Every 50 points fill one gauge and show the effect; the rest carries over, so 48 + 5 leaves 3.
  if(this.trainingPoints >= 50) {
   this.trainingPoints -= 50;

   for(int i = 1; i < 2 && Lib.randomInt(101) > 40; ++i) {
   }

   appData.spawnEffect(1, (int)this.posX, (int)this.posY - 18, this.room.floorLevel, 2);
  }

  // Stored for drawProgressBar, which shows "+gain" while popupTimer is above 10 and the running
  // total after that.
  this.lastTrainGain = d;
  this.popupTimer = 40;
 }

 /**
  * Percent multiplier from the level count capped at the player's level; calcTotalStat and
  * calcTotalSkill multiply by it and divide by 100.
  */
 public int getLevelFactor() {
  return Graph.interpolate(100, 150, 99, this.getCappedLevel(), 0);
 }

 /**
  * True when the current job has no follow-on job (growth -1), so changeJob has nowhere to go.
  */
 public boolean isUnassigned() {
  return this.getJob().growth == -1;
 }

 public boolean isMaxLevel() {
  return this.level >= this.getJob().maxLevel;
 }

 public int getMaxLevel() {
  return this.getJob().maxLevel;
 }

 public int getRoomId() {
  return this.room == null?-1:this.room.floorLevel;
 }

 public int getBaseStamina() {
  return this.getJob().baseValue;
 }

 /**
  * Mode 8 moves the staff 20 left and 10 down every tick.
  */
 public void hide() {
  this.mode = 8;
  this.tick = 0;
 }

 /**
  * Chooses a facing from the last move direction: with moveDx -1 and moveDy 2 the first test holds
  * and animation 13 is used; mode 9 then waits 20 ticks before seekWorkSeat.
  */
 public void startStandBy() {
  this.tick = 0;
  this.animId = this.moveDx <= 0.0F && this.moveDy >= 0.0F?13:(this.moveDx >= 0.0F && this.moveDy <= 0.0F?12:(this.moveDx <= 0.0F && this.moveDy <= 0.0F?11:(this.moveDx >= 0.0F && this.moveDy >= 0.0F?10:13)));
  this.mode = 9;
 }

 /**
  * Drops the desk so that mode 10, after 60 ticks, looks up a free table and walks there with task
  * 2.
  */
 public void startWalkingToDesk() {
  this.chipId = -1;
  this.tick = 0;
  this.animId = this.moveDx <= 0.0F && this.moveDy >= 0.0F?13:(this.moveDx >= 0.0F && this.moveDy <= 0.0F?12:(this.moveDx <= 0.0F && this.moveDy <= 0.0F?11:(this.moveDx >= 0.0F && this.moveDy >= 0.0F?10:13)));
  this.mode = 10;
  this.task = 2;
 }

 /**
  * Called on the partner when a chat pairing is broken from the other side, so the partner stops
  * waiting, faces its last move direction and goes to mode 9.
  */
 private void faceAndWait() {
  this.tick = 0;
  this.partnerIndex = -1;
  this.clearFlag(8);
  this.clearFlag(4);
  this.animId = this.moveDx <= 0.0F && this.moveDy >= 0.0F?13:(this.moveDx >= 0.0F && this.moveDy <= 0.0F?12:(this.moveDx <= 0.0F && this.moveDy <= 0.0F?11:(this.moveDx >= 0.0F && this.moveDy >= 0.0F?10:13)));
  this.mode = 9;
 }

 /**
  * Detaches the staff from its room: releases the target chip, frees a chat partner, leaves the
  * cell chip it stands on, then withdraws its proposals from the player.
  */
 public void leaveRoom() {
  if(this.room != null) {
   ObjChip chip = this.room.getChipAt(this.targetCell.x, this.targetCell.y);
   if(chip != null) {
    chip.finishStaffWork(this);
   }

   if(this.partnerIndex != -1) {
    Staff target = this.room.getStaffAt(this.partnerIndex);
    if(target != null) {
     target.faceAndWait();
    }
   }

   // cell under the staff's feet (isometric)
   double fx = (double)this.posX;
   double fy = (double)this.posY - 10.0D - 10.0D;
   // Isometric cell from screen position, measured 20 pixels above the feet: at (80, 60) fy is 40,
   // so x = floor(2 - 2) = 0 and y = floor(2 + 2) = 4.
   int x = (int)Math.floor(fx / 40.0D - fy / 20.0D);
   int y = (int)Math.floor(fx / 40.0D + fy / 20.0D);
   ObjChip chip1 = this.room.getChipAt(x, y);
   if(chip1 != null) {
    chip1.removeStaff(this);
   }
  }

  // Runs even without a room, so proposals tied to this uniqueId are removed either way.
  appData.player.removeProposalByStaff(this.uniqueId);
 }

 /**
  * Sends the staff back to its seat with a fade in and a greeting popup; the first call after
  * creation (flag 16384 still set) draws from set 0, later calls from set 1.
  */
 public void startRandomAction() {
  int fallback = 5;
  this.seekWorkSeat();
  this.setFlag(128);
  int type;
  if(this.hasFlag(16384)) {
   this.clearFlag(16384);
   type = 0;
  } else {
   type = 1;
  }

  // In set 1 the first id depends on the language index: 0 gives 5, 1 gives 7, any other gives 8.
  int[] randomActionMsg = (new int[][]{{0, 1, 2, 3, 4}, {Language.getLanguageIndex() != 0?(Language.getLanguageIndex() == 1?7:8):fallback, 6}})[type];
  this.showPopup(randomActionMsg[Lib.randomInt(randomActionMsg.length)], 10, 0);
 }

 /**
  * Makes a fresh staff of the same data that carries over level, job, skill, energy, satisfaction,
  * room, desk chip, slot and stat levels; mode is 0 and linkedStaff points back so retire can
  * write results into the source.
  */
 public Staff copy() {
  Staff newStaff = create(this.staffData.dataId);
  newStaff.linkedStaff = this;
  newStaff.slotId = this.slotId;
  newStaff.level = this.level;
  newStaff.room = this.room;
  newStaff.chipId = this.chipId;
  newStaff.energy = this.energy;
  newStaff.satisfaction = this.satisfaction;
  // roomId comes from the room's floor level so reloadRoom can find the room again after a save.
  newStaff.roomId = this.room != null?this.room.floorLevel:0;
  newStaff.jobId = this.jobId;
  newStaff.mode = 0;
  newStaff.skillId = this.skillId;
  System.arraycopy(this.statLevels, 0, newStaff.statLevels, 0, this.statLevels.length);
  return newStaff;
 }

 @Override
 public Object clone() {
  return this.copy();
 }

 public int getEnergy() {
  return this.energy;
 }

 /**
  * Energy as a percent of the cap; a staff with any energy left reads at least 1, so 3 of 400
  * gives 1 instead of 0.
  */
 public int getEnergyPercent() {
  int p = this.energy * 100 / this.getSkillValue(5);
  return this.energy > 0 && p <= 0?1:p;
 }

 public boolean isBusy() {
  return this.busyTimer > 0;
 }

 /**
  * Empties the seat and every chip that refers to the staff, ends any chat pairing and clears the
  * path and all flags; room must be set.
  */
 public void removeFromRoom() {
  this.slotId = -1;
  if(this.chipId != -1) {
   this.room.getChipByIndex(this.chipId).staffId = -1;
   this.chipId = -1;
  }

  double fx = (double)this.posX;
  double fy = (double)this.posY - 10.0D - 10.0D;
  int x = (int)Math.floor(fx / 40.0D - fy / 20.0D);
  int y = (int)Math.floor(fx / 40.0D + fy / 20.0D);
  ObjChip chip = this.room.getChipAt(x, y);
  if(chip != null) {
   chip.removeStaff(this);
  }

  ObjChip chip1 = this.room.getChipAt(this.targetCell.x, this.targetCell.y);
  if(chip1 != null) {
   chip1.finishStaffWork(this);
  }

  if(this.partnerIndex != -1) {
   Staff target = this.room.getStaffAt(this.partnerIndex);
   if(target != null) {
    target.faceAndWait();
   }

   this.partnerIndex = -1;
  }

  this.path.clear();
  this.flags = 0;
 }

 /**
  * Starts a proposal round unless the staff is idle (flag 2048): leaves the desk, sets flag 64,
  * clears the counters and rolls the round's maximum output.
  */
 public void calcPendingIncome() {
  if(!this.hasFlag(2048)) {
   this.releaseSeat();
   this.setFlag(64);
   this.restCounter = 0;
   this.restTime = 0;
   this.pendingOutput = 0;
   if(Lib.randomInt(101) <= 30) {
    this.showRandomPopup(new int[]{14, 15, 16, 17, 18});
   }

   this.totalIncome.setLong(0L);
   this.workLoad.setLong(0L);
   int maxPending = 0;

   for(int i = 0; i < 20; ++i) {
    // Each of twenty draws is stat 0 / 11 varied by 80..120 percent, at least 1; with stat 0 at
    // 110 each draw is about 8 to 12, so maxOutput lands near 200.
    int pending = this.getSkillValue(0) / 11 * Lib.randomRange(80, 120) / 100;
    if(pending <= 0) {
     pending = 1;
    }

    maxPending += pending;
   }

   this.maxOutput = maxPending;
  }

 }

 /**
  * Ends the proposal round and sits back down; waitCounter goes back to -1 so the next round's
  * seat step in updateWork runs again.
  */
 public void startReturnHome() {
  this.assignToSeat();
  this.waitCounter = -1;
  this.workCooldown = 0;
  this.clearFlag(64);
  this.clearFlag(512);
 }

 /**
  * Sets energy to the cap, which is stat 5.
  */
 public void refillEnergy() {
  this.energy = this.getSkillValue(5);
 }

 /**
  * Progress per 5 ticks in stage 3: a base from the job's baseValue, raised while busy in variant
  * 0, tripled while developing, then scaled by the management value tagged 3 and by a type 2
  * skill.
  */
 private int calcProgressRate() {
  int returnRate = 100;
  DataManager dm = DataManager.getInstance();
  // Example: baseValue 70 gives (20 * 10 / 100) + 10 = 12.
  int baseRate = (this.getJob().baseValue - 50) * 10 / 100 + 10;
  SkillData skill = this.getSkill();
  ManagementData[] md = dm.managements;
  if(this.isBusy() && this.variant == 0) {
   // With baseValue 70 the busy base is 12 * (35 + 150) / 100 = 22, then scaled by the management
   // value tagged 4 and the skill's values[0].
   int busyBase = baseRate * (this.getJob().baseValue / 2 + 150) / 100;
   int busyRate = 100;

   for(int i = 0; i < md.length; ++i) {
    if(md[i].mirrored == 4) {
     busyRate = md[i].getCurrentValue();
     break;
    }
   }

   baseRate = busyRate * busyBase / 100 * skill.values[0] / 100;
  }

  if(this.isDeveloping) {
   baseRate *= 3;
  }

  // The first management entry whose mirrored tag is 3 gives the percent; with none it stays 100.
  for(int i = 0; i < md.length; ++i) {
   if(md[i].mirrored == 3) {
    returnRate = md[i].getCurrentValue();
    break;
   }
  }

  int rate = baseRate * returnRate / 100;
  // Only a type 2 skill scales the rate, by effects[3][0] percent.
  return skill.type == 2?rate * skill.effects[3][0] / 100:rate;
 }

 public void clampEnergy() {
  int staminaEnergy = this.getSkillValue(5);
  if(this.energy > staminaEnergy) {
   this.energy = staminaEnergy;
  }

 }

 public int getTask() {
  return this.task;
 }

 private boolean hasValidTarget() {
  return this.targetCell.x != -1 && this.targetCell.y != -1;
 }

 /**
  * With no desk chip the staff goes to mode 10 to look for a table; otherwise it walks to the desk
  * with task 3, and on arrival handleTaskStep claims the chip and steps in with task 6.
  */
 private void seekWorkSeat() {
  ObjChip chip = null;
  if(this.chipId != -1) {
   chip = this.room.getChipByIndex(this.chipId);
  }

  if(chip == null) {
   Log.debug();
   this.path.clear();
   this.mode = 10;
  } else {
   this.targetCell = chip.position;
   this.path.clear();
   // A staff waiting at the entrance (mode 11) fades in as it sets off.
   if(this.mode == 11) {
    this.setFlag(128);
   }

   this.mode = 2;
   this.task = 3;
  }
 }

 /**
  * True when all three job items are in, the job is at its top level, a follow-on job exists and
  * contracts remain.
  */
 public boolean isReady() {
  return this.hasAllTraits() && this.isMaxLevel() && !this.isUnassigned() && this.getRemainingContracts() > 0;
 }

 public boolean hasAllTraits() {
  return this.countTraits() >= 3;
 }

 /**
  * Counts only bits 0 to 2 of traitBits.
  */
 public int countTraits() {
  int counter = 0;

  for(int i = 0; i < 3; ++i) {
   if((this.traitBits & 1 << i) > 0) {
    ++counter;
   }
  }

  return counter;
 }

 /**
  * Items named by the job's extraValues, looked up in dataManager.items.
  */
 public FastVector getJobItems() {
  FastVector list = new FastVector();
  int[] jobIds = this.getJob().extraValues;

  for(int i = 0; i < jobIds.length; ++i) {
   list.add(dataManager.items[jobIds[i]]);
  }

  return list;
 }

 /**
  * Data of the follow-on job named by the current job's growth, or null when there is none.
  */
 public JobData getJobOrNull() {
  JobData jd = null;
  if(!this.isUnassigned()) {
   int jobId = this.getJob().growth;
   if(jobId != -1) {
    jd = dataManager.jobs[jobId];
   }
  }

  return jd;
 }

 public String getJobName() {
  JobData jd = this.getJobOrNull();
  return jd == null?"":jd.name;
 }

 /**
  * Moves to the follow-on job: the old job id joins equipIds so its bonuses still count,
  * jobChanges rises, and level, traits and experience start over.
  */
 public void changeJob() {
  if(!this.isUnassigned()) {
   this.equipIds.add(new Integer(this.jobId));
   int eid = this.getJob().growth;
   if(eid != -1) {
    this.jobId = eid;
    ++this.jobChanges;
    this.level = 1;
    this.traitBits = 0;
    this.expCurrent = 0;
    this.expBank = 0;
   }

  }
 }

 /**
  * Salary from total stats of staff and avatar, capped at 20000. Below 2000 it is base / 200, so
  * 1500 gives 7, plus a small random amount; above that base * 27 / 100000 + 10, so 10000 gives
  * 12, plus a larger random amount. bonusPoints add 5 each and the result is kept in 1..30.
  */
 public int calcSalary(Avatar avatar) {
  int base = this.getTotalStat() + avatar.totalStats();
  if(base > 20000) {
   base = 20000;
  }

  int calc = base < 2000?base * 500 / 100000 + Lib.randomInt(3):base * 27 / 100000 + 10 + Lib.randomInt(6);
  calc += this.bonusPoints * 5;
  calc = AppData.max(calc, 1);
  return AppData.min(calc, 30);
 }

 /**
  * Adds d to one stat level, keeping it in 0..9999.
  */
 public void addStat(int idx, int d) {
  this.statLevels[idx] += d;
  if(this.statLevels[idx] > 9999) {
   this.statLevels[idx] = 9999;
  } else if(this.statLevels[idx] < 0) {
   this.statLevels[idx] = 0;
  }

 }

 /**
  * Runs only while in a proposal round and seated. Until the work time is up it reports progress
  * into pendingOutput; then it settles into the seat animation, waits 10 calls and makes one
  * proposal, after which flag 512 sends the staff on a break.
  */
 public void updateWork(long elaps) {
  if(this.hasFlag(64) && this.hasFlag(2)) {
   int jobStam = this.getJob().baseValue;
   ManagementData[] md = dataManager.managements;
   int returnRate = 100;

   for(int i = 0; i < md.length; ++i) {
    if(md[i].mirrored == 3) {
     returnRate = md[i].getCurrentValue();
     break;
    }
   }

   // Example: management percent 100 and job baseValue 50 give (110 - 50 + 100) / 2 - 5 = 75, so
   // the work takes 75 percent of the proposal time.
   int targetRate = (110 - returnRate * jobStam / 100 + 100) / 2 - 5;
   long target = Player.getProposalTime() * targetRate / 100L;
   this.workLoad.addLong(elaps);
   // Progress in percent of elapsed work over target, kept in 0..100; pendingOutput grows in step
   // with it toward maxOutput.
   int progress = AppData.clamp((int)(this.workLoad.getLong() * 100L / target), 0, 100);
   if(progress < 100) {
    this.pendingOutput = progress * this.maxOutput / 100;
    return;
   }

   // First call at 100 percent: set the final output and end the break animation, facing the desk.
   if(this.waitCounter < 0) {
    this.waitCounter = 0;
    this.pendingOutput = progress * this.maxOutput / 100;
    this.clearFlag(16);
    this.frameStep = 1;
    this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 10;
    return;
   }

   // After the proposal is made, only a break remains; startBreak runs once, since it sets flag
   // 16.
   if(this.hasFlag(512)) {
    if(!this.hasFlag(16)) {
     this.startBreak();
    }

    return;
   }

   if(this.waitCounter < 10) {
    ++this.waitCounter;
    return;
   }

   // Set before an idea is chosen, so an empty idea list below ends this round without a proposal
   // and without a retry.
   this.setFlag(512);
   FastVector records = appData.player.releasedGames;
   boolean hasReadyIdea = false;

   // A sequel is possible when some released game is completed, not cleared and its idea is ready.
   for(int i = 0; i < records.size(); ++i) {
    GameRecord record = (GameRecord)records.get(i);
    IdeaData recordIdea = dataManager.ideas[record.speed];
    if(record.isCompleted() && !record.cleared && recordIdea.ready) {
     hasReadyIdea = true;
     break;
    }
   }

   IdeaData idea;
   // Staff with a fresh idea (flag 262144) skip sequels; otherwise Lib.randomInt(101) at 30 or
   // less picks the sequel path.
   if(hasReadyIdea && !this.hasFlag(262144) && Lib.randomInt(101) <= 30) {
    GameRecord ideaRecord = appData.player.getLatestGame();
    idea = dataManager.ideas[ideaRecord.speed];
    this.applyIdeaBonus(idea);
    appData.player.addSequelProposal(ideaRecord, this.uniqueId, this.pendingOutput);
   } else {
    FastVector ideas = appData.getIdeaList(0, false, true);
    if(ideas.isEmpty()) {
     return;
    }

    idea = (IdeaData)ideas.get(Lib.randomInt(ideas.size()));
    this.applyIdeaBonus(idea);
    // If the idea's cost at this output is above the player's money, a roll at 50 or less draws
    // one more idea, which is used without a new cost check.
    if(idea.calcBonus(idea.countLevelsBelow(this.pendingOutput)) > appData.player.getMoney() && Lib.randomInt(101) <= 50) {
     idea = (IdeaData)ideas.get(Lib.randomInt(ideas.size()));
     Log.debug();
    }

    Proposal proposal = appData.player.addProposal(idea.dataId, this.uniqueId, this.pendingOutput);
    // The fresh-idea mark passes to the proposal as its flag 256.
    if(this.hasFlag(262144)) {
     proposal.setFlag(256);
    }
   }

   int px = (int)this.posX;
   int py = (int)this.posY - 25 - 24;
   // Effect carries the idea id, floor and how many idea levels the output passes.
   appData.addEffect(new int[]{26, px, py, 0, idea.dataId, this.room.floorLevel, idea.countLevelsBelow(this.pendingOutput)}, 2);
   // A type 7 skill whose idea gives this job tier priority 1 shows an extra effect above the
   // first.
   if(this.getSkill().type == 7 && idea.priorityOf(this.getJob().tier) == 1) {
    int[] distData = new int[]{36, px, py - 11, 41, 0, 4, this.room.floorLevel};
    appData.addEffect(distData, 2);
   }

   appData.playSound(9);
   if(this.hasFlag(262144)) {
    this.clearFlag(262144);
   }
  }

 }

 /**
  * Enemy skill hit: when the roll is within esd.power, bit 1 of esd.cooldown pauses the staff for
  * 50 ticks in the resting pose and bit 2 starts a busy spell that resets satisfaction.
  */
 public void applySkillEffect(EnemySkillData esd) {
  if(esd.cooldown != 0) {
   if(Lib.randomInt(101) <= esd.power) {
    if(BitUtil.testFlags(esd.cooldown, 1)) {
     this.setFlag(32);
     this.pauseTimer = 50;
     this.animId = 12;
     this.frame = 0;
     this.frameStep = 1;
    }

    if(BitUtil.testFlags(esd.cooldown, 2)) {
     this.startBusy(true);
    }
   }

  }
 }

 public boolean isFavoriteItem(ItemData idata) {
  return this.hasFavorite(idata, true);
 }

 /**
  * Checks only the secondary favourite list, chosen by staffData.level.
  */
 public boolean hasSecondaryFavorite(ItemData item) {
  boolean ret = false;
  DataManager dm = DataManager.getInstance();
  FavoriteData[] favs = new FavoriteData[]{dm.favorites[this.staffData.level]};

  for(int i = 0; i < favs.length; ++i) {
   int[] iids = favs[i].itemIds;

   for(int j = 0; j < iids.length; ++j) {
    ItemData idata = dm.items[iids[j]];
    if(idata == item) {
     ret = true;
     return ret;
    }
   }
  }

  return ret;
 }

 /**
  * Checks the primary favourite list chosen by staffData.luck and, when includeSecondary is set,
  * also the one chosen by staffData.level; returns on the first item matched by reference.
  */
 public boolean hasFavorite(ItemData item, boolean includeSecondary) {
  boolean ret = false;
  DataManager dm = DataManager.getInstance();
  FavoriteData[] favs;
  if(includeSecondary) {
   favs = new FavoriteData[]{dm.favorites[this.staffData.luck], dm.favorites[this.staffData.level]};
  } else {
   favs = new FavoriteData[]{dm.favorites[this.staffData.luck]};
  }

  for(int i = 0; i < favs.length; ++i) {
   int[] iids = favs[i].itemIds;

   for(int j = 0; j < iids.length; ++j) {
    ItemData idata = dm.items[iids[j]];
    if(idata == item) {
     ret = true;
     return ret;
    }
   }
  }

  return ret;
 }

 public boolean isMaxLevelSatisfied() {
  return this.satisfaction >= 1000;
 }

 public void setEnemy(Enemy e) {
  this.enemy = e;
 }

 public void setRoom(Room r) {
  this.room = r;
 }

 public int getJobType() {
  return this.getJob().tier;
 }

 /**
  * Takes the staff off the desk for an idle period; flag 2048 also makes it walk three times
  * faster and blocks proposal rounds.
  */
 public void idleStart() {
  this.releaseSeat();
  this.clearFlag(64);
  this.clearFlag(512);
  this.setFlag(2048);
 }

 public void idleEnd() {
  this.assignToSeat();
  this.clearFlag(2048);
 }

 /**
  * Leaves the desk for training; flag 131072 speeds walking and keeps the staff on break in mode
  * 4.
  */
 public void trainingStart() {
  this.releaseSeat();
  this.setFlag(131072);
 }

 public void trainingEnd() {
  this.assignToSeat();
  this.clearFlag(131072);
 }

 /**
  * Reads a staff written by save, in the same order. It should be called on an instance made
  * through the constructors, because saves older than a given version leave later fields at the
  * defaults initialize set; room and linkedStaff are left for reloadRoom.
  */
 public void load(InputStream is) {
  this.slotId = StreamUtil.readInt(is);
  int staffIndex = StreamUtil.readInt(is);
  // staffData comes back by its index in dataManager.staffs, so the data tables must already be
  // loaded.
  this.staffData = dataManager.staffs[staffIndex];
  int statCount = StreamUtil.readInt(is);
  this.statLevels = new int[statCount];

  for(int j = 0; j < statCount; ++j) {
   this.statLevels[j] = StreamUtil.readInt(is);
  }

  this.level = StreamUtil.readInt(is);
  this.expCurrent = StreamUtil.readInt(is);
  this.expBank = StreamUtil.readInt(is);
  this.posX = StreamUtil.readFloat(is);
  this.posY = StreamUtil.readFloat(is);
  this.velocityX = StreamUtil.readFloat(is);
  this.velocityY = StreamUtil.readFloat(is);
  this.expRate = StreamUtil.readInt(is);
  this.bonusExp = StreamUtil.readInt(is);
  this.offsetX = StreamUtil.readFloat(is);
  this.offsetY = StreamUtil.readFloat(is);
  this.moveDx = StreamUtil.readFloat(is);
  this.moveDy = StreamUtil.readFloat(is);
  this.moveSpeed = StreamUtil.readFloat(is);
  this.frame = StreamUtil.readInt(is);
  this.frameStep = StreamUtil.readInt(is);
  this.mode = StreamUtil.readInt(is);
  this.animId = StreamUtil.readInt(is);
  this.tick = StreamUtil.readInt(is);
  int nodeCount = StreamUtil.readInt(is);
  this.path = new FastVector(nodeCount);

  // Each path node is rebuilt from its screen offset and grid column and row.
  for(int i = 0; i < nodeCount; ++i) {
   Node n = new Node();
   int nx = StreamUtil.readInt(is);
   int ny = StreamUtil.readInt(is);
   int col = StreamUtil.readInt(is);
   int row = StreamUtil.readInt(is);
   n.setOffset(nx, ny);
   n.col = col;
   n.row = row;
   this.path.add(n);
  }

  this.roomId = StreamUtil.readInt(is);
  this.targetCell = new Vector2D();
  this.targetCell.x = StreamUtil.readInt(is);
  this.targetCell.y = StreamUtil.readInt(is);
  this.task = StreamUtil.readInt(is);
  this.flags = StreamUtil.readInt(is);
  this.chipId = StreamUtil.readInt(is);
  this.partnerIndex = StreamUtil.readInt(is);
  this.alpha = StreamUtil.readInt(is);
  this.givenName = StreamUtil.readString(is);
  this.familyName = StreamUtil.readString(is);
  this.workCooldown = StreamUtil.readInt(is);
  this.energy = StreamUtil.readInt(is);
  this.jobId = StreamUtil.readInt(is);
  this.cooldown = StreamUtil.readInt(is);
  this.hitCooldown = StreamUtil.readInt(is);
  this.pendingGain = StreamUtil.readInt(is);
  this.waitCounter = StreamUtil.readInt(is);
  this.satisfaction = StreamUtil.readInt(is);
  this.restCounter = StreamUtil.readInt(is);
  this.traitBits = StreamUtil.readInt(is);
  this.pendingOutput = StreamUtil.readInt(is);
  this.restTime = StreamUtil.readInt(is);
  this.effectTimer = StreamUtil.readInt(is);
  int equipCount = StreamUtil.readInt(is);
  this.equipIds = new FastVector(equipCount);

  for(int i = 0; i < equipCount; ++i) {
   this.equipIds.add(new Integer(StreamUtil.readInt(is)));
  }

  this.uniqueId = StreamUtil.readInt(is);
  this.statBonuses = new int[StreamUtil.readInt(is)];

  for(int i = 0; i < this.statBonuses.length; ++i) {
   this.statBonuses[i] = StreamUtil.readInt(is);
  }

  this.speechData = new Object[2];
  this.speechData[0] = StreamUtil.readString(is);
  this.speechData[1] = Lib.readIntArray(is);
  // fields below depend on the save data version
  if(appData.saveData.ints[6] >= 4) {
   this.totalIncome = new ExLong(StreamUtil.readLong(is));
   this.workLoad = new ExLong(StreamUtil.readLong(is));
  }

  if(appData.saveData.ints[6] >= 5) {
   this.jobChanges = StreamUtil.readInt(is);
  }

  if(appData.saveData.ints[6] >= 13) {
   this.levelCount = StreamUtil.readInt(is);
  }

  if(appData.saveData.ints[6] >= 19) {
   this.progressCounter = StreamUtil.readInt(is);
   this.stage = StreamUtil.readInt(is);
   this.busyTimer = StreamUtil.readInt(is);
   this.pauseTimer = StreamUtil.readInt(is);
   this.workAmount = StreamUtil.readInt(is);
   // The stored value is the linked staff's uniqueId; reloadRoom turns it back into linkedStaff.
   this.mentorId = StreamUtil.readInt(is);
   this.sideId = StreamUtil.readInt(is);
   this.deskIndex = StreamUtil.readInt(is);
  }

  if(appData.saveData.ints[6] >= 28) {
   this.trainingPoints = StreamUtil.readInt(is);
  }

  if(appData.saveData.ints[6] >= 34) {
   this.stamina1 = new ExInt(StreamUtil.readInt(is));
   this.skillId = StreamUtil.readInt(is);
  }

  // Saves from before version 34, or with stamina 0, take the stamina from staffData.
  if(this.stamina1.getInt() == 0) {
   this.stamina1.setInt(this.staffData.getStamina());
  }

  // A missing skill falls back to the staff data's default skill.
  if(this.skillId == -1) {
   this.skillId = this.staffData.skill;
  }

  if(appData.saveData.ints[6] >= 41) {
   this.maxOutput = StreamUtil.readInt(is);
  }

 }

 /**
  * Writes every field in the order load reads them. Each time a gated group is reached, the shared
  * save version in saveData.ints[6] is raised to that group's version, up to 41, so the loader
  * reads the later fields too.
  */
 public void save(OutputStream os) throws IOException {
  StreamUtil.writeInt(os, this.slotId);
  StreamUtil.writeInt(os, this.staffData.dataId);
  StreamUtil.writeInt(os, this.statLevels.length);

  int i;
  for(i = 0; i < this.statLevels.length; ++i) {
   StreamUtil.writeInt(os, this.statLevels[i]);
  }

  StreamUtil.writeInt(os, this.level);
  StreamUtil.writeInt(os, this.expCurrent);
  StreamUtil.writeInt(os, this.expBank);
  StreamUtil.writeFloat(os, this.posX);
  StreamUtil.writeFloat(os, this.posY);
  StreamUtil.writeFloat(os, this.velocityX);
  StreamUtil.writeFloat(os, this.velocityY);
  StreamUtil.writeInt(os, this.expRate);
  StreamUtil.writeInt(os, this.bonusExp);
  StreamUtil.writeFloat(os, this.offsetX);
  StreamUtil.writeFloat(os, this.offsetY);
  StreamUtil.writeFloat(os, this.moveDx);
  StreamUtil.writeFloat(os, this.moveDy);
  StreamUtil.writeFloat(os, this.moveSpeed);
  StreamUtil.writeInt(os, this.frame);
  StreamUtil.writeInt(os, this.frameStep);
  StreamUtil.writeInt(os, this.mode);
  StreamUtil.writeInt(os, this.animId);
  StreamUtil.writeInt(os, this.tick);
  StreamUtil.writeInt(os, this.path.size());

  for(i = 0; i < this.path.size(); ++i) {
   Node node = (Node)this.path.get(i);
   StreamUtil.writeInt(os, node.offset.x);
   StreamUtil.writeInt(os, node.offset.y);
   StreamUtil.writeInt(os, node.col);
   StreamUtil.writeInt(os, node.row);
  }

  StreamUtil.writeInt(os, this.room != null?this.room.floorLevel:-1);
  StreamUtil.writeInt(os, this.targetCell.x);
  StreamUtil.writeInt(os, this.targetCell.y);
  StreamUtil.writeInt(os, this.task);
  StreamUtil.writeInt(os, this.flags);
  StreamUtil.writeInt(os, this.chipId);
  StreamUtil.writeInt(os, this.partnerIndex);
  StreamUtil.writeInt(os, this.alpha);
  StreamUtil.writeString(os, this.givenName);
  StreamUtil.writeString(os, this.familyName);
  StreamUtil.writeInt(os, this.workCooldown);
  StreamUtil.writeInt(os, this.energy);
  StreamUtil.writeInt(os, this.jobId);
  StreamUtil.writeInt(os, this.cooldown);
  StreamUtil.writeInt(os, this.hitCooldown);
  StreamUtil.writeInt(os, this.pendingGain);
  StreamUtil.writeInt(os, this.waitCounter);
  StreamUtil.writeInt(os, this.satisfaction);
  StreamUtil.writeInt(os, this.restCounter);
  StreamUtil.writeInt(os, this.traitBits);
  StreamUtil.writeInt(os, this.pendingOutput);
  StreamUtil.writeInt(os, this.restTime);
  StreamUtil.writeInt(os, this.effectTimer);
  StreamUtil.writeInt(os, this.equipIds.size());

  for(i = 0; i < this.equipIds.size(); ++i) {
   StreamUtil.writeInt(os, ((Integer)this.equipIds.get(i)).intValue());
  }

  StreamUtil.writeInt(os, this.uniqueId);
  StreamUtil.writeInt(os, this.statBonuses.length);

  for(i = 0; i < this.statBonuses.length; ++i) {
   StreamUtil.writeInt(os, this.statBonuses[i]);
  }

  StreamUtil.writeString(os, (String)this.speechData[0]);
  Lib.writeIntArray(os, (int[])this.speechData[1]);
  // These two were version 4 fields; they are written whatever the current version is.
  StreamUtil.writeLong(os, this.totalIncome.getLong());
  StreamUtil.writeLong(os, this.workLoad.getLong());
  StreamUtil.writeInt(os, this.jobChanges);
  if(appData.saveData.ints[6] < 13) {
   appData.saveData.ints[6] = 13;
  }

  StreamUtil.writeInt(os, this.levelCount);
  if(appData.saveData.ints[6] < 19) {
   appData.saveData.ints[6] = 19;
  }

  StreamUtil.writeInt(os, this.progressCounter);
  StreamUtil.writeInt(os, this.stage);
  StreamUtil.writeInt(os, this.busyTimer);
  StreamUtil.writeInt(os, this.pauseTimer);
  StreamUtil.writeInt(os, this.workAmount);
  // The mentor slot holds the linked staff's uniqueId, or -1 when there is none.
  if(this.linkedStaff == null) {
   StreamUtil.writeInt(os, -1);
  } else {
   StreamUtil.writeInt(os, this.linkedStaff.uniqueId);
  }

  StreamUtil.writeInt(os, this.sideId);
  StreamUtil.writeInt(os, this.deskIndex);
  if(appData.saveData.ints[6] < 28) {
   appData.saveData.ints[6] = 28;
  }

  StreamUtil.writeInt(os, this.trainingPoints);
  if(appData.saveData.ints[6] < 34) {
   appData.saveData.ints[6] = 34;
  }

  StreamUtil.writeInt(os, this.stamina1.getInt());
  StreamUtil.writeInt(os, this.skillId);
  if(appData.saveData.ints[6] < 41) {
   appData.saveData.ints[6] = 41;
  }

  StreamUtil.writeInt(os, this.maxOutput);
 }

 /**
  * Reads the smaller career record written by saveCareer: data index, level, job, earlier jobs,
  * stat bonuses and level count.
  */
 public void loadCareer(InputStream is) {
  int i = 0;
  int staffIndex = StreamUtil.readInt(is);
  this.staffData = DataManager.getInstance().staffs[staffIndex];
  this.level = StreamUtil.readInt(is);
  this.jobId = StreamUtil.readInt(is);
  int equipCount = StreamUtil.readInt(is);
  this.equipIds = new FastVector(equipCount);

  for(int j = 0; j < equipCount; ++j) {
   this.equipIds.add(new Integer(StreamUtil.readInt(is)));
  }

  this.statBonuses = new int[StreamUtil.readInt(is)];

  for(; i < this.statBonuses.length; ++i) {
   this.statBonuses[i] = StreamUtil.readInt(is);
  }

  this.levelCount = StreamUtil.readInt(is);
 }

 /**
  * Writes only what a career record needs, in the order loadCareer reads it back.
  */
 public void saveCareer(OutputStream os) {
  int i = 0;
  StreamUtil.writeInt(os, this.staffData.dataId);
  StreamUtil.writeInt(os, this.level);
  StreamUtil.writeInt(os, this.jobId);
  StreamUtil.writeInt(os, this.equipIds.size());

  for(int j = 0; j < this.equipIds.size(); ++j) {
   StreamUtil.writeInt(os, ((Integer)this.equipIds.get(j)).intValue());
  }

  StreamUtil.writeInt(os, this.statBonuses.length);

  for(; i < this.statBonuses.length; ++i) {
   StreamUtil.writeInt(os, this.statBonuses[i]);
  }

  StreamUtil.writeInt(os, this.levelCount);
 }

 public void setGivenName(String nickname) {
  this.givenName = nickname;
 }

 public void setFamilyName(String familyName) {
  this.familyName = familyName;
 }

 public String getGivenName() {
  return this.givenName;
 }

 public String getFamilyName() {
  return this.familyName;
 }

 /**
  * Family name first, with no separator.
  */
 public String getFullName() {
  return this.familyName + this.givenName;
 }

 /**
  * In mode 1 the offsets hold the sprite's screen position; in other modes posX and posY do.
  */
 public void drawBody(Graphics g) {
  if(this.mode == 1) {
   this.drawSprite(g, (int)this.offsetX, (int)this.offsetY, 0, 0, this.animId, this.frame);
  } else {
   this.drawSprite(g, (int)this.posX, (int)this.posY, 0, 0, this.animId, this.frame);
  }

 }

 /**
  * Same as drawBody with an extra shift, but staff waiting at the entrance (mode 11) are not
  * drawn.
  */
 public void drawWithOffset(Graphics g, int ox, int oy) {
  if(this.mode == 1) {
   this.drawSprite(g, (int)this.offsetX, (int)this.offsetY, ox, oy, this.animId, this.frame);
  } else if(this.mode != 11) {
   this.drawSprite(g, (int)this.posX, (int)this.posY, ox, oy, this.animId, this.frame);
  }

 }

 public void drawAt(Graphics g, int x, int y, int frame) {
  this.drawSprite(g, x, y, 0, 0, 10, frame);
 }

 /**
  * Draws nothing when alpha is 0. At a scale other than 100 it draws the scaled frame alone,
  * skipping blending, the on-screen test and overlays; at 100 it blends for partial alpha, draws
  * when the frame box is on the current canvas, then adds the rest icon and the effect overlay.
  */
 public void drawSprite(Graphics g, int x, int y, int ox, int oy, int ani, int frm) {
  if(this.alpha > 0) {
   if(this.scale != 100) {
    this.drawStaffFrame(g, x + ox, y + oy, this.scale, ani);
   } else {
    if(this.alpha < 255) {
     AppData.setBlend(g, 1, this.alpha, 255 - this.alpha);
    }

    Seb seb = appData.staffSprites.sebs[ani];
    Image img = appData.staffSprites.images[this.staffData.speed + 0];
    int[] data = seb.getFrameData(frm, 0);
    int offX = data[6];
    int offY = data[7];
    int w = data[4];
    int h = data[5];
    int canvasW;
    int canvasH;
    // The canvas size depends on whether the game form is in state 1.
    if(appData.gameForm.getState() == 1) {
     canvasW = GameView.getInstance().getScaledWidth();
     canvasH = GameView.getInstance().getScaledHeight();
    } else {
     canvasW = GameForm.screenWidth;
     canvasH = GameForm.screenHeight;
    }

    // draw only when the sprite is on screen
    if(x + ox + offX < canvasW && x + ox + offX + w > 0 && y + oy + offY < canvasH && y + oy + offY + h > 0) {
     appData.drawSebScaled(g, x + ox, y + oy, 100, seb, img, frm);
     this.screenPos[0] = x + ox;
     this.screenPos[1] = y + oy;
    }

    // Rest icon above the head, animated by tick, while resting and seated.
    if(this.hasFlag(32) && this.hasFlag(2)) {
     appData.iconSet.drawSpriteFrame(g, x + ox, y + oy - 23, 75, this.tick % appData.iconSet.sebs[75].getFrameCount());
    }

    if(this.alpha < 255) {
     AppData.resetBlend(g);
    }

    if(this.effectTimer >= 0) {
     appData.effectSprites.drawSpriteFrame(g, x + ox, y + oy, 10, this.effectTimer);
    }
   }

  }
 }

 /**
  * width is a percent scale passed to drawSebScaled; the sheet image is chosen by staffData.speed.
  */
 private void drawStaffFrame(Graphics g, int x, int y, int width, int frameno) {
  Seb seb = appData.staffSprites.sebs[frameno];
  Image img = appData.staffSprites.images[this.staffData.speed + 0];
  appData.drawSebScaled(g, x, y, width, seb, img, this.frame);
 }

 public void drawLarge(Graphics g) {
  this.drawStaffFrame(g, (int)this.posX, (int)this.posY, 200, this.animId);
 }

 public void drawScaledAt(Graphics g, int x, int y, int scale) {
  this.drawStaffFrame(g, x, y, scale, this.animId);
 }

 public static void drawStaffAt(Graphics g, int x, int y, int anim, int staffIndex, int frame) {
  int speed = DataManager.getInstance().staffs[staffIndex].speed;
  appData.drawSeb(g, x, y, appData.staffSprites.sebs[anim], appData.staffSprites.images[speed], frame);
 }

 public static void drawFrameAt(Graphics g, int x, int y, int anim, int scale, int staffIndex, int frame) {
  int speed = DataManager.getInstance().staffs[staffIndex].speed;
  appData.drawSebScaled(g, x, y, scale, appData.staffSprites.sebs[anim], appData.staffSprites.images[speed], frame);
 }

 public static void drawBackdrop(Graphics g) {
  int speed = DataManager.getInstance().staffs[25].speed;
  appData.drawSebScaled(g, 112, 218, 1200, appData.staffSprites.sebs[13], appData.staffSprites.images[speed], 0);
 }

 /**
  * Energy gauge and "+gain" label, shown while energy is queued or for 40 ticks after, when fully
  * visible and not at home; the gauge style steps at 50 and 100 percent.
  */
 public void drawStatusBubble(Graphics g, int ox, int oy) {
  if((this.pendingGain > 0 || this.hitCooldown > 0) && this.mode != 13 && this.alpha >= 255) {
   int id;
   if(this.getEnergyPercent() < 50) {
    id = 0;
   } else if(this.getEnergyPercent() < 100) {
    id = 1;
   } else {
    id = 2;
   }

   int x = (int)(this.posX + this.offsetX + (float)ox);
   int y = (int)(this.posY + this.offsetY + (float)oy - 16.0F);
   AppData.drawGauge(g, appData.hudImages, x, y, this.getEnergyPercent(), id);
   AppData.drawString(g, "+" + this.pendingGain, 8, x + 14, y - 19, 4);
  }

 }

 public void drawSpeech(Graphics g, int ox, int oy) {
  int[] t = (int[])this.speechData[1];
  if(t[0] > 0) {
   String s = (String)this.speechData[0];
   g.setColor(t[1]);
   appData.drawSpeech(g, s, (int)this.posX + (int)this.offsetX + ox, (int)this.posY + (int)this.offsetY + oy - 20);
  }

 }

 /**
  * Shown only after the popup's delay has run out and while its time remains; element 3 shifts it
  * vertically.
  */
 public void drawPopup(Graphics g, int ox, int oy) {
  if(this.popupData[1] > 0 && this.popupData[2] <= 0) {
   appData.drawPopup(g, this.popupData[0], (int)this.posX + (int)this.offsetX + ox, (int)this.posY + (int)this.offsetY + oy - 20 + this.popupData[3]);
  }

 }

 public void drawPopupAt(Graphics g, int x, int y) {
  if(this.popupData[1] > 0 && this.popupData[2] <= 0) {
   appData.drawPopup(g, this.popupData[0], x, y - 20 + this.popupData[3]);
  }

 }

 /**
  * The source row in the sheet is picked by variant; the frame is drawn once at the staff's
  * position plus (x, y) and once at (x, y) alone.
  */
 public void drawAnimationFrames(Graphics g, int x, int y) {
  Seb seb = appData.effectSprites.sebs[7];
  int[] data = seb.getFrameData(this.tick % seb.getFrameCount(), 0);
  int w = data[4];
  int h = data[5];
  int dx = data[6];
  int dy = data[7];
  int srcX = data[2];
  int srcY = this.variant * h;
  g.drawImageRegion(appData.effectSprites.images[data[1]], (int)this.posX + dx + x, (int)this.posY + dy + y, srcX, srcY, w, h);
  g.drawImageRegion(appData.effectSprites.images[data[1]], dx + x, dy + y, srcX, srcY, w, h);
 }

 /**
  * During a proposal round, while seated and before the proposal is made, shows the fresh-idea
  * icon bobbing every 10 ticks, or the output counter.
  */
 public void drawProgressIcon(Graphics g, int x, int y) {
  if(this.hasFlag(64) && this.hasFlag(2) && appData.player.isProposalRunning() && !this.hasFlag(512)) {
   int ix = (int)(this.posX + this.offsetX) + x + 5;
   int iy = (int)(this.posY + this.offsetY) + y - 12;
   if(this.hasFlag(262144)) {
    appData.hudImages.drawSprite(g, ix - 3, iy - 3 + this.tick / 10 % 2, 58);
   } else {
    appData.hudImages.drawSpriteFrame(g, ix, iy, 19, 0);
    AppData.drawNumber(g, (long)this.pendingOutput, 8, ix + 4, iy - 13, 0, 2);
   }
  }

 }

 /**
  * The gauge shows trainingPoints out of 50 as a percent: 30 points draws 60.
  */
 public void drawProgressBar(Graphics g, int x, int y) {
  if(this.popupTimer >= 0) {
   int r = this.trainingPoints * 100 / 50;
   AppData.drawProgressGauge(g, appData.hudImages, (int)this.posX + x, (int)this.posY - 28 + y, r);
   if(this.popupTimer > 10) {
    AppData.drawString(g, "+" + this.lastTrainGain, 8, (int)this.posX + x, (int)this.posY - 30 - 12 + y, 2);
   } else {
    AppData.drawString(g, this.trainingPoints + "/50", 8, (int)this.posX + x, (int)this.posY - 30 - 12 + y, 2);
   }
  }

 }

 public String getJobTitle() {
  return this.getJob().name;
 }

 /**
  * 0 gives the job name, 1 the primary favourite's title, 2 the secondary favourite's title,
  * anything else an empty string.
  */
 public String getNameByType(int t) {
  String ret = "";
  if(t == 0) {
   ret = this.getJob().name;
  } else if(t == 1) {
   ret = DataManager.getInstance().favorites[this.staffData.luck].title;
  } else if(t == 2) {
   ret = DataManager.getInstance().favorites[this.staffData.level].title;
  }

  return ret;
 }

 public int getJobMax() {
  return this.getJob().rarity;
 }

 public void reduceJobChanges(int d) {
  this.jobChanges -= d;
 }

 /**
  * staffData.age minus job changes made, never below 0.
  */
 public int getRemainingContracts() {
  return AppData.max(this.staffData.age - this.jobChanges, 0);
 }

 public boolean isDisabled() {
  return this.hasFlag(32768);
 }

 public int getStamina() {
  return this.stamina1.getInt();
 }

 /**
  * Stamina never goes below 1.
  */
 public void reduceStamina(int d) {
  int s = AppData.clamp(this.stamina1.getInt() - d, 1, Integer.MAX_VALUE);
  this.stamina1.setInt(s);
 }

 public SkillData getSkill() {
  return this.skillId == -1?null:dataManager.skills[this.skillId];
 }

 public boolean isRetired() {
  return BitUtil.testFlags(this.flags, 65536);
 }

 public void gainLevel() {
  ++this.levelCount;
  this.levelCount = AppData.clamp(this.levelCount, 0, 9999);
 }

 public void setSkillId(int id) {
  this.skillId = id;
 }

 /**
  * Level count limited by the player's current level.
  */
 public int getCappedLevel() {
  return AppData.clamp(this.levelCount, 0, appData.player.getLevel());
 }

 /**
  * Example: at level 2 the next level needs expForLevel(3) = 30, so 15 experience gives 50
  * percent.
  */
 public int getExpPercent() {
  int percent = 0;
  if(this.isMaxLevel()) {
   percent = 100;
  } else {
   percent = this.expCurrent * 100 / expForLevel(this.level + 1);
  }

  return percent;
 }

 /**
  * Sums stats 0 to 5 including each job's scaled value at the current level.
  */
 public int getTotalStat() {
  int total = 0;

  for(int i = 0; i < 6; ++i) {
   total += this.calcTotalSkill(i, this.level);
  }

  return total;
 }

 /**
  * Averages stats 0 to 4 only; stat 5 is the energy cap.
  */
 public int getAverageStat() {
  int total = 0;

  for(int i = 0; i < 6; ++i) {
   if(i != 5) {
    total += this.calcTotalSkill(i, this.level);
   }
  }

  return total / 5;
 }

 public int getExpRemaining() {
  return this.isMaxLevel()?0:expForLevel(this.level + 1) - this.expCurrent;
 }

 public int getExpBank() {
  return this.expBank;
 }

 /**
  * Experience needed to reach level l: level 2 needs ((1 * 1) + 1) * 6 = 12 and level 3 needs (4 +
  * 1) * 6 = 30.
  */
 private static int expForLevel(int l) {
  return ((l - 1) * (l - 1) + 1) * 6;
 }

 /**
  * After load, finds the room from roomId and the linked staff from mentorId, and registers again
  * with the target chip when the staff was heading to a facility, using one, or waiting at the
  * entrance; disabled staff are skipped.
  */
 public void reloadRoom() {
  if(!this.hasFlag(32768)) {
   this.room = appData.player.getRoom(this.roomId);
   if(this.mentorId != -1) {
    this.linkedStaff = appData.player.findStaff(this.mentorId);
   }

   if(this.mode == 2 && (this.task == 1 || this.task == 4) || this.mode == 5 || this.mode == 11) {
    this.room.getChipAt(this.targetCell.x, this.targetCell.y).addPendingStaff(this);
   }

  }
 }

 public void setFlag(int f) {
  this.flags = BitUtil.orBits(this.flags, f);
 }

 public boolean hasFlag(int f) {
  return (this.flags & f) != 0;
 }

 public void clearFlag(int f) {
  this.flags = BitUtil.andNotBits(this.flags, f);
 }

 /**
  * Marks the leader of the company (Player.setLeader). Kept in flag 1, so it is saved with the
  * other flags.
  */
 public void setSelected(boolean b) {
  if(b) {
   this.setFlag(1);
  } else {
   this.clearFlag(1);
  }

 }

 public boolean isSelected() {
  return this.hasFlag(1);
 }

 /**
  * Sets every field to its starting value and, when id names a staff, copies stats and names from
  * the data and takes a new unique id.
  */
 private void initialize(int id) {
  appData = AppData.getInstance();
  dataManager = DataManager.getInstance();
  this.slotId = -1;
  if(id != -1) {
   this.staffData = dataManager.staffs[id];
   this.statLevels = new int[this.staffData.equipment.length];

   for(int i = 0; i < this.statLevels.length; ++i) {
    this.statLevels[i] = this.staffData.equipment[i];
   }

   this.givenName = this.staffData.nickname;
   this.familyName = this.staffData.name;
   this.jobId = this.staffData.defense;
   if(appData.player != null && appData.saveData != null) {
    // The staff takes the counter's current value, then the counter moves on, wrapping below
    // Integer.MAX_VALUE, until player.allRoomsAvailable accepts the next value.
    this.uniqueId = appData.saveData.ints[12];

    // advance the id counter to the next free id
    do {
     appData.saveData.ints[12] = (appData.saveData.ints[12] + 1) % Integer.MAX_VALUE;
    } while(!appData.player.allRoomsAvailable(appData.saveData.ints[12]));
   }
  } else {
   this.givenName = "";
   this.familyName = "";
  }

  this.level = 1;
  this.expCurrent = 0;
  this.expBank = 0;
  // 8192 drains 2 experience per tryLevelUp call at first.
  this.expRate = 8192;
  this.frame = 0;
  this.frameStep = 1;
  this.mode = 11;
  this.animId = 4;
  this.subState = 0;
  this.bounceFactor = 0.5F;
  this.scale = 100;
  this.tick = 0;
  this.path = new FastVector();
  this.targetCell = new Vector2D(-1, -1);
  this.task = 3;
  // Includes 16384, which startRandomAction uses to tell the first greeting from later ones.
  this.flags = 20480;
  this.lastCell = new Vector2D(-1, -1);
  this.partnerIndex = -1;
  this.chipId = -1;
  this.alpha = 255;
  this.energy = 100;
  this.effectFrame = -1;
  this.waitCounter = -1;
  this.effectTimer = -1;
  this.equipIds = new FastVector();
  this.statBonuses = new int[6];
  this.speechData = new Object[2];
  this.speechData[0] = "";
  this.speechData[1] = new int[2];
  this.isDeveloping = false;
  this.screenPos = new int[2];
  this.totalIncome = new ExLong(0L);
  this.workLoad = new ExLong(0L);
  this.jobChanges = 0;
  this.levelCount = 0;
  this.trainingPoints = 0;
  this.queuedAnim = -1;
  this.stamina1 = new ExInt(this.staffData != null?this.staffData.getStamina():0);
  this.skillId = this.staffData != null?this.staffData.skill:-1;
 }

 public int getStatValue(int statId) {
  int oldLv = this.level;
  return this.calcTotalStat(statId);
 }

 /**
  * Ends a break pose: back to the seated animation facing the target chip; targetCell must sit on
  * a chip.
  */
 private void assignToSeat() {
  this.clearFlag(16);
  this.frameStep = 1;
  this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 10;
 }

 /**
  * True while in a proposal round, idle or training, which triples walking speed.
  */
 private boolean isOccupied() {
  return this.hasFlag(64) || this.hasFlag(2048) || this.hasFlag(131072);
 }

 public static int defaultTarget() {
  return 0;
 }

 public int getSkillValue(int stat) {
  return this.calcTotalSkill(stat, this.level);
 }

 /**
  * Full stat value: calcTotalStat plus the job's scaled value at level lv, with the level factor
  * applied to the job part as well.
  */
 public int calcTotalSkill(int stat, int lv) {
  return this.calcTotalStat(stat) + this.getJob().getScaledValue(stat, lv) * this.getLevelFactor() / 100;
 }

 /**
  * Entering mode 1 stores the current mode and animation in prevMode and prevAnim.
  */
 public final void setMode(int m) {
  if(m == 1) {
   this.prevMode = this.mode;
   this.prevAnim = this.animId;
  }

  this.mode = m;
 }

 /**
  * Aims at the first path node at sqrt(5) pixels per tick, or three times that when occupied, and
  * picks a walking animation from the signs of the step. A node already reached is handled at once
  * by handleTaskStep, which calls back here for the next node.
  */
 private void computeMoveVelocity() {
  Node n = (Node)this.path.first();
  int x = n.offset.x;
  int y = n.offset.y;
  this.moveDx = (float)x - this.posX;
  this.moveDy = (float)y - this.posY;
  float dist = FastMath.sqrt(this.moveDx * this.moveDx + this.moveDy * this.moveDy);
  this.moveSpeed = FastMath.sqrt(5.0F);
  if(this.isOccupied()) {
   this.moveSpeed *= 3.0F;
  }

  if(dist <= 0.0F) {
   this.handleTaskStep(x, y);
  } else {
   this.moveDx = this.moveDx * this.moveSpeed / dist;
   this.moveDy = this.moveDy * this.moveSpeed / dist;
   // Turn nodes use a fixed 2:1 step along the isometric axes, such as (2, 1) or (6, 3) when
   // occupied.
   if(n.turnFlag) {
    this.moveSpeed = 1.0F;
    if(this.isOccupied()) {
     this.moveSpeed *= 3.0F;
    }

    this.moveDx = 2.0F * this.moveSpeed * AppData.sign(this.moveDx);
    this.moveDy = this.moveSpeed * 1.0F * AppData.sign(this.moveDy);
   }

   this.moveSteps = 0;
   // Walking animation by quadrant: left-down 4, right-up 3, left-up 2, right-down 1.
   if(this.moveDx <= 0.0F && this.moveDy >= 0.0F) {
    this.animId = 4;
   } else if(this.moveDx >= 0.0F && this.moveDy <= 0.0F) {
    this.animId = 3;
   } else if(this.moveDx <= 0.0F && this.moveDy <= 0.0F) {
    this.animId = 2;
   } else if(this.moveDx >= 0.0F && this.moveDy >= 0.0F) {
    this.animId = 1;
   }
  }

 }

 private void moveStep() {
  if(!this.path.isEmpty()) {
   if(this.lastNode != null) {
    int lastX = this.lastNode.offset.x;
    int lastY = this.lastNode.offset.y;
   }

   Node n = (Node)this.path.first();
   int x = n.offset.x;
   int y = n.offset.y;
   this.posX += this.moveDx;
   this.posY += this.moveDy;
   ++this.moveSteps;
   float distx = (float)x - this.posX;
   float disty = (float)y - this.posY;
   // The node counts as reached once within one step of it, so no step overshoots past it.
   if(distx * distx + disty * disty <= this.moveSpeed * this.moveSpeed) {
    this.handleTaskStep(x, y);
   }
  }

 }

 /**
  * Snaps onto the reached node and removes it. With nodes left it aims at the next; with the path
  * empty the task decides what comes next. Any exception while doing so puts the staff back at the
  * entrance in mode 11 with flags cleared.
  */
 private void handleTaskStep(int x, int y) {
  this.posX = (float)x;
  this.posY = (float)y;
  this.lastNode = (Node)this.path.first();
  this.path.removeAt(0);
  if(this.path.isEmpty()) {
   try {
    // Task 2 reached a table: stand by in mode 10, facing the way it walked.
    if(this.task == 2) {
     this.tick = 0;
     this.animId = this.moveDx <= 0.0F && this.moveDy >= 0.0F?13:(this.moveDx >= 0.0F && this.moveDy <= 0.0F?12:(this.moveDx <= 0.0F && this.moveDy <= 0.0F?11:(this.moveDx >= 0.0F && this.moveDy >= 0.0F?10:13)));
     this.mode = 10;
    } else if(this.task != 1 && this.task != 3 && this.task != 7 && this.task != 8) {
     // Task 4 ends in facility use (mode 5) facing the target chip.
     if(this.task == 4) {
      this.tick = 0;
      this.mode = 5;
      this.task = 0;
      this.animId = this.room.getChipAt(this.targetCell.x, this.targetCell.y).getDirectionIndex() + 10;
     } else if(this.task == 6) {
      this.tick = 0;
      this.alpha = 255;
      this.mode = 4;
      this.setFlag(2);
      if(this.hasFlag(16)) {
       this.frameStep = 3;
       this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 23;
      } else {
       this.frameStep = 1;
       this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 10;
      }

      this.task = 0;
     } else if(this.task == 9) {
      this.tick = 0;
      this.mode = 7;
      this.task = 0;
      this.animId = this.room.getChipAt(this.targetCell.x, this.targetCell.y).getDirectionIndex() + 10;
     } else if(this.task == 10) {
      Vector2D entrance = this.room.getEntrancePosition();
      Node node = appData.player.routeSearch.getNode(entrance.x + 1, entrance.y, this.room);
      this.path.add(node);
      this.computeMoveVelocity();
      this.task = 11;
      ObjChip door = this.room.getChipAtVector(this.room.getEntrancePosition());
      door.addPendingStaff(this);
      door.startWork(0, this.slotId);
      door.frame = 15;
      this.setFlag(256);
     } else if(this.task == 11) {
      this.mode = 13;
      this.task = 0;
     }
    } else if(this.task == 1) {
     this.tick = 0;
     this.mode = 5;
     this.task = 0;
     int chipX = Room.toIsoScreenX(this.targetCell.x, this.targetCell.y);
     this.animId = this.posX > (float)chipX?11:12;
    } else if(this.task == 3) {
     this.room.getChipAt(this.targetCell.x, this.targetCell.y).startWork(8, this.slotId);
     Node node = appData.player.routeSearch.getNode(this.targetCell.x, this.targetCell.y, this.room);
     this.path.add(node);
     this.task = 6;
     this.computeMoveVelocity();
    } else if(this.task == 7) {
     Node node = new Node();
     ObjChip chip = this.room.getChipAt(this.targetCell.x, this.targetCell.y);
     Vector2D[] corners = chip.getCorners();
     int rot = chip.rotation;
     node.setOffset(corners[rot].x, corners[rot].y);
     this.path.add(node);
     this.computeMoveVelocity();
     this.task = 9;
    } else if(this.task == 8) {
     this.tick = 0;
     this.mode = 6;
     this.task = 0;
     int anim;
     if(!BitUtil.testFlags(this.flags, 8)) {
      if(this.animId == 1) {
       anim = 11;
      } else if(this.animId == 2) {
       anim = 10;
      } else if(this.animId == 3) {
       anim = 13;
      } else if(this.animId == 4) {
       anim = 12;
      } else {
       anim = 0;
      }

      this.animId = anim;
      Staff s = this.room.getStaffAt(this.partnerIndex);
      if(s != null) {
       if(anim == 10) {
        s.animId = 11;
       }

       if(anim == 11) {
        s.animId = 10;
       }

       if(anim == 12) {
        s.animId = 13;
       }

       if(anim == 13) {
        s.animId = 12;
       }
      }
     } else {
      Staff partner = this.room.getStaffAt(this.partnerIndex);
      if(partner != null) {
       anim = partner.animId == 10?11:0;
       anim = partner.animId == 11?10:anim;
       anim = partner.animId == 12?13:anim;
       anim = partner.animId == 13?12:anim;
       this.animId = anim;
      }
     }
    } else {
     ObjChip chip = this.room.getChipAt(this.targetCell.x, this.targetCell.y);
     int dir = chip.getDirectionIndex();
     this.animId = chipAnimIds[dir];
     int type = chip.type;
     this.tick = 0;
     if(this.task == 1) {
      this.mode = 5;
     } else if(this.task == 3) {
      this.mode = 4;
      this.animId = chipAnimIds[dir];
     }

     this.task = 0;
    }
   } catch (Exception e) {
    this.tick = 0;
    Vector2D entrance = this.room.getEntrancePosition();
    this.posX = (float)Room.getIsoScreenX(entrance);
    this.posY = (float)Room.getIsoScreenY(entrance);
    this.path.clear();
    this.room.getChipAtVector(entrance).addPendingStaff(this);
    this.mode = 11;
    this.flags = 0;
   }
  } else {
   this.computeMoveVelocity();
  }

 }

 private void clearWaitFlags() {
  this.clearFlag(8);
  this.clearFlag(4);
  this.wanderTimer = 0;
 }

 /**
  * Leaves the desk work: ends any chat pairing and releases the target chip. A seated staff stays
  * in place in the break pose with frameStep 3; others walk back toward the seat. Sets the break
  * flag and ends any rest.
  */
 private void releaseSeat() {
  if(this.hasFlag(8) || this.hasFlag(4)) {
   this.clearWaitFlags();
   this.partnerIndex = -1;
  }

  ObjChip chip = this.room.getChipAt(this.targetCell.x, this.targetCell.y);
  if(chip != null) {
   chip.finishStaffWork(this);
  }

  if(!this.hasFlag(2)) {
   this.seekWorkSeat();
  } else {
   this.frameStep = 3;
   this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 23;
  }

  if(this.hasFlag(32)) {
   this.clearFlag(32);
  }

  this.setFlag(16);
 }

 public void showRandomPopup(int[] i) {
  this.showPopup(i[Lib.randomInt(i.length)], 0, 0);
 }

 /**
  * A popup is taken only when none is showing; randy is the delay in ticks before it appears and y
  * its vertical shift.
  */
 private void showPopup(int id, int randy, int y) {
  if(this.popupData[1] <= 0) {
   this.popupData[0] = id;
   this.popupData[1] = 40;
   this.popupData[2] = randy;
   this.popupData[3] = y;
  }

 }

 public void updateSpeech() {
  int[] t = (int[])this.speechData[1];
  --t[0];
  if(t[0] < 0) {
   t[0] = 0;
  }

 }

 /**
  * The delay counts down first; only then does the 40-tick display time run down, both stopping at
  * 0.
  */
 public void updatePopup() {
  --this.popupData[2];
  if(this.popupData[2] <= 0) {
   this.popupData[2] = 0;
   --this.popupData[1];
   if(this.popupData[1] < 0) {
    this.popupData[1] = 0;
   }
  }

 }

 public void startOvertime() {
  this.startBusy(true);
 }

 /**
  * Starts a 140-tick busy spell with a random variant; the switch falls through, so only variant 0
  * changes anything here, doubling frameStep. endBusy halves it back.
  */
 public void startBusy(boolean randSatisfaction) {
  this.busyTimer = 140;
  this.variant = Lib.randomInt(3);
  switch(this.variant) {
  case 0:
   this.frameStep *= 2;
  default:
  case 1:
  case 2:
  }

  if(Lib.randomInt(101) <= 50) {
   this.showRandomPopup(new int[]{65, 66});
  }

  if(randSatisfaction) {
   this.satisfaction = 0;
  }

 }

 public void endBusy() {
  if(this.variant == 0) {
   this.frameStep /= 2;
  }

  this.busyTimer = 0;
 }

 /**
  * At full satisfaction (1000) it resets to 0 and applies the skill's effect; a skill must be set.
  */
 public void resetSatisfaction() {
  if(this.isMaxLevelSatisfied()) {
   this.satisfaction = 0;
   this.getSkill().applyEffect(this);
  }

 }

 /**
  * Experience goes into the bank, and the drain speed restarts at its base, so new gains start
  * slowly; at the top level it is ignored.
  */
 public void addExp(int exp) {
  if(!this.isMaxLevel()) {
   this.expBank += exp;
   this.expRate = 8192;
  }

 }

 /**
  * Drains expBank into expCurrent and raises the level at most once per call. Returns true when a
  * level is gained.
  */
 public boolean tryLevelUp() {
  boolean leveled = false;
  if(this.expBank > 0) {
   int prev = this.expCurrent;
   int old = this.expBank;
   // experience flows from the bank at an accelerating rate
   this.expBank -= this.expRate / 4096;
   if(this.expBank < 0) {
    this.expBank = 0;
   }

   // The rate grows by rate squared over 4096, divided by 100: 8192 gives 16384 / 100 = 163, so
   // 8355 next; capped at 40960, or 10 per call.
   this.expRate = (int)((long)this.expRate * (long)this.expRate / 4096L) / 100 + this.expRate;
   if(this.expRate > 40960) {
    this.expRate = 40960;
   }

   // Only what actually left the bank is added, so the last drain never counts more than the bank
   // held.
   this.expCurrent = prev + (old - this.expBank);
   int needExp = expForLevel(this.level + 1);
   if(this.expCurrent >= needExp) {
    ++this.level;
    // Reaching the job's top level empties the bank so no more experience flows in.
    if(this.level >= this.getJob().maxLevel) {
     this.level = this.getJob().maxLevel;
     this.expBank = 0;
    }

    this.expCurrent -= needExp;
    leveled = true;
   }
  }

  return leveled;
 }

 public int getAnim() {
  return this.animId;
 }

 /**
  * Starts the mode 12 sequence at stage 0 with cleared counters; special staff show a popup during
  * stage 1.
  */
 public void enterOffice(boolean special) {
  this.stageTicks = 0;
  this.busyTimer = 0;
  this.progressCounter = 0;
  this.animId = 1;
  this.frameStep = 1;
  this.mode = 12;
  this.stage = 0;
  this.isSpecial = special;
 }

 public void forceRest() {
  this.forceLeave = true;
  this.startResting();
 }

 /**
  * Puts the staff back to work in stage 3 with the work animation, unless it is down with no
  * energy.
  */
 public void resumeWork() {
  this.stageTicks = 0;
  this.forceLeave = false;
  if(this.canContinue()) {
   this.animId = 25;
   this.frameStep = AppData.max(this.calcProgressRate(), 1);
   this.stage = 3;
  }

 }

 /**
  * False only when out of energy and already in stage 7.
  */
 public boolean canContinue() {
  return this.energy > 0 || this.stage != 7;
 }

 /**
  * Stops work like forceRest and hands energy, at least 1, and satisfaction back to the staff this
  * one was copied from.
  */
 public void retire() {
  this.forceLeave = true;
  this.startResting();
  if(this.linkedStaff != null) {
   this.linkedStaff.energy = this.energy;
   if(this.linkedStaff.energy <= 0) {
    this.linkedStaff.energy = 1;
   }

   this.linkedStaff.satisfaction = this.satisfaction;
  }

 }

 public void setRetired(boolean b) {
  if(b) {
   this.flags = BitUtil.orBits(this.flags, 65536);
  } else {
   this.flags = BitUtil.andNotBits(this.flags, 65536);
  }

 }

 public void setEnergy(int energy) {
  this.energy = energy;
 }

 /**
  * Ends an enemy-skill pause and goes back to the work animation at the current progress speed.
  */
 public void finishBreak() {
  this.pauseTimer = 0;
  this.clearFlag(32);
  this.animId = 25;
  this.frameStep = AppData.max(this.calcProgressRate(), 1);
 }

 private void startResting() {
  if(this.canContinue()) {
   this.animId = 12;
   this.frame = 0;
   this.frameStep = 1;
   this.stage = 5;
  }

 }

 /**
  * Sets the work amount for the next action: from the develop form's roll when developing, a small
  * random amount in the late stage, or otherwise a weighted sum of stats 0 to 4 boosted by nearby
  * type 4 skills.
  */
 public void calcWorkAmount() {
  DevelopForm dr = appData.developForm;
  if(this.isDeveloping) {
   this.workAmount = dr.calcRollPercent();
  } else if(dr.isLateStage()) {
   this.workAmount = Lib.randomRange(1, 5);
   SkillData skill = this.getSkill();
   if(skill.type == 11) {
    this.workAmount = skill.effects[9][0] * this.workAmount / 100;
   }

   int job = this.getJob().tier;
   // Late stage: job tiers 1 and 4 get 150 percent, tier 3 gets 50 percent with a floor of 1,
   // tiers 0 and 2 are unchanged.
   if(job != 1 && job != 4) {
    if(job != 0 && job != 2 && job == 3) {
     this.workAmount = this.workAmount * 50 / 100;
     this.workAmount = AppData.max(this.workAmount, 1);
    }
   } else {
    this.workAmount = this.workAmount * 150 / 100;
   }
  } else {
   int job = this.getJob().tier;
   Lib.fillArray(randomFactors, 100);
   int[] factors = jobWeights[job];
   int[][] skillByStaff = dr.skillBonus;
   int value = 0;

   for(int stat = 0; stat < factors.length; ++stat) {
    int statValue = this.getSkillValue(stat);
    int mul = 100;

    // neighbouring desks can boost this stat
    for(int aid = -1; aid <= 1; ++aid) {
     Staff relStaff = dr.staffById(this.deskIndex + aid);
     if(relStaff != null) {
      SkillData relSkill = relStaff.getSkill();
      // Only a type 4 skill that is active, or whose owner is busy, counts; the largest boost wins
      // rather than a sum, and aid 0 includes this staff's own skill.
      if(relSkill.type == 4 && (relSkill.isActive() || relStaff.isBusy())) {
       int t = relSkill.effects[1][stat];
       if(t > mul) {
        mul = t;
       }
      }
     }
    }

    // Example for job tier 0 with stat 0 at 100 and others 0: 100 * 100 / 100 * 100 / 100 * 250 /
    // 100 = 250.
    value += mul * statValue / 100 * randomFactors[stat] / 100 * factors[stat] / 100;
   }

   // With a bonus rate of 100 that 250 becomes 250 / 5 = 50, then 80..120 percent, so 40 to 60, at
   // least 1.
   int amount = dr.getBonusRate() * value / 100 / 5 * Lib.randomRange(80, 120) / 100;
   if(amount <= 0) {
    amount = 1;
   }

   // Busy variant 2 triples the amount, then scales it by the management value tagged 4 and the
   // skill's values[1].
   if(this.isBusy() && this.variant == 2) {
    int tripled = amount * 3;
    DataManager dm = DataManager.getInstance();
    int perc = 100;

    for(int j = 0; j < dm.managements.length; ++j) {
     if(dm.managements[j].mirrored == 4) {
      perc = dm.managements[j].getCurrentValue();
      break;
     }
    }

    amount = perc * tripled / 100 * this.getSkill().values[1] / 100;
   }

   this.workAmount = amount;
  }
 }

 public int getWorkAmount() {
  return this.workAmount;
 }

 public void setAnim(int id) {
  this.animId = id;
 }

 /**
  * Break pose at the desk: the break animation (direction + 23) at frameStep 3 for 100 ticks of
  * workCooldown.
  */
 private void startBreak() {
  this.setFlag(16);
  this.workCooldown = 100;
  this.frameStep = 3;
  this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 23;
 }

 /**
  * Despite the name, adds the given amount to energy. Reaching the cap ends resting (flag 32) and
  * returns true; a negative amount stops at 0.
  */
 public boolean consumeEnergy(int energy) {
  boolean over = false;
  this.energy += energy;
  int value = this.getSkillValue(5);
  if(this.energy >= value) {
   this.energy = value;
   if(this.hasFlag(32)) {
    this.clearFlag(32);
   }

   over = true;
  } else {
   this.energy = AppData.max(this.energy, 0);
  }

  return over;
 }

 /**
  * Steps the frame and wraps at the animation's length; at a wrap a queued animation takes over.
  */
 public void advanceFrame(int step) {
  int count = appData.staffSprites.sebs[this.animId].getFrameCount();
  this.frame += step;
  if(this.frame >= count) {
   this.frame -= count;
   if(this.queuedAnim != -1) {
    this.animId = this.queuedAnim;
    this.queuedAnim = -1;
   }
  }

 }

 /**
  * Mode 12 hit. Energy drops by the damage less the defence management value above 100, and
  * satisfaction rises with damage measured in hundredths of the energy cap; the staff goes to
  * stage 6, and stage 7 follows if energy reaches 0.
  */
 public void takeDamage(int damage) {
  int satisfactionRate = 100;
  this.stageTicks = 0;
  ManagementData[] md = DataManager.getInstance().managements;
  int defenseRate = 100;

  for(int i = 0; i < md.length; ++i) {
   if(md[i].mirrored == 6) {
    defenseRate = md[i].getCurrentValue();
    break;
   }
  }

  defenseRate -= 100;
  // Example: a defence value of 120 gives defenseRate 20, so a hit of 50 takes 80 * 50 / 100 = 40
  // energy.
  this.energy = this.energy - (100 - defenseRate) * damage / 100;
  int unit = this.getSkillValue(5) / 100;
  if(unit <= 0) {
   unit = 1;
  }

  for(int i = 0; i < md.length; ++i) {
   if(md[i].mirrored == 5) {
    satisfactionRate = md[i].getCurrentValue();
    break;
   }
  }

  // Example: an energy cap of 500 gives unit 5, so a hit of 50 gives 10 * 7 * 100 / 100 = 70, and
  // without a type 13 skill 70 * 80 / 100 = 56 satisfaction.
  int gain = damage / unit * 7 * satisfactionRate / 100;
  SkillData skill = this.getSkill();
  this.satisfaction = (skill.type == 13?gain * skill.effects[12][0] / 100:gain * 80 / 100) + this.satisfaction;
  if(this.satisfaction > 1000) {
   this.satisfaction = 1000;
  } else if(this.satisfaction < 0) {
   this.satisfaction = 0;
  }

  // Holds frame 3 of the hit animation (frameStep 0) while stage 6 counts 10 ticks.
  this.animId = 18;
  this.frame = 3;
  this.frameStep = 0;
  this.stage = 6;
  if(Lib.randomInt(101) <= 30) {
   this.showRandomPopup(new int[]{56, 57, 58, 59});
  }

  if(this.energy <= 0) {
   this.energy = 0;
  }

 }

 public void addStatBonus(int idx, int d) {
  this.statBonuses[idx] += d;
 }

 /**
  * Adds points to the current platform content: each stat weighted by the row chosen by its sort
  * order, divided by the content's bonus (at least 1), scaled by the develop bonus, plus a random
  * -3..3, with no negative total added.
  */
 public void contributeToPlatform() {
  int index = appData.player.getCurrentContentIndex();
  PlatformContentData content = (PlatformContentData)appData.player.contents.get(index);
  int divisor = AppData.max(content.bonus, 1);
  int[] weights = jobWeights[content.sortOrder];
  int total = 0;

  for(int stat = 0; stat < weights.length; ++stat) {
   // Divisions happen step by step, so small stats can round to 0 before the develop bonus is
   // applied.
   total += this.getSkillValue(stat) * weights[stat] / divisor / 100 * appData.player.getDevelopBonus() / 100;
  }

  int value = Lib.randomRange(-3, 3) + total;
  int add = value >= 0?value:0;
  content.points += add;
 }

 /**
  * One tick. Office modes (anything but 12 and 1) first run shared timers, energy and experience,
  * then all modes run their own branch; mode 12 and mode 1 each keep their own tick handling.
  */
 public void update() {
  if(this.mode != 12 && this.mode != 1) {
   // fade in / fade out
   if(this.hasFlag(128)) {
    // 25 per tick takes about 11 ticks from 0 to 255.
    this.alpha += 25;
    if(this.alpha >= 255) {
     this.alpha = 255;
     this.clearFlag(128);
    }
   } else if(this.hasFlag(256)) {
    this.alpha -= 25;
    if(this.alpha <= 0) {
     this.alpha = 0;
     this.clearFlag(256);
    }
   }

   // A chat pairing with no partner index is dropped; a pairing where this staff is not walking
   // (task 0) ends after 200 ticks on both sides.
   if(!this.hasFlag(8) && !this.hasFlag(4)) {
    this.wanderTimer = 0;
   } else {
    if(this.partnerIndex == -1) {
     this.clearWaitFlags();
    }

    if(this.task == 0) {
     ++this.wanderTimer;
     if(this.wanderTimer > 200) {
      this.wanderTimer = 0;
      this.clearWaitFlags();
      Staff partner = this.room.getStaffAt(this.partnerIndex);
      if(partner != null) {
       partner.clearWaitFlags();
      }
     }
    }
   }

   // A staff stuck waiting at the entrance for 400 ticks heads for its seat with a fade in.
   if(this.mode == 11) {
    ++this.idleCounter;
    if(this.idleCounter > 400) {
     this.idleCounter = 0;
     this.seekWorkSeat();
     this.setFlag(128);
    }
   }

   // After the 20-tick delay, the effect overlay starts if not already running.
   --this.cooldown;
   if(this.cooldown <= 0 && this.pendingGain > 0) {
    this.cooldown = 0;
    if(this.effectTimer == -1) {
     this.effectTimer = 0;
    }
   }

   // Queued energy flows in at 1 point every 3 ticks; when it runs out the bubble stays 40 more
   // ticks.
   if(this.pendingGain > 0 && this.cooldown <= 0) {
    if(this.tick % 3 == 0) {
     this.consumeEnergy(1);
     --this.pendingGain;
    }

    if(this.pendingGain <= 0) {
     this.pendingGain = 0;
     this.hitCooldown = 40;
    }
   }

   --this.hitCooldown;
   if(this.hitCooldown <= 0) {
    this.hitCooldown = 0;
   }

   if(this.effectTimer >= 0) {
    ++this.effectTimer;
    if(this.effectTimer >= appData.effectSprites.sebs[10].getFrameCount()) {
     this.effectTimer = -1;
    }
   }

   this.clampEnergy();
   --this.popupTimer;
   if(this.popupTimer < -1) {
    this.popupTimer = -1;
   }

   // low energy: head home
   if(this.getEnergyPercent() <= 5 && this.mode != 2 && this.task != 10 && this.mode != 13) {
    this.path.clear();
    if(Lib.randomInt(101) <= 100) {
     this.showRandomPopup(new int[]{9, 10, 11, 12, 13});
    }

    // At 5 percent energy or less the staff walks home through the entrance (task 10), unless
    // already walking, heading home or at home.
    this.setMode(2);
    this.task = 10;
   }

   // While resting, every 200 ticks queues 5 percent of the energy cap, at least 1, and stops
   // resting.
   if(this.hasFlag(32) && this.tick % 200 == 0) {
    int amount = this.getSkillValue(5) * 5 / 100;
    this.addPending(amount <= 0?1:amount);
    this.clearFlag(32);
   }

   // The banked experience pays out; the job's top level shows its bonus (159), after which the
   // job's items that the player holds go in (163).
   if(this.tryLevelUp() && this.isMaxLevel()) {
    AppData.showForm(SubForm2.createStaffDetailForm(this));
   } else if(this.isMaxLevel() && !this.isUnassigned()) {
    int[] inserted = this.insertJobItems();
    if(inserted != null) {
     AppData.showForm(SubForm2.createStaffForm(this, inserted));
    }
   }
  }

  // Develop sequence: stages 0 to 2 slide in and get ready, 3 and 4 work and act, 5 rests, 6 and 7
  // handle hits, 8 and 9 slide out.
  if(this.mode == 12) {
   int speed;
   // Holding this button runs the slide stages 8 times per tick.
   if(Canvas.getInstance().isButtonPressed(1048576)) {
    speed = 8;
   } else {
    speed = 1;
   }

   if(this.effectFrame >= 0) {
    ++this.effectFrame;
    if(this.effectFrame > appData.meetingSprites.sebs[17].getFrameCount()) {
     this.effectFrame = -1;
    }
   }

   // Slide right to offset 4, then hold animation 10 for 5 ticks before stage 1.
   if(this.stage == 0) {
    for(int n = 0; n < speed; ++n) {
     this.offsetX += 1.0F;
     if(this.offsetX > 4.0F) {
      this.offsetX = 4.0F;
      if(this.stageTicks <= 0) {
       this.frame = 0;
       this.animId = 10;
      }

      ++this.stageTicks;
      if(this.stageTicks > 5) {
       this.stageTicks = 0;
       this.frame = 0;
       this.animId = 21;
       this.stage = 1;
      }

      this.advanceFrame(1);
     } else {
      this.advanceFrame(2);
     }
    }
   } else if(this.stage == 1) {
    for(int n = 0; n < speed; ++n) {
     ++this.frame;
     // On frame 22 a special staff shows a popup; the set depends on whether the room's total
     // bonus reaches 30.
     if(this.frame == 22 && this.isSpecial) {
      int[] ids = (new int[][]{{47, 48, 49, 50, 51}, {67}})[this.room.getTotalRoomBonus() >= 30?0:1];
      this.showPopup(ids[Lib.randomInt(ids.length)], 0, -12);
     }

     // Holds the last frame for 5 ticks, then stage 2.
     if(this.frame >= appData.staffSprites.sebs[this.animId].getFrameCount() - 1) {
      this.frame = appData.staffSprites.sebs[this.animId].getFrameCount() - 1;
      ++this.stageTicks;
      if(this.stageTicks > 5) {
       this.stageTicks = 0;
       this.frame = 0;
       this.animId = 2;
       this.stage = 2;
      }
     }
    }
   } else if(this.stage == 2) {
    // Slides back to 0, with y moving every second tick; once both are 0 the first work amount is
    // set and work starts.
    for(int n = 0; n < speed; ++n) {
     this.offsetX -= 1.0F;
     if(this.tick % 2 == 0) {
      this.offsetY -= 1.0F;
     }

     if(this.offsetX < 0.0F) {
      this.offsetX = 0.0F;
     }

     if(this.offsetY < 0.0F) {
      this.offsetY = 0.0F;
     }

     if(this.offsetX <= 0.0F && this.offsetY <= 0.0F) {
      this.stageTicks = 0;
      this.frame = 0;
      this.animId = 25;
      this.calcWorkAmount();
      this.effectFrame = -1;
      this.stage = 3;
     }

     this.advanceFrame(2);
    }
   } else if(this.stage == 3) {
    // While paused (flag 32) progress stops and pauseTimer runs instead.
    if(!this.hasFlag(32)) {
     if(this.tick % 5 == 0) {
      this.progressCounter += this.calcProgressRate();
     }

     // An action only fires while the enemy is active; otherwise progress resets and waits.
     if(this.progressCounter >= 100) {
      this.progressCounter = 0;
      if(this.enemy.isActive()) {
       this.stageTicks = 0;
       if(this.isDeveloping) {
        int x = appData.developForm.slotPosition(this.deskIndex) + 20;
        int y = appData.developForm.slotCenter(this.deskIndex) + 6;
        int targetX = DevelopForm.centerX();
        int targetY = DevelopForm.boardY();
        int amount = this.workAmount;
        // While developing, the amount goes out as an attack effect and a number label; either way
        // the staff then plays animation 16 and waits in stage 4.
        appData.developForm.addAttackEffect(x, y, 23, 0, -2, targetX, targetY, -2, 0, 0, amount, 0);
        int digits = AppData.digitCount((long)amount);
        int labelX = x - 4;
        int labelX2 = digits == 1?labelX + 3:labelX;
        appData.developForm.addEffect(new int[]{15, labelX2, y, 46, 0, amount, 0, -4, 0, digits});
        this.effectFrame = 0;
        appData.playSound(Lib.randomInt(3) + 18);
        if(Lib.randomInt(101) <= 30) {
         this.showRandomPopup(new int[]{52, 53, 54});
        }
       } else {
        int targetX;
        int targetY;
        if(appData.developForm.isLateStage()) {
         targetX = DevelopForm.centerX() * 4096;
         targetY = DevelopForm.boardY() * 4096;
        } else {
         targetX = DevelopForm.centerX() * 4096;
         targetY = DevelopForm.boardY() * 4096;
        }

        int x = appData.developForm.slotPosition(this.deskIndex) + 20;
        int y = appData.developForm.slotCenter(this.deskIndex) + 6;
        // Positions and speeds here are in 4096 fixed point, which the effect with id 11 expects.
        appData.developForm.addEffect(new int[]{11, x * 4096, y * 4096, 0, -20480, targetX, targetY, 0, this.workAmount, 0, 0, this.slotId, 0, 0});
        int amount = this.workAmount;
        int digits = AppData.digitCount((long)amount);
        int labelX = x - 4;
        int labelX2 = digits == 1?labelX + 3:labelX;
        appData.developForm.addEffect(new int[]{15, labelX2, y, 46, 0, amount, 0, -4, 0, digits});
        this.effectFrame = 0;
        appData.playSound(Lib.randomInt(3) + 18);
        if(Lib.randomInt(101) <= 30) {
         this.showRandomPopup(new int[]{52, 53, 54});
        }
       }

       this.animId = 16;
       this.frame = 0;
       this.frameStep = 0;
       this.stage = 4;
      }
     }

     if(this.isBusy()) {
      --this.busyTimer;
      if(this.busyTimer <= 0) {
       this.endBusy();
      }
     }
    } else {
     --this.pauseTimer;
     if(this.pauseTimer < 0) {
      this.finishBreak();
     }
    }
   } else if(this.stage == 4) {
    // After 20 ticks: a new work amount and back to stage 3. Outside the late stage, a staff at 20
    // percent energy or less may switch to developing when Lib.randomInt(101) rolls 10 or less.
    this.stageTicks = (this.stageTicks + 1) % Integer.MAX_VALUE;
    if(this.stageTicks > 20) {
     this.stageTicks = 0;
     this.progressCounter = 0;
     this.isDeveloping = false;
     if(!appData.developForm.isLateStage() && this.getEnergyPercent() <= 20 && Lib.randomInt(101) <= 10) {
      this.isDeveloping = true;
     }

     this.calcWorkAmount();
     this.animId = 25;
     this.frame = 0;
     this.frameStep = AppData.max(this.calcProgressRate(), 1);
     this.stage = 3;
    }
   } else if(this.stage != 5) {
    // After 10 ticks of hit reaction: back to work, or resting when told to leave, or down in
    // stage 7 with no energy.
    if(this.stage == 6) {
     ++this.stageTicks;
     if(this.stageTicks > 10) {
      if(this.energy > 0) {
       if(!this.forceLeave) {
        if(!BitUtil.testFlags(this.flags, 32)) {
         this.animId = 25;
         this.frame = 0;
         this.frameStep = AppData.max(this.calcProgressRate(), 1);
        }

        Log.debug();
        this.stage = 3;
       } else {
        this.startResting();
       }
      } else {
       if(Lib.randomInt(101) <= 50) {
        this.showRandomPopup(new int[]{60, 61, 62, 63, 64});
       }

       this.animId = 12;
       this.frame = 0;
       this.frameStep = 0;
       this.stage = 7;

       try {
        appData.playSound(91);
       } catch (Exception e) {
       }
      }
     }
    } else if(this.stage != 7) {
     // Slides out to offset 4, holds animation 10 for 5 ticks, then plays animation 19 looping in
     // stage 9.
     if(this.stage == 8) {
      for(int n = 0; n < speed; ++n) {
       this.offsetX += 1.0F;
       if(this.tick % 2 == 0) {
        this.offsetY += 1.0F;
       }

       if(this.offsetY > 4.0F) {
        this.offsetY = 4.0F;
       }

       if(this.offsetX > 4.0F) {
        this.offsetX = 4.0F;
        if(this.stageTicks <= 0) {
         this.frame = 0;
         this.animId = 10;
        }

        ++this.stageTicks;
        if(this.stageTicks > 5) {
         this.stageTicks = 0;
         this.frame = 0;
         this.animId = 19;
         this.stage = 9;
        }

        this.advanceFrame(1);
       } else {
        this.advanceFrame(2);
       }
      }
     } else if(this.stage == 9) {
      this.advanceFrame(1);
     }
    }
   }

   // Stages 3 to 7 advance frames here; the slide stages advance their own.
   if(this.stage != 0 && this.stage != 1 && this.stage != 2 && this.stage != 8 && this.stage != 9) {
    if(this.animId != 25) {
     this.advanceFrame(this.frameStep);
    } else {
     // The work animation speeds up with progress rate: a rate of 4 steps every 6 ticks, 9 or more
     // every tick.
     int interval = AppData.max(10 - this.calcProgressRate(), 1);
     if(this.tick % interval == 0) {
      this.advanceFrame(1);
     }
    }
   }

   this.updateSpeech();
   this.updatePopup();
   this.tick = (this.tick + 1) % Integer.MAX_VALUE;
  } else if(this.mode == 1) {
   if(this.subState == 0) {
    this.offsetX += (float)(AppData.sign(this.dirX) * 2);
    if(this.tick > 35) {
     this.subState = 1;
    }

    this.frame = (this.frame + 2) % appData.staffSprites.sebs[this.animId].getFrameCount();
    this.tick = (this.tick + 1) % Integer.MAX_VALUE;
   } else if(this.subState == 1) {
    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.subState == 2) {
    this.offsetX += this.dirX * this.moveSpeed;
    this.offsetY += this.dirY * this.moveSpeed;
    this.moveSpeed += this.bounceFactor;
    if(this.moveSpeed > 20.0F) {
     this.moveSpeed = 20.0F;
    }

    this.bounceFactor += 0.2F;
    this.frame = (this.frame + 4) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.subState == 3) {
    // Drag 0.1 on x and gravity 0.5 on y; the sprite shrinks by 3 per tick when dirY is positive
    // and grows by 10 otherwise, not below 0.
    this.offsetX += this.velocityX;
    this.offsetY += this.velocityY;
    this.velocityX += -AppData.sign(this.velocityX) * 0.1F;
    this.velocityY += 0.5F;
    if(AppData.sign(this.dirY) > 0) {
     this.scale -= 3;
    } else {
     this.scale += 10;
    }

    if(this.scale < 0) {
     this.scale = 0;
    }

    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.subState == 4) {
    this.offsetX += this.velocityX;
    this.offsetY += this.velocityY;
    this.velocityY += 0.4F;
    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.subState == 5) {
    this.offsetX += this.velocityX;
    this.offsetY += this.velocityY;
    this.velocityY += 0.05F;
    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   }
  } else {
   // Seated: every 20 ticks at most one random action is tried in order, namely a break, a rest, a
   // walk to a facility, or an invitation to chat. Staff in a proposal round, idle or training
   // skip these.
   if(this.mode == 4) {
    if(this.hasFlag(2)) {
     if(this.hasFlag(2048)) {
      this.hasFlag(2);
     } else if(!this.hasFlag(64)) {
      if(this.hasFlag(131072)) {
       this.hasFlag(2);
      } else if(!this.hasFlag(32)) {
       if(!this.hasFlag(16) && this.tick % 20 == 0 && Lib.randomInt(101) <= 40) {
        this.startBreak();
        if(Lib.randomInt(101) <= 50) {
         this.showRandomPopup(new int[]{19, 20, 21});
        }
       } else if(!this.hasFlag(16) && this.getEnergyPercent() < 100 && this.tick % 20 == 0 && Lib.randomInt(101) <= 25) {
        this.setFlag(32);
       } else if(!this.hasFlag(16) && !this.hasFlag(4) && this.tick % 20 == 0 && Lib.randomInt(101) <= 20) {
        int type = Lib.randomInt(2) == 0?1:4;
        ObjChip chip = this.room.getChipToAssign(type);
        if(chip != null && chip.getPendingCount() <= 0) {
         chip.addPendingStaff(this);
         this.targetCell = chip.position;
         this.mode = 2;
         this.task = 1;
        }
       } else if(!this.hasFlag(16) && !this.hasFlag(4) && this.tick % 20 == 0 && Lib.randomInt(101) <= 10) {
        int index = Lib.randomInt(this.room.staffSlots.length);
        Staff staff = this.room.getStaffAt(index);
        if(staff != null && staff != this && !staff.hasFlag(64) && !staff.hasFlag(2048) && staff.mode == 4 && staff.hasFlag(2) && !staff.hasFlag(4)) {
         ObjChip chip = this.room.getChipAtVector(staff.targetCell);
         if(chip == null) {
          Log.debug();
         } else {
          ObjChip front = this.room.getChipAtVector(this.room.getChipTargetTile(chip));
          if(front != null && front.type == 6) {
           Log.debug();
          } else {
           this.targetCell = chip.position;
           this.setFlag(4);
           staff.setFlag(4);
           this.partnerIndex = staff.slotId;
           staff.partnerIndex = this.slotId;
           staff.setFlag(8);
           this.mode = 2;
           this.task = 7;
          }
         }
        }
       }
      }
     }

     // Breaks run down outside a proposal round unless resting, or during a round once the
     // proposal is made. When one ends, training points are rolled from 1 up to the skill rate
     // times 2, or times 4 during a round; rate 100 gives 1..2 or 1..4.
     if(!this.hasFlag(32) && this.hasFlag(16) && !this.hasFlag(64) || this.hasFlag(16) && this.hasFlag(64) && this.hasFlag(512)) {
      --this.workCooldown;
      if(!this.hasFlag(2048) && !this.hasFlag(131072) && this.workCooldown < 0) {
       this.clearFlag(16);
       this.frameStep = 1;
       this.animId = this.room.getChipAtVector(this.targetCell).getDirectionIndex() + 10;
       this.workCooldown = 0;
       int rate = 100;
       SkillData skill = this.getSkill();
       if(skill.type == 10) {
        rate = skill.effects[8][0];
       }

       int mul = this.hasFlag(64)?4:2;
       this.addTrainingPoints(Lib.randomRange(rate * 1 / 100, rate * mul / 100));
      }
     } else {
      this.workCooldown = 0;
     }
    } else {
     this.seekWorkSeat();
    }

    // Seated animation speed follows frameStep: 1 at work, 3 on break, doubled in busy variant 0.
    this.frame = (this.frame + this.frameStep) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.mode == 5) {
    ObjChip chip = this.room.getChipAtVector(this.targetCell);
    int chipX = Room.getIsoScreenX(this.targetCell);
    if(this.tick >= 20) {
     this.animId = this.posX > (float)chipX?7:8;
     if(this.tick >= 40) {
      if(this.tick == 40) {
       chip.startWork(0, this.slotId);
      }

      this.animId = this.posX > (float)chipX?15:16;
     }

     if(this.tick % 2 == 0) {
      this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
     }
    }

    if(this.tick >= 60) {
     this.animId = this.posX > (float)chipX?11:12;
     this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
    }

    if(this.tick >= 70) {
     chip.finishStaffWork(this);
     if(chip.furniture != null && this.energy < this.getSkillValue(5) && chip.furniture.exp > 0) {
      this.addPending(chip.furniture.exp);
     }

     this.seekWorkSeat();
    }
   } else if(this.mode == 7) {
    if(this.partnerIndex >= 0 && this.partnerIndex < this.room.getStaffSlotCount()) {
     ObjChip chip = this.room.getChipAtVector(this.targetCell);
     if(this.tick >= 20 && this.tick <= 40) {
      if(this.tick == 20) {
       this.showRandomPopup(new int[]{25, 26, 27, 28, 29, 68});
      }

      this.animId = chip.getDirectionIndex() + 6;
      if(this.tick % 2 == 0) {
       this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
      }
     }

     if(this.tick > 40) {
      this.animId = chip.getDirectionIndex() + 10;
      this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
     }

     if(this.tick >= 60) {
      if(this.tick == 60 && Lib.randomInt(101) <= 10) {
       Staff partner = this.room.getStaffAt(this.partnerIndex);
       if(partner != null) {
        partner.showRandomPopup(new int[]{44, 45, 46});
       }

       this.seekWorkSeat();
      } else {
       if(this.tick == 60) {
        Staff partner = this.room.getStaffAt(this.partnerIndex);
        if(partner != null) {
         partner.showRandomPopup(new int[]{22, 23, 24});
        }
       }

       double fx = (double)this.posX;
       double fy = (double)this.posY - 10.0D - 10.0D;
       Vector2D cell = new Vector2D();
       cell.x = (int)Math.floor(fx / 40.0D - fy / 20.0D);
       cell.y = (int)Math.floor(fx / 40.0D + fy / 20.0D);
       ObjChip spot = this.room.getChipToAssign(0);
       if(spot == null) {
        Log.debug();
       } else {
        this.targetCell = spot.position;
        this.mode = 2;
        this.task = 8;
        Staff partner = this.room.getStaffAt(this.partnerIndex);
        if(partner != null) {
         if(!partner.hasFlag(8)) {
          Log.debug();
         } else {
          // The partner is sent only if it is still the invited side (flag 8) and the spot has a
          // chip.
          ObjChip partnerChip = partner.room.getChipAtVector(this.targetCell);
          if(partnerChip == null) {
           Log.debug();
          } else {
           partner.targetCell = partnerChip.position;
           partner.mode = 2;
           partner.task = 8;
          }
         }
        }
       }
      }
     }
    } else {
     this.seekWorkSeat();
     String message = this.getFullName() + ": 对方的员工ID无效，返回桌子";
     Log.debug();
    }
   } else if(this.mode == 6) {
    if(this.tick == 20 && !this.hasFlag(8) && Lib.randomInt(101) <= 100) {
     this.showRandomPopup(new int[]{30, 31, 32, 33, 34});
    }

    if(this.tick == 70 && this.hasFlag(8)) {
     this.showRandomPopup(new int[]{35, 36, 37, 38, 39, 40, 41, 42, 43});
    }

    if(this.tick == 110) {
     this.addTrainingPoints(Lib.randomRange(0, 4));
    }

    if(this.tick >= 130) {
     this.clearWaitFlags();
     this.partnerIndex = -1;
     this.seekWorkSeat();
    }

    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.mode == 2) {
    if(this.task != 0 && this.path.isEmpty()) {
     double fx = (double)this.posX;
     double fy = (double)this.posY - 10.0D - 10.0D;
     Vector2D start = new Vector2D();
     // A seated staff starts from the room's tile position unless the chip to its right is type 6.
     if(BitUtil.testFlags(this.flags, 2)) {
      int cx = (int)Math.floor(fx / 40.0D - fy / 20.0D);
      int cy = (int)Math.floor(fx / 40.0D + fy / 20.0D);
      ObjChip chip = this.room.getChipAt(cx + 1, cy);
      if(chip == null || chip.type != 6) {
       start = this.room.getTilePosition(cx, cy);
      } else {
       start.x = (int)Math.floor(fx / 40.0D - fy / 20.0D);
       start.y = (int)Math.floor(fx / 40.0D + fy / 20.0D);
      }
     } else {
      start.x = (int)Math.floor(fx / 40.0D - fy / 20.0D);
      start.y = (int)Math.floor(fx / 40.0D + fy / 20.0D);
     }

     Vector2D goal = null;
     // Tasks 3 and 7 aim at the chip position of the target, or the target cell itself when that
     // chip is type 6; task 10 aims at the entrance; tasks 1, 2, 4 and 8 at targetCell.
     if(this.task != 3 && this.task != 7) {
      if(this.task == 1) {
       if(this.hasValidTarget()) {
        goal = this.targetCell;
       } else {
        Log.debug();
       }
      } else if(this.task == 4) {
       goal = this.targetCell;
      } else if(this.task == 8) {
       goal = this.targetCell;
      } else if(this.task == 2) {
       goal = this.targetCell;
      } else if(this.task == 10) {
       Vector2D entrance = this.room.getEntrancePosition();
       goal = new Vector2D(entrance.x, entrance.y);
      }
     } else if(this.hasValidTarget()) {
      goal = this.room.getChipPositionOf(this.targetCell);
      ObjChip chip = this.room.getChipAtVector(goal);
      if(chip != null && chip.type == 6) {
       goal.x = this.targetCell.x;
       goal.y = this.targetCell.y;
      }
     } else {
      Log.debug();
     }

     if(goal != null) {
      int sx = start.x;
      int sy = start.y;
      int gx = goal.x;
      int gy = goal.y;
      int searchFlags = 0;
      // Search flag 1 for desks, 2 for facilities, 4 for chat invites.
      if(this.task == 3) {
       searchFlags = BitUtil.orBits(0, 1);
      } else if(this.task == 1) {
       searchFlags = BitUtil.orBits(0, 2);
      } else if(this.task == 7) {
       searchFlags = BitUtil.orBits(0, 4);
      }

      if(appData.player.routeSearch.findPath(sx, sy, gx, gy, this.room, this.path, searchFlags)) {
       int single = this.path.size() == 1?1:0;
       // A seated staff that found a route is no longer seated.
       if((this.hasFlag(2) || this.task == 8 || this.task == 3) && this.hasFlag(2)) {
        this.clearFlag(2);
       }

       this.lastNode = new Node();
       this.lastNode.setOffset(Room.getIsoScreenX(start), Room.getIsoScreenY(start));
       this.computeMoveVelocity();
       if(this.task == 8) {
        // stop a little short of the partner so both face each other
        Node last = (Node)this.path.last();
        Node extra = new Node();
        // With one node, the invited side stops 6 left and 3 up of it and the inviter 6 right and
        // 3 down; with more, the offset follows the signs of the last segment, in opposite
        // directions for the two sides.
        if(single != 0) {
         if(BitUtil.testFlags(this.flags, 8)) {
          extra.setOffset(last.offset.x - 6, last.offset.y - 3);
         } else {
          extra.setOffset(last.offset.x + 6, last.offset.y + 3);
         }

         this.path.add(extra);
        } else {
         Node prev = (Node)this.path.get(this.path.size() - 2);
         int dx = last.offset.x - prev.offset.x;
         int dy = last.offset.y - prev.offset.y;
         if(BitUtil.testFlags(this.flags, 8)) {
          if(dx > 0 && dy > 0) {
           extra.setOffset(last.offset.x - 6, last.offset.y - 3);
          } else if(dx < 0 && dy > 0) {
           extra.setOffset(last.offset.x + 6, last.offset.y - 3);
          } else if(dx > 0 && dy < 0) {
           extra.setOffset(last.offset.x - 6, last.offset.y + 3);
          } else if(dx < 0 && dy < 0) {
           extra.setOffset(last.offset.x + 6, last.offset.y + 3);
          }
         } else if(dx > 0 && dy > 0) {
          extra.setOffset(last.offset.x + 6, last.offset.y + 3);
         } else if(dx < 0 && dy > 0) {
          extra.setOffset(last.offset.x - 6, last.offset.y + 3);
         } else if(dx > 0 && dy < 0) {
          extra.setOffset(last.offset.x + 6, last.offset.y - 3);
         } else if(dx < 0 && dy < 0) {
          extra.setOffset(last.offset.x - 6, last.offset.y - 3);
         }

         this.path.removeAt(this.path.size() - 1);
         this.path.add(extra);
        }
       }
      } else if(this.path.isEmpty()) {
       this.mode = 4;
      }
     } else {
      Log.debug();
     }

     // For other tasks the staff's own desk chip is marked as in use while it walks.
     if(this.task != 3 && this.task != 8 && this.task != 2 && this.task != 10 && this.chipId != -1) {
      this.room.getChipByIndex(this.chipId).startWork(0, this.slotId);
     }
    }

    this.moveStep();
    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.mode == 8) {
    this.posX += -20.0F;
    this.posY += 10.0F;
   } else if(this.mode == 9) {
    if(this.tick > 20) {
     this.seekWorkSeat();
    }

    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.mode == 10) {
    if(this.tick > 60) {
     if(this.chipId != -1) {
      this.seekWorkSeat();
      return;
     }

     ObjChip chip = this.room.findFreeTable();
     if(chip == null) {
      Log.debug();
      return;
     }

     this.targetCell = chip.position;
     this.mode = 2;
     this.task = 2;
    }

    this.frame = (this.frame + 1) % appData.staffSprites.sebs[this.animId].getFrameCount();
   } else if(this.mode != 11 && this.mode == 13) {
    this.consumeEnergy(1);
    if(this.getEnergyPercent() >= 40) {
     this.room.getChipAtVector(this.room.getEntrancePosition()).addPendingStaff(this);
     this.mode = 11;
     this.task = 3;
    }
   }

   // track the cell the staff currently stands on
   double fx = (double)this.posX;
   double fy = (double)this.posY - 10.0D - 10.0D;
   int cx = (int)Math.floor(fx / 40.0D - fy / 20.0D);
   int cy = (int)Math.floor(fx / 40.0D + fy / 20.0D);
   // On entering a new cell, the old cell's chip lets go of the staff and the new one takes it.
   if(this.lastCell != null && (cx != this.lastCell.x || cy != this.lastCell.y)) {
    if(this.lastCell.x != -1 && this.lastCell.y != -1) {
     this.room.getChipAtVector(this.lastCell).removeStaff(this);
    }

    ObjChip chip = this.room.getChipAt(cx, cy);
    if(chip == null) {
     Log.debug();

     for(int n = 0; n < this.path.size(); ++n) {
      Node node = (Node)this.path.get(n);
      String message = "\t目的笔记 = index(" + node.col + ", " + node.row + "), pos(" + node.offset.x + ", " + node.offset.y + ")";
      Log.debug();
     }

     // walked off the map: return to the entrance
     this.path.clear();
     ObjChip target = this.room.getChipAtVector(this.targetCell);
     if(target != null) {
      target.finishStaffWork(this);
      if(target.furniture != null && this.energy < this.getSkillValue(5) && target.furniture.exp > 0) {
       this.addPending(target.furniture.exp);
      }
     }

     Vector2D entrance = this.room.getEntrancePosition();
     // Back just beside the entrance, invisible, waiting in mode 11 with flags cleared, so a later
     // seekWorkSeat fades it in.
     this.posX = (float)(Room.toIsoScreenX(entrance.x, entrance.y) + 20);
     this.posY = (float)(Room.toIsoScreenY(entrance.x, entrance.y) - 9);
     this.targetCell = entrance;
     this.room.getChipAt(entrance.x, entrance.y).addPendingStaff(this);
     this.moveSpeed = 3.0F;
     this.alpha = 0;
     this.mode = 11;
     this.task = 3;
     this.flags = 0;
     return;
    }

    chip.addStaff(this);
    this.lastCell.x = cx;
    this.lastCell.y = cy;
   }

   // Mode 1 keeps its own tick.
   if(this.mode != 1) {
    this.tick = (this.tick + 1) % Integer.MAX_VALUE;
   }
  }

 }

 public int getJobItemId(int b) {
  return this.getJob().extraValues[b];
 }

 /**
  * Scales pendingOutput by the largest effects[11][0] among the room's staff whose type 7 skill
  * gives priority 1 to their job tier for this idea; without such a staff it stays at 100 percent.
  */
 private void applyIdeaBonus(IdeaData idea) {
  FastVector rooms = this.room.getStaffList();
  int maxFactor = 100;

  for(int i = 0; i < rooms.size(); ++i) {
   Staff that = (Staff)rooms.get(i);
   SkillData that_skill = that.getSkill();
   if(that_skill.type == 7 && idea.priorityOf(that.getJob().tier) == 1) {
    int factor = that_skill.effects[11][0];
    if(factor > maxFactor) {
     maxFactor = factor;
    }
   }
  }

  this.pendingOutput = this.pendingOutput * maxFactor / 100;
 }

 /**
  * Current job data, looked up by jobId on each call.
  */
 public JobData getJob() {
  return DataManager.getInstance().jobs[this.jobId];
 }

 public boolean hasTrait(int t) {
  return (this.traitBits & 1 << t) > 0;
 }

 public void addTrait(int t) {
  this.traitBits |= 1 << t;
 }

 /**
  * Puts in each item of the job (JobData.extraValues) that the player holds and the staff still
  * lacks, one of each, as a trait. Returns the ids put in by slot (-1 for none), or null when none
  * went in.
  */
 public int[] insertJobItems() {
  int[] inserted = null;

  for(int i = 0; i < 3; ++i) {
   ItemData item = dataManager.items[this.getJobItemId(i)];
   if(!this.hasTrait(i) && item.getCount() > 0) {
    if(inserted == null) {
     inserted = new int[]{-1, -1, -1};
    }

    item.removeCount(1);
    this.addTrait(i);
    inserted[i] = item.dataId;
   }
  }

  return inserted;
 }
}
