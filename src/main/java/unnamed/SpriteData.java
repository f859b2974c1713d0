package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One actor kind's animation, loaded from /anim/<id>.anim, and also each actor's hit numbers.
 * File (big-endian shorts): imageId, frame count, per frame sx sy w h offX offY, per frame the
 * 8 box shorts, state count, per state: frame count, (frame, duration) pairs, 4 params.
 */
public final class SpriteData {

    Image image;
    int imageId;
    // 6 shorts a frame: image region x, y, w, h and the draw offset from the actor position.
    short[] frames;
    // 8 shorts a frame: body box l, t, r, b then attack box l, t, r, b.
    short[] boxData;
    short[] frameCounts;
    short[][] frameData;
    // 4 a state: moveX, moveY, accelX, accelY in 8.8 fixed point per frame.
    short[] frameParams;

    // Hit numbers: rows of x, y, age, value, type (1 big), active.
    int[][] hitNumbers = new int[4][6];
    int hasHits;
    int animStep;
    int animStep2;

    /**
     * Fields are read strictly in file order; a wrong count shifts every field after it. The id
     * argument is not read.
     */
    void load(DataInputStream in, int id) throws IOException {
        imageId = in.readShort();
        int n = in.readShort();
        // All frame regions come before all box data, so both arrays are sized from the one frame
        // count first.
        frames = new short[n * 6];
        boxData = new short[n * 8];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = in.readShort();
        }
        for (int i = 0; i < boxData.length; i++) {
            boxData[i] = in.readShort();
        }
        n = in.readShort();
        frameCounts = new short[n];
        frameData = new short[n][];
        frameParams = new short[n * 4];
        for (int s = 0; s < n; s++) {
            frameCounts[s] = in.readShort();
            // Each state holds (frame, duration) pairs, so it takes twice its frame count in
            // shorts.
            frameData[s] = new short[frameCounts[s] * 2];
            for (int i = 0; i < frameData[s].length; i++) {
                frameData[s][i] = in.readShort();
            }
            for (int k = 0; k < 4; k++) {
                // s << 2 is s * 4: the params of state 2 sit at 8..11.
                frameParams[(s << 2) + k] = in.readShort();
            }
        }
    }

    int frameAt(int state, int time) {
        // time is a pair index, not a frame count: time 3 reads index 6, the frame. Index 7, the
        // duration, is not read here.
        return frameData[state][time << 1];
    }

    // Draws the frame at x, y plus its offset; a mirrored frame mirrors its offset too.
    void draw(int x, int y, boolean flipX, boolean flipY, int frame) {
        // A negative frame draws nothing, as does a missing image.
        if (image == null || frame < 0) {
            return;
        }
        int f = frame * 6;
        int w = frames[f + 2];
        int h = frames[f + 3];
        // Mirroring about x: with x 100, offset 4 and width 20, the frame spans 104..124
        // unmirrored and 76..96 mirrored.
        int dx = flipX ? x - frames[f + 4] - w : x + frames[f + 4];
        int dy = flipY ? y - frames[f + 5] - h : y + frames[f + 5];
        // TRANS_MIRROR_ROT180 is a vertical flip alone; TRANS_ROT180 flips both ways.
        int t = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        GraphicsUtil.clipReset(ActorRegistry.graphics);
        ActorRegistry.graphics.drawRegion(image, frames[f], frames[f + 1], w, h, t, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    void clear() {
        for (int i = 0; i < hitNumbers.length; i++) {
            // Only the active flag is dropped; the rest of each row stays until spawn overwrites
            // it.
            hitNumbers[i][5] = 0;
        }
        hasHits = 0;
        animStep = 0;
        animStep2 = 0;
    }

    // Starts a rising number in the first free row; with every row busy the hit shows no number.
    void spawn(int x, int y, int value, boolean big) {
        for (int i = 0; i < hitNumbers.length; i++) {
            int[] row = hitNumbers[i];
            // Column 5 marks a row as busy.
            if (row[5] == 0) {
                row[0] = x;
                row[1] = y;
                row[2] = 0;
                row[3] = value;
                row[4] = big ? 1 : 0;
                row[5] = 1;
                hasHits = 1;
                return;
            }
        }
    }
}
