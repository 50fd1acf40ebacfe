/*
 * Drives the opponent of a development round: initEnemy derives HP and a list of skill slots from
 * the proposal's idea for the current develop step. takeDamage and update move a frame-by-frame
 * state machine, and draw and drawSkillEffect render whatever that machine has reached. The states
 * seen in the code are 0 reveal, 1 idle bob, 2 just cast a skill, 3 hit shake, 4 fading out, 5
 * faded, and 6 bounce, which startFall sets. Each slot holds an HP-percent threshold, an armed
 * flag and a skill id. update fires the current slot once HP falls to its threshold.
 * setDevelopForm must precede initEnemy, which reads the form's selected idea.
 */
package game;

import data.DataManager;
import data.EnemySkillData;
import data.IdeaData;

import ext.util.Lib;

import form.DevelopForm;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.util.FastVector;

import main.AppData;

import util.Vector2D;

public class Enemy
{
  static AppData appData;
  int maxHp = 100;
  int                 hp = maxHp;
  /**
   * One row per skill slot: [0] is the HP-percent threshold, [1] is 1 while armed and 0 once
   * fired, and [2] is the enemy skill id. The array is null when the enemy has no idea.
   */
  private int[][]        slots;
  public       int   currentSlot = 0;
  int              baseX = 0;
  int              baseY = 0;
  int              shakeX = 0;
  int                                   shakeY = 0;
  int   tick = 0;
  int                            phaseTimer   = 0;
  int        state = 1;
  int        alpha = 255;
  private int            skillIndex;
  private int            bobOffset;
  private int            bobPhase;
  /**
   * Stays at -1 while no skill label is shown; otherwise it counts frames 0 to 39 for
   * drawSkillEffect.
   */
  int               skillEffectTimer = -1;
  int                                   flashTimer = 0;
  public IdeaData      idea;
  private Image        image;
  private int          sparkCount;
  private DevelopForm  developForm;
  private Vector2D     position;
  private int          fallSpeed;

  public Enemy()
  {
    appData = AppData.getInstance();
  }

  /**
   * Damage scales the same way as max HP: the roll gains 50% per proposal idea index, loses the
   * idea's know-how bonus in percent, adds the hardware's minimum effect, is multiplied by 1.8
   * with flag 256 and by (1 + episode²/10) with a record, and every step truncates. Example: roll
   * 20 with ideaIndex 2 gives 40, a bonus of 10 gives 36, and episode 2 with no other terms gives
   * 36×140/100 = 50, before the final randomRange(-5, 5) offset.
   */
  private int calcDamage(EnemySkillData skill)
  {
    Proposal p = appData.currentProposal;
    int dmg = skill.rollDamage(this.idea);
    dmg *= 100 + 50 * p.ideaIndex;
    dmg /= 100;
    dmg *= 100 - this.idea.getKnowHowBonus();
    dmg /= 100;
    dmg += p.hardware.getMinEffect();
    if (p.hasFlag(256)) {
      dmg = dmg * 180 / 100;
    }
    if (p.hasRecord()) {
      int recruits = p.record.episode;
      dmg = dmg * (100 + recruits * recruits * 10) / 100;
    }
    return dmg + Lib.randomRange(-5, 5);
  }

  private void releaseImage() {
    if (this.image != null) {
      this.image.dispose();
      this.image = null;
    }
  }

  /**
   * Steps 0 to 2 take the proposal's idea of the same index. Step 4 takes HP from the form's
   * resources[0] and leaves the idea null, so no scaling, no slots and the placeholder drawing
   * follow. Any other step keeps the previous maxHp.
   */
  public final void initEnemy() {
    IdeaData lastIdea = null;
    int platform = appData.developForm.getDevelopStep();
    Proposal proposal = appData.currentProposal;
    if (platform == 0) {
      lastIdea = proposal.getIdea(0);
      if (lastIdea != null)
        this.maxHp = lastIdea.calcStrength();
      else
        this.maxHp = 1;
    } else if (platform == 1) {
      lastIdea = proposal.getIdea(1);
      if (lastIdea != null)
        this.maxHp = lastIdea.calcStrength();
      else
        this.maxHp = 1;
    } else if (platform == 2) {
      lastIdea = proposal.getIdea(2);
      if (lastIdea != null)
        this.maxHp = lastIdea.calcStrength();
      else
        this.maxHp = 1;
    } else if (platform == 4) {
      this.maxHp = appData.developForm.resources[0];
    }

    if (lastIdea != null) {
      this.maxHp *= (100 + 50 * proposal.ideaIndex);
      this.maxHp /= 100;
      this.maxHp += proposal.hardware.getMaxEffect();
      if (proposal.hasFlag(256)) {
        this.maxHp = this.maxHp * 180 / 100;
      }
      if (proposal.hasRecord()) {
        int recruits = proposal.record.episode;
        this.maxHp = this.maxHp * (100 + recruits * recruits * 10) / 100;
      }
      int platformIndex = proposal.platformIndex;
      // Total platform income, in units of 12000, adds to HP only from 20 up: an income of 300000
      // gives 25 extra HP, while 228000 gives 19 and adds nothing.
      int fans = (int)(DataManager.getInstance().platforms[platformIndex].getTotalIncome() / 12000L);
      if (fans >= 20) {
        this.maxHp += fans;
      }
      // The idea stays hidden while it is the enemy and is shown again when takeDamage defeats it.
      lastIdea.visible = false;
    }

    this.idea = lastIdea;
    this.hp = this.maxHp;
    this.currentSlot = 0;
    int skillCount;
    int i;
    if (lastIdea == null) {
      this.slots = null;
    }
    else {
      // Slot count grows with the idea level, a random term and the record's episode; the last
      // slot is only an end marker.
      skillCount = lastIdea.getLevel() + Lib.randomInt(3) + 1;

      if (appData.currentProposal.hasRecord()) {
        int recruits = appData.currentProposal.record.episode;
        skillCount += recruits;
      }

      // Thresholds step down evenly. With 4 slots the step is 25, so slots 0 to 2 get 60, 35 and
      // 10 plus a random offset, and the last slot gets 0.
      int step = 100 / skillCount;
      this.slots = new int[skillCount][];
      int prevSkill = -1;

      for (i = 0; i < this.slots.length; i++)
      {
        this.slots[i] = new int[3];
        this.slots[i][1] = 1;

        if (i == this.slots.length - 1)
        {
          // A threshold of 0 never fires, because update requires a value above 0. Once
          // currentSlot reaches this slot the enemy casts nothing more.
          this.slots[i][0] = 0;
        }
        else
        {
          this.slots[i][0] = ((skillCount - 2 - i) * step + Lib.randomRange(-5, 5) + 10);
          EnemySkillData[] skills = DataManager.getInstance().enemySkills;

          // Candidates are the enemy skills whose duration equals the idea's rank.
          FastVector enums = new FastVector();
          for (int j = 0; j < skills.length; j++) {
            if (skills[j].duration == lastIdea.rank) {
              enums.add(skills[j]);
            }
          }
          int skill = ((EnemySkillData)enums.get(0)).dataId;
          int sc = 0;
          // Re-roll until the skill differs from the previous slot's (at most 10 tries)
          while (((skill == prevSkill) && (sc < 10)) || ((prevSkill == -1) && (sc < 10)))
          {
            int rskill = skill;
            // Each pass scans every candidate and keeps the last one that passes its power roll.
            // Type-1 skills must also win a coin toss first, so they are picked less often. If no
            // candidate passes, the pass repeats the current skill.
            for (int j = 0; j < enums.size(); j++) {
              EnemySkillData data = (EnemySkillData)enums.get(j);
              if (data.type == 1) {
                if ((Lib.randomInt(101) > 50) || (Lib.randomInt(101) > data.power))
                  continue;
                rskill = data.dataId; continue;
              }

              if (Lib.randomInt(101) > data.power)
                continue;
              rskill = data.dataId;
            }

            sc++;

            // Inside the loop prevSkill holds the roll before this one, so for the first slot the
            // loop stops once two successive rolls differ. For later slots the loop starts from
            // the first candidate and runs only while that equals the previous slot's skill.
            prevSkill = skill;
            skill = rskill;
          }
          this.slots[i][2] = skill;
          prevSkill = skill;
        }
      }
    }

    this.baseX = 0;
    this.baseY = 0;
    this.shakeX = 0;
    this.shakeY = 0;
    this.tick = 0;
    this.flashTimer = 0;
    this.alpha = 255;
    // State 0 starts the reveal animation in update and draw.
    this.state = 0;
    releaseImage();
    // Needs developForm from setDevelopForm; this icon is the image that every drawing path uses
    // when idea is set.
    IdeaData feat = this.developForm.getSelectedIdea();
    if (feat != null) {
      this.image = feat.createIcon();
    }

    this.sparkCount = 0;
    // Start point for state 6: y begins at 125 with speed -12, and the speed rises by 1 per frame.
    // So y climbs to 47 after 12 frames and is back at 125 after 25.
    this.position = new Vector2D(0, 125);
    this.fallSpeed = -12;
    this.skillEffectTimer = -1;
  }

  /**
   * Clamps HP at 0. The first hit that reaches 0 switches to state 4, reveals the idea and ends
   * the round; later hits do not repeat this. phaseTimer restarts either way, and a hit on a live
   * enemy outside state 2 starts the shake of state 3.
   */
  public final void takeDamage(int amount)
  {
    this.developForm.resetChargeStat();

    this.hp -= amount;
    if (this.hp < 0) this.hp = 0;

    if ((this.hp <= 0) && (this.state != 4))
    {
      this.state = 4;
      if (this.idea != null) {
        this.idea.visible = true;
      }
      this.developForm.endRound();
    }

    this.phaseTimer = 0;
    if ((isActive()) && (this.state != 2))
      this.state = 3;
  }

  public final void update(int x, int y)
  {
    // Skills fire only before develop step 4. With slots null the armed test reads 0, so nothing
    // fires.
    if (this.developForm.getDevelopStep() < 4)
    {
      if (!((this.slots == null ? 0 : this.slots[this.currentSlot][1]) == 0))
      {
        int skillValue = this.slots == null ? 0 : this.slots[this.currentSlot][0];
        if ((skillValue > 0) && (this.getHpPercent() <= skillValue) && isActive())
        {
          EnemySkillData[] skills = DataManager.getInstance().enemySkills;
          this.skillIndex = (this.slots == null ? 0 : this.slots[this.currentSlot][2]);
          EnemySkillData skill = skills[this.skillIndex];
          // Source and target positions are multiplied by 4096 before they go into every effect-11
          // array built below.
          int offsetX = DevelopForm.centerX() * 4096;
          int offsetY = DevelopForm.boardY() * 4096;

          // Type 0 hits single staff: each staff id listed in values, skipping entries of -1 and
          // ids with no staff, or else one random staff. Type 1 hits groups: every staff of each
          // listed kind, or else all active staff. Damage is rolled separately for each target.
          if (skill.type == 0)
          {
            if (skill.hasValidTargets()) {
              for (int j = 0; j < skill.values.length; j++) {
                int i = skill.values[j];
                if (i != -1) {
                  Staff staffMember = this.developForm.staffById(i);
                  if (staffMember == null) continue;
                  int remoteOffsetX = this.developForm.getStaffCenterX(staffMember) * 4096;
                  int remoteOffsetY = this.developForm.getStaffCenterY(staffMember) * 4096;
                  int damage = calcDamage(skill);
                  appData.developForm.addEffect(new int[] { 11, 
                    offsetX, offsetY, 0, -20480, 
                    remoteOffsetX, remoteOffsetY, 
                    0, 
                    damage, 
                    0, 0, 
                    staffMember.slotId, 1, skill.dataId });
                }
              }

            }
            else
            {
              Staff staffMember =this. developForm.pickRandomStaff();
              if (staffMember != null) {
                int remoteOffsetX = this.developForm.getStaffCenterX(staffMember) * 4096;
                int remoteOffsetY = this.developForm.getStaffCenterY(staffMember) * 4096;
                int damage = calcDamage(skill);
                appData.developForm.addEffect(new int[] { 11, offsetX, offsetY, 0, -20480, remoteOffsetX, remoteOffsetY, 0, damage, 0, 0, staffMember.slotId, 1, skill.dataId });
              }
            }

          }
          else if (skill.type == 1)
          {
            if (skill.hasValidTargets()) {
              for (int j = 0; j < skill.values.length; j++) {
                int i = skill.values[j];
                if (i != -1) {
                  FastVector<Staff> staff = this.developForm.staffOfKind(i);
                  for (int m = 0; m < staff.size(); m++) {
                    Staff staffMember = (Staff)staff.get(m);
                    int remoteOffsetX = this.developForm.getStaffCenterX(staffMember) * 4096;
                    int remoteOffsetY = this.developForm.getStaffCenterY(staffMember) * 4096;
                    int damage = calcDamage(skill);
                    appData.developForm.addEffect(new int[] { 11, 
                      offsetX, offsetY, 0, -20480, 
                      remoteOffsetX, remoteOffsetY, 
                      0, 
                      damage, 
                      0, 0, 
                      staffMember.slotId, 1, skill.dataId });
                  }
                }
              }

            }
            else
            {
              FastVector<Staff> staff =this. developForm.getActiveStaffList();
              for (int j = 0; j < staff.size(); j++) {
                Staff staffMember = (Staff)staff.get(j);
                int remoteOffsetX = this.developForm.getStaffCenterX(staffMember) * 4096;
                int remoteOffsetY = this.developForm.getStaffCenterY(staffMember) * 4096;
                int damage = calcDamage(skill);
                appData.developForm.addEffect(new int[] { 11, offsetX, offsetY, 0, -20480, remoteOffsetX, remoteOffsetY, 0, damage, 0, 0, staffMember.slotId, 1, skill.dataId });
              }
            }

          }

          this.developForm.setRunning(skill.type == 1);

          this.skillEffectTimer = 0;
          appData.playSound(14);
          // The fired slot is disarmed and currentSlot is advanced but clamped to the last index,
          // the end-marker slot, so it never runs past the array.
          int slot = this.currentSlot;
          if (this.slots != null)
            this.slots[slot][1] = 0;
          this.currentSlot += 1;
          if (this.currentSlot > getSkillCount() - 1)
            this.currentSlot = (getSkillCount() - 1);
          this.phaseTimer = 0;
          appData.developForm.addEffect(13, this.baseX + x + 16, this.baseY + y + 24, 9);

          this.state = 2;
        }

      }

    }

    if (this.state == 0)
    {
      // In the late stage the reveal is a 20-frame fade counted by flashTimer, which draw also
      // uses for the placeholder.
      if (this.developForm.isLateStage()) {
        this.flashTimer += 1;
        if (this.flashTimer > 20) {
          this.flashTimer = 20;
          this.state = 1;
        }

      }
      else
      {
        // Sparks are added on two frames out of every four (tick 0, 1, 4, 5, ...), five at a time,
        // filling a 5-wide grid of 7-pixel cells. After 35 sparks, which is 7 rows, the reveal
        // ends.
        if ((this.tick / 2 % 2) == 0)
        {
          for (int i = 0; i < 5; i++) {
            int offsetX = this.sparkCount % 5 * 7;
            int offsetY = this.sparkCount / 5 * 7;
            appData.developForm.addEffect(new int[] {22, offsetX + (this.baseX + x) + 3, offsetY + (this.baseX + y) + 3, 7, 7, 255, 0 });
            this.sparkCount += 1;
          }

        }

        if (this.sparkCount >= 35) this.state = 1;
      }
    }
    else if (this.state == 1)
    {
      // Idle bob within ±2 pixels, with a 36-frame period since the angle grows 10 degrees per
      // tick.
      this.baseY = ((int)(FastMath.sinDegrees(this.tick * 10 % 360) * 2.0F));
    }
    else if (this.state == 2)
    {
      // bobOffset is taken before the toggle below. The toggle happens once per cast, when
      // phaseTimer wraps from 10 to 0, so the skill label alternates between 0 and -2 pixels over
      // successive casts.
      this.bobOffset = (this.bobPhase * -2);
      this.phaseTimer += 1;
      if (this.phaseTimer >= 10) {
        this.phaseTimer = 0;
        this.state = 1;
      }
      if (this.phaseTimer % 10 == 0)
        this.bobPhase = ((this.bobPhase + 1) % 2);
    }
    else if (this.state == 3) {
      // The shake lasts while phaseTimer is 10 or below, counting from the 0 that takeDamage sets.
      this.shakeX = (Lib.randomInt(7) - 3);
      this.shakeY = (Lib.randomInt(7) - 3);
      if (this.phaseTimer > 10) {
        this.shakeX = 0;
        this.shakeY = 0;
        this.state = 1;
      }
      this.phaseTimer = ((this.phaseTimer + 1) % 2147483647);
    } else if (this.state == 4) {
      // Dying plays a sound every 5 frames and adds debris bursts every 3 frames while still
      // visible. Alpha falls by 4 per frame, so 255 drops below 0 after 64 frames; then state 5 is
      // set and the form's state timer is reset.
      if (this.phaseTimer % 5 == 0)
        appData.playSound(22);
      this.shakeX = (Lib.randomInt(7) - 3);
      this.shakeY = (Lib.randomInt(7) - 3);
      if ((this.alpha > 0) && (this.phaseTimer % 3 == 0)) {
        for (int i = 0; i < Lib.randomInt(2) + 1; i++) {
          int offsetX = DevelopForm.centerX() + Lib.randomInt(31) - 15;
          int offsetY = DevelopForm.boardY() + Lib.randomInt(51) - 25;
          appData.developForm.addEffect(new int[] { 23, offsetX, offsetY, 1, 40, 255, 0, 0, 
            Lib.randomInt(2) });
          appData.developForm.addEffect(1, offsetX, offsetY, 6);
        }
        appData.playSound(22);
      }
      this.alpha -= 4;
      if (this.alpha < 0) {
        this.alpha = 0;
        this.state = 5;
        this.developForm.resetStateTimer();
      }

      this.phaseTimer = ((this.phaseTimer + 1) % 2147483647);
    } else if (this.state != 5 && this.state == 6) {
      this.position.y += this.fallSpeed;
      this.fallSpeed += 1;
    }
    if (this.skillEffectTimer != -1) {
      this.skillEffectTimer += 1;
      if (this.skillEffectTimer >= 40) {
        this.skillEffectTimer = -1;
      }
    }

    // Wrapping at Integer.MAX_VALUE keeps tick non-negative for the modulo tests above.
    this.tick = ((this.tick + 1) % 2147483647);
  }

  public final void setDevelopForm(DevelopForm form)
  {
    this.developForm = form;
  }

  public final void draw(Graphics g, int offsetX, int offsetY) {
    // A fully faded enemy draws nothing; partial alpha switches on blending until the end of the
    // method.
    if (this.alpha == 0) return;

    if (this.alpha < 255) {
      AppData.setBlend(g, 1, this.alpha, 255 - this.alpha);
    }
    int baseX = this.baseX + this.shakeX + offsetX;
    int baseY = this.baseY + this.shakeY + offsetY;
    if (this.idea != null)
    {
      int w = this.image.getWidth();
      int h = this.image.getHeight();

      // Hit effect: two passes of 20 two-pixel strips, with each row drawn twice and shifted a
      // pixel left per pair. Each strip is covered by a black box whose alpha rises to 57 in the
      // first pass. The second pass takes the image's bottom 20 rows, draws them 20 pixels lower,
      // and fades its box from 64 to 7.
      if (this.state == 3) {
        for (int i = 0; i < 20; i++) {
          g.drawImageRegion(this.image, 
            baseX - i / 2 * 1, i / 2 * 2 + baseY + 8, 
            0, i / 2 * 2, 
            w, 2);

          int alpha = AppData.min(AppData.max(i * 3, 0), 255);
          Lib.drawAlphaBox(g, 
            baseX - i / 2 * 1, i / 2 * 2 + baseY + 8, 
            w, 2, 
            Lib.black, alpha);
        }

        for (int i = 0; i < 20; i++) {
          g.drawImageRegion(this.image, 
            baseX - (19 - i) / 2 * 1, i / 2 * 2 + baseY + 20 + 8, 
            0, h - 2 - (19 - i) / 2 * 2, 
            w, 2);

          int alpha = AppData.min(AppData.max(64 - i * 3, 0), 255);
          Lib.drawAlphaBox(g, 
            baseX - (19 - i) / 2 * 1, i / 2 * 2 + baseY + 20 + 8, 
            w, 2, 
            Lib.black, alpha);
        }
      }
      else if (this.state == 0) {
        // Reveal: draws one 7×7 cell for each spark already added, clipped to a 33×49 area. The
        // fifth column, at x 28, is cut to 5 pixels wide.
        for (int i = 0; i < this.sparkCount; i++) {
          int cellX = i % 5 * 7;
          int cellY = i / 5 * 7;
          int posX = cellX + 7 - 33;
          if (posX <= 0) posX = 7;
          else posX = 7 - posX;
          int posY = cellY + 7 - 49;
          if (posY <= 0) posY = 7;
          else posY = 7 - posY;
          g.drawImageRegion(this.image, baseX + cellX, baseY + cellY, cellX, cellY, posX, posY);
        }
      } else {
        if (this.state == 6) {
          int yStart = baseY;
          int iHeight = 0;
          // While falling, the height stretches by the gap between position.y and the image
          // bottom. From y 125 on, the top moves down by the overshoot and the height shrinks by
          // twice that amount.
          if (this.fallSpeed > 0)
          {
            iHeight = this.position.y + offsetY - (this.image.getHeight() + baseY);

            if (this.position.y >= 125) {
              yStart += this.position.y - 125;
              iHeight -= (this.position.y - 125) * 2;
            } else if (iHeight < 0) {
              yStart = baseY;
              iHeight = 0;
            }

          }

          iHeight += this.image.getHeight();
          // Keeps the drawn height at least 1 pixel.
          iHeight = iHeight <= 0 ? 1 : iHeight;
          g.drawImageScaled(this.image, 
            baseX, yStart, 
            this.image.getWidth(), iHeight, 
            0, 
            0, this.image.getWidth(), this.image.getHeight());

          appData.iconSet.drawSprite(g, 
            this.position.x + this.image.getWidth() / 2 + offsetX, this.position.y + offsetY
            - 20, 18);
        } else {
          g.drawImage(this.image, baseX, baseY);
        }
      }
      // Cast flash on frames 0, 3, 6 and 9 of state 2.
      if ((this.state == 2) && 
        (this.phaseTimer < 10) && (this.phaseTimer % 3 == 0)) {
        g.setColor(AppData.flashColor);
        g.fillRect(baseX, baseY, w, h);
      }
    }
    else if (this.state == 0) {
      // With no idea, state 0 draws an icon block whose index and alpha both follow flashTimer.
      // Other states draw a staff bar, using variant 1 when hit or dying.
      int paintIndex = Graph.interpolate(0, 
        Graph.interpolate(100, 200, 100, appData.developForm.resources[0], 80), 20, this.flashTimer, 80);

      Lib.setAlpha(g, Graph.interpolate(0, 255, 20, 
        this.flashTimer, 80));
      appData.developForm.drawIconBlock(g, baseX + 33 - 29, baseY + 44 - 21, 0, 
        paintIndex);
      Lib.restoreGraphics(g);
    }
    else if ((this.state == 3) || (this.state == 4)) {
      appData.developForm.drawStaffBar(g, baseX + 33 - 29, baseY + 44 - 21, 
        1);
    } else {
      appData.developForm.drawStaffBar(g, baseX + 33 - 29, baseY + 44 - 21, 
        0);
    }
    if (this.alpha < 255)
      AppData.resetBlend(g);
  }

  public final int getMaxHp()
  {
    return this.maxHp;
  }

  /**
   * value is scaled by IdeaData.scaleByRange only before develop step 4; later it is returned
   * unchanged.
   */
  public final int applyIdeaBonus(int value, int type)
  {
    if (this.developForm.getDevelopStep() < 4) {
      value = IdeaData.scaleByRange(value, type);
    }
    return value;
  }

  /**
   * Clamped to 1..999999; hp is left unchanged.
   */
  public final void addMaxHp(int amount) {
    this.maxHp += amount;
    this.maxHp = AppData.clamp(this.maxHp, 1, 999999);
  }

  /**
   * Draws only during the 40 frames after a cast, and reads the image width, so it needs an idea
   * icon. The notice position adds the graphics translation, so it does not depend on the current
   * translate.
   */
  public final void drawSkillEffect(Graphics g, int offsetX, int offsetY) {
    if (this.skillEffectTimer == -1) return;

    int baseX = this.baseX + this.shakeX + offsetX;
    int baseY = this.baseY + this.shakeY + offsetY;
    EnemySkillData[] skills = DataManager.getInstance().enemySkills;
    EnemySkillData skill = skills[this.skillIndex];
    appData.iconSet.drawSpriteFrame(g, 
      baseX + this.image.getWidth() / 2, 
      baseY + 7 + this.bobOffset - 48, 21, this.skillEffectTimer);

    appData.developForm.addNotice(skill.name, AppData.textColor, 
      baseX + this.image.getWidth() / 2 + g.getTranslateX(), 
      baseY + 7 + this.bobOffset - 36 + 7 + g.getTranslateY(), 2);
  }

  public final int getHp()
  {
    return this.hp;
  }

  /**
   * Clamped to 1..maxHp, so healing from 0 leaves 1 HP.
   */
  public final void heal(int amount) {
    this.hp += amount;
    this.hp = AppData.clamp(this.hp, 1, this.maxHp);
  }

  /**
   * t picks a slot column: 0 threshold, 1 armed flag, 2 skill id. Returns 0 when there are no
   * slots.
   */
  public final int getSkillValue(int index, int t)
  {
    return this.slots == null ? 0 : this.slots[index][t];
  }

  /**
   * Integer percent: hp 37 of maxHp 120 gives 30, and a maxHp of 0 or less gives 0.
   */
  public final int getHpPercent() {
    return this.maxHp <= 0 ? 0 : 100 * this.hp / this.maxHp;
  }

  public final boolean isActive() {
    return (this.state == 4) || (this.state == 5) ? false : true;
  }

  public final boolean isDefeated() {
    return this.state == 5;
  }

  public final void release()
  {
    releaseImage();
  }

  public final void startFall() {
    this.state = 6;
  }

  /**
   * The count includes the end-marker slot.
   */
  public final int getSkillCount() {
    return this.slots == null ? 0 : this.slots.length;
  }
}
