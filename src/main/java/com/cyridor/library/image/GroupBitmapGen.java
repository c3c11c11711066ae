/*
 * Builds a square group avatar from several image files and saves it as a JPEG. Each file is
 * decoded at reduced size, scaled to a common tile size, and drawn onto a 240-pixel canvas filled
 * with the gap colour. gen runs this pipeline and sets the count and subSize fields, which
 * getSubSize, calculateRegion and combineBitmap then read. Because of that, one instance holds
 * state for a single call at a time. Tile positions are laid out for one to nine decoded images,
 * and each intermediate bitmap is recycled once it has been used.
 */
package com.cyridor.library.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class GroupBitmapGen {

    /**
     * count and subSize are set by gen before any layout method reads them. gapColor fills the
     * canvas behind and between the tiles.
     */
    private int gapColor, subSize, count;
    /**
     * The canvas is size x size pixels, with gap-pixel borders around and between the tiles.
     */
    private final static int gap = 5, size = 240;

    public GroupBitmapGen() {
        gapColor = Color.parseColor("#EDEDED");
    }

    /**
     * 生成合成图，返回图片路径
     */
    public String gen(List<String> avatarPaths, String path) {
        if (avatarPaths == null || avatarPaths.isEmpty()) {
            return null;
        }

        // 如果只有一个，就直接返回这个路径
        if (avatarPaths.size() == 1) {
            // A single path is returned as it is, without decoding anything or writing to path.
            return avatarPaths.get(0);
        }

        // 采样头像，避免OOM
        List<Bitmap> headList = new ArrayList<Bitmap>();
        // Files that fail to decode are dropped, so count can be smaller than avatarPaths.size(). If none
        // decode, the saved image is only the gap colour.
        for (String avatarPath : avatarPaths) {
            // Each avatar is decoded at roughly 128 pixels per side, so no full-size file sits in
            // memory.
            Bitmap bit = BitmapUtils.decodeSampledBitmap(avatarPath, 128, 128);
            if (bit != null) {
                headList.add(bit);
            }
        }

        // count is the number of decoded bitmaps, not of paths. Three paths with one unreadable
        // file give count 2 and the two-tile layout. A count of 1 draws one 240-pixel tile at 0,0,
        // because no layout branch matches it.
        count = headList.size();
        subSize = getSubSize();
        Bitmap[] subs = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            int w = headList.get(i).getWidth();
            int h = headList.get(i).getHeight();
            // Separate x and y factors stretch a non-square image to a square tile rather than
            // cropping it. Example: 128x96 scaled to 112 uses 0.875 and about 1.167.
            float sx = subSize / (float) w;
            float sy = subSize / (float) h;
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            subs[i] = Bitmap.createBitmap(headList.get(i), 0, 0, w, h, matrix,
                    true);
            // The sampled source is recycled at once; only the scaled tile is kept.
            headList.get(i).recycle();
        }

        Bitmap combBitmap = combineBitmap(subs);

        // saveBitmap writes the combined image at quality 100, recycles it, and returns path, or
        // null if path is empty.
        return combBitmap != null ? BitmapUtils.saveBitmap(combBitmap, path)
                : null;
    }

    /**
     * Tile sides depend on count. For 2 to 4 images it is (240 - 15) / 2 = 112, for a 2x2 grid
     * with three gaps. For 5 to 9 images it is (240 - 20) / 3 = 73, for a 3x3 grid with four gaps.
     * Fewer than 2 gives the full 240, and above 9 gives 0.
     */
    private int getSubSize() {
        int subSize = 0;

        if (count < 2) {
            subSize = size;
        } else if (count < 5) {
            subSize = (size - gap * 3) / 2;
        } else if (count < 10) {
            subSize = (size - gap * 4) / 3;
        }
        return subSize;
    }

    /**
     * 计算子图片的位置
     */
    private Region[] calculateRegion() {
        // Uses the same placement rules as combineBitmap, but wraps each tile rectangle in a
        // Region. The positions here must stay in step with combineBitmap.
        Region[] regions = new Region[count];
        Region global = new Region(0, 0, size, size);
        Path path;
        Region subs;
        float x = 0, y = 0;

        for (int i = 0; i < count; i++) {
            if (count == 2) {
                y = (size - subSize) / 2f;
                x = gap + i * (subSize + gap);
            } else if (count == 3) {
                if (i == 0) {
                    x = (size - subSize) / 2f;
                    y = gap;
                } else {
                    y = gap + subSize + gap;
                    x = gap + (i - 1) * (subSize + gap);
                }
            } else if (count == 4) {
                x = gap + i % 2 * (subSize + gap);
                y = gap;
                if (i >= 2) {
                    y = gap + subSize + gap;
                }
            } else if (count == 5) {
                if (i == 0) {
                    x = y = (size - (subSize * 2 + gap)) / 2f;
                } else if (i == 1) {
                    y = (size - (subSize * 2 + gap)) / 2f;
                    x = (size + gap) / 2f;
                } else if (i > 1) {
                    x = gap + (i - 2) * (subSize + gap);
                    y = (size + gap) / 2f;
                }
            } else if (count == 6) {
                x = gap + i % 3 * (subSize + gap);
                if (i >= 3) {
                    y = (size + gap) / 2f;
                } else {
                    y = (size - (subSize * 2 + gap)) / 2f;
                }
            } else if (count == 7) {
                if (i == 0) {
                    x = (size - subSize) / 2f;
                    y = gap;
                } else if (i < 4) {
                    x = gap + (i - 1) * (subSize + gap);
                    y = gap + subSize + gap;
                } else {
                    x = gap + (i - 4) * (subSize + gap);
                    y = gap + subSize + gap + subSize + gap;
                }
            } else if (count == 8) {
                if (i == 0) {
                    x = (size - (subSize * 2 + gap)) / 2f;
                    y = gap;
                } else if (i == 1) {
                    x = (size + gap) / 2f;
                    y = gap;
                } else if (i < 5) {
                    x = gap + (i - 2) * (subSize + gap);
                    y = gap + subSize + gap;
                } else {
                    x = gap + (i - 5) * (subSize + gap);
                    y = gap + subSize + gap + subSize + gap;
                }
            } else if (count == 9) {
                x = gap + i % 3 * (subSize + gap);
                y = gap;
                if (i >= 3) {
                    y = gap + subSize + gap;
                }
                if (i >= 6) {
                    y = gap + subSize + gap + subSize + gap;
                }
            }

            path = new Path();
            path.addRect(x, y, x + subSize, y + subSize, Path.Direction.CW);

            subs = new Region();
            // setPath intersects the tile rectangle with global, so any part outside the 240-pixel
            // canvas is clipped away.
            subs.setPath(path, global);
            regions[i] = subs;
        }

        return regions;
    }

    /**
     * 按方位拼接成一个图片
     */
    private Bitmap combineBitmap(Bitmap[] bits) {
        Bitmap combBitmap = Bitmap
                .createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combBitmap);

        // A gapColor of 0, which is fully transparent, is replaced by white so the background is
        // opaque.
        if (gapColor == 0)
            gapColor = Color.WHITE;

        canvas.drawColor(gapColor);
        int bitCount = bits.length;
        for (int i = 0; i < bitCount; i++) {
            if (bits[i] == null) {
                continue;
            }
            // Each tile is rescaled to exactly subSize square before drawing.
            Bitmap bitmap = Bitmap.createScaledBitmap(bits[i], subSize, subSize, true);
            float x = 0f;
            float y = 0f;

            // Two tiles sit side by side and centred vertically: x is 5 and 122, and y = (240 -
            // 112) / 2 = 64.
            if (count == 2) {
                y = (this.size - subSize) / 2f;
                x = gap + i * (subSize + gap);
            } else if (count == 3) {
                if (i == 0) {
                    x = (this.size - subSize) / 2f;
                    y = gap;
                } else {
                    y = gap + subSize + gap;
                    x = gap + (i - 1) * (subSize + gap);
                }
            } else if (count == 4) {
                // Four tiles form a 2x2 grid at 5 and 122 on each axis.
                x = gap + i % 2 * (subSize + gap);
                y = gap;
                if (i >= 2) {
                    y = gap + subSize + gap;
                }
            } else if (count == 5) {
                // Five tiles use 73-pixel tiles. The top pair is centred at y = (240 - 151) / 2 =
                // 44.5, with x 44.5 and (240 + 5) / 2 = 122.5. The bottom three sit at y 122.5 and
                // x 5, 83 and 161.
                if (i == 0) {
                    x = y = (this.size - (subSize * 2 + gap)) / 2f;
                } else if (i == 1) {
                    y = (this.size - (subSize * 2 + gap)) / 2f;
                    x = (this.size + gap) / 2f;
                } else if (i > 1) {
                    x = gap + (i - 2) * (subSize + gap);
                    y = (this.size + gap) / 2f;
                }
            } else if (count == 6) {
                // Six tiles form two rows of three, at y 44.5 and 122.5 and x 5, 83 and 161.
                x = gap + i % 3 * (subSize + gap);
                if (i >= 3) {
                    y = (this.size + gap) / 2f;
                } else {
                    y = (this.size - (subSize * 2 + gap)) / 2f;
                }
            } else if (count == 7) {
                // Seven tiles: one centred on top at x (240 - 73) / 2 = 83.5, then rows of three
                // at y 83 and 161.
                if (i == 0) {
                    x = (this.size - subSize) / 2f;
                    y = gap;
                } else if (i < 4) {
                    x = gap + (i - 1) * (subSize + gap);
                    y = gap + subSize + gap;
                } else {
                    x = gap + (i - 4) * (subSize + gap);
                    y = gap + subSize + gap + subSize + gap;
                }
            } else if (count == 8) {
                // Eight tiles: a top pair at x 44.5 and 122.5, then rows of three at y 83 and 161.
                if (i == 0) {
                    x = (this.size - (subSize * 2 + gap)) / 2f;
                    y = gap;
                } else if (i == 1) {
                    x = (this.size + gap) / 2f;
                    y = gap;
                } else if (i < 5) {
                    x = gap + (i - 2) * (subSize + gap);
                    y = gap + subSize + gap;
                } else {
                    x = gap + (i - 5) * (subSize + gap);
                    y = gap + subSize + gap + subSize + gap;
                }
            } else if (count == 9) {
                // Nine tiles form a full 3x3 grid at 5, 83 and 161 on each axis.
                x = gap + i % 3 * (subSize + gap);
                y = gap;
                if (i >= 3) {
                    y = gap + subSize + gap;
                }
                if (i >= 6) {
                    y = gap + subSize + gap + subSize + gap;
                }
            }

            canvas.drawBitmap(bitmap, x, y, null);
            // The tile from gen is recycled once it has been drawn.
            bits[i].recycle();
        }

        return combBitmap;
    }
}
