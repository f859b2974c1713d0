package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The tile map: cols x rows tile ids of 16x16 px (3 wall, 4 solid ground, 0 open), drawn over
 * the level background. /m_date/p<level>.DAT holds two shorts cols and rows, then the ids row by
 * row.
 */
public final class Level {

    static int tileWidth = 16;
    static int tileHeight = 16;
    static int cols;
    static int rows;
    private static byte[] map;
    static boolean cameraDirty;
    static boolean levelActive;
    private static Image tiles;
    private static Image background;

    static void loadMap(String path) {
        try {
            DataInputStream in = new DataInputStream(Level.class.getResourceAsStream(path));
            cols = in.readShort();
            rows = in.readShort();
            map = new byte[cols * rows];
            in.readFully(map);
            in.close();
        } catch (Exception e) {
            System.out.println("LoadMap err:" + path);
        }
    }

    // Outside the map every cell is open ground (0).
    static byte getTile(int col, int row) {
        // Without this check an off-map column would index into the neighbouring row of the flat
        // array, and a negative or too-large row would throw.
        if (col < 0 || row < 0 || col >= cols || row >= rows) {
            return 0;
        }
        // The ids are stored row by row: col 3, row 2 on a 20-column map reads map[43].
        return map[row * cols + col];
    }

    // The tile sheet holds id n at x = n * 16; this format has one layer, so tile0Image and flag
    // are not read.
    static void load(String tileImage, String tile0Image, String bkImage, boolean flag) {
        tiles = ImageLoader.load(tileImage);
        background = ImageLoader.load(bkImage);
    }

    // The map is drawn straight from the sheet each frame, so there is nothing to prepare.
    static void init() {
    }

    static void render(int scrollX, int scrollY, Graphics g) {
        // The clip is set to the whole 240x320 screen so that a clip left by earlier drawing
        // cannot cut the layers.
        g.setClip(0, 0, 240, 320);
        if (background != null) {
            // The background scrolls with the map, so it is drawn at minus the scroll offset.
            g.drawImage(background, -scrollX, -scrollY, Graphics.TOP | Graphics.LEFT);
        }
        if (tiles == null) {
            return;
        }
        // The loops run from the tile at the top-left pixel to the tile holding pixel (scrollX +
        // 239, scrollY + 319). For example, scrollY 8 gives rows 0..20, which covers the
        // part-tiles at both edges.
        for (int r = scrollY / tileHeight; r <= (scrollY + 319) / tileHeight; r++) {
            for (int c = scrollX / tileWidth; c <= (scrollX + 239) / tileWidth; c++) {
                int id = getTile(c, r);
                // Id 0 is left to the background. Off-map cells also read 0, so the loop may
                // safely run past the map.
                if (id > 0) {
                    g.drawRegion(tiles, id * tileWidth, 0, tileWidth, tileHeight, Sprite.TRANS_NONE,
                            c * tileWidth - scrollX, r * tileHeight - scrollY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
