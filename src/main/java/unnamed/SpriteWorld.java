/*
 * Places script-defined actors into world slots, runs their movement and kind-specific logic each
 * update, draws them depth-sorted each render, and steers the camera. initWorld must run first: it
 * sizes every per-slot array from the script length and gives each slot a placeholder actor. init
 * then binds sprite images and fills empty slots near the camera from a fixed pool of actors.
 * update walks the slots, takes a pool actor when a slot's script position nears the screen,
 * returns it under the conditions shown there, runs each actor, and ends with updateCamera. render
 * reads the same slot arrays and the camera position that update leaves behind.
 */
package unnamed;

import main.cMIDlet;

public final class SpriteWorld extends ActorRegistry {

    // renderSprites 排序数组
    private static int[] sortKeys;
    /**
     * sortIndex[i] is the slot drawn from position i, or -1 when that position holds nothing to
     * draw; sortKeys[i] is the Y key that moves with it during the sort.
     */
    private static int[] sortIndex;
    /**
     * needsSort starts true and nothing in this class clears it, so render rebuilds the order on
     * each call.
     */
    private static boolean needsSort = true;
    // 相机目标
    static int cameraTargetX;
    static int cameraTargetY;
    // 注释: 位置发生改变标志
    private static boolean cameraMoving;
    /**
     * Camera position after the previous updateCamera, compared with the new one to decide
     * cameraMoved.
     */
    private static int lastCameraX;
    private static int lastCameraY;
    // 相机坐标边界
    private static int minCameraX;
    /**
     * maxCameraX and maxCameraY are set by initCameraBounds and used by updateCamera to clamp camX
     * and camY.
     */
    static int maxCameraX;
    static int minCameraY;
    static int maxCameraY;

    public SpriteWorld() {
    }

    /**
     * Takes the first pool entry whose inUse flag is clear, resets it and installs it in the given
     * slot, then initialises it from that slot's script record at slotOffsets[slot]. The scan is
     * linear over all actorCount entries.
     */
    private static Actor acquireSprite(int slot) {
        Actor inst = null;
        for (int i = 0; i < actorCount; i++) {
            if (!inUse[i]) {
                inst = pool[i];
                // slotIds maps a pool entry back to its slot, so update can find the entry
                // to free when the slot goes out of view.
                slotIds[i] = (short) slot;
                inUse[i] = true;
                inst.reset();
                break;
            }
        }
        actors[slot] = inst;
        // 初始化
        actors[slot].init(script, slotOffsets[slot], slot);
        return actors[slot];
    }

    // 释放槽位
    static void releaseUnused() {
        // Frees every slot whose actor has tickCount 0, without the visibility, flags[2] and
        // player tests that update applies. The pool entry is marked free but not reset here;
        // acquireSprite resets it on reuse. initWorld's placeholders start with tickCount 1, so
        // they are not freed by this until that count changes.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].tickCount == 0) {
                actors[i] = null;
                // inUse is indexed by pool entry, found through slotIds as in update.
                for (int j = 0; j < actorCount; j++) {
                    if (slotIds[j] == i) {
                        inUse[j] = false;
                        break;
                    }
                }
            }
        }
        // flags[3] is the flag that both render and update require before drawing or running an
        // actor.
        if (player != null) {
            player.flags[3] = false;
        }
    }

    // 重新绑定图片并初始化精灵
    public final void init() {
        // Each animation's image is looked up by its imageId in GameScreen.actorImages; a missing
        // one is only logged and stays null.
        for (int i = 0; i < animations.length; i++) {
            SpriteData sprite = animations[i];
            sprite.image = GameScreen.actorImages[sprite.imageId];
            if (sprite.image == null) {
                System.out.println("图片的id是:" + sprite.imageId);
            }
        }
        player.reset();
        // Actors already in slots, including initWorld's placeholders, are re-initialised from
        // their own script records.
        for (int i = 0; i < actorCount; i++) {
            Actor obj = actors[i];
            if (obj != null) {
                obj.init(script, slotOffsets[i], i);
            }
        }
        // Then each empty slot near the current camera gets a pool actor, the same step update
        // takes on its next call.
        for (int i = 0; i < actorCount; i++) {
            if (isVisible(camX, camY, i) && actors[i] == null) {
                acquireSprite(i);
            }
        }
    }

    // 生成数组
    public static int initWorld(int count) {
        // Each slot owns scriptUnit consecutive ints of script, so any remainder shorter than
        // scriptUnit is dropped. Example: count 100 with scriptUnit 12 gives 8 slots at offsets 0,
        // 12, ..., 84.
        actorCount = count / scriptUnit;
        slotOffsets = new int[actorCount];
        sortKeys = new int[actorCount];
        sortIndex = new int[actorCount];
        slotBounds = new int[actorCount][];
        actors = new Actor[actorCount];
        pool = new Actor[actorCount];
        slotIds = new short[actorCount];
        inUse = new boolean[actorCount];
        // The pool has one entry per slot, all starting free and mapped to no slot (slotIds -1).
        for (int i = 0; i < actorCount; i++) {
            pool[i] = new Actor();
            slotIds[i] = -1;
            inUse[i] = false;
        }
        // 设定偏移值
        for (int i = 0, off = 0; i < actorCount; i++, off += scriptUnit) {
            slotOffsets[i] = off;
            // Each slot starts with its own placeholder actor, not a pool entry, with tickCount 1;
            // both release paths need tickCount 0, so these placeholders are kept.
            actors[i] = new Actor();
            actors[i].tickCount = 1;
            slotBounds[i] = new int[2];
            // Ints 7 and 8 of the slot's record are the x and y that isVisible tests against the
            // camera.
            slotBounds[i][0] = script[i * scriptUnit + 7];
            slotBounds[i][1] = script[i * scriptUnit + 8];
        }
        // The result is always 0.
        return 0;
    }

    // 按 Y 坐标排序并绘制精灵
    public final void render() {
        // Only actors with flags[3] set that pass isInActiveRange take part; every other position
        // gets sortIndex -1 and keeps it through the sort.
        if (needsSort) {
            for (int i = actorCount - 1; i >= 0; i--) {
                if (actors[i] != null && actors[i].flags[3]) {
                    if (isInActiveRange(actors[i])) {
                        sortKeys[i] = actors[i].posY;
                        // Kind 10 in state 4 or above and kinds 20 and 21 get the largest key, so
                        // they are drawn after every other actor.
                        if ((actors[i].kind == 10 && actors[i].state >= 4) || actors[i].kind == 20 || actors[i].kind == 21) {
                            sortKeys[i] = 999999999;
                        }
                        sortIndex[i] = i;
                    } else {
                        sortIndex[i] = -1;
                    }
                } else {
                    sortIndex[i] = -1;
                }
            }
            int sortPass = 0;
            // For each position from the end, the inner loop swaps whenever a lower position holds
            // a smaller key, leaving position i with the smallest key among valid positions 0..i;
            // -1 positions are never swapped. Example keys 50, 30, 70 at positions 0..2: i=2 swaps
            // with 1, giving 50, 70, 30; i=1 swaps with 0, giving 70, 50, 30.
            for (int i = actorCount - 1; i >= 1; i--) {
                if (sortIndex[i] >= 0) {
                    for (int j = i - 1; j >= 0; j--) {
                        if (sortIndex[j] >= 0 && sortKeys[i] > sortKeys[j]) {
                            int tmp = sortKeys[i];
                            sortKeys[i] = sortKeys[j];
                            sortKeys[j] = tmp;
                            tmp = sortIndex[i];
                            sortIndex[i] = sortIndex[j];
                            sortIndex[j] = tmp;
                        }
                    }
                }
            }
        }// if (needsSort) {

        // main rendering
        for (int i = actorCount - 1; i >= 0; i--) {
            // Walking positions from the end draws the smallest Y first, so actors lower on the
            // map cover those above them.
            Actor a;
            if (sortIndex[i] >= 0 && (a = actors[sortIndex[i]]) != null && a.flags[3]) {
                // Kind 19 is neither drawn nor animated here and gets no hit numbers, bars or
                // overlays.
                if (a.kind != 19) {
                    if (isNearScreen(a)) {
                        // Positions are fixed point with 8 fraction bits: >> 8 gives map pixels,
                        // and subtracting the camera gives screen pixels.
                        int screenX = (a.posX >> 8) - camX;
                        int screenY = (a.posY >> 8) - camY;
                        a.sprite.draw(screenX, screenY, a.flags[0], a.flags[1], a.frame);
                    }
                    // effects holds this actor's hit number rows and the two overlay animation
                    // counters used below.
                    SpriteData slotData = a.effects;
                    if (slotData.hasHits != 0) {
                        // Each hit number row is x, y, age, value, type and active flag. The number
                        // rises over 10 frames: age / 2 picks 0, 8, 12, 14 or 16 pixels of lift,
                        // and at age 10 the row is cleared. An age above 9 on entry would index
                        // past hitOffsets.
                        for (int j = 0; j < slotData.hitNumbers.length; j++) {
                            if (slotData.hitNumbers[j][5] == 1) {
                                final int[] hitOffsets = new int[]{0, 8, 12, 14, 16};
                                int drawOffset = slotData.hitNumbers[j][2] / 2;
                                // Type 1 rows use hitNumImages[2] drawn 21 px above the row's y,
                                // type 0 rows hitNumImages[1] 4 px above; a row of any other type
                                // draws nothing but still ages and expires.
                                if (slotData.hitNumbers[j][4] == 1) {
                                    GraphicsUtil.drawNumber(graphics, GameScreen.hitNumImages[2], slotData.hitNumbers[j][3],
                                            slotData.hitNumbers[j][0] - camX,
                                            (slotData.hitNumbers[j][1] - 21) - hitOffsets[drawOffset] - camY, 18, 16, 2);
                                } else if (slotData.hitNumbers[j][4] == 0) {
                                    GraphicsUtil.drawNumber(graphics, GameScreen.hitNumImages[1], slotData.hitNumbers[j][3],
                                            slotData.hitNumbers[j][0] - camX,
                                            (slotData.hitNumbers[j][1] - 4) - hitOffsets[drawOffset] - camY, 11, 10, 2);
                                }
                                slotData.hitNumbers[j][2]++;
                                if (slotData.hitNumbers[j][2] >= 10) {
                                    slotData.hitNumbers[j][2] = 0;
                                    slotData.hitNumbers[j][5] = 0;
                                }
                            }
                        }
                    }
                    // Bars and status overlays come after the sprite and hit numbers, so they are
                    // drawn over them.
                    if (isNearScreen(a)) {
                        int screenX = (a.posX >> 8) - camX;
                        int screenY = (a.posY >> 8) - camY;
                        int barX;
                        int barY;

                        switch (a.kind) {
                            case 10:
                                // Only launcher states 0 to 3 get the cooldown bar; states 4 and
                                // up get none. Example: bombCooldown 100 and idleTimer 50 give 40
                                // - 20 = 20 px.
                                if (a.state < 4) {
                                    barX = screenX - 23;
                                    barY = screenY + 4;
                                    GraphicsUtil.drawBar(graphics, barX, barY, 46, 10, 0x2A6A87, 0xEAFCFE);
                                    GraphicsUtil.drawBar(graphics, barX + 2, barY + 2, 42, 6, 0x2A6A87, 0x494949);
                                    graphics.setColor(0x57C8F3);
                                    // The cooldown bar shrinks as idleTimer falls: at idleTimer 0
                                    // it is 40 px wide, at idleTimer equal to bombCooldown() it is
                                    // 0. bombCooldown() must not return 0.
                                    graphics.fillRect(barX + 3, barY + 3, 40 - a.idleTimer * 40 / GameState.bombCooldown(), 4);
                                }
                                break;
                            case 11:
                                barX = screenX - 23;
                                barY = screenY + 10;
                                GraphicsUtil.drawBar(graphics, barX, barY, 46, 10, 0x2A6A87, 0xEAFCFE);
                                GraphicsUtil.drawBar(graphics, barX + 2, barY + 2, 42, 6, 0x2A6A87, 0x494949);
                                graphics.setColor(0x57C8F3);
                                // Same 40 px cooldown bar, scaled by eaterCooldown(), which must
                                // not be 0.
                                graphics.fillRect(barX + 3, barY + 3, 40 - a.idleTimer * 40 / GameState.eaterCooldown(), 4);
                                break;
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                barX = screenX - 13;
                                barY = screenY - 52;
                                GraphicsUtil.drawBar(graphics, barX, barY, 26, 10, 0x2A6A87, 0xEAFCFE);
                                GraphicsUtil.drawBar(graphics, barX + 2, barY + 2, 22, 6, 0x2A6A87, 0x494949);
                                graphics.setColor(0xFF0000);
                                // The red fill is hp * 20 / maxHp(kind) px wide: 50 of 100 hp
                                // gives 10 px, and full hp fills 20 px inside the 22 px inner bar.
                                // maxHp must not return 0.
                                graphics.fillRect(barX + 3, barY + 3, a.hp * 20 / GameState.maxHp(a.kind), 4);
                                break;
                            default:
                                break;
                        }
                        if (a.kind >= 12 && a.kind <= 18) {
                            if (a.slowed) {
                                // animStep runs 0 to 5, so animStep / 2 picks frame 78, 79 or 80
                                // for two renders each; burning uses animStep2 the same way with
                                // frames 75 to 77, drawn 15 px higher.
                                Dialog.drawUiFrame(screenX, screenY, 78 + slotData.animStep / 2);
                                slotData.animStep++;
                                if (slotData.animStep >= 6) {
                                    slotData.animStep = 0;
                                }
                            }
                            if (a.burning) {
                                Dialog.drawUiFrame(screenX, screenY - 15, 75 + slotData.animStep2 / 2);
                                slotData.animStep2++;
                                if (slotData.animStep2 >= 6) {
                                    slotData.animStep2 = 0;
                                }
                            }
                        }
                    }// if (this.isNearScreen(a)) {

                    // Animation only advances on screen 7 and not while paused. frameData holds
                    // pairs per state, so the duration of frame stateTime is at index stateTime *
                    // 2 + 1.
                    if (screen == 7 && !paused) {
                        // A frame of -1 or a negative subFrame holds the actor on its current
                        // picture.
                        if (a.frame != -1 && a.subFrame >= 0) {
                            a.subFrame++;
                            // 当前帧的持续时间, 越界时为 -1
                            int frameDelay = a.state >= 0 && a.state < a.sprite.frameCounts.length
                                    ? (a.stateTime >= 0 && a.stateTime < a.sprite.frameCounts[a.state]
                                            ? a.sprite.frameData[a.state][(a.stateTime << 1) + 1] : -1)
                                    : -1;
                            // An out-of-range state or frame index gives frameDelay -1, which
                            // subFrame (at least 1 here) always passes, so the frame then advances
                            // every render. Example: a delay of 3 shows the frame for three
                            // renders, subFrame going 1, 2, 3.
                            if (a.subFrame >= frameDelay) {
                                a.stateTime++;
                                // After the state's last frame it wraps to frame 0 and sets
                                // finished, marking one full play of the state.
                                if (a.stateTime >= a.sprite.frameCounts[a.state]) {
                                    a.stateTime = 0;
                                    a.finished = true;
                                }
                                a.frame = a.sprite.frameAt(a.state, a.stateTime);
                                a.subFrame = 0;
                            }
                        }
                    }
                }
            }
        }

        // 恢复画布剪切区域
        graphics.setClip(0, 0, 240, 320);
    }

    // 判断槽位是否在可见范围内
    private static boolean isVisible(int x, int y, int i) {
        // Tests the slot's script position, not a live actor, against the 240 x 320 screen widened
        // by 150 px on each side. With camX 0, x 300 passes (240 >= 150) but x 400 fails (240 <
        // 250).
        return x <= slotBounds[i][0] + 150 && y <= slotBounds[i][1] + 150 &&
                x + 240 >= slotBounds[i][0] - 150 && y + 320 >= slotBounds[i][1] - 150;
    }

    // 判断画面显示
    public static boolean isNearScreen(Actor a) {
        // The same kind of test on a live actor's pixel position with a 60 px margin; render draws
        // the sprite, bars and overlays only when it passes.
        return (a.posX >> 8) - 60 <= camX + 240 && (a.posX >> 8) + 60 >= camX &&
                (a.posY >> 8) - 60 <= camY + 320 && (a.posY >> 8) + 60 >= camY;
    }

    // 判断渲染
    public static boolean isInActiveRange(Actor a) {
        // bounds[0..3] are added to the pixel position as left, top, right and bottom edges. A
        // frozen actor counts as active only within 120 px sideways and 160 px up or down of the
        // screen; any other actor within a full screen width (240) and height (320).
        if (a.frozen) {
            if ((a.posX >> 8) + a.bounds[0] <= camX + 240 + 120 &&
                    (a.posX >> 8) + a.bounds[2] >= camX - 120 &&
                    (a.posY >> 8) + a.bounds[1] <= camY + 320 + 160 &&
                    (a.posY >> 8) + a.bounds[3] >= camY - 160) {
                return true;
            }
        } else if ((a.posX >> 8) + a.bounds[0] <= camX + 240 + 240 &&
                (a.posX >> 8) + a.bounds[2] >= camX - 240 &&
                (a.posY >> 8) + a.bounds[1] <= camY + 320 + 320 &&
                (a.posY >> 8) + a.bounds[3] >= camY - 320) {
            return true;
        }
        return false;
    }

    // 更新精灵的移动与状态, 然后更新相机
    public final void update(boolean allowAI) {
        for (int i = actorCount - 1; i >= 0; i--) {
            Actor a = actors[i];
            // A slot whose script position is near the screen always ends up with an actor, and a
            // newly taken actor is run in this same pass.
            if (isVisible(camX, camY, i)) {
                if (a == null) {// 获得精灵
                    a = acquireSprite(i);
                }
            } else if (a != null && a.tickCount == 0 && !a.flags[2] && !a.equals(player)) {
                actors[i] = null;
                for (int j = 0; j < actorCount; j++) {
                    if (slotIds[j] == i) {
                        inUse[j] = false;// 回收精灵
                        pool[j].reset();
                        break;
                    }
                }
                continue;//释放精灵
            }
            // An actor runs when flags[3] is set, frame is not -1, and it has a negative
            // dataOffset, tickCount 1, or lies in isInActiveRange.
            if (a != null && a.flags[3] && a.frame != -1 && (a.dataOffset < 0 || a.tickCount == 1 || isInActiveRange(a))) {
                if (a.cooldown > 0) {
                    a.cooldown--;
                }
                if (!a.frozen) {
                    switch (a.kind) {
                        case 10:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 20:
                            if (a.moveX == 0 && a.moveY == 0) {
                                break;
                            }
                            // The move is split into sub-steps of under one tile on each axis.
                            // Example: tileWidth 16 and moveX 10240 (40 px): 10240 / 16 = 640, >>
                            // 8 is 2, so 3 steps of 3413 each, with 1 unit lost to integer
                            // division.
                            int stepCount = Math.max(
                                    Math.abs(a.moveX / (Level.tileWidth)) >> 8,
                                    Math.abs(a.moveY / (Level.tileHeight)) >> 8) + 1;
                            int stepDX = a.moveX / stepCount;
                            int stepDY = a.moveY / stepCount;
                            // Slowed kinds 12 to 18 pass each sub-step through slowedStep, so the
                            // step count stays the same.
                            if (a.kind >= 12 && a.kind <= 18 && a.slowed) {
                                stepDX = GameState.slowedStep(stepDX);
                                stepDY = GameState.slowedStep(stepDY);
                            }
                            a.tileLeft = -1;
                            a.tileRight = -1;
                            a.tileUp = -1;
                            a.tileDown = -1;

                            for (int si = 0; si < stepCount; si++) {
                                // Within each sub-step x moves and is checked before y; the check
                                // direction comes from the sign of the whole move, not the step.
                                a.posX += stepDX;
                                if (a.moveX != 0) {
                                    if (a.moveX > 0) {
                                        a.hitsWall(1, false);
                                    } else {
                                        a.hitsWall(-1, false);
                                    }
                                }
                                a.posY += stepDY;
                                if (a.moveY != 0) {
                                    if (a.moveY > 0) {
                                        a.hitsGround(1, false);
                                    } else {
                                        a.hitsGround(-1, false);
                                    }
                                }
                            }
                            // Each side whose tile field is still -1 after the sub-steps gets one
                            // more check with the second argument true.
                            if (a.tileLeft == -1) {
                                a.hitsWall(-1, true);
                            }
                            if (a.tileRight == -1) {
                                a.hitsWall(1, true);
                            }
                            if (a.tileUp == -1) {
                                a.hitsGround(-1, true);
                            }
                            if (a.tileDown == -1) {
                                a.hitsGround(1, true);
                            }
                            break;
                    }
                }
                // accelX and accelY are added to the movement every update.
                a.moveX += a.accelX;
                a.moveY += a.accelY;
                if (!a.frozen) {
                    int targetSlot;
                    switch (a.kind) {
                        case 5:
                            switch (a.state) {
                                case 0: //ACTOR_IDLE:
                                    // Kinds 5 and 6 count idleTimer down to 0, then wait there
                                    // until findAttacker returns a slot; a negative idleTimer
                                    // neither counts down nor fires. Firing restarts the timer at
                                    // 10 and plays state 1, which returns to idle when its
                                    // animation finishes.
                                    if (a.idleTimer <= 0) {
                                        if (a.idleTimer == 0 && (targetSlot = a.findAttacker()) >= 0) {
                                            a.idleTimer = 10;
                                            a.setState(1, true);
                                            GameScreen.spawnSouls(2, a.posX >> 8, (a.posY >> 8) - 16, 1, targetSlot, a.kind);
                                        }
                                    } else {
                                        a.idleTimer--;
                                    }
                                    break;
                                case 1: //ACTOR_ATTACK:
                                    if (a.isFinished()) {
                                        a.setState(0, true);
                                    }
                                default:
                                    break;
                            }
                            break;

                        case 6:
                            switch (a.state) {
                                case 0: //ACTOR_IDLE:
                                    if (a.idleTimer <= 0) {
                                        if (a.idleTimer == 0 && (targetSlot = a.findAttacker()) >= 0) {
                                            a.idleTimer = 10;
                                            a.setState(1, true);
                                            // These souls do not take the found slot; spawnSouls
                                            // gets 8 and 0 in the places where kind 5 passes 1 and
                                            // the target.
                                            GameScreen.spawnSouls(1, a.posX >> 8, (a.posY >> 8) - 16, 8, 0, a.kind);
                                        }
                                    } else {
                                        a.idleTimer--;
                                    }
                                    break;

                                case 1: //ACTOR_ATTACK:
                                    if (a.isFinished()) {
                                        a.setState(0, true);
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 7:
                            switch (a.state) {
                                case 0: //ACTOR_IDLE:
                                    if (a.idleTimer <= 0) {
                                        if (a.idleTimer == 0 && (targetSlot = a.findAttacker()) >= 0) {
                                            // Kinds 7 and 9 use a 60-update cooldown and call
                                            // engageTargets on every update of state 1, not only
                                            // once.
                                            a.idleTimer = 60;
                                            a.setState(1, true);
                                        }
                                    } else {
                                        a.idleTimer--;
                                    }
                                    break;
                                case 1: //ACTOR_ATTACK:
                                    a.engageTargets();
                                    if (a.isFinished()) {
                                        a.setState(0, true);
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            switch (a.state) {
                                case 0: //ACTOR_IDLE:
                                    // While a wave has animals out and fewer than 6 of them are
                                    // gone, the sniper goes to state 1 and fires every 20 updates
                                    // at the first live animal; otherwise it idles with idleTimer 0.
                                    if (GameState.goneThisWave < 6 && GameState.spawnedThisWave > 0) {
                                        // The first shot comes only after this 20-update countdown
                                        // runs out in state 1.
                                        a.idleTimer = 20;
                                        a.setState(1, true);
                                    }
                                    break;
                                case 1: //ACTOR_ATTACK:
                                    if (GameState.goneThisWave >= 6 || GameState.spawnedThisWave <= 0) {
                                        a.setState(0, true);
                                        a.idleTimer = 0;
                                    } else if (a.idleTimer <= 0) {
                                        if (a.idleTimer == 0 && (targetSlot = GameScreen.findTargetEnemy()) >= 0) {
                                            a.idleTimer = 20;
                                            GameScreen.spawnSouls(0, a.posX >> 8, (a.posY >> 8) - 16, 1, targetSlot, a.kind);
                                        }
                                    } else {
                                        a.idleTimer--;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            switch (a.state) {
                                case 0: //ACTOR_IDLE:
                                    if (a.idleTimer <= 0) {
                                        if (a.idleTimer == 0 && (targetSlot = a.findAttacker()) >= 0) {
                                            a.idleTimer = 60;
                                            a.setState(1, true);
                                        }
                                    } else {
                                        a.idleTimer--;
                                    }
                                    break;
                                case 1: //ACTOR_ATTACK:
                                    a.engageTargets();
                                    if (a.isFinished()) {
                                        a.setState(0, true);
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            switch (a.state) {
                                case 0:
                                    // Acts only when key 0 is pressed outside defenceStep 3..5. A
                                    // failed spawn sets defenceStep 1; a successful one records
                                    // the launch position, moves the camera there and uses one
                                    // missile.
                                    if (GameScreen.defenceStep >= 3 && GameScreen.defenceStep <= 5 || !GameScreen.isKey0Pressed(true)) {
                                        break;
                                    }
                                    if ((targetSlot = a.spawnActor(18, 20, 0, 0, 0)) == -1) {
                                        GameScreen.defenceStep = 1;
                                    } else {
                                        GameScreen.defenceStep = 3;
                                        // bombLauncher keeps this launcher's dataOffset and
                                        // bombTargetX/Y its pixel position; states 4 to 7 read the
                                        // target back.
                                        cMIDlet.gameScreen.bombLauncher = a.dataOffset;
                                        cMIDlet.gameScreen.bombTargetX = a.posX >> 8;
                                        cMIDlet.gameScreen.bombTargetY = a.posY >> 8;
                                        setCameraTarget(a.posX >> 8, a.posY >> 8, true);
                                        GameScreen.missileCount--;
                                    }
                                    break;
                                case 1:
                                    // State 1 spawns once, at tick 1 of the launch animation, then
                                    // starts the bombCooldown countdown in state 2.
                                    if (a.isTimeUp(1)) {
                                        a.spawnActor(18, 10, 4, 0, -30);
                                    }
                                    if (a.isFinished()) {
                                        a.idleTimer = GameState.bombCooldown();
                                        a.setState(2, true);
                                    }
                                    break;
                                case 2:
                                    // State 2 leaves only when idleTimer reaches exactly 0, one
                                    // decrement per update; state 3 gives the missile back when
                                    // its animation ends.
                                    a.idleTimer--;
                                    if (a.idleTimer == 0) {
                                        a.setState(3, true);
                                    }
                                    break;
                                case 3:
                                    if (a.isFinished()) {
                                        a.setState(0, true);
                                        GameScreen.missileCount++;
                                    }
                                    break;
                                case 4:
                                    // State 4 waits until the actor's pixel y is at least 44 px
                                    // above the map top, then moves it to the stored target x,
                                    // aims the camera at the target and goes to state 7.
                                    int edgeY = (a.posY >> 8) + 44;
                                    if (edgeY <= 0) {
                                        a.setState(7, true);
                                        a.posX = cMIDlet.gameScreen.bombTargetX << 8;
                                        setCameraTarget(cMIDlet.gameScreen.bombTargetX, cMIDlet.gameScreen.bombTargetY, true);
                                    }
                                    break;
                                case 5:
                                    // State 5 waits until the actor reaches the stored target y;
                                    // state 6 then engages targets and hides the actor when its
                                    // animation ends.
                                    if (a.posY >= cMIDlet.gameScreen.bombTargetY << 8) {
                                        a.setState(6, true);
                                    }
                                    break;
                                case 6:
                                    a.engageTargets();
                                    if (a.isFinished()) {
                                        a.flags[3] = false;
                                    }
                                    break;
                                case 7:
                                    // setCameraTarget raised cameraMoved, and updateCamera runs at
                                    // the end of each update, so state 7 waits until a whole
                                    // update passes with the camera still, then goes to state 5.
                                    if (!cameraMoved) {
                                        a.setState(5, true);
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            // Kind 11 uses states 0 to 3 as an idle cycle and adds 4 for the
                            // matching attack state, so state / 4 picks the group; an attack from
                            // state 2 plays state 6 and returns to 2.
                            switch (a.state / 4) {
                                case 0: // 攻击敌人:单一目标
                                    if (a.idleTimer > 0) {
                                        --a.idleTimer;
                                    } else if (a.idleTimer == 0) {
                                        a.attackTarget = a.findAttacker();
                                        if (a.attackTarget >= 0) {
                                            a.idleTimer = GameState.eaterCooldown();
                                            a.setState(a.state + 4, true);
                                            // continue skips the isFinished check below for this
                                            // update, so the new attack state is not advanced at
                                            // once.
                                            continue;
                                        }
                                    }
                                    if (a.isFinished()) {
                                        // (state + 1) % 4 steps the idle cycle 0, 1, 2, 3, 0.
                                        a.setState((a.state + 1) % 4, true);
                                    }
                                    break;
                                case 1:
                                    if (a.isTimeUp(2)) {
                                        // attackTarget holds the target slot found by findAttacker;
                                        // the target is hidden and counted as a kill at tick 2 of
                                        // the attack. That slot must still hold an actor.
                                        actors[a.attackTarget].flags[3] = false;
                                        GameScreen.spawnSouls(4, a.posX >> 8, a.posY >> 8, 1, 0, actors[a.attackTarget].kind);
                                        GameState.goneThisWave++;
                                    }
                                    if (a.isFinished()) {
                                        a.setState(a.state - 4, true);
                                    }
                                    break;
                            }
                            break;
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            a.update();
                            break;
                        case 19:
                            a.spreadState();
                            break;
                        case 20:
                            a.updateMove();
                            break;
                        case 21:
                            if (a.isFinished()) {
                                a.flags[3] = false;
                            }
                    }
                } else {
                    // A frozen actor skips movement and kind logic and runs updateEvolve instead,
                    // though cooldown and acceleration above still apply.
                    a.updateEvolve();
                }
            }
        }
        // The camera moves only after every actor has run, so cameraMoved as read during this pass
        // reflects the previous update.
        updateCamera();
    }


    private static int quantizeSpeed(int v, int speedCap) {
        // A v larger in size than speedCap is replaced by a power of two from 1 to 32 with the
        // same sign. Example: 100 gives 16, 5 gives 1, -200 gives -32. With speedCap 0, as
        // updateCamera passes, only 0 is left unchanged.
        if (Math.abs(v) > Math.abs(speedCap)) {
            if (v > 0) {
                if (v < 8) {
                    v = 1;
                } else if (v < 16) {
                    v = 2;
                } else if (v < 32) {
                    v = 4;
                } else if (v < 64) {
                    v = 8;
                } else if (v < 128) {
                    v = 16;
                } else {
                    v = 32;
                }
            } else if (v > -8) {
                v = -1;
            } else if (v > -16) {
                v = -2;
            } else if (v > -32) {
                v = -4;
            } else if (v > -64) {
                v = -8;
            } else if (v > -128) {
                v = -16;
            } else {
                v = -32;
            }
        }
        return v;
    }

    // 相机轨迹
    private static void updateCamera() {
        int rate = 0;
        // The target is the screen centre, so the camera corner sits half a 240 x 320 screen up
        // and left of it.
        int destX = cameraTargetX - (240 / 2);
        int destY = cameraTargetY - (320 / 2);
        int dx = destX - camX;
        int dy = destY - camY;

        if (!cameraMoving) {
            Level.cameraDirty = true;
            camX += dx;
            camY += dy;
        } else {
            // Each update moves at most 32 px per axis, with smaller steps as the gap closes, down
            // to 1 px, so the camera eases in and stops exactly on the target. Example: 100 px
            // away moves 16 px this update.
            camX += quantizeSpeed(dx, rate);
            camY += quantizeSpeed(dy, rate);
            // Shake alternates sign with the counter's parity.
            if (shakeY > 0) {// 震屏
                camY += ((shakeY % 2) == 1 ? shakeAmount : -shakeAmount);
                shakeY--;
            }
            if (shakeX > 0) {
                camX += ((shakeX % 2) == 1 ? shakeAmount : -shakeAmount);
                shakeX--;
            }
        }
        // The zero clamp runs before the max clamp, so on a map narrower than 240 px the negative
        // maxCameraX wins.
        if (camX < 0) {
            camX = 0;
        }
        if (camX > maxCameraX) {
            camX = maxCameraX;
        }
        if (camY < 0) {
            camY = 0;
        }
        if (camY > maxCameraY) {
            camY = maxCameraY;
        }
        // cameraMoved is true only when this update changed camX or camY.
        if (lastCameraX != camX || lastCameraY != camY) {
            lastCameraX = camX;
            lastCameraY = camY;
            cameraMoved = true;
        } else {
            cameraMoved = false;
        }
    }

    // 计算相机坐标边界
    public static void initCameraBounds() {
        minCameraX = 0;
        // Must run after Level sets cols, rows and tile sizes; each max is the map's pixel size
        // less one screen.
        maxCameraX = Level.cols * Level.tileWidth - 240;
        minCameraY = 0;
        maxCameraY = Level.rows * Level.tileHeight - 320;
    }

    // 设定相机目标坐标
    static void setCameraTarget(int x, int y, boolean smooth) {
        // cameraMoved is raised at once, so code waiting for the camera to stop, such as kind 10
        // state 7, waits at least until the next updateCamera.
        cameraMoved = true;
        if (x < 0) {
            x = 0;
        }
        // The target is clamped to the map's pixel size here; updateCamera then clamps the corner
        // derived from it.
        if (x > Level.cols * Level.tileWidth) {
            x = Level.cols * Level.tileWidth;
        }
        cameraTargetX = x;
        if (y < 0) {
            y = 0;
        }
        if (y > Level.rows * Level.tileHeight) {
            y = Level.rows * Level.tileHeight;
        }
        cameraTargetY = y;
        cameraMoving = true;
    }
}
