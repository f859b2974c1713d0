/*
 * Runs one game object held in the shared ActorRegistry.actors pool, where flags[3] marks a slot
 * as in use. init reads a spawn record, and setState then loads the per-state motion values and
 * the body box from the object's SpriteData. hitsWall and hitsGround probe level tiles next to the
 * box. update, updateEvolve, updateMove and spreadState are separate per-tick behaviours for
 * different kinds of object. Deaths, escapes and thefts change the counters in GameState, and
 * engageTargets and findAttacker scan pool slots 8 to 16.
 */
package unnamed;

import main.cMIDlet;

public final class Actor {
    /**
     * Animation data shared by every actor of the same kind, taken from ActorRegistry.animations;
     * setState, refreshBounds and isTimeUp read it, so it must be set before they run.
     */
    SpriteData sprite;
    /**
     * Per-actor effect list that is created in init, fed a damage number on each hit or burn tick,
     * and cleared when the death animation ends.
     */
    SpriteData effects;
    int dataOffset;
    int kind;
    private int typeCode;
    boolean frozen;
    /**
     * flags[0] mirrors the x values, flags[1] mirrors the y motion values, flags[2] is set by
     * spawnActor, and flags[3] marks the pool slot as live.
     */
    boolean[] flags;
    /**
     * Body box in pixels relative to the position, ordered left, top, right, bottom, and already
     * mirrored for the current facing.
     */
    int[] bounds;
    /**
     * Attack box in the same layout as bounds; engageTargets rebuilds it on every call.
     */
    private int[] collisionBox;
    /**
     * Signed by facing: init sets it from flags[0], and setFacing negates it together with moveX
     * and accelX.
     */
    private int speedX;
    private int speed;
    // positions are fixed point with 8 fractional bits
    int posX;
    int posY;
    int moveX;
    int moveY;
    int accelX;
    int accelY;
    private int lastState;
    int hp;
    int cooldown;
    private boolean moved;
    private boolean hasTarget;
    int frame;
    byte subFrame;
    int state;
    int stateTime;
    private boolean attacking;
    boolean finished;
    byte tileUp;
    byte tileDown;
    byte tileLeft;
    byte tileRight;
    private byte tileType;
    private int[] spawnOffset;
    int tickCount;
    int slowTimer;
    int burnTimer;
    int idleTimer;
    int attackTarget;
    /**
     * Pool slot of the actor grabbed in state 1; state 5 clears that slot's flags[3] once the grab
     * ends.
     */
    private int targetSlot = 0;
    boolean slowed = false;
    boolean burning = false;

    /**
     * The four-element arrays match the four edges of a box and the four flag bits read in init.
     */
    public Actor() {
        this.speedX = 32;
        this.speed = 32;
        this.flags = new boolean[4];
        this.bounds = new int[4];
        this.collisionBox = new int[4];
        this.spawnOffset = new int[2];
    }

    /**
     * Returns the actor to an empty slot: state -1 and a null sprite, so init or setKind must run
     * before setState or refreshBounds is used again.
     */
    final void reset() {
        this.sprite = null;
        this.effects = null;
        this.posX = 0;
        this.posY = 0;
        this.moveX = 0;
        this.moveY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.slowTimer = 0;
        for (int i = 0; i < 4; ++i) {
            this.flags[i] = false;
            this.bounds[i] = 0;
            this.collisionBox[i] = 0;
        }
        this.frame = 0;
        this.subFrame = 0;
        this.state = -1;
        this.stateTime = 0;
        this.kind = 0;
        this.tileType = 0;
        this.burnTimer = 0;
        this.idleTimer = 0;
        this.attacking = false;
        this.finished = false;
        this.cooldown = 0;
        this.lastState = -1;
        this.moved = false;
        this.hasTarget = false;
        this.frozen = false;
    }

    /**
     * Reads one record starting at index i: kind, state, flag bits, two shorts that are skipped,
     * two spawn offsets, then x and y in pixels. For bits 0x21, flags[0] and frozen are set and
     * speedX becomes -32; a stored x of 10 becomes posX 2560.
     */
    final void init(final short[] data, int i, final int dataOffset) {
        this.effects = new SpriteData();
        this.effects.clear();
        this.dataOffset = dataOffset;
        this.typeCode = data[i++];
        this.kind = this.typeCode;
        this.sprite = ActorRegistry.animations[this.kind];
        this.state = data[i++];
        final short bits = data[i++];
        this.flags[0] = ((bits & 0x1) != 0);
        this.flags[1] = ((bits & 0x2) != 0);
        this.flags[2] = ((bits & 0x4) != 0);
        this.flags[3] = ((bits & 0x8) != 0);
        this.frozen = ((bits & 0x20) != 0);
        this.speedX = (this.flags[0] ? (-this.speed) : this.speed);
        ++i;
        ++i;
        this.spawnOffset[0] = data[i++];
        this.spawnOffset[1] = data[i++];
        this.posX = data[i++] << 8;
        this.posY = data[i] << 8;
        this.lastState = -1;
        this.slowTimer = 0;
        this.burnTimer = 0;
        this.idleTimer = 0;
        // Runs last, so the motion values it loads are mirrored by the flags decoded above.
        this.setState(this.state, true);
    }

    final boolean isFinished() {
        return this.finished;
    }

    /**
     * Compares against the state's frame count minus offset; with 6 frames and offset 1 it is true
     * only at stateTime 5 with subFrame 0.
     */
    final boolean isTimeUp(final int offset) {
        return this.stateTime == this.sprite.frameCounts[this.state] - offset && this.subFrame == 0;
    }

    /**
     * Even when the kind is unchanged the state is restarted; only the animation lookup is
     * skipped.
     */
    final void setKind(final int kind, final int newState) {
        if (this.kind == kind) {
            this.setState(newState, true);
            return;
        }
        this.kind = kind;
        this.sprite = ActorRegistry.animations[this.kind];
        this.setState(newState, true);
    }

    /**
     * Searches upward from slot for a free entry and gives up past slot 27 with -1; starting at 8
     * with 8 and 9 live, it fills 10. The offsets are in pixels and get shifted into fixed point.
     */
    final int spawnActor(final int slot, final int newKind, final int newState, final int offsetX, final int offsetY) {
        if (slot > 27) {
            System.out.println("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            return -1;
        }
        // slot taken: try the next one
        if (ActorRegistry.actors[slot].flags[3]) {
            return this.spawnActor(slot + 1, newKind, newState, offsetX, offsetY);
        }
        ActorRegistry.actors[slot].flags[0] = false;
        ActorRegistry.actors[slot].flags[1] = false;
        ActorRegistry.actors[slot].flags[2] = true;
        ActorRegistry.actors[slot].flags[3] = true;
        ActorRegistry.actors[slot].posX = this.posX + (offsetX << 8);
        ActorRegistry.actors[slot].posY = this.posY + (offsetY << 8);
        // Called after the facing flags are cleared, so the new state's motion values load
        // unmirrored.
        ActorRegistry.actors[slot].setKind(newKind, newState);
        return slot;
    }

    /**
     * Probes the tile column just past the left edge (direction -1) or the right edge; force moves
     * the probe one pixel further out. Rows are scanned from bottom to top, and tile 3 blocks.
     */
    final boolean hitsWall(final int direction, boolean force) {
        final int x = this.posX >> 8;
        int edgeX;
        if (direction == -1) {
            edgeX = x + this.bounds[0];
            if (force) {
                --edgeX;
            }
        } else {
            edgeX = x + this.bounds[2];
            if (force) {
                ++edgeX;
            }
        }
        // Integer division rounds toward zero, so an edge at -5 would land in column 0; negative
        // edges are sent to column -1 instead.
        final int column = ((edgeX < 0) ? -1 : (edgeX / Level.tileWidth));
        // The +1 keeps a top edge that sits exactly on a row boundary from reaching into the row
        // above.
        final int top = (this.posY >> 8) + this.bounds[1] + 1;
        final int bottom = (this.posY >> 8) + this.bounds[3];
        final int firstRow = top / Level.tileHeight;
        final int lastRow = bottom / Level.tileHeight;
        byte tile = 0;
        for (int i = lastRow; i >= firstRow; --i) {
            tile = Level.getTile(column, i);
            if (tile == 3) {
                force = true;
                break;
            }
        }
        // When force was passed in as true, a tile is recorded even without a wall; it is the last
        // tile scanned, from firstRow.
        if (force) {
            if (direction == -1) {
                // The tile found is stored in tileLeft when probing left and in tileRight when
                // probing right.
                this.tileLeft = tile;
            } else if (direction == 1) {
                this.tileRight = tile;
            }
        }
        return tile == 3;
    }

    /**
     * Probes the row above the box (direction < 0), below it (> 0) or at the position itself (0),
     * scanning columns from left to right. Upward only tile 3 blocks, while downward tiles 3 and 4
     * both count, so tile 4 stops a fall but not a rise.
     */
    final boolean hitsGround(final int direction, boolean force) {
        final int left = (this.posX >> 8) + this.bounds[0];
        final int right = (this.posX >> 8) + this.bounds[2];
        int edgeY = this.posY >> 8;
        if (direction < 0) {
            edgeY += this.bounds[1];
            if (force) {
                --edgeY;
            }
        } else if (direction > 0) {
            edgeY += this.bounds[3];
            if (force) {
                ++edgeY;
            }
        }
        int row = edgeY / Level.tileHeight;
        // Edges between -tileHeight+1 and -1 would divide to row 0, so they are moved to row -1;
        // lower edges already give negative rows.
        if (edgeY < 0 && edgeY > -Level.tileHeight) {
            row = -1;
        }
        byte tile = 0;
        for (int i = left / Level.tileWidth; i <= right / Level.tileWidth; ++i) {
            tile = Level.getTile(i, row);
            if (direction < 0) {
                if (tile == 3) {
                    force = true;
                    break;
                }
            } else if (direction == 0 || (tile >= 3 && tile <= 4)) {
                force = true;
                break;
            }
        }
        if (force) {
            if (direction < 0) {
                this.tileUp = tile;
            } else if (direction > 0) {
                this.tileDown = tile;
            }
        }
        // Only direction -1 uses the tile-3-only test; every other direction, including other
        // negative values, returns true for tile 3 or 4.
        if (direction == -1) {
            return tile == 3;
        }
        return tile >= 3 && tile <= 4;
    }

    /**
     * Restarts the state at time 0, takes the frame for time 0, rebuilds the body box and then
     * loads motion values; state 2 reads frameParams[8] through frameParams[11].
     */
    final void setState(final int state, final boolean force) {
        this.finished = false;
        this.state = state;
        this.stateTime = 0;
        this.subFrame = 0;
        this.frame = this.sprite.frameAt(this.state, this.stateTime);
        this.attacking = false;
        this.refreshBounds(true);
        // Each state holds four params: move x, move y, accel x and accel y. The x pair is
        // mirrored by flags[0] and the y pair by flags[1].
        this.moveX = this.sprite.frameParams[this.state << 2];
        if (this.flags[0]) {
            this.moveX = -this.moveX;
        }
        this.moveY = this.sprite.frameParams[(this.state << 2) + 1];
        if (this.flags[1]) {
            this.moveY = -this.moveY;
        }
        this.accelX = this.sprite.frameParams[(this.state << 2) + 2];
        if (this.flags[0]) {
            this.accelX = -this.accelX;
        }
        this.accelY = this.sprite.frameParams[(this.state << 2) + 3];
        if (this.flags[1]) {
            this.accelY = -this.accelY;
        }
    }

    /**
     * With false it returns the cached box and the sprite is not read. Each frame owns 8 shorts in
     * boxData, and the first four are the body box; mirroring swaps and negates left and right, so
     * -6..10 becomes -10..6. A frame of -1 or missing box data leaves all zeros.
     */
    final int[] refreshBounds(final boolean recompute) {
        if (!recompute) {
            return this.bounds;
        }
        for (int i = 0; i < 4; ++i) {
            this.bounds[i] = 0;
        }
        final short[] boxData = this.sprite.boxData;
        if (this.frame != -1 && boxData != null) {
            this.bounds[1] = boxData[(this.frame << 3) + 1];
            this.bounds[3] = boxData[(this.frame << 3) + 3];
            if (this.flags[0]) {
                this.bounds[0] = -boxData[(this.frame << 3) + 2];
                this.bounds[2] = -boxData[this.frame << 3];
            } else {
                this.bounds[0] = boxData[this.frame << 3];
                this.bounds[2] = boxData[(this.frame << 3) + 2];
            }
        }
        return this.bounds;
    }

    /**
     * Hits every live target in slots 8 to 16 with state below 4 and hp above 0 that the current
     * attack box touches. Finding a target with cooldown still running ends the whole scan unless
     * this actor's kind is 10.
     */
    void engageTargets() {
        for (int i = 8; i < 17; ++i) {
            final Actor actor;
            if ((actor = ActorRegistry.actors[i]).flags[3] && actor.state < 4 && actor.hp > 0) {
                if (actor.cooldown != 0 && this.kind != 10) {
                    return;
                }
                final short[] boxData = this.sprite.boxData;
                for (int j = 0; j < 4; ++j) {
                    this.collisionBox[j] = 0;
                }
                // the attack box follows the body box in each frame record
                if (this.frame != -1 && boxData != null) {
                    if (this.flags[0]) {
                        this.collisionBox[0] = -boxData[(this.frame << 3) + 4 + 2];
                        this.collisionBox[2] = -boxData[(this.frame << 3) + 4];
                    } else {
                        this.collisionBox[0] = boxData[(this.frame << 3) + 4];
                        this.collisionBox[2] = boxData[(this.frame << 3) + 4 + 2];
                    }
                    this.collisionBox[1] = boxData[(this.frame << 3) + 4 + 1];
                    this.collisionBox[3] = boxData[(this.frame << 3) + 4 + 3];
                }
                final int[] box = this.collisionBox;
                boolean hit;
                // An attack box with equal left and right has no width and never hits, which marks
                // frames that do not attack.
                if (box[0] != box[2]) {
                    final int[] victimBounds = actor.refreshBounds(false);
                    // Subtraction binds tighter than the shift, so the fixed-point difference is
                    // taken first and then turned into pixels.
                    final int dx = this.posX - actor.posX >> 8;
                    final int dy = this.posY - actor.posY >> 8;
                    // The boxes miss if the attacker's box starts past the victim's right or
                    // bottom edge; otherwise they overlap only if it also reaches the victim's
                    // left and top edges.
                    if (dx + box[0] > victimBounds[2] || dy + box[1] > victimBounds[3]) {
                        hit = false;
                    } else {
                        hit = dx + box[2] >= victimBounds[0] && dy + box[3] >= victimBounds[1];
                    }
                } else {
                    hit = false;
                }
                if (hit) {
                    actor.takeDamage(GameState.getAttackPower(this.kind, 0));
                    if (this.kind == 7) {
                        actor.slowed = true;
                    }
                    if (this.kind == 9) {
                        actor.burning = true;
                    }
                }
            }
        }
    }

    /**
     * Damage of zero or less still removes 1 hp. The number is shown 52 pixels above the position,
     * and the cooldown of 2 makes engageTargets stop its scan for attackers other than kind 10
     * while it is nonzero.
     */
    final void takeDamage(int damage) {
        if (damage <= 0) {
            damage = 1;
        }
        this.hp -= damage;
        this.effects.spawn(this.posX >> 8, (this.posY >> 8) - 52, damage, false);
        this.cooldown = 2;
    }

    /**
     * Does nothing if the facing already matches; otherwise it negates every x-signed value so
     * they stay consistent with flags[0], then rebuilds the box.
     */
    private void setFacing(final boolean flipped) {
        if (this.flags[0] == flipped) {
            return;
        }
        this.flags[0] = flipped;
        this.moveX = -this.moveX;
        this.accelX = -this.accelX;
        this.speedX = -this.speedX;
        this.refreshBounds(true);
    }

    /**
     * Tests a box placed at (x, y) against this actor's cached bounds with the same edge rules as
     * engageTargets, so refreshBounds must have run since the last frame change.
     */
    private boolean overlapsAt(final int x, final int y, final int[] box, final int extra) {
        final int[] ownBounds = this.refreshBounds(false);
        final int dx = x - this.posX >> 8;
        final int dy = y - this.posY >> 8;
        if (dx + box[0] > ownBounds[2] || dy + box[1] > ownBounds[3]) {
            return false;
        }
        return dx + box[2] >= ownBounds[0] && dy + box[3] >= ownBounds[1];
    }

    /**
     * Returns the lowest slot from 8 to 16 holding a live actor with state below 4 and positive hp
     * that overlaps this one, or -1 if none does.
     */
    int findAttacker() {
        for (int i = 8; i < 17; ++i) {
            final Actor actor;
            if ((actor = ActorRegistry.actors[i]).flags[3] && actor.state < 4 && actor.hp > 0 && this.overlapsAt(actor.posX, actor.posY, actor.refreshBounds(false), 0)) {
                return i;
            }
        }
        return -1;
    }

    void update() {
        // The slow lasts 40 updates and then clears.
        if (this.slowed && ++this.slowTimer >= 40) {
            this.slowed = false;
            this.slowTimer = 0;
        }
        if (this.burning) {
            // Burn damage lands on updates 0, 20, 40, 60 and 80 of its 100-update run, which
            // makes five hits.
            if (this.burnTimer % 20 == 0) {
                final int burnDamage = GameState.burnDamage();
                this.hp -= burnDamage;
                this.effects.spawn(this.posX >> 8, (this.posY >> 8) - 52, burnDamage, false);
            }
            if (++this.burnTimer >= 100) {
                this.burning = false;
                this.burnTimer = 0;
            }
        }
        // Checked after the burn tick, so a burn that kills enters state 4 in the same update; the
        // state test stops the death state from restarting on every update.
        if (this.hp <= 0 && this.state != 4) {
            this.setState(4, true);
            if (GameState.effectsEnabled()) {
                GameScreen.spawnSouls(3, this.posX >> 8, this.posY >> 8, 1, 0, this.kind);
            }
        }
        // States 0, 2 and 3 have no further logic here.
        switch (this.state) {
            case 0:
            case 2:
            case 3: {
                return;
            }
            case 1: {
                int attacker = -1;
                // The lowest in-use slot from 0 to 7 that overlaps wins; the actor turns to face
                // flipped and starts state 5.
                for (int slot = 0; slot <= 7; ++slot) {
                    final Actor actor;
                    if ((actor = ActorRegistry.actors[slot]).flags[3] && this.overlapsAt(actor.posX, actor.posY, actor.refreshBounds(false), 0)) {
                        attacker = slot;
                        break;
                    }
                }
                if (attacker >= 0) {
                    this.setFacing(true);
                    this.setState(5, true);
                    this.targetSlot = attacker;
                    return;
                }
                break;
            }
            case 5: {
                // When the grab animation ends, the actor turns back, starts state 6, frees the
                // grabbed slot and counts the theft; reaching seedCount ends the game.
                if (this.finished) {
                    this.setFacing(false);
                    this.setState(6, true);
                    ActorRegistry.actors[this.targetSlot].flags[3] = false;
                    if (++GameState.seedsStolen >= GameState.seedCount) {
                        GameScreen.showGameOver();
                        return;
                    }
                }
                break;
            }
            case 4: {
                // When the death animation ends, the slot is freed and counted as gone for the
                // wave.
                if (this.finished) {
                    this.effects.clear();
                    this.flags[3] = false;
                    GameScreen.spawnSouls(4, this.posX >> 8, this.posY >> 8, 1, 0, this.kind);
                    ++GameState.goneThisWave;
                }
                break;
            }
            case 6: {
                // Stays in state 6 until tileLeft holds 3 or the position goes below zero x, then
                // frees the slot; tileLeft is only written by hitsWall probing left.
                if (this.tileLeft != 3 && this.posX >> 8 >= 0) {
                    break;
                }
                this.flags[3] = false;
                ++GameState.goneThisWave;
                break;
            }
        }
    }

    /**
     * Progress is spawnedThisWave plus waveIndex times 6. With an enemy total of 40 the thresholds
     * are 10, 20 and 30, so at wave 1 with 5 spawned, progress 11 moves state 0 to 1. Each call
     * advances at most one stage.
     */
    void updateEvolve() {
        switch (this.state) {
            case 0: {
                // The three stages unlock at one quarter, one half and three quarters of the
                // level's enemy total, where each finished wave counts as 6 animals.
                if (GameState.spawnedThisWave + GameState.waveIndex * 6 < GameState.enemyTotals[ActorRegistry.currentLevel % 100] / 4) {
                    break;
                }
                this.setState(1, true);
                break;
            }
            case 1: {
                if (GameState.spawnedThisWave + GameState.waveIndex * 6 < GameState.enemyTotals[ActorRegistry.currentLevel % 100] / 2) {
                    break;
                }
                this.setState(2, true);
                break;
            }
            case 2: {
                if (GameState.spawnedThisWave + GameState.waveIndex * 6 < GameState.enemyTotals[ActorRegistry.currentLevel % 100] * 3 / 4) {
                    break;
                }
                this.setState(3, true);
                break;
            }
        }
    }

    /**
     * In state 0 the first press found, in the order down, up, left, right, confirm, picks the
     * next state. States 1 to 4 keep the position inside the map, have the camera follow it, and
     * return to 0 when the key is released.
     */
    void updateMove() {
        switch (this.state) {
            case 0: {
                if (GameScreen.isDownPressed(true)) {
                    this.setState(1, true);
                    return;
                }
                if (GameScreen.isUpPressed(true)) {
                    this.setState(2, true);
                    return;
                }
                if (GameScreen.isLeftPressed(true)) {
                    this.setState(3, true);
                    return;
                }
                if (GameScreen.isRightPressed(true)) {
                    this.setState(4, true);
                    return;
                }
                if (GameScreen.isConfirmPressed(true)) {
                    // Confirm sends the camera to the launching tower and stores this cursor
                    // position, then the cursor removes itself.
                    final int targetX = ActorRegistry.actors[cMIDlet.gameScreen.bombLauncher].posX >> 8;
                    final int targetY = ActorRegistry.actors[cMIDlet.gameScreen.bombLauncher].posY >> 8;
                    cMIDlet.gameScreen.bombTargetX = (this.posX >> 8);
                    cMIDlet.gameScreen.bombTargetY = (this.posY >> 8);
                    SpriteWorld.setCameraTarget(targetX, targetY, true);
                    GameScreen.defenceStep = 4;
                    this.flags[3] = false;
                    break;
                }
                break;
            }
            case 1: {
                // The cap is the map height in fixed point; 10 rows of 16 pixels give 160 pixels,
                // or 40960.
                if (this.posY >> 8 >= Level.rows * Level.tileHeight) {
                    this.posY = Level.rows * Level.tileHeight << 8;
                }
                SpriteWorld.setCameraTarget(this.posX >> 8, this.posY >> 8, true);
                if (!GameScreen.isDownPressed(false)) {
                    this.setState(0, true);
                    return;
                }
                break;
            }
            case 2: {
                if (this.posY >> 8 <= 0) {
                    this.posY = 0;
                }
                SpriteWorld.setCameraTarget(this.posX >> 8, this.posY >> 8, true);
                if (!GameScreen.isUpPressed(false)) {
                    this.setState(0, true);
                    return;
                }
                break;
            }
            case 3: {
                if (this.posX >> 8 <= 0) {
                    this.posX = 0;
                }
                SpriteWorld.setCameraTarget(this.posX >> 8, this.posY >> 8, true);
                if (!GameScreen.isLeftPressed(false)) {
                    this.setState(0, true);
                    return;
                }
                break;
            }
            case 4: {
                if (this.posX >> 8 >= Level.cols * Level.tileWidth) {
                    this.posX = Level.cols * Level.tileWidth << 8;
                }
                SpriteWorld.setCameraTarget(this.posX >> 8, this.posY >> 8, true);
                if (!GameScreen.isRightPressed(false)) {
                    this.setState(0, true);
                    return;
                }
                break;
            }
        }
    }

    /**
     * A zero box reduces overlapsAt to a point test on each target's position. Live targets with
     * positive hp and a different state take this actor's state, snapping x in states 0 and 1 and
     * y in states 2 and 3; the state check makes each target change only once.
     */
    void spreadState() {
        switch (this.state) {
            case 0:
            case 1: {
                for (int i = 8; i < 17; ++i) {
                    final Actor actor;
                    if ((actor = ActorRegistry.actors[i]).flags[3] && this.overlapsAt(actor.posX, actor.posY, new int[] { 0, 0, 0, 0 }, 0) && actor.hp > 0 && actor.state != this.state) {
                        actor.setState(this.state, true);
                        actor.posX = this.posX;
                    }
                }
                return;
            }
            case 2:
            case 3: {
                for (int i = 8; i < 17; ++i) {
                    final Actor actor;
                    if ((actor = ActorRegistry.actors[i]).flags[3] && this.overlapsAt(actor.posX, actor.posY, new int[] { 0, 0, 0, 0 }, 0) && actor.hp > 0 && actor.state != this.state) {
                        actor.setState(this.state, true);
                        actor.posY = this.posY;
                    }
                }
            }
        }
    }
}
